/*
 * Reads and writes a fashion news site through the separate client from Client.getClientFashion.
 * These methods pass full absolute URLs, where the other API classes pass relative paths. The
 * article lists differ only in their cat query value, and the comment, like and comment-list calls
 * build their query strings by hand. Each call logs its URL after the request has been started.
 */
package com.dorlerio.dorlerio.api;

import android.content.Context;

import com.dorlerio.dorlerio.utils.LogUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class FashionApi {
    private static final String TAG = "FashionApi";

    private static void log(String log) {
        LogUtils.log(TAG + " " + log);
    }

    public static void getArticeListAboutMan(Context context, JsonHttpResponseHandler handler) {
        String url = "http://news.portal.example/?co&op=search&cat=man";
        Client.getClientFashion().get(context, url, handler);
        log(url);
    }

    public static void getArticeListAboutWoman(Context context, JsonHttpResponseHandler handler) {
        String url = "http://news.portal.example/?co&op=search&cat=woman";
        Client.getClientFashion().get(context, url, handler);
        log(url);
    }

    public static void getArticeListTop(Context context, JsonHttpResponseHandler handler) {
        String url = "http://news.portal.example/?co&op=search&cat=top";
        Client.getClientFashion().get(context, url, handler);
        log(url);
    }

    public static void getArticeListAboutChild(Context context, JsonHttpResponseHandler handler) {
        String url = "http://news.portal.example/?co&op=search&cat=child";
        Client.getClientFashion().get(context, url, handler);
        log(url);
    }

    public static void searchArticleList(Context context, String keywords, JsonHttpResponseHandler handler) {
        String url = "http://news.portal.example/?co&op=search";
        RequestParams params = new RequestParams("s", keywords);
        // Keywords are added through RequestParams, which encodes them, whereas the ids and page
        // numbers in the other methods are concatenated straight into the URL string.
        Client.getClientFashion().get(context, url, params, handler);
        log(url + " " + params);
    }

    public static void getCommentList(Context context, String id, int page, JsonHttpResponseHandler handler) {
        // For id "7" and page 2 the query ends with p=7&page=2.
        String url = "http://news.portal.example/?co&op=comments&p=" + id + "&page=" + page;
        Client.getClientFashion().get(context, url, handler);
        log(url);
    }

    public static void postComment(Context context, String access_token, String id, String comment, AsyncHttpResponseHandler handler) {
        // The token travels in the query string, not as a RequestParams entry, while the comment
        // text goes in the POST body.
        String url = "http://news.portal.example/?co&op=comment&p=" + id + "&access_token=" + access_token;
        RequestParams params = new RequestParams("comment", comment);
        Client.getClientFashion().post(context, url, params, handler);
        // the access token is left out of the log
        log("http://news.portal.example/?co&op=comment&p=" + id + " " + params);

    }

    public static void postLike(Context context, String id, AsyncHttpResponseHandler handler) {
        // Sent as a GET and, unlike postComment, with no access token.
        String url = "http://news.portal.example/?co&op=like&p=" + id;
        Client.getClientFashion().get(context, url, handler);
        log(url);
    }
}
