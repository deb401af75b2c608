/*
 * Inherits Umeng's WXCallbackActivity unchanged and adds no behaviour of its own.
 */
package com.melrovia.dorlerio.share.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
