/*
 * Covers publishing from the order manager. The first test fills the chooser, amount, working
 * time, remark and photos and sends the order. It then reads the order back from the stub server,
 * fetches its head picture from the CDN and follows the app to the open-order list. The second
 * test walks the form checks, a cutting order sent without a service range, and a refusal after
 * the cached token is replaced.
 */
package com.dorlerio.dorlerio.order.older;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dorlerio.custom.cache.Cache;
import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.order.activity.OrderManagerActivity;
import com.dorlerio.dorlerio.order.activity.ProgressOrderListActivity;
import com.dorlerio.dorlerio.order.activity.PublishOrderActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A16: a clothing factory publishes a processing order from its order management. */
@RunWith(DorlerioTestRunner.class)
public class LegacyPublishOrderTest {

    private PublishOrderActivity openPublish() {
        OrderManagerActivity manager = Robolectric.buildActivity(OrderManagerActivity.class).setup().get();
        manager.findViewById(R.id.activity_order_manager_publish_order).performClick();
        // The form is built from the intent the manager's button started, so it opens with the
        // same extras as in the app.
        return Robolectric.buildActivity(PublishOrderActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get();
    }

    private static void fill(PublishOrderActivity publish, String amount, String workingTime) {
        ((EditText) publish.findViewById(R.id.activity_publish_order_amount_content)).setText(amount);
        ((EditText) publish.findViewById(R.id.activity_publish_working_time_content)).setText(workingTime);
    }

    @Test
    public void publishesAProcessOrderWithPhotosThenShowsMyOpenOrders() throws Exception {
        Session.login("13620000001", "secret1", "clothing");
        PublishOrderActivity publish = openPublish();
        publish.findViewById(R.id.activity_publish_order_service_chooser).performClick();
        Steps.choose(1);  // 梭织
        fill(publish, "800", "10");
        ((EditText) publish.findViewById(R.id.activity_publish_order_remark)).setText("春季衬衫");
        // Idling lets the photo RecyclerView lay out its add cell before getChildAt(0) reads it.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView photos = publish.findViewById(R.id.activity_publish_order_photo_recycler);
        // Two pictures are picked, yet the server stores one photo, as the later assertion shows.
        Steps.pick(publish, photos.getChildAt(0).findViewById(R.id.layout_order_photo_content), Steps.picture("a16-1"), Steps.picture("a16-2"));
        publish.findViewById(R.id.activity_publish_order_button_publish).performClick();
        // The started list screen signals that the publish reply has been handled.
        Await.until(() -> shadowOf(publish).peekNextStartedActivity() != null);

        List<JSONObject> mine = Steps.ordersOf("13620000001");
        assertEquals(1, mine.size());
        JSONObject order = mine.get(0);
        assertEquals("1", order.getString("type"));
        assertEquals("800", order.getString("amount"));
        assertEquals("梭织", order.getString("serviceRange"));
        assertEquals("10", order.getString("workingTime"));
        assertEquals("春季衬衫", order.getString("remark"));
        assertEquals(1, order.getJSONArray("photo").length());  // the first picture is the order's head picture
        String oid = order.getString("id");
        // The head picture is served at CDN_URL + /order/ + the order id + .png; a 200 confirms
        // the upload landed under the new id.
        assertEquals(200, ((HttpURLConnection) new URL(Client.CDN_URL + "/order/" + oid + ".png").openConnection()).getResponseCode());

        Intent next = shadowOf(publish).getNextStartedActivity();
        assertEquals(ProgressOrderListActivity.class.getName(), next.getComponent().getClassName());
        // The form finishes itself after starting the list, so back does not return to a sent
        // form.
        assertTrue(publish.isFinishing());
        ProgressOrderListActivity list = Robolectric.buildActivity(ProgressOrderListActivity.class, next).setup().get();
        Await.until(() -> Steps.find(list, "订单数量：800件") != null);
        assertNotNull(Steps.find(list, "订单期限：10天"));
    }

    @Test
    public void publishChecksTheFormThenSendsCuttingWithoutRangeAndShowsARefusal() throws Exception {
        Session.login("13620000002", "secret2", "clothing");
        PublishOrderActivity publish = openPublish();
        // The amount is set but the type and working time are not; the first click reports the
        // missing type, shown as text on screen.
        fill(publish, "300", "");
        publish.findViewById(R.id.activity_publish_order_button_publish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Steps.find(publish, "请选择订单类型"));

        publish.findViewById(R.id.activity_publish_order_service_chooser).performClick();
        Steps.choose(0);  // 针织, then cutting, which takes no range
        publish.findViewById(R.id.activity_publish_order_type_cut).performClick();
        publish.findViewById(R.id.activity_publish_order_button_publish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With a type chosen, the next missing field, the working time, is reported, and nothing
        // has reached the server yet.
        assertNotNull(Steps.find(publish, "请填写完成期限"));
        assertTrue(Steps.ordersOf("13620000002").isEmpty());

        fill(publish, "300", "4");
        publish.findViewById(R.id.activity_publish_order_button_publish).performClick();
        Await.until(() -> !Steps.ordersOf("13620000002").isEmpty());
        JSONObject order = Steps.ordersOf("13620000002").get(0);
        assertEquals("2", order.getString("type"));
        // Type "2" is cutting, stored without a service range even though 针织 was chosen before
        // switching to cut.
        assertTrue(order.isNull("serviceRange"));

        PublishOrderActivity again = openPublish();
        // Replacing the cached token with one the server does not know makes the publish come back
        // 401, shown as text, so the order count stays 1.
        Cache.get(again).put("token", "{\"accessToken\":\"stale\"}");
        fill(again, "300", "4");
        again.findViewById(R.id.activity_publish_order_type_nail).performClick();
        again.findViewById(R.id.activity_publish_order_button_publish).performClick();
        Await.until(() -> Steps.find(again, "状态码：401 订单发布失败") != null);
        assertEquals(1, Steps.ordersOf("13620000002").size());
    }
}
