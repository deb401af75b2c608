package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for the Umeng share image. */
public class UMImage {
    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
