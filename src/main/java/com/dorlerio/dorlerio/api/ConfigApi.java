/*
 * Wraps three read-only GET requests on the app client. Each sends only the access token as a
 * query parameter, and the server's reply goes to the caller's asynchronous handler.
 */
package com.dorlerio.dorlerio.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class ConfigApi {
    //获取Banner list
    public static void getBannerList(Context context, String accessToken, String role, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams("access_token", accessToken);
        // The role is joined straight into the path, so role "x" requests /config/ad/x. A null
        // role becomes the text /config/ad/null.
        Client.get(Client.getAppClient(), context, "/config/ad/" + role, params, responseHandler);
    }

    //获取Activity list
    public static void getActivityList(Context context, String accessToken, AsyncHttpResponseHandler responseHandler) {
        RequestParams params = new RequestParams("access_token", accessToken);
        Client.get(Client.getAppClient(), context, "/config/activity", params, responseHandler);
    }

    //获取推荐的工厂订单
    public static void getRecFactoryOrder(Context context, String accessToken, AsyncHttpResponseHandler responseHandler) {
        // Built with the empty constructor and add, which gives the same single access_token
        // parameter as the constructor form used above.
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        Client.get(Client.getAppClient(), context, "/order/factory/latest", params, responseHandler);
    }
}
