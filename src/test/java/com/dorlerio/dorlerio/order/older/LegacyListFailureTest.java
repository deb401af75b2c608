/*
 * Checks that every order list screen whose load the server refuses with a 401 reports the failure
 * and leaves its refresh spinner stopped. The login and the token expiry run before any screen is
 * built, so each screen's first load goes out with the expired token. Four taker lists report the
 * failure as text on screen, found through Steps.find. The publisher's two lists report it as a
 * toast with different wording. Each group is walked with a pair of parallel arrays.
 */
package com.dorlerio.dorlerio.order.older;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.factory.Factories;
import com.dorlerio.dorlerio.order.activity.HistoryOrderListActivity;
import com.dorlerio.dorlerio.order.activity.OrderListToCuttingActivity;
import com.dorlerio.dorlerio.order.activity.OrderListToNailActivity;
import com.dorlerio.dorlerio.order.activity.OrderListToProgressActivity;
import com.dorlerio.dorlerio.order.activity.ProgressOrderListActivity;
import com.dorlerio.dorlerio.progress.activity.OrderListFromProgressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertFalse;

/** A17, A18: an order list whose load the server refuses (the login expired) says so and stops its spinner. */
@RunWith(DorlerioTestRunner.class)
public class LegacyListFailureTest {

    @Test
    public void eachListSaysItsLoadFailedWhenTheLoginExpired() throws Exception {
        Session.login("13650050011", "secret", "processing");
        Factories.expireToken();
        // The two arrays are parallel: index i pairs a screen with the id of its
        // SwipeRefreshLayout, so a screen added to one array needs its id at the same position in
        // the other.
        Class<?>[] takers = {OrderListToProgressActivity.class, OrderListToCuttingActivity.class, OrderListToNailActivity.class, OrderListFromProgressActivity.class};
        int[] spinners = {R.id.activity_order_list_to_progress_refresh_layout, R.id.activity_order_list_to_cutting_refresh_layout,
                R.id.activity_order_list_to_nail_refresh_layout, R.id.activity_order_list_from_progress_refresh_layout};
        for (int i = 0; i < takers.length; i++) {
            // setup() runs the activity through create, start and resume, which starts its load;
            // the reply arrives asynchronously, hence the wait.
            Activity list = Robolectric.buildActivity(takers[i].asSubclass(Activity.class)).setup().get();
            Await.until(() -> Steps.find(list, "状态码：401 数据加载失败") != null);
            // The screen's simple class name is the assertion message, so a failure names the
            // screen whose spinner kept running.
            assertFalse(takers[i].getSimpleName(), ((SwipeRefreshLayout) list.findViewById(spinners[i])).isRefreshing());
        }
        Class<?>[] mine = {ProgressOrderListActivity.class, HistoryOrderListActivity.class};
        int[] mySpinners = {R.id.activity_progress_order_refresh, R.id.activity_history_order_refresh};
        for (int i = 0; i < mine.length; i++) {
            // The toast record is cleared for each screen; otherwise the previous screen's
            // identical toast would satisfy the wait at once.
            ShadowToast.reset();
            Activity list = Robolectric.buildActivity(mine[i].asSubclass(Activity.class)).setup().get();
            Await.until(() -> "401 : 数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(mine[i].getSimpleName(), ((SwipeRefreshLayout) list.findViewById(mySpinners[i])).isRefreshing());
        }
    }
}
