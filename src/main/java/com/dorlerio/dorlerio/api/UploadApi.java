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
        // put with a File throws FileNotFoundException when the file is missing, so nothing is
        // sent. policy and signature pass through unchanged.
        params.put("file", image);
        params.add("policy", policy);
        params.add("signature", signature);
        Client.postUpload(Client.getUploadClient(), context, params, responseHandler);
    }
}
