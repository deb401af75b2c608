/*
 * Thin static wrappers over the Umeng push library: each method fetches the agent through
 * PushAgent.getInstance for the given context and forwards one action (enable, disable, the
 * enabled check or the app-start report). getDeviceId instead returns the registration id that
 * UmengRegistrar holds for that context.
 */
package com.dorlerio.dorlerio.utils;

import android.content.Context;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

public class PushUtils {
    public static String getDeviceId(Context context) {
        return UmengRegistrar.getRegistrationId(context);
    }

    /**
     * 启动服务
     */
    public static void startPush(Context context) {
        PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.enable();
    }

    /**
     * 判断推送服务是否已经运行
     */
    public static boolean isPushAgentStart(Context context) {
        PushAgent pushAgent = PushAgent.getInstance(context);
        return pushAgent.isEnabled();
    }

    /**
     * 关闭服务
     */
    public static void close(Context context) {
        PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.disable();
    }

    /**
     * 统计应用启动数据
     */
    public static void getNumOfAppUsed(Context context) {
        PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.onAppStart();
    }
}
