/*
 * Covers the publisher's order manager: the open and past order lists reached from it, each row's
 * profile, and deleting an order through its confirmation dialog. next() builds whichever activity
 * the given screen last started, from its recorded intent, so navigation follows the app's own
 * intents. Screen text is matched with Steps.find and server state with Steps.ordersOf.
 * Await.until waits for the asynchronous replies before each check.
 */
package com.dorlerio.dorlerio.order.older;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.order.activity.HistoryOrderListActivity;
import com.dorlerio.dorlerio.order.activity.HistoryOrderProfileActivity;
import com.dorlerio.dorlerio.order.activity.OrderManagerActivity;
import com.dorlerio.dorlerio.order.activity.ProgressOrderListActivity;
import com.dorlerio.dorlerio.order.activity.ProgressOrderProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A17: the publisher's open and past orders, their profiles, and deleting one. */
@RunWith(DorlerioTestRunner.class)
public class LegacyOrderManagerTest {
    /**
     * Orders published during a test carry today's date, shown in this pattern on the list rows
     * and the profiles.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the recorded queue, so each call consumes
        // one navigation.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void managerListsOpenAndPastOrdersAndOpensTheirProfiles() throws Exception {
        Session.login("13620000011", "secret11", "clothing");
        String open = Steps.publish("1", "1200", "针织", "15");
        String past = Steps.publish("3", "640", null, "0");  // its working time is over at once
        OrderManagerActivity manager = Robolectric.buildActivity(OrderManagerActivity.class).setup().get();

        manager.findViewById(R.id.activity_order_manager_doing_order).performClick();
        ProgressOrderListActivity progress = next(manager, ProgressOrderListActivity.class);
        // Open-order rows read "订单数量：1200件" with the 件 suffix; the history rows below leave it
        // off, so the searched texts differ between the two lists.
        Await.until(() -> Steps.find(progress, "订单数量：1200件") != null);
        // The past order must not appear among the open ones, since its working time has already
        // run out.
        assertNull(Steps.find(progress, "订单数量：640件"));
        assertNotNull(Steps.find(progress, TODAY));
        ((RecyclerView) progress.findViewById(R.id.activity_progressorderlist_recycleview)).getChildAt(0)
                .findViewById(R.id.layout_progress_order_list_item_root).performClick();
        // Row 0 is the only row, the 1200 order, so its profile must carry the open order's id.
        ProgressOrderProfileActivity profile = next(progress, ProgressOrderProfileActivity.class);
        Await.until(() -> TODAY.equals(text(profile, R.id.activity_progress_order_profile_textview_updatedAt)));
        assertEquals(open, text(profile, R.id.activity_progress_order_profile_textview_oid));
        assertEquals("1200件", text(profile, R.id.activity_progress_order_profile_textview_amount));
        assertEquals("15天", text(profile, R.id.activity_progress_order_profile_textview_workingTime));
        assertEquals("针织", text(profile, R.id.activity_progress_order_profile_textview_serviceRange));
        assertEquals("13620000011", text(profile, R.id.activity_progress_order_profile_textview_phone));

        manager.findViewById(R.id.activity_order_manager_history_order).performClick();
        HistoryOrderListActivity history = next(manager, HistoryOrderListActivity.class);
        // The history list holds only the past order, and its row omits the 件 suffix.
        Await.until(() -> Steps.find(history, "订单数量：640") != null);
        assertNull(Steps.find(history, "订单数量：1200"));
        ((RecyclerView) history.findViewById(R.id.activity_historyorderlist_recycleview)).getChildAt(0)
                .findViewById(R.id.layout_history_order_list_item_root).performClick();
        HistoryOrderProfileActivity pastProfile = next(history, HistoryOrderProfileActivity.class);
        Await.until(() -> TODAY.equals(text(pastProfile, R.id.activity_history_order_profile_textview_updatedAt)));
        assertEquals(past, text(pastProfile, R.id.activity_history_order_profile_textview_oid));
        assertEquals("640", text(pastProfile, R.id.activity_history_order_profile_textview_amount));
        // The past order was published with a null service range, which the profile shows as "未知".
        assertEquals("未知", text(pastProfile, R.id.activity_history_order_profile_textview_serviceRange));
        RecyclerView photos = pastProfile.findViewById(R.id.activity_history_order_profile_imageview_orderpic);  // the order's image is listed
        // The adapter is only set once the reply arrives, so the wait checks it for null before
        // counting items.
        Await.until(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 1);
    }

    @Test
    public void deleteRemovesTheOrderOnTheServerAndInTheListOrShowsTheRefusal() throws Exception {
        Session.login("13620000012", "secret12", "clothing");
        // Two orders are published; the list shows the newest first, so row 0 is the 220 order and
        // the first delete leaves only `first`.
        String first = Steps.publish("1", "210", "梭织", "9");
        Steps.publish("1", "220", "梭织", "9");
        ProgressOrderListActivity progress = Robolectric.buildActivity(ProgressOrderListActivity.class).setup().get();
        Await.until(() -> Steps.find(progress, "订单数量：210件") != null);
        RecyclerView rows = progress.findViewById(R.id.activity_progressorderlist_recycleview);

        rows.getChildAt(0).findViewById(R.id.layout_progress_order_list_button_delete).performClick();  // the newest: 220
        // The delete request only goes out once the confirmation dialog's positive button is
        // clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server state is awaited before the list, because the row is removed only after the
        // reply.
        Await.until(() -> Steps.ordersOf("13620000012").size() == 1);
        assertEquals(first, Steps.ordersOf("13620000012").get(0).getString("id"));
        Await.until(() -> Steps.find(progress, "订单数量：220件") == null);
        assertNotNull(Steps.find(progress, "订单数量：210件"));

        Session.Reply elsewhere = new Session.Reply();  // deleted meanwhile from another device
        // The order is deleted through OrderApi without the screen's knowledge, so its row stays;
        // deleting it from the screen then fails with 404 and the row remains.
        OrderApi.deleteOrder(progress, Token.getLocalAccessToken(progress), first, elsewhere);
        elsewhere.await();
        rows.getChildAt(0).findViewById(R.id.layout_progress_order_list_button_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> "404 : 订单删除失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(Steps.find(progress, "订单数量：210件"));
    }
}
