/*
 * Checks bid management for an older order. A clothing user publishes through Steps.publish, and
 * two processing users bid through OrderApi.doWantBid. Session.login switches the current user, so
 * the publisher logs in again before ProgressOrderProfileActivity is built with the order id and
 * the publisher's uid. Its down button starts BidmanageActivity, whose rows are then checked for
 * the bidder names and comments, the remark dialog, the factory detail intent and the
 * single-choice radio buttons.
 */
package com.dorlerio.dorlerio.order.older;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.factory.FactoryDetailActivity;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.order.activity.BidmanageActivity;
import com.dorlerio.dorlerio.order.activity.ProgressOrderProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A19: the publisher of an older order reviews the factories' bids from the order's profile. */
@RunWith(DorlerioTestRunner.class)
public class BidmanageTest {

    /**
     * Logging in switches the session to this bidder, so the caller must log the publisher back in
     * afterwards.
     */
    private static void bid(String phone, String oid, String comment) throws Exception {
        Session.login(phone, "secret", "processing");
        Session.Reply reply = new Session.Reply();
        OrderApi.doWantBid(RuntimeEnvironment.getApplication(), Token.getLocalAccessToken(RuntimeEnvironment.getApplication()), oid, comment, reply);
        reply.await();
    }

    /** Lays the list out and returns its row i. */
    private static View row(ListView list, int i) {
        // A ListView makes child rows only when laid out, so it is measured and laid out at
        // 720x1280; getChildAt counts visible children, which match adapter positions only while
        // the list sits at its top.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        return list.getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void publisherOpensBidManagementAndReviewsTheBidders() throws Exception {
        Session.login("13700000001", "secret", "clothing");
        String oid = Steps.publish("1", "1500", "针织", "10");
        String publisher = Steps.uid("13700000001");
        bid("13700000002", oid, "针织机20台");
        bid("13700000003", oid, "三天交货");
        Session.login("13700000001", "secret", "clothing");
        Intent intent = new Intent().putExtra(ProgressOrderProfileActivity.ORDER_ID, oid).putExtra(ProgressOrderProfileActivity.USER_ID, publisher);
        ProgressOrderProfileActivity profile = Robolectric.buildActivity(ProgressOrderProfileActivity.class, intent).setup().get();

        profile.findViewById(R.id.activity_progress_order_profile_button_down).performClick();
        BidmanageActivity bids = Robolectric.buildActivity(BidmanageActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ListView list = bids.findViewById(R.id.activity_bidmanage_listview);
        // Both bids have arrived once the adapter holds two entries.
        Await.until(() -> list.getAdapter().getCount() == 2);
        // The rows follow the order in which the bids were placed: the bidder ending in 0002
        // first, then 0003.
        assertEquals("用户0002", text(row(list, 0), R.id.bid_manage_list_item_textview_factoryname));
        assertEquals("针织机20台", text(row(list, 0), R.id.bid_manage_list_item_textview_commit));
        assertEquals("用户0003", text(row(list, 1), R.id.bid_manage_list_item_textview_factoryname));

        // The remark button shows the bidder's comment as the message of an alert dialog.
        row(list, 1).findViewById(R.id.bid_manage_list_item_button_viewremark).performClick();
        assertEquals("三天交货", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        row(list, 1).findViewById(R.id.bid_manage_list_item_layout_factoryinfo).performClick();
        Intent factory = shadowOf(bids).getNextStartedActivity();
        assertEquals(FactoryDetailActivity.class.getName(), factory.getComponent().getClassName());
        assertEquals(Steps.uid("13700000003"), factory.getStringExtra(FactoryDetailActivity.USER_ID));
        // The factory screen gets the bidder's uid, looked up on the server by phone, and a
        // FACTORY_TYPE of "1".
        assertEquals("1", factory.getStringExtra(FactoryDetailActivity.FACTORY_TYPE));

        // The radio buttons act as one choice across rows: checking row 1 unchecks row 0, and the
        // state is read after a fresh layout.
        row(list, 0).findViewById(R.id.bid_manage_list_item_radiobutton).performClick();
        row(list, 1).findViewById(R.id.bid_manage_list_item_radiobutton).performClick();
        assertFalse(((RadioButton) row(list, 0).findViewById(R.id.bid_manage_list_item_radiobutton)).isChecked());
        assertTrue(((RadioButton) row(list, 1).findViewById(R.id.bid_manage_list_item_radiobutton)).isChecked());
    }
}
