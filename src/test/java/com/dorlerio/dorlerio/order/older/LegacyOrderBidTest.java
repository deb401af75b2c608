/*
 * Drives the order profile and bid screens against the stub server. In each test one user
 * publishes through Steps.publish, then the session switches to a second user who views, contacts
 * or bids. Each test reads the stored order back through Steps.ordersOf to check what the screens
 * sent. Every test logs in with its own users, and ordersOf filters by publisher, so orders from
 * other tests are not counted.
 */
package com.dorlerio.dorlerio.order.older;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.PartnerApi;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.order.activity.DoWantedActivity;
import com.dorlerio.dorlerio.order.activity.OrderProfileActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A19: a factory views an order, calls its publisher, and bids on it. */
@RunWith(DorlerioTestRunner.class)
public class LegacyOrderBidTest {

    /** The order's profile as the order lists open it. */
    private static OrderProfileActivity profile(String oid, String uid, String type) throws Exception {
        Intent intent = new Intent().putExtra(OrderProfileActivity.ORDER_ID, oid).putExtra(OrderProfileActivity.UID, uid)
                .putExtra(OrderProfileActivity.TYPE, type);
        OrderProfileActivity profile = Robolectric.buildActivity(OrderProfileActivity.class, intent).setup().get();
        // updatedAt stays empty until the order reply has filled the screen, so callers can read
        // every other field once this returns.
        Await.until(() -> !text(profile, R.id.activity_order_profile_textview_updatedAt).isEmpty());
        return profile;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens the bid screen directly rather than through the profile, which lets a test bid where
     * the profile hides the bid button.
     */
    private static DoWantedActivity doWanted(String oid, String type) {
        Intent intent = new Intent().putExtra(DoWantedActivity.ORDER_ID, oid).putExtra(DoWantedActivity.TYPE, type);
        return Robolectric.buildActivity(DoWantedActivity.class, intent).setup().get();
    }

    @Test
    public void takerViewsAnOrderThenBidsWithAPicture() throws Exception {
        Session.login("13620000031", "secret31", "clothing");
        String oid = Steps.publish("1", "1401", "针织", "6");
        String publisher = Steps.uid("13620000031");
        // From here the profile and the bid run as a processing user who does not own the order.
        Session.login("13620000032", "secret32", "processing");

        OrderProfileActivity profile = profile(oid, publisher, "1");
        // The order was published moments earlier, so the profile's date in this yyyy年MM月dd日
        // pattern must be today's.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), text(profile, R.id.activity_order_profile_textview_updatedAt));
        assertEquals("用户0031", text(profile, R.id.activity_order_profile_textview_factoryName));
        assertEquals("13620000031", text(profile, R.id.activity_order_profile_textview_phone));
        assertEquals("针织", text(profile, R.id.activity_order_profile_textview_serviceRange));
        assertEquals("1401", text(profile, R.id.activity_order_profile_textview_amount));
        assertEquals("6天", text(profile, R.id.activity_order_profile_textview_workingTime));
        // wantnum counts bids: zero now, and one on the reloaded profile at the end of this test.
        assertEquals("0", text(profile, R.id.activity_order_profile_textview_wantnum));
        profile.findViewById(R.id.activity_order_profile_button_down).performClick();
        // The intent the click started is replayed to build the bid screen, so it gets exactly the
        // extras the profile passed, including TYPE.
        DoWantedActivity bid = Robolectric.buildActivity(DoWantedActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        assertEquals("1", bid.getIntent().getStringExtra(DoWantedActivity.TYPE));

        ((EditText) bid.findViewById(R.id.activity_do_wanted_edittext_addetc)).setText("针织机20台，一周交货");
        // Idling the main looper lets the RecyclerView lay out its add-picture cell before
        // getChildAt(0) reads it.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView pictures = bid.findViewById(R.id.activity_do_wanted_recyleview);
        Steps.pick(bid, pictures.getChildAt(0).findViewById(R.id.do_wanted_addpic_item_pic), Steps.picture("a19"));
        bid.findViewById(R.id.activity_do_wanted_button_dowant).performClick();
        // The success toast marks the reply as handled; the screen then finishes itself, as the
        // next assertion checks.
        Await.until(() -> "竞标成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bid.isFinishing());
        // The publisher has only this one order, so index 0 of the newest-first list is it.
        JSONArray bids = Steps.ordersOf("13620000031").get(0).getJSONArray("$bids");
        assertEquals(1, bids.length());
        assertEquals(Steps.uid("13620000032"), bids.getJSONObject(0).getString("$uid"));
        assertEquals("针织机20台，一周交货", bids.getJSONObject(0).getString("comment"));
        assertEquals(1, bids.getJSONObject(0).getJSONArray("photo").length());

        // A fresh profile reloads from the server, so the "已投标" label and the count of 1 come from
        // the stored bid, not from the earlier screen's state.
        OrderProfileActivity again = profile(oid, publisher, "1");
        Await.until(() -> "已投标".equals(((Button) again.findViewById(R.id.activity_order_profile_button_down)).getText().toString()));
        assertEquals("1", text(again, R.id.activity_order_profile_textview_wantnum));
    }

    @Test
    public void leavingTheProfileStopsItsCallReceiver() throws Exception {
        Session.login("13620000039", "secret39", "clothing");
        String oid = Steps.publish("1", "1403", "针织", "6");
        String publisher = Steps.uid("13620000039");
        Session.login("13620000040", "secret40", "processing");
        // The receiver is looked up by this action: exactly one must be registered while the
        // profile lives and none after destroy.
        Intent callEnded = new Intent("com.dorlerio.dorlerio.PHONE_CALL_LISTENER");
        ActivityController<OrderProfileActivity> screen = Robolectric.buildActivity(OrderProfileActivity.class, new Intent()
                .putExtra(OrderProfileActivity.ORDER_ID, oid).putExtra(OrderProfileActivity.UID, publisher).putExtra(OrderProfileActivity.TYPE, "1")).setup();
        // Pending replies are handled before counting, so a registration made while the load is
        // handled is included.
        Await.repliesHandled();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(callEnded).size());
        // destroy() runs the pause, stop and destroy callbacks, where the receiver has to be
        // unregistered for the second count to be empty.
        screen.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(callEnded).isEmpty());
    }

    @Test
    public void contactRecordsInterestCallsThePublisherAndOffersPartnership() throws Exception {
        Session.login("13620000033", "secret33", "clothing");
        String oid = Steps.publish("1", "1402", "梭织", "6");
        String publisher = Steps.uid("13620000033");
        Session.login("13620000034", "secret34", "processing");
        OrderProfileActivity profile = profile(oid, publisher, "1");

        // Contact is checked in three effects: an ACTION_CALL to the publisher's number, the
        // caller's uid stored first in the order's $interest array, then a dialog offering
        // partnership.
        profile.findViewById(R.id.activity_order_profile_button_contact).performClick();
        Await.until(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13620000033", call.getDataString());
        assertEquals(Steps.uid("13620000034"), Steps.ordersOf("13620000033").get(0).getJSONArray("$interest").getString(0));

        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Accepting the dialog adds the publisher as a partner; the list is read back through
        // PartnerApi with the current token to confirm it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        Session.Reply partners = new Session.Reply();
        PartnerApi.getPartnerList(profile, Token.getLocalAccessToken(profile), partners);
        assertEquals(publisher, new JSONArray(partners.await()).getJSONObject(0).getString("uid"));
    }

    @Test
    public void ownerCannotBidAndAnOrderPastItsWorkingTimeIsClosed() throws Exception {
        Session.login("13620000035", "secret35", "clothing");
        String open = Steps.publish("1", "1403", "针织", "5");
        // A working time of "0" makes the order expire at once, so the later bid on it is refused
        // as closed.
        String past = Steps.publish("3", "1404", null, "0");
        OrderProfileActivity own = profile(open, Steps.uid("13620000035"), "1");
        // Viewing an own order hides both the bid and the contact buttons.
        assertEquals(View.GONE, own.findViewById(R.id.activity_order_profile_button_down).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.activity_order_profile_button_contact).getVisibility());

        DoWantedActivity ownBid = doWanted(open, "0");
        // The bid screen is opened directly because the profile hides the button; the refusal
        // arrives as a toast and the button keeps its "确认投标" label.
        ownBid.findViewById(R.id.activity_do_wanted_button_dowant).performClick();
        Await.until(() -> "不能竞标自己的订单".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("确认投标", text(ownBid, R.id.activity_do_wanted_button_dowant));

        Session.login("13620000036", "secret36", "processing");
        DoWantedActivity lateBid = doWanted(past, "3");
        lateBid.findViewById(R.id.activity_do_wanted_button_dowant).performClick();
        Await.until(() -> "订单已关闭".equals(ShadowToast.getTextOfLatestToast()));
        // Index 0 of the newest-first list is the past order, published second; after the refused
        // bid its $bids is still empty.
        assertEquals(0, Steps.ordersOf("13620000035").get(0).getJSONArray("$bids").length());
    }
}
