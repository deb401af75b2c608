/*
 * Checks that each factory list screen, started after the cached login has been made invalid,
 * shows the expected 401 failure text in its snackbar and leaves its pull-to-refresh spinner
 * stopped. The test walks two parallel arrays that pair each screen class with its refresh layout
 * id, so index i in one must match index i in the other.
 */
package com.dorlerio.dorlerio.factory;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.factory.activity.FactoryListClothActivity;
import com.dorlerio.dorlerio.factory.activity.FactoryListCuttingActivity;
import com.dorlerio.dorlerio.factory.activity.FactoryListNailActivity;
import com.dorlerio.dorlerio.factory.activity.FactoryListProgressActivity;
import com.dorlerio.dorlerio.factory.activity.FindPartnerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static com.dorlerio.dorlerio.factory.Factories.snackbar;
import static org.junit.Assert.assertFalse;

/** A6, A7: a factory list whose load the server refuses (the login expired) says so and stops its spinner. */
@RunWith(DorlerioTestRunner.class)
public class FactoryListFailureTest {

    @Test
    public void eachListSaysItsLoadFailedWhenTheLoginExpired() throws Exception {
        Session.login("13650050001", "secret", "clothing");
        // Expiring the token after login means every load below goes out with a login the server
        // refuses.
        Factories.expireToken();
        Class<?>[] screens = {FactoryListClothActivity.class, FactoryListProgressActivity.class, FactoryListCuttingActivity.class,
                FactoryListNailActivity.class, FindPartnerActivity.class};
        // Keep this in the same order as screens: the spinner id at each index belongs to the
        // screen at that index.
        int[] spinners = {R.id.activity_factory_list_cloth_refresh_layout, R.id.activity_factory_list_progress_refresh_layout,
                R.id.activity_factory_list_cutting_refresh_layout, R.id.activity_factory_list_nail_refresh_layout, R.id.activity_find_partner_refresh_layout};
        for (int i = 0; i < screens.length; i++) {
            // asSubclass narrows the Class<?> element to an Activity class, as buildActivity
            // needs; setup runs the lifecycle through resume, which is where each screen starts
            // its load.
            Activity list = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            Await.until(() -> "状态码：401 数据加载失败".equals(snackbar(list)));
            // The simple class name is the assertion message, so a failure names the screen whose
            // spinner kept running.
            assertFalse(screens[i].getSimpleName(), ((SwipeRefreshLayout) list.findViewById(spinners[i])).isRefreshing());
        }
    }
}
