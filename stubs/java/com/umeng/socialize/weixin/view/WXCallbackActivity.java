package com.umeng.socialize.weixin.view;

import android.app.Activity;

/** Stand-in for the Umeng WeChat callback screen; WeChat never calls it here. */
public class WXCallbackActivity extends Activity {
}
