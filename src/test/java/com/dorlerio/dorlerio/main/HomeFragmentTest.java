/*
 * Drives MainActivity's home tab under Robolectric, after logging in through Session and seeding
 * server state through the API classes and the shared server. startMain swaps a fresh HomeFragment
 * into the holder's INSTANCE field before building the activity, and the other main-screen test
 * classes reuse it. Each test keeps its controller in the field so the @After method can tear the
 * screen down. The helpers read the profile header as row 0 of the event list, the started intents
 * one at a time, and the name's badge as a drawable resource id.
 */
package com.dorlerio.dorlerio.main;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.api.WalletApi;
import com.dorlerio.dorlerio.market.DesignMainActivity;
import com.dorlerio.dorlerio.market.ProcessMainActivity;
import com.dorlerio.dorlerio.market.SupplyMainActivity;
import com.dorlerio.dorlerio.market.seller.SellerListActivity;
import com.dorlerio.dorlerio.user.VerifyActivity;
import com.dorlerio.dorlerio.user.VerifyStatusActivity;
import com.dorlerio.loopview.Indicator;
import com.dorlerio.loopview.LoopView;
import com.dorlerio.loopview.SimpleIndicator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import stubserver.Shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(DorlerioTestRunner.class)
public class HomeFragmentTest {
    private ActivityController<MainActivity> controller;

    /** Starts the main screen as the login hands over to it, with a home tab of its own. */
    public static ActivityController<MainActivity> startMain() throws Exception {
        // The holder is a nested class, so its binary name needs the "$" form; a rename of the
        // class or field makes forName or getDeclaredField throw here, before any activity is
        // built.
        Field instance = Class.forName(HomeFragment.class.getName() + "$HomeFragmentHolder").getDeclaredField("INSTANCE");
        // The field is not public, so reflection must lift the access check before the set below.
        instance.setAccessible(true);
        instance.set(null, new HomeFragment());  // the singleton outlives the screens of earlier tests in this JVM
        // setup() runs create, start, post-create, resume and visible, so the returned
        // controller's activity already has its fragments attached.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void close() {
        if (controller != null) {
            // Steps back through the lifecycle in reverse, so a screen from one test does not stay
            // resumed into the next.
            controller.pause().stop().destroy();
        }
    }

