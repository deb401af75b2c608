package com.dorlerio.dorlerio;

import android.app.Activity;
import android.content.Context;

import com.dorlerio.custom.utils.LogUtil;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 活动栈管理: the open screens in the order they were created, the top one last.
 */
public class AppManager {
    private static final AppManager INSTANCE = new AppManager();
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Finishes the top screen; nothing happens when the stack is empty.
     */
    public void finishActivity() {
        if (!activityStack.isEmpty()) {
            finishActivity(activityStack.lastElement());
        }
    }

    public void finishActivity(Activity activity) {
        activityStack.remove(activity);
        activity.finish();
    }

    /**
     * Finishes every open screen of that class.
     */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            finishActivity(activity);
        }
    }

    public boolean containActivity(Class<?> cls) {
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                return true;
            }
        }
        return false;
    }

    public int getStackSize() {
        return activityStack.size();
    }

    /**
     * Leaves the app: every screen on the stack is finished, and so is the caller when it is a
     * screen the stack does not hold (LauncherActivity).
     */
    public void appExit(Context context) {
        finishAllActivity();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public static void logActivityStack() {
        for (Activity activity : INSTANCE.activityStack) {
            LogUtil.log("AppManager " + activity.getClass().getSimpleName());
        }
    }
}
