/*
 * Two static helpers: one tells whether an active network is connected, the other converts dip to
 * pixels.
 */
package com.dorlerio.custom.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 设备工具类
 */
public class DeviceUtils {

    public static boolean isNetConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: at density 1.5, 3 dip gives 4.5
     * + 0.5, which truncates to 5 px.
     */
    public static int dip2px(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
