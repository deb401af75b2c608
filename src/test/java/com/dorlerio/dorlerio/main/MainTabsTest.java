/*
 * Exercises the main screen's bottom tabs and the centre button's gooey menu. Each test logs in
 * with its own phone and role, builds MainActivity, and checks which fragment fills the content
 * area, which tab is selected, or which screen a menu item starts. Menu items are tapped by
 * sending a touch at a position computed from the item's angle and the screen density, after the
 * menu has had time to open.
 */
package com.dorlerio.dorlerio.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorlerio.custom.view.GooeyMenu;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.order.activity.ChoosePubOrderTypeActivity;
import com.dorlerio.dorlerio.order.activity.OrderManageActivity;
import com.dorlerio.dorlerio.order.activity.SearchFactoryOrderActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's bottom tabs and its centre button's menu. */
@RunWith(DorlerioTestRunner.class)
public class MainTabsTest {
    private ActivityController<MainActivity> controller;

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private MainActivity startMain(String phone, String role) throws Exception {
        // The password is "tabs" plus the phone's last two digits: "13550000011" gives "tabs11".
        Session.login(phone, "tabs" + phone.substring(9), role);
        // Built directly, without resetting the home fragment holder; these tests only check the
        // fragment's class.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private void assertTab(MainActivity main, int tab, Class<?> fragment) {
        // Idling after the click lets the tab's fragment transaction commit before the content
        // fragment is read.
        main.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fragment, main.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getClass());
        // Exactly one of the four tabs, the one clicked, must be selected.
        for (int id : new int[]{R.id.tv_tab_home, R.id.tv_tab_wallet, R.id.tv_tab_message, R.id.tv_tab_user}) {
            assertEquals(id == tab, main.findViewById(id).isSelected());
        }
    }

    @Test
    public void bottomTabsSwitchTheirFragments() throws Exception {
        MainActivity main = startMain("13550000011", "clothing");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeFragment.class, main.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getClass());
        assertTab(main, R.id.tv_tab_wallet, WalletFragment.class);
        assertTab(main, R.id.tv_tab_message, MessageFragment.class);
        assertTab(main, R.id.tv_tab_user, UserFragment.class);
        assertTab(main, R.id.tv_tab_home, HomeFragment.class);
    }

    /** Taps the centre button, lets the menu open and taps its item (1 to 3, left to right). */
    private void tapMenuItem(MainActivity main, int item) {
        main.findViewById(R.id.bt_tab_order).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The centre button must have shown a GooeyMenuDialog; any other latest dialog fails here.
        assertTrue(dialog instanceof GooeyMenuDialog && dialog.isShowing());
        // The item positions computed below hold only once the menu has run its opening for 500 ms
        // of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View menu = dialog.findViewById(R.id.gooey_menu);
        float dp = main.getResources().getDisplayMetrics().density;
        // Items sit on an arc of radius 110 dp above a point 40 dp from the menu's bottom: item 1
        // is at 45 degrees, 2 at 90 and 3 at 135. At density 1 and width 400, item 2 is at x = 200
        // and item 1 at x ≈ 200 − 0.707 × 110 ≈ 122.
        double angle = Math.PI * item / 4;
        float x = menu.getWidth() / 2f - (float) Math.cos(angle) * 110 * dp;
        float y = menu.getHeight() - 40 * dp - (float) Math.sin(angle) * 110 * dp;
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at the computed point is what selects the item; no down event is sent.
        menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void centreButtonMenuPublishesSearchesAndManagesOrders() throws Exception {
        // For the processing role, items 1 to 3 start publishing, searching and managing orders.
        MainActivity main = startMain("13550000012", "processing");
        tapMenuItem(main, 1);
        assertEquals(ChoosePubOrderTypeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tapMenuItem(main, 2);
        assertEquals(SearchFactoryOrderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tapMenuItem(main, 3);
        assertEquals(OrderManageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchIsNotOpenForClothing() throws Exception {
        MainActivity main = startMain("13550000013", "clothing");
        // For the clothing role the search item only shows a toast and starts nothing.
        tapMenuItem(main, 2);
        assertEquals("此功能暂未开通", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
