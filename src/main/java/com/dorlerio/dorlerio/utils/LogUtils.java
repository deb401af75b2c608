package com.dorlerio.dorlerio.utils;

import android.util.Log;

/**
 * Every message goes out at info level under the one tag "DorleRio".
 */
public class LogUtils {
    private static final String TAG = "DorleRio";

    public static void log(String string) {
        Log.i(TAG, string);
    }
}
