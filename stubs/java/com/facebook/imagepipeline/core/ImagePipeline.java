package com.facebook.imagepipeline.core;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.StringSignature;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Fresco's image pipeline: its caches are Glide's. Glide keys its memory and disk
 * caches by a URI's signature too (see SimpleDraweeView), so an evicted URI gets a new one and is
 * fetched afresh on its next load, even while a view still shows the old image.
 */
public class ImagePipeline {
    private static final Map<Uri, Key> signatures = new HashMap<>();
    private final Context context;

    public ImagePipeline(Context context) {
        this.context = context;
    }

    public void clearMemoryCaches() {
        Glide.get(context).clearMemory();
    }

    public void evictFromCache(Uri uri) {
        signatures.put(uri, new StringSignature(String.valueOf(System.nanoTime())));
        // The files on disk outlive the signatures: clear them (off the main thread, as Glide
        // requires) so that no later run reads the old image under the URI's first signature.
        Thread clear = new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        });
        clear.start();
        try {
            clear.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The signature Glide loads this URI under. */
    public static Key signature(Uri uri) {
        Key signature = signatures.get(uri);
        return signature != null ? signature : new StringSignature("");
    }
}
