package com.umeng.message;

import android.content.Context;

/** Stand-in for Umeng push: it keeps the enabled flag, and no message ever arrives. */
public class PushAgent {
    private static PushAgent instance;
    private boolean enabled;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void onAppStart() {
    }
}
