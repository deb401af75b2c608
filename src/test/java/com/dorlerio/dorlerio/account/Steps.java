package com.dorlerio.dorlerio.account;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlerio.custom.cache.Cache;
import com.dorlerio.dorlerio.Await;

import org.robolectric.shadows.ShadowToast;

/** Small steps the account tests share: typing, reading, toasts, a refused session. */
final class Steps {
    private Steps() { }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void awaitToast(String text) throws Exception {
        Await.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Puts a token the server does not know in place of the session's: its calls come back 401 with code -100. */
    static void refuseSession(Context context) {
        Cache.get(context).put("token", "{\"accessToken\":\"stale\",\"expire\":3600,\"refreshToken\":\"stale\"}", 3600);
    }
}
