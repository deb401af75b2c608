/*
 * Tests drive the buyer's and seller's purchase record screens under Robolectric. The statically
 * imported Market helpers first set up accounts, goods and a paid purchase on the stub server.
 * Each test then logs in as the side whose screen it uses, opens a list tab, follows the started
 * intent to the detail screen and presses its action button. It checks both the screen text and
 * the purchase status read back from the server. Screens load their data asynchronously, so checks
 * that follow a click or a start wait with Await.until before they read.
 */
package com.dorlerio.dorlerio.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorlerio.custom.view.GeneralListView;
import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dorlerio.dorlerio.market.Market.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(DorlerioTestRunner.class)
public class RecordScreensTest {

    /**
     * setClass overwrites the intent's component, so callers may pass a bare Intent or one taken
     * from getNextStartedActivity; setup runs the activity through create, start and resume.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(context(), type)).setup().get();
    }

    /** Opens the row of a record list tab and starts the detail screen it asks for, once its record shows. */
    private static Activity open(GeneralListView list, Activity host) throws Exception {
        // Each test creates one purchase between fresh accounts, so the tab must hold exactly one
        // row; with a second row, row 0 would be ambiguous.
        assertEquals(1, rows(list));
        row(list, 0).performClick();
        // The row click only records an intent; the detail class is read from its component name
        // and built with that same intent, so ARG_ID reaches the screen.
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // The id text view ending with the requested ARG_ID shows that the record has loaded;
        // reading the button or the status earlier would see the empty layout.
        Await.until(() -> text(detail.getWindow().getDecorView(), R.id.activity_purchase_record_detail_id).endsWith(intent.getStringExtra("ARG_ID")));
        return detail;
    }

    private static String button(Activity detail) {
        View button = detail.findViewById(R.id.activity_purchase_record_button);
        // Returns "" for a hidden button, so a test can assert that no action is offered, as after
        // a side has already rated.
        return button.getVisibility() == View.VISIBLE ? ((TextView) button).getText().toString() : "";
    }

    /** A paid purchase of the buyer from the seller; returns its id. */
    private static String paidPurchase(String seller, String buyer, String name) throws Exception {
        // The seller publishes goods priced 10.00 with stock 5, and the buyer charges exactly 10,
        // so buying one unit by wallet uses the whole balance.
        login(seller, "supplier");
        int goods = publish("fabric", name, "10.00", "5", "knit");
        login(buyer, "clothing");
        charge(buyer, "10");
        return buy(goods, null, 1, "wallet");
    }

    /** B19 then B18: the seller ships from "我的销售", the buyer confirms receipt from "我的购买"; the seller is paid. */
    @Test
    public void sellerShipsThenBuyerConfirmsReceipt() throws Exception {
        String id = paidPurchase("13570000070", "13570000071", "收发布");
        login("13570000070", "supplier");
        SellRecordActivity sales = start(SellRecordActivity.class, new Intent());
        GeneralListView waiting = tab(sales, R.id.mall_trade_record_pager, 0);
        assertEquals("买家已付款", text(row(waiting, 0), R.id.list_item_mall_trade_record_status));
        // the paid sale's row offers "发货"
        assertEquals(View.VISIBLE, row(waiting, 0).findViewById(R.id.list_item_mall_trade_record_operation).getVisibility());
        assertEquals("发货", text(row(waiting, 0), R.id.list_item_mall_trade_record_operation));
        // The paid sale is the only row of the first tab, so opening it reaches this sale's detail
        // screen.
        Activity sale = open(waiting, sales);
        assertEquals("确认发货", button(sale));
        sale.findViewById(R.id.activity_purchase_record_button).performClick();
        // The next activity starts only once the server answers the click, so peek, which leaves
        // the intent in place, is polled before getNextStartedActivity takes it.
        Await.until(() -> shadowOf(sale).peekNextStartedActivity() != null);
        // TYPE 3 is the tab index that the buyer's record screen is opened on below to find the
        // shipped purchase.
        assertEquals(3, shadowOf(sale).getNextStartedActivity().getIntExtra("TYPE", -1));
        assertEquals("wait_buyer_receive", purchase(id).getString("status"));

        login("13570000071", "clothing");
        PurchaseRecordActivity purchases = start(PurchaseRecordActivity.class, new Intent().putExtra("TYPE", 3));
        Activity bought = open(tab(purchases, R.id.mall_trade_record_pager, 3), purchases);
        assertEquals("卖家已发货", text(bought.getWindow().getDecorView(), R.id.list_item_mall_trade_record_status));
        // Confirming receipt first shows a dialog; nothing is sent until its positive button is
        // pressed on the next line.
        bought.findViewById(R.id.activity_purchase_record_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> shadowOf(bought).peekNextStartedActivity() != null);
        assertEquals(4, shadowOf(bought).getNextStartedActivity().getIntExtra("TYPE", -1));
        assertEquals("wait_comment", purchase(id).getString("status"));
        // After receipt the seller's wallet holds 10.0, the price of the one unit sold at 10.00;
        // the 0.001 delta absorbs double rounding.
        assertEquals(10.0, ((org.json.JSONObject) server("wallet", "13570000070")).getDouble("money"), 0.001);
    }

