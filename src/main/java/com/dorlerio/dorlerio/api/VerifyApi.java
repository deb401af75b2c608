/*
 * Submits real-name verification details as a POST through Client.post, carrying the access token
 * plus the legal person's name under "legalPerson" and the ID card number under "idCard", with the
 * reply delivered to the caller's handler.
 */
package com.dorlerio.dorlerio.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 实名认证
 */

public class VerifyApi {
    //提交个人信息
    public static void submitInfo(Context context,
                                        String accessToken,
                                        String legalPersonName,
                                        String idCardNumber,
                                        AsyncHttpResponseHandler handler) {
        String partUrl = "/verify/modify";
        RequestParams params = new RequestParams("access_token", accessToken);
        params.put("legalPerson", legalPersonName);
        params.put("idCard", idCardNumber);
        Client.post(context, partUrl, params, handler);
    }
}
