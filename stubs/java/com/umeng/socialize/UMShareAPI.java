package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/** Stand-in for the Umeng share API: no share client returns a result. */
public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
