/*
 * Builds order scenarios against the server by switching users with Session.login, publishing and
 * bidding through Screens helpers. It then checks what the manage screen's progress tab (0) and
 * history tab (1) show, where a row leads, how the owner picks a winning bid, and how both sides
 * rate a won order. Orders are closed straight through OrderApi rather than the UI. The tests log
 * in as the owner before each close and as the bidder before reading the bidder's lists.
 */
package com.dorlerio.dorlerio.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlerio.custom.view.GeneralListView;
import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.order.activity.CompleteBidOrderActivity;
import com.dorlerio.dorlerio.order.activity.DesignOrderProfileActivity;
import com.dorlerio.dorlerio.order.activity.FactoryOrderProfileActivity;
import com.dorlerio.dorlerio.order.activity.OrderManageActivity;
import com.dorlerio.dorlerio.order.activity.OrderRateActivity;
import com.dorlerio.dorlerio.order.activity.SupplyOrderProfileActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** B38-B40: my orders in progress and in history, choosing the winner, rating the other side. */
@RunWith(DorlerioTestRunner.class)
public class OrderManageTest {

    /**
     * Casts the view found by id to TextView, so an id naming any other kind of view throws
     * ClassCastException.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * A kind of "supply" goes to the supply close call and every other kind to the factory one.
     * The winner is passed as the uid Screens gives for the phone, with the token of whoever
     * logged in last, so the owner must be logged in.
     */
    static void close(String kind, String oid, String winnerPhone) throws Exception {
        Session.Reply close = new Session.Reply();
        if (kind.equals("supply")) {
            OrderApi.closeSupplyOrder(Screens.context(), Screens.token(), oid, Screens.uid(winnerPhone), close);
        } else {
            OrderApi.closeFactoryOrder(Screens.context(), Screens.token(), oid, Screens.uid(winnerPhone), close);
        }
        // Blocks until the server answers, so the lists read afterwards already see the order
        // closed.
        close.await();
    }

    /** Opens row i of a manage tab and the profile it leads to. */
    static <T extends Activity> T open(Activity manage, GeneralListView tab, int i) throws Exception {
        // The click goes to the row's root view, not the row itself. T is chosen by the caller's
        // assignment, and a wrong type fails with ClassCastException at the call site.
        Screens.row(tab, i).findViewById(R.id.order_manage_item_root).performClick();
        return Screens.next(manage);
    }

    @Test
    public void progressHoldsMyOpenOrdersAndHistoryTheBidsILost() throws Exception {
        Session.login("13580000041", "pw0041", "clothing");
        // The second user bids on this supply order and publishes a design order of their own. The
        // third user also bids.
        String lost = Screens.supply("accessory", "K38 拉链");
        Session.login("13580000042", "pw0042", "supplier");
        Screens.bid("supply", lost, "我的报价");
        String mine = Screens.design("K38 我的设计", "");
        Session.login("13580000043", "pw0043", "supplier");
        Screens.bid("supply", lost, "他的报价");
        Session.login("13580000041", "pw0041", "clothing");
        // The third user wins, so the second user's bid is lost.
        close("supply", lost, "13580000043");

        Session.login("13580000042", "pw0042", "supplier");
        OrderManageActivity manage = Screens.open(Screens.fromMenu(3));
        GeneralListView progress = Screens.manageTab(manage, 0);
        // Exactly one row: the lost supply order has left progress, leaving only the second user's
        // own design order.
        Await.until(() -> Screens.count(progress) == 1);
        assertEquals("本人发布", text(Screens.row(progress, 0), R.id.order_manage_item_belong));
        assertEquals("订单类型： 设计师订单", text(Screens.row(progress, 0), R.id.order_manage_item_order_type));
        DesignOrderProfileActivity design = open(manage, progress, 0);
        assertEquals("订单编号：" + mine, text(design.getWindow().getDecorView(), R.id.design_order_profile_oid));

        // The lost bid shows up here instead, marked "参与投标" (took part in bidding) rather than
        // "本人发布" (published by me).
        GeneralListView history = Screens.manageTab(manage, 1);
        Await.until(() -> Screens.count(history) == 1);
        assertEquals("参与投标", text(Screens.row(history, 0), R.id.order_manage_item_belong));
        SupplyOrderProfileActivity supply = open(manage, history, 0);
        // The profile fills in asynchronously, so this waits for "您未中标" (you did not win).
        Await.until(() -> text(supply.getWindow().getDecorView(), R.id.supply_order_profile_textview_bid).equals("您未中标"));
    }

