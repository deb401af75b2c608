/*
 * Fetches system announcements with one GET to /message that carries only the access token, and
 * hands the result to the caller's handler.
 */
package com.dorlerio.dorlerio.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class MessageApi {

    //获取系统公告
    public static void getMessageList(Context context, String access_token, AsyncHttpResponseHandler handler) {
        String url = "/message";
        RequestParams params = new RequestParams("access_token", access_token);
        Client.get(context, url, params, handler);
    }


}
