/*
 * Runs the bid screen end to end for each bidder role. Each test publishes an order as one account
 * and then bids from another, switching with Session.login. It reaches BidOrderActivity either
 * through a search and profile screen or by a direct intent, taps the bid button, and checks the
 * toast and the bid that Screens.order lists under "$bids". The guaranteed-order test fixes one
 * refusal at a time, so the next tap reaches the next check. Each test uses its own phone numbers,
 * so orders and wallets from one test do not show up in another.
 */
package com.dorlerio.dorlerio.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.order.activity.BidOrderActivity;
import com.dorlerio.dorlerio.order.activity.LimSearchFactoryOrderProfileActivity;
import com.dorlerio.dorlerio.order.activity.OtherSearchFactoryOrderProfileActivity;
import com.dorlerio.dorlerio.order.activity.SearchFactoryOrderActivity;
import com.dorlerio.dorlerio.order.activity.SearchSupplyOrderActivity;
import com.dorlerio.dorlerio.order.activity.SupplyOrderProfileActivity;
import com.dorlerio.dorlerio.user.VerifyActivity;
import com.dorlerio.dorlerio.wallet.activity.ChargeActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** B37: bidding on an order, by role; the guaranteed bid with its checks. */
@RunWith(DorlerioTestRunner.class)
public class OrderBidTest {

    /**
     * Reads the order twice: once to assert that "$bids" holds exactly one entry, and once to
     * return that entry. It fails the test on zero bids or on several bids, so a caller can also
     * use it as a bare check and ignore the result, as the guaranteed test does.
     */
    static JsonObject onlyBid(String oid) throws Exception {
        assertEquals(1, Screens.order(oid).getAsJsonArray("$bids").size());
        return Screens.order(oid).getAsJsonArray("$bids").get(0).getAsJsonObject();
    }

    @Test
    public void supplierBidsWithPriceSourceAndPicture() throws Exception {
        // The order is published under the clothing role. The next login switches to a supplier
        // account, so the bid does not come from the order's owner.
        Session.login("13580000031", "pw0031", "clothing");
        String oid = Screens.supply("fabric", "K37 牛仔布");
        Session.login("13580000032", "pw0032", "supplier");
        // fromSearch expects exactly one row, so the title "K37 牛仔布" must match no other order the
        // search can see.
        SupplyOrderProfileActivity profile = OrderDetailsTest.fromSearch(SearchSupplyOrderActivity.class, R.id.search_supply_order_edittext_search,
                R.id.search_supply_order_button_search, R.id.order_search_supply_list, "K37 牛仔布", R.id.search_supply_list_item_root);
        profile.findViewById(R.id.supply_order_profile_layout_bid).performClick();
        BidOrderActivity bid = Screens.next(profile);
        ((EditText) bid.findViewById(R.id.activity_bid_order_edittext_money)).setText("12.5");
        ((RadioButton) bid.findViewById(R.id.activity_bid_order_radiobutton_now)).setChecked(true);
        ((EditText) bid.findViewById(R.id.bid_order_edittext_description)).setText("现货三千米");
        // One picture is picked here, which is why the stored bid's "photo" array is expected to
        // hold exactly one entry.
        Screens.pickPictures(bid, (RecyclerView) bid.findViewById(R.id.activity_bid_order_recyclerview), 1);
        bid.findViewById(R.id.activity_bid_order_button_bid).performClick();
        // The toast and the stored bid are only read after the screen reports that it is
        // finishing, so the bid request has had time to complete.
        Await.until(bid::isFinishing);

        assertEquals("投标成功", ShadowToast.getTextOfLatestToast());
        JsonObject b = onlyBid(oid);
        assertEquals("12.5", b.get("price").getAsString());
        // The checked "now" radio button is stored as the source "现货".
        assertEquals("现货", b.get("source").getAsString());
        assertEquals("现货三千米", b.get("description").getAsString());
        assertEquals(1, b.getAsJsonArray("photo").size());
    }

