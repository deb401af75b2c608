package com.umeng.message;

import android.content.Context;

/** Stand-in for Umeng push registration: the device has no registration id. */
public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return "";
    }
}
