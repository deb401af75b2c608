/*
 * Turns each user action (launch, sign-up, login, check codes, verification, password reset,
 * partner search, profile reads and edits, uploads, wallet, invite code, comments, favorites) into
 * a RequestParams form and hands it to Client with an endpoint path. Each method is static and
 * returns void. It builds its params, picks a client and an HTTP verb, and leaves the response to
 * the supplied AsyncHttpResponseHandler. Most calls use Client.getAppClient(); one login call uses
 * the auth client and the file upload uses the upload client. No state is kept between calls, so
 * the caller passes any access token every time.
 */
package com.dorlerio.dorlerio.api;

import android.content.Context;

import com.dorlerio.solib.DorlerioAPI;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class UserApi {

    /**
     * Posts to DorlerioAPI.LAUNCH the device id under the key deviceId (filled from the parameter
     * driveId), a fixed deviceType of android, the client version and the access token.
     */
    public static void launcherUmengMessage(Context context, String driveId,
                                            String clientversion, String accessToken,
                                            AsyncHttpResponseHandler handler){
        RequestParams rp=new RequestParams();
        rp.add("deviceId",driveId);
        rp.add("deviceType", "android");
        rp.add("clientVersion",clientversion);
        rp.add("access_token",accessToken);
        Client.post(Client.getAppClient(),context, DorlerioAPI.LAUNCH,rp,handler);
    }

    /**
     * Sends the five sign-up fields to DorlerioAPI.REGISTER. phoneNum goes out under the key phone
     * and uname under name, so the server's field names differ from the parameter names. No access
     * token is sent.
     */
    public static void userRegister(Context context, String phoneNum,
                                    String password, String code,
                                    String role, String uname,
                                    AsyncHttpResponseHandler handler){
        RequestParams rp=new RequestParams();
        rp.add("phone",phoneNum);
        rp.add("password", password);
        rp.add("code", code);
        rp.add("role", role);
        rp.add("name", uname);
        Client.post(Client.getAppClient(),context, DorlerioAPI.REGISTER,rp,handler);
    }

    /**
     * This is the only call in the class routed through Client.getAuthClient(). It adds
     * DorlerioAPI.RESPONSE_TYPE as response_type next to the username, password and enterprise,
     * and posts them to LOGIN_AUTH.
     */
    public static void userLoginAuth(Context context, String username,
                                     String password, String enterprise,
                                     AsyncHttpResponseHandler handler){
        RequestParams rp=new RequestParams();
        rp.add("response_type", DorlerioAPI.RESPONSE_TYPE);
        rp.add("username", username);
        rp.add("password", password);
        rp.add("enterprise", enterprise);
        Client.post(Client.getAuthClient(),context, DorlerioAPI.LOGIN_AUTH,rp,handler);
    }

    /**
     * Posts a single code field to DorlerioAPI.LOGIN. userLoginByRefreshToken uses the same
     * endpoint, sending a refreshToken field instead.
     */
    public static void userLoginByPassword(Context context, String code,
                                           AsyncHttpResponseHandler handler){
        RequestParams rp=new RequestParams();
        rp.add("code", code);
        Client.post(Client.getAppClient(),context, DorlerioAPI.LOGIN,rp,handler);
    }

    public static void userLoginByRefreshToken(Context context,String refreshToken,
                                           AsyncHttpResponseHandler handler){
        RequestParams rp=new RequestParams();
        rp.add("refreshToken", refreshToken);
        Client.post(Client.getAppClient(),context, DorlerioAPI.LOGIN,rp,handler);
    }

    public static void getCheckCode(Context context, String phoneNum,
                                    AsyncHttpResponseHandler handler){//注册-获取验证码
        RequestParams rp=new RequestParams();
        rp.add("phone", phoneNum);
        Client.post(Client.getAppClient(),context, DorlerioAPI.CHECK_CODE,rp,handler);
    }
    /**
     * Uses GET where getCheckCode uses POST, and sends the phone together with the code to check.
     */
    public static void verifyCheckCode(Context context, String phoneNum,
                                    String code,
                                    AsyncHttpResponseHandler handler){//注册-验证验证码
        RequestParams rp=new RequestParams();
        rp.add("phone", phoneNum);
        rp.add("code", code);
        Client.get(Client.getAppClient(), context, DorlerioAPI.VERIFY_CHECK_CODE, rp, handler);
    }

    /**
     * Maps company, person, id and address to enterpriseName, personName, idCard and
     * enterpriseAddress before posting them with the access token.
     */
    public static void uploadVerifyInfo(Context context, String accessToken,
                                        String company, String person,
                                        String id, String address,
                                        AsyncHttpResponseHandler handler){//提交认证信息
        RequestParams rp=new RequestParams();
        rp.add("access_token", accessToken);
        rp.add("enterpriseName", company);
        rp.add("personName", person);
        rp.add("idCard", id);
        rp.add("enterpriseAddress", address);
        Client.post(Client.getAppClient(), context, DorlerioAPI.UPLOAD_VERIFY_INFO,rp,handler);
    }


    /**
     * Posts the code, phone and new password to RESET_PASSWORD without any access token.
     */
    public static void resetPassword(Context context, String code,
                                     String phone, String password,
                                     AsyncHttpResponseHandler handler){//发送新密码
        RequestParams rp=new RequestParams();
        rp.add("code", code);
        rp.add("phone", phone);
        rp.add("password", password);
        Client.post(Client.getAppClient(), context, DorlerioAPI.RESET_PASSWORD, rp, handler);
    }

    /**
     * The access token goes in through the RequestParams constructor and each filter is added as a
     * string. The int page is converted with String.valueOf, so page 3 is sent as "3".
     */
    public static void getSellerList(Context context, String accessToken,
                                     String role, String subRole,
                                     String scale, String province,
                                     String city, String verified,
                                     String keyword,int page,
                                      AsyncHttpResponseHandler handler){
        RequestParams rp=new RequestParams("access_token",accessToken);
        rp.add("role",role);
        rp.add("subRole",subRole);
        rp.add("scale",scale);
        rp.add("province",province);
        rp.add("city",city);
        rp.add("verified",verified);
        rp.add("keyword",keyword);
        rp.add("page",String.valueOf(page));
        Client.get(Client.getAppClient(),context,DorlerioAPI.FIND_PARTNER,rp,handler);
    }

    public static void getUserProfile(Context context, String accessToken,
                                      AsyncHttpResponseHandler handler){
        RequestParams rp=new RequestParams();
        rp.add("access_token",accessToken);
        Client.get(Client.getAppClient(), context, DorlerioAPI.GET_OWN_PROFILE,rp,handler);
    }

    /**
     * setAddress and the three changeUserProfile methods below all post to
     * DorlerioAPI.CHANGE_USER_PROFILE. Each sends the access token plus only its own fields. For
     * example, this one sends province, city, district and address but none of description,
     * subRole or scale.
     */
    public static void setAddress(Context context, String accessToken,
                                  String province,String city, String district,
                                  String address, AsyncHttpResponseHandler handler){
        RequestParams rp=new RequestParams();
        rp.add("access_token",accessToken);
        rp.add("province",province);
        rp.add("city",city);
        rp.add("district",district);
        rp.add("address",address);
        Client.post(Client.getAppClient(),context,DorlerioAPI.CHANGE_USER_PROFILE,rp,handler);
    }


    public static void changeUserProfileDescription(Context context, String accessToken,
                                                    String des,
                                                    AsyncHttpResponseHandler handler){
        RequestParams rp=new RequestParams();
        rp.add("access_token",accessToken);
        rp.add("description",des);
        Client.post(Client.getAppClient(),context,DorlerioAPI.CHANGE_USER_PROFILE,rp,handler);
    }

    public static void changeUserProfileSubRole(Context context, String accessToken,
                                                String subrole,
                                                AsyncHttpResponseHandler handler){
        RequestParams rp=new RequestParams();
        rp.add("access_token", accessToken);
        rp.add("subRole", subrole);
        Client.post(Client.getAppClient(), context, DorlerioAPI.CHANGE_USER_PROFILE, rp, handler);
    }

    public static void changeUserProfileScale(Context context, String accessToken,
                                              String scale,
                                              AsyncHttpResponseHandler handler){
        RequestParams rp=new RequestParams();
        rp.add("access_token", accessToken);
        rp.add("scale", scale);
        Client.post(Client.getAppClient(), context, DorlerioAPI.CHANGE_USER_PROFILE, rp, handler);
    }

    /**
     * The file is attached with rp.put, which can throw FileNotFoundException before
     * Client.postUpload runs, so in that case no request is made. The upload goes through
     * Client.getUploadClient() and passes no endpoint path.
     */
    public static void upLoadPhoto(Context context,String accessToken,
                                   File file,String policy,
                                   String signature, AsyncHttpResponseHandler handler)
            throws FileNotFoundException{
        RequestParams rp=new RequestParams();
        rp.add("access_token",accessToken);
        rp.put("file", file);
        rp.add("policy", policy);
        rp.add("signature", signature);
        Client.postUpload(Client.getUploadClient(),context,rp,handler);
    }

    public static void getIMToken(Context context, String accessToken,
                                  AsyncHttpResponseHandler handler){
        RequestParams rp=new RequestParams();
        rp.add("access_token", accessToken);
        Client.get(Client.getAppClient(), context, DorlerioAPI.GET_IM_TOKEN, rp, handler);
    }

    public static void getUserProfile(Context context,String accessToken,String uid,
                                      AsyncHttpResponseHandler handler){
        RequestParams rp=new RequestParams();
        rp.add("access_token",accessToken);
        // uid is concatenated straight onto DorlerioAPI.GET_USER_PROFILE, so any separator between
        // the path and the id has to come from the constant.
        Client.get(Client.getAppClient(), context, DorlerioAPI.GET_USER_PROFILE+uid, rp, handler);
    }

    public static void getWallet(Context context,String accessToken, AsyncHttpResponseHandler handler){
        RequestParams rp=new RequestParams();
        rp.add("access_token",accessToken);
        Client.get(Client.getAppClient(), context, DorlerioAPI.GET_WALLET, rp, handler);
    }

    /**
     * Sent with Client.put, the only PUT request in this class.
     */
    public static void sentInviteCode(Context context,String accessToken,String inviteCode,
                                      AsyncHttpResponseHandler handler){
        RequestParams rp=new RequestParams();
        rp.add("access_token",accessToken);
        rp.add("inviteCode",inviteCode);
        Client.put(Client.getAppClient(), context, DorlerioAPI.INVITE_CODE, rp, handler);
    }

    /**
     * page is added with the int overload of RequestParams.put. The int uid is concatenated onto
     * USER_GET_USER_COMMENT, so uid 42 gives that constant followed by 42.
     */
    public static void getUserComment(Context context,String accessToken,
                                      int uid,int page,AsyncHttpResponseHandler handler){
        RequestParams rp=new RequestParams("access_token",accessToken);
        rp.put("page",page);
        Client.get(Client.getAppClient(), context, DorlerioAPI.USER_GET_USER_COMMENT+uid, rp, handler);

    }
    /**
     * upLoadAvatar and the two-argument upLoadPhoto issue the same GET to DorlerioAPI.UPLOAD_PHOTO
     * and differ only in the type value, avatar or photo. Neither sends a file.
     */
    public static void upLoadAvatar(Context context,String accessToken,
                                    AsyncHttpResponseHandler handler){
        RequestParams rp=new RequestParams("access_token",accessToken);
        rp.put("type","avatar");
        Client.get(Client.getAppClient(), context, DorlerioAPI.UPLOAD_PHOTO, rp, handler);
    }

    public static void upLoadPhoto(Context context,String accessToken,
                                   AsyncHttpResponseHandler handler){
        RequestParams rp=new RequestParams("access_token",accessToken);
        rp.put("type","photo");
        Client.get(Client.getAppClient(), context, DorlerioAPI.UPLOAD_PHOTO, rp, handler);
    }

    // 收藏用户（工厂）
    public static void addFavorite(Context context, String accessToken, String uid, AsyncHttpResponseHandler handler) {
        RequestParams rp = new RequestParams("access_token", accessToken);
        rp.add("uid", uid);
        // Calls the Client.post overload that takes no client argument, with a literal path
        // instead of a DorlerioAPI constant.
        Client.post(context, "/favorite/add", rp, handler);
    }

}