    /** Rates on a detail screen's button: picks a score, writes a comment and submits; returns the toast. */
    private static String rate(Activity detail, int score, String comment) throws Exception {
        // Rating is only reachable while the button reads "立即评价"; the click starts
        // CommentActivity, whose intent is taken and built by start.
        assertEquals("立即评价", button(detail));
        detail.findViewById(R.id.activity_purchase_record_button).performClick();
        CommentActivity activity = start(CommentActivity.class, shadowOf(detail).getNextStartedActivity());
        // Clears earlier toasts so the wait below sees only this submission's toast.
        ShadowToast.reset();
        // score is the view id of a rating item, not a number; 0 taps none of them, which checks
        // the missing-score message.
        if (score > 0) activity.findViewById(score).performClick();
        ((TextView) activity.findViewById(R.id.order_rate_edittext_comment)).setText(comment);
        activity.findViewById(R.id.order_rate_button_commitrate).performClick();
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** B20: buyer and seller each rate the received purchase once; then it is finished and the ratings count. */
    @Test
    public void eachSideRatesOnce() throws Exception {
        String id = paidPurchase("13570000072", "13570000073", "评价布");
        login("13570000072", "supplier");
        // send and receive move the purchase to wait_comment through the API, without the screens.
        send(id);
        login("13570000073", "clothing");
        receive(id);

        PurchaseRecordActivity purchases = start(PurchaseRecordActivity.class, new Intent().putExtra("TYPE", 4));
        assertEquals("评价成功", rate(open(tab(purchases, R.id.mall_trade_record_pager, 4), purchases), R.id.order_rate_item_4, "发货很快"));
        assertEquals(2, purchase(id).getInt("comment"));
        // A fresh list screen is started to read the state after the buyer's rating: the button is
        // hidden and the status waits on the seller.
        PurchaseRecordActivity reopened = start(PurchaseRecordActivity.class, new Intent().putExtra("TYPE", 4));
        Activity again = open(tab(reopened, R.id.mall_trade_record_pager, 4), reopened);
        assertEquals("", button(again));
        assertEquals("待卖家评价", text(again.getWindow().getDecorView(), R.id.list_item_mall_trade_record_status));

        login("13570000072", "supplier");
        SellRecordActivity sales = start(SellRecordActivity.class, new Intent().putExtra("TYPE", 4));
        assertEquals("评价成功", rate(open(tab(sales, R.id.mall_trade_record_pager, 4), sales), R.id.order_rate_item_5, "买家爽快"));
        assertEquals("finish", purchase(id).getString("status"));
        // The expected 4.0 matches the buyer's pick of order_rate_item_4, the only rating this
        // seller has received.
        assertEquals("4.0", ((org.json.JSONObject) server("userByPhone", "13570000072")).getString("score"));
    }

    /** B20: the form asks for a score and a comment; a second rating by the same side is refused. */
    @Test
    public void ratingChecksAndASecondRatingFails() throws Exception {
        String id = paidPurchase("13570000074", "13570000075", "重评布");
        login("13570000074", "supplier");
        send(id);
        login("13570000075", "clothing");
        receive(id);
        // The detail screen is started directly with ARG_ID and ARG_TRADE, skipping the list tab.
        Intent detail = new Intent().putExtra("ARG_ID", id).putExtra("ARG_TRADE", "wait_comment");
        PurchaseRecordDetailActivity first = start(PurchaseRecordDetailActivity.class, detail);
        Await.until(() -> button(first).equals("立即评价"));

        // The first two submissions are refused by the form's checks, so the purchase stays
        // unrated and the button keeps reading "立即评价", which rate asserts on each call.
        assertEquals("你还未评分", rate(first, 0, "好"));
        assertEquals("评论不能为空", rate(first, R.id.order_rate_item_3, ""));
        assertEquals("评价成功", rate(first, R.id.order_rate_item_3, "好"));
        // After the third rating succeeds, the same side's next rating is refused by the server.
        assertEquals("评价失败", rate(first, R.id.order_rate_item_3, "再评一次"));
    }
}
