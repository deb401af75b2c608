package com.facebook.imagepipeline.core;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;

/** Stand-in for Fresco's image pipeline: its caches are Glide's memory cache. */
public class ImagePipeline {
    private final Context context;

    public ImagePipeline(Context context) {
        this.context = context;
    }

    public void clearMemoryCaches() {
        Glide.get(context).clearMemory();
    }

    public void evictFromCache(Uri uri) {
        clearMemoryCaches();
    }
}