    @Test
    public void ownerPicksTheWinnerAmongTheBids() throws Exception {
        Session.login("13580000044", "pw0044", "clothing");
        String oid = Screens.design("K39 图案", "");
        Session.login("13580000045", "pw0045", "designer");
        Screens.bid("design", oid, "方案甲");
        Session.login("13580000046", "pw0046", "designer");
        Screens.bid("design", oid, "方案乙");
        Session.login("13580000044", "pw0044", "clothing");
        OrderManageActivity manage = Screens.open(Screens.fromMenu(3));
        GeneralListView progress = Screens.manageTab(manage, 0);
        Await.until(() -> Screens.count(progress) == 1);
        DesignOrderProfileActivity profile = open(manage, progress, 0);
        // Waiting for the owner's name ensures the profile has loaded before its bid action is
        // read. For the owner that action reads "投标管理" (bid management).
        Await.until(() -> text(profile.getWindow().getDecorView(), R.id.design_order_profile_factory_name).equals("用户0044"));
        assertEquals("投标管理", text(profile.getWindow().getDecorView(), R.id.design_order_profile_textview_bid));
        profile.findViewById(R.id.design_order_profile_layout_bid).performClick();
        CompleteBidOrderActivity bids = Screens.next(profile);
        GeneralListView list = (GeneralListView) bids.findViewById(R.id.complete_bid_order_list);
        Await.until(() -> Screens.count(list) == 2);
        // Row 1 holds the later bid, from the third designer here.
        View second = Screens.row(list, 1);
        assertEquals("用户0046", text(second, R.id.item_complete_order_bid_textview_name));
        assertEquals("方案乙", text(second, R.id.item_complete_order_bid_textview_description));
        second.findViewById(R.id.item_complete_order_bid_button_choose_bid).performClick();
        // Choosing asks for confirmation, and only the positive button sends the choice. On
        // success the bid screen finishes.
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        Await.until(bids::isFinishing);

        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        JsonObject order = Screens.order(oid);
        // The server then holds status "1" and the chosen designer's uid as the winner.
        assertEquals("1", order.get("status").getAsString());
        assertEquals(Screens.uid("13580000046"), order.get("orderWinnerId").getAsString());
    }

    @Test
    public void choosingOnAnOrderClosedMeanwhileSaysItIsClosed() throws Exception {
        Session.login("13580000047", "pw0047", "clothing");
        String oid = Screens.normal("200", Screens.inDays(3), "K39 已关");
        Session.login("13580000048", "pw0048", "processing");
        Screens.bid("factory", oid, "可以做");
        Session.login("13580000047", "pw0047", "clothing");
        CompleteBidOrderActivity bids = Screens.open(new Intent(Screens.context(), CompleteBidOrderActivity.class)
                .putExtra(CompleteBidOrderActivity.C_BID_ROLE, "factory").putExtra(CompleteBidOrderActivity.OID, oid));
        GeneralListView list = (GeneralListView) bids.findViewById(R.id.complete_bid_order_list);
        Await.until(() -> Screens.count(list) == 1);
        // Closed while the bid screen still lists the open order, so the choice below reaches the
        // server for an already closed order.
        close("factory", oid, "13580000048");  // from another device
        Screens.row(list, 0).findViewById(R.id.item_complete_order_bid_button_choose_bid).performClick();
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        Await.until(() -> "该订单已关闭".equals(ShadowToast.getTextOfLatestToast()));
        // On this refusal the screen stays open, unlike a successful choice, which finishes it.
        assertFalse(bids.isFinishing());
    }

