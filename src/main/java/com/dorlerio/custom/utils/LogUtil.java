/*
 * Writes messages through Log.wtf under one fixed tag, but only while the static switch is on;
 * setDebug flips it for every caller.
 */
package com.dorlerio.custom.utils;

import android.util.Log;

/**
 * 输出打印工具类
 */
public class LogUtil {
    private static final String TAG_PROJECT = "DorleRio";

    private static boolean DEBUG = true;

    public static void log(String arg) {
        if (DEBUG)
            Log.wtf(TAG_PROJECT, arg);
    }

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

}
