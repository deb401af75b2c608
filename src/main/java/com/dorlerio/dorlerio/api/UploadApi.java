/*
 * Fetches upload credentials and sends image files. Three public methods obtain a policy and
 * signature for an order, bid or material image through one shared GET helper, differing only in
 * the path. upLoadPhoto then posts the file with that policy and signature through the separate
 * upload client.
 */
package com.dorlerio.dorlerio.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class UploadApi {
    public static void upLoadPhoto(Context context, String accessToken, File image, String policy, String signature,
                                   AsyncHttpResponseHandler responseHandler) throws FileNotFoundException {
        RequestParams params = new RequestParams();
        params.add("access_token", accessToken);
        // put with a File attaches it as a multipart part. It throws FileNotFoundException when
        // the file does not exist, which is why the method declares that exception.
        params.put("file", image);
        params.add("policy", policy);
        params.add("signature", signature);
        // postUpload receives no path, only the upload client, context and parameters.
        Client.postUpload(Client.getUploadClient(), context, params, responseHandler);
    }

    // 以下三个获取上传图片所需的 policy 和 signature，图片随后用 upLoadPhoto 上传
    // 订单图片，type 为 head（首图）或 content
    public static void uploadOrderPhoto(Context context, String access_token, String oid, String type, AsyncHttpResponseHandler handler) {
        getUploadPolicy(context, "/upload/order", access_token, oid, type, handler);
    }

    // 投标图片，type 为 bid
    public static void upLoadBidPhoto(Context context, String access_token, String oid, String type, AsyncHttpResponseHandler handler) {
        getUploadPolicy(context, "/upload/bid", access_token, oid, type, handler);
    }

    // 面辅料图片，type 为 buy（采购）或 sell（出售）
    public static void upLoadMaterialPhoto(Context context, String access_token, String id, String type, AsyncHttpResponseHandler handler) {
        getUploadPolicy(context, "/upload/material", access_token, id, type, handler);
    }

    /**
     * Whatever the caller calls the identifier, oid or id, it is sent under the key id. type is
     * passed through unchanged, and the request uses the Client overload without an explicit
     * client.
     */
    private static void getUploadPolicy(Context context, String url, String access_token, String id, String type, AsyncHttpResponseHandler handler) {
        RequestParams param = new RequestParams("access_token", access_token);
        param.add("id", id);
        param.add("type", type);
        Client.get(context, url, param, handler);
    }
}
