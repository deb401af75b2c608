/*
 * Checks the order profile screens from a viewer who is not the owner. It covers the design
 * profile's owner details, pictures and bid link, and it checks that every profile screen can be
 * destroyed while its requests are still pending. It also checks that the bid action is hidden on
 * one's own order and on an order already closed with a winner. fromSearch is shared with the bid
 * tests as the way to reach a profile through search.
 */
package com.dorlerio.dorlerio.order;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dorlerio.custom.view.GeneralListView;
import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.market.seller.SellerProfileActivity;
import com.dorlerio.dorlerio.order.activity.BidOrderActivity;
import com.dorlerio.dorlerio.order.activity.DesignOrderProfileActivity;
import com.dorlerio.dorlerio.order.activity.FactoryOrderProfileActivity;
import com.dorlerio.dorlerio.order.activity.LimManageFactoryOrderProfileBefActivity;
import com.dorlerio.dorlerio.order.activity.LimManageFactoryOrderProfileGoActivity;
import com.dorlerio.dorlerio.order.activity.LimSearchFactoryOrderProfileActivity;
import com.dorlerio.dorlerio.order.activity.NomSearchFactoryOrderProfileActivity;
import com.dorlerio.dorlerio.order.activity.OtherSearchFactoryOrderProfileActivity;
import com.dorlerio.dorlerio.order.activity.SearchDesignOrderActivity;
import com.dorlerio.dorlerio.order.activity.SearchFactoryOrderActivity;
import com.dorlerio.dorlerio.order.activity.SupplyOrderProfileActivity;
import com.dorlerio.multi_image_preview.ImageListActivity;
import com.dorlerio.multi_image_preview.ImagePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B36: an order's details, with the owner, the pictures and the action the viewer may take. */
@RunWith(DorlerioTestRunner.class)
public class OrderDetailsTest {

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens a search screen, searches the keyword and opens the one order found. */
    static <T extends android.app.Activity> T fromSearch(Class<?> search, int field, int button, int list, String keyword, int root) throws Exception {
        android.app.Activity screen = Screens.open(new Intent(Screens.context(), search));
        OrderSearchTest.search(screen, field, button, keyword);
        GeneralListView rows = (GeneralListView) screen.findViewById(list);
        Await.until(() -> Screens.count(rows) == 1);
        Screens.row(rows, 0).findViewById(root).performClick();
        return Screens.next(screen);
    }

