/*
 * Reads the partner list with a GET and adds a partner with a POST, both through Client with the
 * access token. addPartnerItem sends the other party's id as the partner form field.
 */
package com.dorlerio.dorlerio.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class PartnerApi {
    public static void getPartnerList(Context context, String access_token, AsyncHttpResponseHandler handler) {
        String url = "/partner/list";
        RequestParams param = new RequestParams("access_token", access_token);
        Client.get(context, url, param, handler);
    }

    public static void addPartnerItem(Context context, String access_token, String partnerId, AsyncHttpResponseHandler handler) {
        String url = "/partner/add";
        RequestParams param = new RequestParams("access_token", access_token);
        param.add("partner", partnerId);
        Client.post(context, url, param, handler);
    }
}
