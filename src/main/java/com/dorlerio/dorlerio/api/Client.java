package com.dorlerio.dorlerio.api;

import android.content.Context;

import com.dorlerio.solib.DorlerioAPI;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * The HTTP clients of the app, on loopj. A route from DorlerioAPI or a literal path is joined to
 * the base URL of the client it goes through (the auth client to the auth URL, every other to
 * the API URL); an absolute URL is used as it is.
 */
public class Client {
    public static final String CDN_URL = getCDNHostName();

    private static final AsyncHttpClient appClient = new AsyncHttpClient();
    private static final AsyncHttpClient authClient = new AsyncHttpClient();
    private static final AsyncHttpClient uploadClient = new AsyncHttpClient();
    private static final AsyncHttpClient fashionClient = new AsyncHttpClient();

    static {
        // FashionApi names the portal's host in its URLs; they go through the API host as a proxy.
        java.net.URI api = java.net.URI.create(DorlerioAPI.RELEASE_API_URL);
        fashionClient.setProxy(api.getHost(), api.getPort());
    }

    public static AsyncHttpClient getAppClient() {
        return appClient;
    }

    public static AsyncHttpClient getAuthClient() {
        return authClient;
    }

    public static AsyncHttpClient getUploadClient() {
        return uploadClient;
    }

    public static AsyncHttpClient getClientFashion() {
        return fashionClient;
    }

    /** The image host, with no slash at its end: paths are appended with their own. */
    public static String getCDNHostName() {
        String cdn = DorlerioAPI.RELEASE_CDN;
        return cdn.endsWith("/") ? cdn.substring(0, cdn.length() - 1) : cdn;
    }

    public static String getNewsHostName() {
        return DorlerioAPI.FASHION_URL;
    }

    private static String url(AsyncHttpClient client, String path) {
        if (path.startsWith("http")) {
            return path;
        }
        return (client == authClient ? DorlerioAPI.RELEASE_AUTH_URL : DorlerioAPI.RELEASE_API_URL) + path;
    }

    public static void get(AsyncHttpClient client, Context context, String path, RequestParams params,
                           AsyncHttpResponseHandler handler) {
        client.get(context, url(client, path), params, handler);
    }

    public static void post(AsyncHttpClient client, Context context, String path, RequestParams params,
                            AsyncHttpResponseHandler handler) {
        client.post(context, url(client, path), params, handler);
    }

    /** Posts a JSON body. */
    public static void post(AsyncHttpClient client, Context context, String path, String json,
                            AsyncHttpResponseHandler handler) throws UnsupportedEncodingException {
        client.post(context, url(client, path), new StringEntity(json, "UTF-8"), "application/json", handler);
    }

    public static void put(AsyncHttpClient client, Context context, String path, RequestParams params,
                           AsyncHttpResponseHandler handler) {
        client.put(context, url(client, path), params, handler);
    }

    public static void patch(AsyncHttpClient client, Context context, String path, RequestParams params,
                             AsyncHttpResponseHandler handler) {
        client.patch(context, url(client, path), params, handler);
    }

    public static void delete(AsyncHttpClient client, Context context, String path, RequestParams params,
                              AsyncHttpResponseHandler handler) {
        client.delete(context, url(client, path), null, params, handler);
    }

    /** Posts a multipart form to the upload server's root. */
    public static void postUpload(AsyncHttpClient client, Context context, RequestParams params,
                                  AsyncHttpResponseHandler handler) {
        client.post(context, DorlerioAPI.RELEASE_UPLOAD, params, handler);
    }

    public static void get(Context context, String path, RequestParams params, AsyncHttpResponseHandler handler) {
        get(appClient, context, path, params, handler);
    }

    public static void post(Context context, String path, RequestParams params, AsyncHttpResponseHandler handler) {
        post(appClient, context, path, params, handler);
    }

    public static void delete(Context context, String path, RequestParams params, AsyncHttpResponseHandler handler) {
        delete(appClient, context, path, params, handler);
    }
}
