package com.dorlerio.dorlerio;

import android.os.Looper;

import com.dorlerio.dorlerio.api.Client;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper until a condition holds: replies from the server arrive on it. */
public final class Await {
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until every request of the app's client has ended and its reply has been handled. */
    public static void repliesHandled() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) Client.getAppClient().getThreadPool();
        until(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
