/*
 * Builds requests for the factory profile service. Each setter POSTs one changed field plus the
 * access token to /factory/profile, so every edit is a partial update of a single field.
 * getProfile reads that same path with GET, optionally suffixed with a user id, and getPhotoPath
 * reads photos of one category. Results arrive only through the handler passed in.
 */
package com.dorlerio.dorlerio.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class FactoryApi {
    /**
     * Pass one of these as getPhotoPath's type; the string is sent to the server unchanged.
     */
    public static final String TYPE_PHOTO_ENVIRONMENT = "environment"; // 获取环境照
    public static final String TYPE_PHOTO_EMPLOYEE = "employee"; //员工
    public static final String TYPE_PHOTO_DEVICE = "equipment"; // 设备

    // 获取工厂环境照、员工照片、设备照片
    public static void getPhotoPath(Context context, String access_token, @Nullable String uid, @NonNull String type, AsyncHttpResponseHandler handler) {
        String url = "/factory/photo";
        RequestParams params = new RequestParams("access_token", access_token);
        // uid chooses whose photos are fetched, and type must be one of the TYPE_PHOTO constants
        // above.
        params.put("uid", uid);
        params.put("type", type);
        Client.get(context, url, params, handler);
    }


    /**
     * Every setter uses this same path and verb; only the parameter name tells the server which
     * field changes.
     */
    public static void setName(Context context, String access_token, String factoryName, AsyncHttpResponseHandler handler) {
        String url = "/factory/profile";
        RequestParams params = new RequestParams("access_token", access_token);
        params.add("factoryName", factoryName);
        Client.post(context, url, params, handler);
    }

    // 修改工厂服务分类
    public static void setServiceRange(Context context, String access_token, String factoryServiceRange, AsyncHttpResponseHandler handler) {
        String url = "/factory/profile";
        RequestParams params = new RequestParams("access_token", access_token);
        params.add("factoryServiceRange", factoryServiceRange);
        Client.post(context, url, params, handler);
    }

    // 修改工厂规模
    public static void setSize(Context context, String access_token, String[] factorySize, AsyncHttpResponseHandler handler) {
        String url = "/factory/profile";
        RequestParams params = new RequestParams("access_token", access_token);
        // Size is sent only when both bounds are non-null; otherwise the request carries just the
        // access token. put followed by add gives factorySize two values, mirroring the
        // two-element factorySize array the profile response returns.
        if (factorySize != null && factorySize.length == 2 && factorySize[0] != null && factorySize[1] != null) {
            params.put("factorySize", factorySize[0]);
            params.add("factorySize", factorySize[1]);
        }
        Client.post(context, url, params, handler);
    }

    // 修改工厂标签
    public static void setTag(Context context, String access_token, String factoryTag, AsyncHttpResponseHandler handler) {
        String url = "/factory/profile";
        RequestParams params = new RequestParams("access_token", access_token);
        params.add("factoryTag", factoryTag);
        Client.post(context, url, params, handler);
    }

    // 修改工厂地址
    public static void setAddress(Context context, String access_token, String factoryAddress, AsyncHttpResponseHandler handler) {
        String url = "/factory/profile";
        RequestParams params = new RequestParams("access_token", access_token);
        params.add("factoryAddress", factoryAddress);
        Client.post(context, url, params, handler);
    }

    // 修改工厂简介
    public static void setDescription(Context context, String access_token, String factoryDescription, AsyncHttpResponseHandler handler) {
        String url = "/factory/profile";
        RequestParams params = new RequestParams("access_token", access_token);
        params.add("factoryDescription", factoryDescription);
        Client.post(context, url, params, handler);
    }

    // 设置工厂状态
    public static void setFreeStatus(Context context, String access_token, String freeStatus, AsyncHttpResponseHandler handler) {
        String url = "/factory/profile";
        RequestParams params = new RequestParams("access_token", access_token);
        // The field sent here is factoryFree, while the profile response reports
        // factoryFreeStatus, so callers must keep the two names apart.
        params.add("factoryFree", freeStatus);
        Client.post(context, url, params, handler);
    }

    // 改变工厂是否有卡车的资源
    public static void changeHasTrunk(Context context, String access_token, String factoryHasTrunk, AsyncHttpResponseHandler handler) {
        String url = "/factory/profile";
        RequestParams params = new RequestParams("access_token", access_token);
        params.add("hasTruck", factoryHasTrunk);
        Client.post(context, url, params, handler);
    }

    // 获取工厂信息 若id为null则获取当前用户的信息 若非null则获取指定id用户的信息
    public static void getProfile(Context context, String access_token, String userId, AsyncHttpResponseHandler handler) {
        String url = "/factory/profile";
        // For a userId of "42" the path becomes /factory/profile/42. A null userId leaves the bare
        // path, which is how LauncherActivity asks for the current user's factory.
        if (userId != null) {
            url = url + "/" + userId;
        }
        RequestParams param = new RequestParams("access_token", access_token);
        Client.get(context, url, param, handler);
    }
}