    private Intent next(MainActivity main) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call yields
        // the next start, or null when nothing was started.
        return shadowOf(main).getNextStartedActivity();
    }

    private View header(MainActivity main) {
        // The profile header is row 0 of the event list's adapter; callers read and click views on
        // the view this returns.
        return ((ListView) main.findViewById(R.id.home_activity_list)).getAdapter().getView(0, null, null);
    }

    private int badge(View home) {
        // Index 0 of getCompoundDrawables is the left drawable; its shadow reports the resource it
        // was loaded from, so the result compares directly with R.drawable ids.
        return shadowOf(((TextView) home.findViewById(R.id.tv_home_name)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    @Test
    public void showsProfileWalletBannersEventsAndLatestOrders() throws Exception {
        String token = Session.login("13600000002", "pw0002", "clothing").getAccessToken();
        Session.Reply order = new Session.Reply();
        // The order's type, amount and due date reappear in the marquee line awaited below, with
        // the type shown by its Chinese label.
        OrderApi.publishComFactoryOrder(RuntimeEnvironment.getApplication(), token, "加工厂", "knit", "500", "2030-1-1", "T恤", order);
        order.await();
        Session.Reply charge = new Session.Reply();
        // A charge of 88.50 is expected back as "88.5" in the wallet text, so the trailing zero is
        // dropped on display.
        WalletApi.walletCharge(RuntimeEnvironment.getApplication(), token, "enterprise", "88.50", charge);
        charge.await();
        // Confirmed before the screen starts, because the home tab is expected to show this charge
        // as its balance.
        Shared.server().confirmCharges("13600000002");

        controller = startMain();
        MainActivity main = controller.get();
        View home = header(main);
        TextView wallet = home.findViewById(R.id.tv_home_wallet);
        // The balance fills in asynchronously, so the text is polled rather than read once; the
        // name, role, credit and verification texts are then read directly.
        Await.until(() -> wallet.getText().toString().equals("余额：¥ 88.5"));
        assertEquals("用户0002", ((TextView) home.findViewById(R.id.tv_home_name)).getText().toString());
        assertEquals("身份类型：服装厂", ((TextView) home.findViewById(R.id.tv_home_role)).getText().toString());
        assertEquals("信用：5.0", ((TextView) home.findViewById(R.id.tv_home_credit)).getText().toString());
        assertEquals("前往认证", ((TextView) home.findViewById(R.id.tv_home_authentication)).getText().toString());
        // An account that is not verified gets the register badge; the verified test below expects
        // the business badge instead.
        assertEquals(R.drawable.ic_seller_account_register, badge(home));

        ListView events = main.findViewById(R.id.home_activity_list);
        LoopView banners = home.findViewById(R.id.lv_home_banner);
        // Events and banners arrive separately; both counts, 3 and 5, are awaited before the
        // indicator and items are touched.
        Await.until(() -> events.getAdapter().getCount() == 3 && banners.getAdapter().getCount() == 5);
        // What the pager reports when it settles on the first banner after the last one.
        ((SimpleIndicator) home.findViewById(R.id.lv_home_indicator)).onScroll(0, Indicator.DIRECTION_RIGHT, 0f);
        Object marquee = home.findViewById(R.id.marqee_tex_market_ad);
        // The marquee's texts list is a private field, read by reflection and polled until the
        // latest-order line appears.
        Field texts = marquee.getClass().getDeclaredField("texts");
        texts.setAccessible(true);
        Await.until(() -> ((List<?>) texts.get(marquee)).contains("最新订单  针织  500件  交期：2030-1-1"));

        // Moves the main looper's clock on by 100 ms so delayed posts up to then run before the
        // banner's first child is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        banners.getChildAt(0).findViewById(R.id.layout_banner_item_img).performClick();
        Intent banner = next(main);
        assertEquals(ServiceActivity.class.getName(), banner.getComponent().getClassName());
        // url_flag carries the page address that ServiceActivity loads.
        assertTrue(banner.getStringExtra("url_flag").contains("/h5/"));
        events.getAdapter().getView(1, null, events).findViewById(R.id.layout_activity_item_img).performClick();
        assertTrue(next(main).getStringExtra("url_flag").endsWith("/h5/welcome"));
        // The third event is refused for an account that is not verified: nothing starts, so next
        // returns null, and a toast explains why.
        events.getAdapter().getView(2, null, events).findViewById(R.id.layout_activity_item_img).performClick();
        assertNull(next(main));
        assertEquals("你还未认证, 无法参与此项活动", ShadowToast.getTextOfLatestToast());

        // Parallel arrays: buttons[i] must open screens[i], so both need the same length and
        // order.
        int[] buttons = {R.id.bt_market_design, R.id.bt_market_cloth, R.id.bt_market_supply, R.id.bt_market_process, R.id.tv_home_authentication};
        Class<?>[] screens = {DesignMainActivity.class, SellerListActivity.class, SupplyMainActivity.class, ProcessMainActivity.class, VerifyActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent started = next(main);
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Only the cloth market passes the logged-in role on, here "clothing".
            if (buttons[i] == R.id.bt_market_cloth) {
                assertEquals("clothing", started.getStringExtra("role_flag"));
            }
        }
        home.findViewById(R.id.tv_home_avatar).performClick();
        // The avatar's switch to the user tab is a fragment transaction; idling the looper lets it
        // commit before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof UserFragment);
    }

    /** A second user's main screen, after the first user's was closed, shows the second user's role. */
    @Test
    public void nextUsersHomeShowsTheirRole() throws Exception {
        // The first user's screen gets a fresh home fragment through startMain and is destroyed at
        // once.
        Session.login("13600000004", "pw0004", "clothing");
        startMain().pause().stop().destroy();
        Session.login("13600000005", "pw0005", "designer");
        // Built without startMain, so the holder's fragment is not replaced; the header must still
        // show the second user's designer role.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("身份类型：设计师", ((TextView) header(controller.get()).findViewById(R.id.tv_home_role)).getText().toString());
    }

    @Test
    public void verifiedEnterpriseGetsItsBadgeStatusLinkAndContractEvent() throws Exception {
        String token = Session.login("13600000003", "pw0003", "clothing").getAccessToken();
        Session.Reply verify = new Session.Reply();
        // Verification is uploaded and then approved on the shared server for the same phone.
        UserApi.uploadVerifyInfo(RuntimeEnvironment.getApplication(), token, "织造有限公司", "张三", "110101199001011234", "上海", verify);
        verify.await();
        Shared.server().approveVerification("13600000003");
        // Logging in again after the approval means the session is taken with the account already
        // verified, before the screen starts.
        Session.login("13600000003", "pw0003", "clothing");

        controller = startMain();
        MainActivity main = controller.get();
        View home = header(main);
        TextView status = home.findViewById(R.id.tv_home_authentication);
        assertEquals("已认证", status.getText().toString());
        assertEquals(R.drawable.ic_seller_account_business, badge(home));
        // For a verified account the status text opens the verification status screen instead of
        // the form.
        status.performClick();
        assertEquals(VerifyStatusActivity.class.getName(), next(main).getComponent().getClassName());

        ListView events = main.findViewById(R.id.home_activity_list);
        Await.until(() -> events.getAdapter().getCount() == 3);
        // The same third event that was refused in the first test opens a contract page for a
        // verified account.
        events.getAdapter().getView(2, null, events).findViewById(R.id.layout_activity_item_img).performClick();
        assertTrue(next(main).getStringExtra("url_flag").contains("contract.vendor.example"));
    }
}
