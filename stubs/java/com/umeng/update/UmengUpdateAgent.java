package com.umeng.update;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the Umeng update agent: there is never a newer version to offer. The automatic and
 * silent checks say nothing; the check a user asks for answers that this is the latest version.
 */
public class UmengUpdateAgent {
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void update(Context context) {
    }

    public static void silentUpdate(Context context) {
    }

    public static void forceUpdate(Context context) {
        Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
    }
}
