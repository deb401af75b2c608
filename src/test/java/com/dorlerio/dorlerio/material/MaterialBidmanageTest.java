/*
 * Robolectric tests of the buyer's bid management screen for a material purchase post.
 * postWithQuotes builds the fixture through MaterialApi, moving the local login between the buyer
 * and each supplier, and always ends logged in as the buyer. open then follows the app's own path
 * from the post's profile to the bid screen and waits for the quotes to load. The tests pick a
 * quote with a row's radio button and the choose button, then read the post back from the server
 * with held to check its status and winner. One test covers a post that another device closed
 * first.
 */
package com.dorlerio.dorlerio.material;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.MaterialApi;
import com.dorlerio.dorlerio.material.buy.activity.MaterialBidmanageActivity;
import com.dorlerio.dorlerio.material.buy.activity.MaterialBuyPublishOrderProfileActivity;
import com.dorlerio.dorlerio.model.user.Token;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.dorlerio.dorlerio.factory.Factories.call;
import static com.dorlerio.dorlerio.material.Materials.context;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A20: the buyer reviews the quotes on its material purchase and picks the winner, which closes the post. */
@RunWith(DorlerioTestRunner.class)
public class MaterialBidmanageTest {

    /** A purchase post of the buyer with quotes from these suppliers; returns its id. */
    private static String postWithQuotes(String buyer, String... suppliers) throws Exception {
        Session.login(buyer, "secret", "clothing");
        // The publish reply is parsed as JSON and its id kept as the post id the suppliers quote
        // on.
        String oid = new JSONObject(call(reply -> MaterialApi.publishMaterialBuyInfo(context(), Token.getLocalAccessToken(context()),
                "面料", "牛仔布", "12安", "300", "米", reply))).getString("id");
        for (int i = 0; i < suppliers.length; i++) {
            Session.login(suppliers[i], "secret", "supplier");
            // Supplier i quotes 20 + i, so with two suppliers the prices are 20 and 21, in
            // argument order.
            String price = String.valueOf(20 + i);
            // Token.getLocalAccessToken reads whichever account logged in last, so each quote is
            // sent as that supplier.
            call(reply -> MaterialApi.postDoWant(context(), Token.getLocalAccessToken(context()), oid, price, "现货", "可送货", reply));
        }
        // Logs the buyer back in, because the last quote left a supplier's token as the local one.
        Session.login(buyer, "secret", "clothing");
        return oid;
    }

    /** The bid management screen as the buyer's post profile opens it, with its n quotes loaded. */
    private static MaterialBidmanageActivity open(String oid, String buyer, int n) throws Exception {
        // Mirrors the extras the buyer's own list sends: the buyer's uid as FACTORYUID, CREATOR
        // "1" and STATUS "0".
        Intent intent = new Intent(context(), MaterialBuyPublishOrderProfileActivity.class)
                .putExtra(MaterialBuyPublishOrderProfileActivity.OID, oid).putExtra(MaterialBuyPublishOrderProfileActivity.TYPE, "面料")
                .putExtra(MaterialBuyPublishOrderProfileActivity.FACTORYUID, uid(buyer))
                .putExtra(MaterialBuyPublishOrderProfileActivity.CREATOR, "1").putExtra(MaterialBuyPublishOrderProfileActivity.STATUS, "0");
        MaterialBuyPublishOrderProfileActivity profile = Robolectric.buildActivity(MaterialBuyPublishOrderProfileActivity.class, intent).setup().get();
        profile.findViewById(R.id.activity_material_buy_publish_order_profile_button_bidmanage).performClick();
        // Builds the bid screen from the very intent the profile started, so it gets the profile's
        // extras.
        MaterialBidmanageActivity bids = Robolectric.buildActivity(MaterialBidmanageActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        // n is the expected number of quotes; the wait ends only at that exact count.
        Await.until(() -> list(bids).getAdapter().getCount() == n);
        return bids;
    }

    private static ListView list(MaterialBidmanageActivity bids) {
        return bids.findViewById(R.id.activity_material_bidmanage_listview);
    }

    /** Lays the list out and returns its row i. */
    private static View row(ListView list, int i) {
        // ListView creates child views only during layout, and measuring and laying it out at 720
        // by 1280 gives rows room to exist.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        // getChildAt counts visible children only, so i must be a row that fits on screen.
        return list.getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String uid(String phone) throws Exception {
        // Looks the user up on the stub server by phone and returns its uid as a string.
        return new JSONObject(stubserver.Shared.server().userByPhone(phone).toString()).getString("uid");
    }

    private static JSONObject held(String oid) throws Exception {
        // Fetched again on each call with the current local token, so it reflects the server's
        // state at that moment.
        return new JSONObject(call(reply -> MaterialApi.getMaterialBuyPublishOrderProfile(context(), Token.getLocalAccessToken(context()), oid, reply)));
    }

    @Test
    public void buyerPicksAQuoteAndThePostClosesWithThatWinner() throws Exception {
        String oid = postWithQuotes("13700000011", "13700000012", "13700000013");
        MaterialBidmanageActivity bids = open(oid, "13700000011", 2);
        // Row 1 is the second supplier's quote, so the price shown is 20 + 1.
        View second = row(list(bids), 1);
        assertEquals("用户0013", text(second, R.id.material_bid_manage_list_item_textview_factoryname));
        assertEquals("价格:21", text(second, R.id.material_bid_manage_list_item_textview_price));
        assertEquals("状态:现货", text(second, R.id.material_bid_manage_list_item_textview_status));

        second.findViewById(R.id.material_bid_manage_list_item_radiobutton).performClick();
        bids.findViewById(R.id.activity_material_bidmanage_button_choose).performClick();
        // A successful choice finishes the screen; the toast and the server state are checked only
        // after that.
        Await.until(bids::isFinishing);
        assertEquals("已选定报价", ShadowToast.getTextOfLatestToast());
        // Status "1" is the closed post, and winner holds the uid of the supplier whose row was
        // picked.
        assertEquals("1", held(oid).getString("status"));
        assertEquals(uid("13700000013"), held(oid).getString("winner"));
    }

    @Test
    public void noQuoteChosenOrThePostAlreadyClosedLeavesTheWinnerAsItWas() throws Exception {
        String oid = postWithQuotes("13700000021", "13700000022", "13700000023");
        MaterialBidmanageActivity bids = open(oid, "13700000021", 2);
        View choose = bids.findViewById(R.id.activity_material_bidmanage_button_choose);
        // With no radio button picked, the toast appears at once and the post stays open with
        // status "0".
        choose.performClick();
        assertEquals("请先选择一个报价", ShadowToast.getTextOfLatestToast());
        assertEquals("0", held(oid).getString("status"));

        String winner = uid("13700000022");
        call(reply -> MaterialApi.colseMaterialBuyOrder(context(), Token.getLocalAccessToken(context()), oid, winner, reply));  // from another device
        // The screen still shows the post as open, so the choice is sent and the server refuses
        // it.
        row(list(bids), 1).findViewById(R.id.material_bid_manage_list_item_radiobutton).performClick();
        choose.performClick();
        Await.until(() -> "409 : 选定报价失败".equals(ShadowToast.getTextOfLatestToast()));
        // The winner set from the other device stays in place after the refusal.
        assertEquals(winner, held(oid).getString("winner"));
    }
}
