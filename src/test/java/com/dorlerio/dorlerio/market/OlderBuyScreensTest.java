/*
 * Drives the older buy screen and the trade-history screens with real Robolectric activities
 * against the stub server, using the Market helpers to set up the seller, the goods and the
 * buyer's money. The one test goes in order: it fills and pays the buy screen, follows the intent
 * that screen starts into the history, opens a record's detail screen, and then reopens the same
 * history intent as the seller. The server-side wallet and the texts on screen are both checked,
 * so a wrong sum shows up in either place.
 */
package com.dorlerio.dorlerio.market;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlerio.custom.view.GeneralListView;
import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.market.buy.BuyGoodsActivity;
import com.dorlerio.dorlerio.market.record.TradeRecordActivity;
import com.dorlerio.dorlerio.market.record.TradeRecordProfileActivity;
import com.dorlerio.dorlerio.utils.AddressUtils;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.dorlerio.dorlerio.market.Market.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The older one-screen buy and trade history, started by the host with the extras their code reads. */
@RunWith(DorlerioTestRunner.class)
public class OlderBuyScreensTest {

    /**
     * Sets the class on the intent it is given, so an empty intent or one taken from
     * getNextStartedActivity can be passed as is. setup() then runs the activity up to resumed and
     * visible before it is returned.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(context(), type)).setup().get();
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly, checking
     * children in order; returns the first match, or null. Non-groups fail the loop test, so they
     * are never cast.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void buyGoodsPaysFromTheWalletAndTheTradeHistoryShowsIt() throws Exception {
        // The seller publishes goods with a stock of 5 and one category at 4.00; the buyer then
        // gets 20 into the wallet.
        login("13570000080", "supplier");
        int goods = publish("fabric", "旧版布", "4.00", "5", "knit", "白");
        login("13570000081", "clothing");
        charge("13570000081", "20");
        // Made before the screen starts, because the region picker opened below reads this address
        // data.
        AddressUtils.createAddressDB(context());

        BuyGoodsActivity buy = start(BuyGoodsActivity.class, new Intent().putExtra("cart_info", new Gson().toJson(cartItem(goods, "白", 3))));
        ((TextView) buy.findViewById(R.id.buy_goods_name)).setText("赵六");
        ((TextView) buy.findViewById(R.id.buy_goods_phone)).setText("13570000081");
        ((TextView) buy.findViewById(R.id.buy_goods_post)).setText("310000");
        ((TextView) buy.findViewById(R.id.buy_goods_address)).setText("文一路3号");
        // Opens the province/city/district picker and accepts its preset choice with its 确定
        // button.
        buy.findViewById(R.id.buy_goods_province_city_district).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        // Chooses the wallet balance: 20 charged minus 3 × 4.00 = 12.00 leaves the 8.0 checked
        // below.
        buy.findViewById(R.id.buy_goods_remainder).performClick();
        buy.findViewById(R.id.buy_goods_pay).performClick();
        // Paying is asynchronous, so this waits for the next activity. peek leaves the intent
        // queued for getNextStartedActivity.
        Await.until(() -> shadowOf(buy).peekNextStartedActivity() != null);
        Intent history = shadowOf(buy).getNextStartedActivity();
        assertEquals(TradeRecordActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(8.0, ((JSONObject) server("wallet", "13570000081")).getDouble("money"), 0.001);

        ActivityController<TradeRecordActivity> buyer = Robolectric.buildActivity(TradeRecordActivity.class, history).setup();
        FragmentActivity records = buyer.get();
        GeneralListView list = records.findViewById(R.id.trade_record_list);
        assertEquals(1, rows(list));
        row(list, 0).performClick();
        // The detail screen is started from the intent the row click queued.
        TradeRecordProfileActivity profile = start(TradeRecordProfileActivity.class, shadowOf(records).getNextStartedActivity());
        View root = profile.getWindow().getDecorView();
        assertEquals("旧版布 分类：白 合计：12.00元 收货人：赵六", text(root, R.id.trade_record_profile_name) + " " + text(root, R.id.trade_record_profile_category)
                + " " + text(root, R.id.trade_record_profile_fee) + " " + text(root, R.id.trade_record_profile_buyer_name));

        // recreated, the seller's history still lists the sale under its sale tab
        buyer.pause().stop().destroy();
        // The same history intent is reopened, now with the seller logged in. Tab 1 of the pager
        // holds the sales, found by the pager adapter's fragment tag.
        login("13570000080", "supplier");
        String sellTab = "android:switcher:" + R.id.trade_record_pager + ":1";
        ActivityController<TradeRecordActivity> seller = Robolectric.buildActivity(TradeRecordActivity.class, history).setup();
        // Waits for the tab before recreating, so the recreated activity has a fragment to restore
        // under that tag. It waits again afterwards because the restored fragment comes back under
        // a new activity.
        Await.until(() -> seller.get().getSupportFragmentManager().findFragmentByTag(sellTab) != null);
        FragmentActivity recreated = seller.recreate().get();
        Await.until(() -> recreated.getSupportFragmentManager().findFragmentByTag(sellTab) != null);
        assertEquals(1, rows(recreated.getSupportFragmentManager().findFragmentByTag(sellTab).getView().findViewById(R.id.trade_record_list)));
    }
}