    @Test
    public void designOrderShowsOwnerPicturesAndLeadsToTheBid() throws Exception {
        Session.login("13580000021", "pw0021", "clothing");
        Session.Reply publish = new Session.Reply();
        OrderApi.publishDesignOrder(Screens.context(), Screens.token(), "K36 长裙", "真丝，及踝", publish);
        // Two pictures are attached, which is why the picture list is titled "1/2" and row 1 is
        // the second picture.
        String oid = Screens.withPictures(publish, 2);
        String ownerUid = Screens.uid("13580000021");
        Session.login("13580000022", "pw0022", "designer");
        DesignOrderProfileActivity profile = fromSearch(SearchDesignOrderActivity.class, R.id.search_design_order_edittext_search,
                R.id.search_design_order_button_search, R.id.order_search_design_list, "K36 长裙", R.id.search_design_list_item_root);

        // The owner's name is derived from the last four digits of the phone number. Its arrival
        // marks that the order has loaded.
        Await.until(() -> text(profile, R.id.design_order_profile_factory_name).equals("用户0021"));
        assertEquals("K36 长裙", text(profile, R.id.design_order_profile_title));
        assertEquals("真丝，及踝", text(profile, R.id.design_order_profile_description));
        assertEquals("0", text(profile, R.id.design_order_profile_bidnum));
        // The date must have a four-digit year followed by month, day, hour and minute with their
        // Chinese units. The last four may have one or more digits.
        assertTrue(text(profile, R.id.design_order_profile_date).matches("\\d{4}年\\d+月\\d+日 \\d+时\\d+分"));

        profile.findViewById(R.id.design_order_profile_order_picture).performClick();
        ImageListActivity pictures = Screens.next(profile);
        assertEquals("1/2", ((Toolbar) pictures.findViewById(R.id.toolbar)).getTitle().toString());
        // Tapping row 1 opens a single-picture preview whose "extra_url" must be the order's
        // second stored photo.
        Screens.row((RecyclerView) profile.findViewById(R.id.design_order_profile_recyclerview), 1)
                .findViewById(R.id.item_design_order_pic_root).performClick();
        Intent single = shadowOf(profile).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), single.getComponent().getClassName());
        assertEquals(Screens.order(oid).getAsJsonArray("photo").get(1).getAsString(), single.getStringExtra("extra_url"));
        assertNotNull(((android.widget.ImageView) Screens.open(single).findViewById(R.id.image_preview)));

        profile.findViewById(R.id.design_order_profile_layout_user_profile).performClick();
        Intent seller = shadowOf(profile).getNextStartedActivity();
        assertEquals(SellerProfileActivity.class.getName(), seller.getComponent().getClassName());
        // The seller screen receives the owner's uid as the int "id_flag".
        assertEquals(Integer.parseInt(ownerUid), seller.getIntExtra("id_flag", 0));

        profile.findViewById(R.id.design_order_profile_layout_bid).performClick();
        Intent bid = shadowOf(profile).getNextStartedActivity();
        assertEquals(BidOrderActivity.class.getName(), bid.getComponent().getClassName());
        // The bid screen is started with the design role and this order's id.
        assertEquals("design", bid.getStringExtra(BidOrderActivity.BID_ROLE));
        assertEquals(oid, bid.getStringExtra(BidOrderActivity.OID));
    }

    @Test
    public void leavingAProfileBeforeItsOrderWithPicturesArrives() throws Exception {
        Session.login("13580000027", "pw0027", "clothing");
        Session.Reply factory = new Session.Reply(), supply = new Session.Reply(), design = new Session.Reply();
        OrderApi.publishComFactoryOrder(Screens.context(), Screens.token(), "加工厂", "knit", "100", Screens.inDays(3), "K36 离开", factory);
        OrderApi.publishSupplierOrder(Screens.context(), Screens.token(), "fabric", "K36 离开", "100", "米", "", supply);
        OrderApi.publishDesignOrder(Screens.context(), Screens.token(), "K36 离开", "", design);
        // Publishes three orders with one picture each. The factory order feeds five of the seven
        // profile screens below.
        String factoryOid = Screens.withPictures(factory, 1), supplyOid = Screens.withPictures(supply, 1), designOid = Screens.withPictures(design, 1);
        Session.login("13580000028", "pw0028", "processing");
        Object[][] screens = {{LimSearchFactoryOrderProfileActivity.class, factoryOid}, {LimManageFactoryOrderProfileBefActivity.class, factoryOid},
                {LimManageFactoryOrderProfileGoActivity.class, factoryOid}, {OtherSearchFactoryOrderProfileActivity.class, factoryOid},
                {FactoryOrderProfileActivity.class, factoryOid}, {SupplyOrderProfileActivity.class, supplyOid}, {DesignOrderProfileActivity.class, designOid}};
        // The requests wait in a paused pool until every screen is gone, as on a slow network.
        CountDownLatch slowNetwork = new CountDownLatch(1);
        // A single thread whose first task blocks on the latch, so every request the screens send
        // waits behind it. The app's own pool is saved for restoring.
        ExecutorService pool = Executors.newSingleThreadExecutor(), before = Client.getAppClient().getThreadPool();
        pool.submit(() -> { slowNetwork.await(); return null; });
        Client.getAppClient().setThreadPool(pool);
        try {
            for (Object[] screen : screens) {
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Activity> type = (Class<? extends android.app.Activity>) screen[0];
                // Every screen gets the same extras: an owner flag, status "0", entry "search",
                // sub-check "2" and show type "1".
                Intent intent = new Intent().putExtra(FactoryOrderProfileActivity.OID, (String) screen[1]).putExtra(FactoryOrderProfileActivity.OWNER, "1")
                        .putExtra(FactoryOrderProfileActivity.STATUS, "0").putExtra(FactoryOrderProfileActivity.ENTER, "search")
                        .putExtra(FactoryOrderProfileActivity.SUBCHECK, "2").putExtra(LimSearchFactoryOrderProfileActivity.SEARCH_SHOW_TYPE, "1");
                // Creating and at once destroying each screen means it is gone before any of its
                // requests can run.
                Robolectric.buildActivity(type, intent).setup().destroy();
            }
            // Releasing the latch lets the queued requests run. The pool must then drain within
            // ten seconds.
            slowNetwork.countDown();
            pool.shutdown();
            assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();  // the replies reach screens that are gone
        } finally {
            // Restores the app's pool, so later tests do not send requests through the shut-down
            // one.
            Client.getAppClient().setThreadPool(before);
        }
    }

    @Test
    public void noBidOnOnesOwnOrderNorOnAWonOne() throws Exception {
        Session.login("13580000023", "pw0023", "designer");
        Screens.design("K36 自己的", "");
        DesignOrderProfileActivity own = fromSearch(SearchDesignOrderActivity.class, R.id.search_design_order_edittext_search,
                R.id.search_design_order_button_search, R.id.order_search_design_list, "K36 自己的", R.id.search_design_list_item_root);
        // Opening one's own order shows this toast and hides the bid layout.
        assertEquals("此订单为本人发布的订单，如需管理请前往订单管理页面", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, own.findViewById(R.id.design_order_profile_layout_bid).getVisibility());

        Session.login("13580000026", "pw0026", "clothing");
        String factory = Screens.normal("100", Screens.inDays(3), "K36 已中标");
        Session.login("13580000024", "pw0024", "processing");
        // The processing account 0024 bids, and the owner then closes the order with 0024 as the
        // winner.
        Screens.bid("factory", factory, "我来做");
        Session.login("13580000026", "pw0026", "clothing");
        Session.Reply close = new Session.Reply();
        OrderApi.closeFactoryOrder(Screens.context(), Screens.token(), factory, Screens.uid("13580000024"), close);
        close.await();
        Session.login("13580000025", "pw0025", "processing");
        NomSearchFactoryOrderProfileActivity won = fromSearch(SearchFactoryOrderActivity.class, R.id.search_factory_order_edittext_search,
                R.id.search_factory_order_button_search, R.id.order_search_factory_list, "K36 已中标", R.id.search_factory_list_item_root);
        // Waits for the amount "100件", which matches the "100" given to Screens.normal. This
        // ensures the profile has loaded before the hidden bid layout is checked from a third
        // account.
        Await.until(() -> text(won, R.id.nom_search_factory_order_profile_amount).equals("100件"));
        assertEquals(View.GONE, won.findViewById(R.id.nom_search_factory_order_profile_layout_bid).getVisibility());
    }
}
