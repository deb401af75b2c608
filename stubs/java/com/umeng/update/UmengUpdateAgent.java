package com.umeng.update;

import android.content.Context;

/** Stand-in for the Umeng update agent: there is never a newer version to offer. */
public class UmengUpdateAgent {
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void update(Context context) {
    }

    public static void silentUpdate(Context context) {
    }

    public static void forceUpdate(Context context) {
    }
}
