package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;

/**
 * Stand-in for Fresco's entry point. Fresco 0.12 is served, but its pipeline needs Android-ABI
 * native code and framework classes that Robolectric lacks, so image loading is handed on to
 * Glide (see SimpleDraweeView).
 */
public class Fresco {
    private static ImagePipeline imagePipeline;

    public static void initialize(Context context) {
        imagePipeline = new ImagePipeline(context.getApplicationContext());
    }

    public static ImagePipeline getImagePipeline() {
        return imagePipeline;
    }
}
