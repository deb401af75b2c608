/*
 * Builds requests for the draw endpoints. Each method sends a GET through Client whose only
 * parameter is the caller's access token, and the methods differ only in path. The response,
 * including any failure, is handled entirely by the caller's handler.
 */
package com.dorlerio.dorlerio.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class DrawerApi {

    public static void Draw(Context context, @NonNull String access_token, AsyncHttpResponseHandler handler) {
        String url = "/draw";
        RequestParams param = new RequestParams("access_token", access_token);
        Client.get(context, url, param, handler);
    }

    public static void getDrawResultList(Context context, @NonNull String access_token, AsyncHttpResponseHandler handler) {
        String url = "/draw/list";
        RequestParams param = new RequestParams("access_token", access_token);
        Client.get(context, url, param, handler);
    }

    public static void getDrawQualification(Context context, @NonNull String access_token, AsyncHttpResponseHandler handler) {
        String url = "/draw/access";
        RequestParams param = new RequestParams("access_token", access_token);
        Client.get(context, url, param, handler);
    }
}
