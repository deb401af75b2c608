/*
 * A single GET helper that forwards whatever parameters the caller built, unchanged, to
 * /config/ad/ on the app client.
 */
package com.dorlerio.dorlerio.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class NewsApi {
    public static void getNewsTop(Context context, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        Client.get(Client.getAppClient(), context, "/config/ad/", params, responseHandler);
    }

}