    /** Rates the order from the manage list's first row in progress: the profile's rate action, a score and a comment, then back on the profile. */
    static void rateFromManage(String score, String comment) throws Exception {
        // Needs exactly one order in progress for the logged-in user, and its profile must be a
        // factory order profile.
        OrderManageActivity manage = Screens.open(Screens.fromMenu(3));
        GeneralListView progress = Screens.manageTab(manage, 0);
        Await.until(() -> Screens.count(progress) == 1);
        Screens.row(progress, 0).findViewById(R.id.order_manage_item_root).performClick();
        // Built through an ActivityController instead of Screens.next so the profile can be paused
        // and resumed below.
        ActivityController<FactoryOrderProfileActivity> shown = Robolectric.buildActivity(FactoryOrderProfileActivity.class, shadowOf(manage).getNextStartedActivity()).setup();
        FactoryOrderProfileActivity profile = shown.get();
        Await.until(() -> text(profile.getWindow().getDecorView(), R.id.factory_order_profile_textview_bid).equals("评分"));
        profile.findViewById(R.id.factory_order_profile_layout_bid).performClick();
        OrderRateActivity rate = Screens.next(profile);
        // The score "1" to "5" picks item score minus one, e.g. "4" gives index 3,
        // order_rate_item_4. Anything else throws NumberFormatException or
        // ArrayIndexOutOfBoundsException.
        rate.findViewById(new int[]{R.id.order_rate_item_1, R.id.order_rate_item_2, R.id.order_rate_item_3, R.id.order_rate_item_4,
                R.id.order_rate_item_5}[Integer.parseInt(score) - 1]).performClick();
        ((EditText) rate.findViewById(R.id.order_rate_edittext_comment)).setText(comment);
        rate.findViewById(R.id.order_rate_button_commitrate).performClick();
        Await.until(rate::isFinishing);
        assertEquals("评分成功", ShadowToast.getTextOfLatestToast());
        // The wait for "已评分" (rated) below relies on this pause and resume of the profile.
        shown.pause().resume();
        Await.until(() -> text(profile.getWindow().getDecorView(), R.id.factory_order_profile_textview_bid).equals("已评分"));
    }

    @Test
    public void aBidderWatchingTheListMayRateOnceTheOrderIsWon() throws Exception {
        Session.login("13580000039", "pw0039", "clothing");
        String oid = Screens.normal("250", Screens.inDays(3), "K38 等待");
        Session.login("13580000040", "pw0040", "processing");
        Screens.bid("factory", oid, "等结果");
        // The bidder's progress list shows the order while it is still open.
        OrderManageActivity manage = Screens.open(Screens.fromMenu(3));
        GeneralListView progress = Screens.manageTab(manage, 0);
        Await.until(() -> Screens.count(progress) == 1);
        Screens.row(progress, 0);  // shown while the order is open

        Session.login("13580000039", "pw0039", "clothing");
        close("factory", oid, "13580000040");
        Session.login("13580000040", "pw0040", "processing");
        progress.onRefresh();  // pulled down
        // Waits for the refreshed list to load fully, so row 0 reflects the order once it has been
        // won.
        Await.until(() -> Screens.loadedAll(progress));
        FactoryOrderProfileActivity profile = open(manage, progress, 0);
        Await.until(() -> text(profile.getWindow().getDecorView(), R.id.factory_order_profile_textview_bid).equals("评分"));
    }

    @Test
    public void eachSideRatesTheOtherOnceThenTheOrderIsHistory() throws Exception {
        Session.login("13580000049", "pw0049", "clothing");
        String oid = Screens.normal("300", Screens.inDays(3), "K40 评分");
        Session.login("13580000050", "pw0050", "processing");
        Screens.bid("factory", oid, "按时交货");
        Session.login("13580000049", "pw0049", "clothing");
        close("factory", oid, "13580000050");

        // The owner rates first with 4, then the winning bidder rates with 5.
        rateFromManage("4", "做工不错");
        Session.login("13580000050", "pw0050", "processing");
        rateFromManage("5", "付款爽快");
        assertEquals(6, Screens.order(oid).get("$rated").getAsInt());
        // The bidder's score of "4.0" matches the 4 the owner gave.
        assertEquals("4.0", Screens.server("userByPhone", "13580000050").getAsJsonObject().get("score").getAsString());

        OrderManageActivity manage = Screens.open(Screens.fromMenu(3));
        GeneralListView history = Screens.manageTab(manage, 1);
        // Once both sides have rated, the order sits in the bidder's history tab.
        Await.until(() -> Screens.count(history) == 1);
        FactoryOrderProfileActivity profile = open(manage, history, 0);
        Await.until(() -> text(profile.getWindow().getDecorView(), R.id.factory_order_profile_textview_bid).equals("已评分"));
        // The rate action then reads "已评分" (rated) and can no longer be clicked.
        assertFalse(profile.findViewById(R.id.factory_order_profile_layout_bid).isClickable());

        // Opened directly by intent, past the disabled action, so the server's refusal of a second
        // rating shows as "评分失败" (rating failed).
        OrderRateActivity again = Screens.open(new Intent(Screens.context(), OrderRateActivity.class)
                .putExtra(OrderRateActivity.BID_ROLE, "factory").putExtra(OrderRateActivity.OID, oid));
        again.findViewById(R.id.order_rate_item_1).performClick();
        again.findViewById(R.id.order_rate_button_commitrate).performClick();
        Await.until(() -> "评分失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
