package com.umeng.analytics;

/** Stand-in for Umeng analytics: page views are not reported anywhere. */
public class MobclickAgent {
    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