    @Test
    public void guaranteedBidNeedsTheSubRoleVerificationAndMoney() throws Exception {
        Session.login("13580000033", "pw0033", "clothing");
        Screens.verifiedWithMoney("13580000033", "2000");
        // The first argument is the deposit. The profile later shows it as "1000元".
        String oid = Screens.guaranteed(1000, "300", "K37 担保");
        Session.login("13580000034", "pw0034", "processing");
        LimSearchFactoryOrderProfileActivity profile = OrderDetailsTest.fromSearch(SearchFactoryOrderActivity.class, R.id.search_factory_order_edittext_search,
                R.id.search_factory_order_button_search, R.id.order_search_factory_list, "K37 担保", R.id.search_factory_list_item_root);
        // Waits until the profile has loaded the order, shown by its deposit, before opening the
        // bid screen.
        Await.until(() -> OrderDetailsTest.text(profile, R.id.lim_search_factory_order_profile_limMoney).equals("1000元"));
        profile.findViewById(R.id.lim_search_factory_order_profile_layout_bid).performClick();
        BidOrderActivity bid = Screens.next(profile);
        android.view.View button = bid.findViewById(R.id.activity_bid_order_button_bid);

        // The refusals come in a fixed order. First a missing sub-role, then a sub-role other than
        // 加工厂, then a missing verification (a dialog that leads to VerifyActivity), then too
        // little money (a dialog that leads to ChargeActivity). Each tap gets past a check only
        // once the earlier cause is fixed.
        button.performClick();
        assertEquals("您还未设置二级身份", ShadowToast.getTextOfLatestToast());
        Screens.subRole("代裁");
        button.performClick();
        assertEquals("您不是加工厂，无法参与担保订单投标！", ShadowToast.getTextOfLatestToast());
        Screens.subRole("加工厂");
        button.performClick();
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(VerifyActivity.class.getName(), shadowOf(bid).getNextStartedActivity().getComponent().getClassName());
        Screens.verifiedWithMoney("13580000034", "1000");  // the deposit must be less than what is free
        button.performClick();
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ChargeActivity.class.getName(), shadowOf(bid).getNextStartedActivity().getComponent().getClassName());
        // None of the refused taps stored a bid.
        assertEquals(0, Screens.order(oid).getAsJsonArray("$bids").size());

        // After this top-up the available money exceeds the 1000 deposit, so the next tap places
        // the bid.
        Screens.fund("13580000034", "500");
        button.performClick();
        Await.until(bid::isFinishing);
        onlyBid(oid);
        // The accepted guaranteed bid leaves the full deposit of 1000 in the bidder's "freeze"
        // balance.
        assertEquals(1000, Screens.server("wallet", "13580000034").getAsJsonObject().get("freeze").getAsDouble(), 0);
    }

    @Test
    public void otherProcessingOrderIsBidOnByAnyProcessingFactory() throws Exception {
        Session.login("13580000035", "pw0035", "clothing");
        // An "other" processing order. The bidder below has no sub-role and no verification, yet
        // the bid is still accepted.
        String oid = Screens.other("800", 5, "K37 锁眼");
        Session.login("13580000036", "pw0036", "processing");  // no sub-role, not verified
        OtherSearchFactoryOrderProfileActivity profile = OrderDetailsTest.fromSearch(SearchFactoryOrderActivity.class, R.id.search_factory_order_edittext_search,
                R.id.search_factory_order_button_search, R.id.order_search_factory_list, "K37 锁眼", R.id.search_factory_list_item_root);
        profile.findViewById(R.id.other_search_factory_order_profile_layout_bid).performClick();
        BidOrderActivity bid = Screens.next(profile);
        ((EditText) bid.findViewById(R.id.bid_order_edittext_description)).setText("三天交货");
        bid.findViewById(R.id.activity_bid_order_button_bid).performClick();
        Await.until(bid::isFinishing);
        // Only a description was entered, and it is stored as given.
        assertEquals("三天交货", onlyBid(oid).get("description").getAsString());
    }

    @Test
    public void aRefusedBidShowsItsStatus() throws Exception {
        Session.login("13580000037", "pw0037", "clothing");
        String oid = Screens.normal("500", Screens.inDays(4), "K37 重复");
        String design = Screens.design("K37 重复设计", "两次");
        Session.login("13580000038", "pw0038", "processing");
        // The first factory bid is placed here; the screen opened below repeats it for the same
        // order.
        Screens.bid("factory", oid, "第一次");
        Intent again = new Intent(Screens.context(), BidOrderActivity.class).putExtra(BidOrderActivity.BID_ROLE, "factory").putExtra(BidOrderActivity.OID, oid);
        BidOrderActivity bid = Screens.open(again);
        bid.findViewById(R.id.activity_bid_order_button_bid).performClick();
        // The server refuses the repeated bid, and the screen shows "失败 409". The bid button then
        // reads "投标" again.
        Await.until(() -> "失败 409".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("投标", ((android.widget.Button) bid.findViewById(R.id.activity_bid_order_button_bid)).getText().toString());

        Screens.bid("design", design, "第一次");  // a refused design bid keeps its screen open
        // Copying the earlier intent and overriding both extras reopens the bid screen for the
        // design order, with the design role.
        BidOrderActivity designBid = Screens.open(new Intent(again).putExtra(BidOrderActivity.BID_ROLE, "design").putExtra(BidOrderActivity.OID, design));
        // Clears the factory bid's "失败 409" toast, so that the wait below can only be met by the
        // design bid's own refusal.
        ShadowToast.reset();
        designBid.findViewById(R.id.activity_bid_order_button_bid).performClick();
        Await.until(() -> "失败 409".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(designBid.isFinishing());
    }
}
