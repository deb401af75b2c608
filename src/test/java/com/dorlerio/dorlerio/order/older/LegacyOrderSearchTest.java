/*
 * Checks the taker-side order lists. Each type goes to its own list: type 1 to the process list, 2
 * to cutting and 3 to nail. The process list's choosers narrow by service range, working time and
 * amount. The processing zone shows only orders published by processing users. Orders are
 * published as a clothing user, then the session switches to a processing user who browses. The
 * tall screen keeps every row laid out and shown, which Steps.find requires.
 */
package com.dorlerio.dorlerio.order.older;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.order.activity.OrderListToCuttingActivity;
import com.dorlerio.dorlerio.order.activity.OrderListToNailActivity;
import com.dorlerio.dorlerio.order.activity.OrderListToProgressActivity;
import com.dorlerio.dorlerio.order.activity.OrderProfileActivity;
import com.dorlerio.dorlerio.progress.activity.OrderListFromProgressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A18: factories find the orders they can take: process, cutting, nail, and those of processing factories. */
@RunWith(DorlerioTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")  // tall enough to show every row of a test
public class LegacyOrderSearchTest {

    @Test
    public void eachTakerListsTheOrdersOfItsTypeAndOpensOne() throws Exception {
        Session.login("13620000021", "secret21", "clothing");
        String process = Steps.publish("1", "1301", "针织", "4");
        Steps.publish("2", "1302", null, "4");
        Steps.publish("3", "1303", null, "4");
        String publisher = Steps.uid("13620000021");
        Session.login("13620000022", "secret22", "processing");

        OrderListToProgressActivity processList = Robolectric.buildActivity(OrderListToProgressActivity.class).setup().get();
        // Taker rows read "数量：…件", unlike the "订单数量：" text of the publisher's own lists.
        Await.until(() -> Steps.find(processList, "数量：1301件") != null);
        assertNotNull(Steps.find(processList, "类型：针织"));
        assertNull(Steps.find(processList, "数量：1302件"));
        assertNull(Steps.find(processList, "数量：1303件"));
        ((RecyclerView) processList.findViewById(R.id.activity_order_list_to_progress_recycler_view)).getChildAt(0)
                .findViewById(R.id.layout_order_list_to_progress_root).performClick();
        // Clicking a row starts the profile; the test checks the intent's target and its three
        // extras without building the screen, and TYPE carries the order's type "1".
        Intent profile = shadowOf(processList).getNextStartedActivity();
        assertEquals(OrderProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(process, profile.getStringExtra(OrderProfileActivity.ORDER_ID));
        assertEquals(publisher, profile.getStringExtra(OrderProfileActivity.UID));
        assertEquals("1", profile.getStringExtra(OrderProfileActivity.TYPE));

        OrderListToCuttingActivity cutting = Robolectric.buildActivity(OrderListToCuttingActivity.class).setup().get();
        Await.until(() -> Steps.find(cutting, "数量：1302件") != null);
        // Orders of other types must be absent, so each list filters by type rather than showing
        // everything.
        assertNull(Steps.find(cutting, "数量：1301件"));
        OrderListToNailActivity nail = Robolectric.buildActivity(OrderListToNailActivity.class).setup().get();
        Await.until(() -> Steps.find(nail, "数量：1303件") != null);
        assertNull(Steps.find(nail, "数量：1302件"));
    }

    @Test
    public void rangeWorkingTimeAndAmountChoosersNarrowTheList() throws Exception {
        Session.login("13620000023", "secret23", "clothing");
        // Worked case: 1311 is 针织 with 2 days, 1312 梭织 with 7, 1313 针织 with 7, 600 针织 with 7.
        // Range 针织 drops 1312, over 5 days drops 1311, and 1000-2000 drops 600, so the filters
        // combine and leave 1313.
        Steps.publish("1", "1311", "针织", "2");
        Steps.publish("1", "1312", "梭织", "7");
        Steps.publish("1", "1313", "针织", "7");
        Steps.publish("1", "600", "针织", "7");
        Session.login("13620000024", "secret24", "processing");
        OrderListToProgressActivity list = Robolectric.buildActivity(OrderListToProgressActivity.class).setup().get();
        Await.until(() -> Steps.find(list, "数量：1312件") != null);

        list.findViewById(R.id.activity_order_list_to_progress_chooser_service_range).performClick();
        // Steps.choose picks by position in the chooser's list; the trailing comments name the
        // entry each position means.
        Steps.choose(1);  // 针织
        Await.until(() -> Steps.find(list, "数量：1312件") == null);
        assertNotNull(Steps.find(list, "数量：1311件"));

        list.findViewById(R.id.activity_order_list_to_progress_chooser_working_time).performClick();
        Steps.choose(6);  // 5天以上
        Await.until(() -> Steps.find(list, "数量：1311件") == null);
        assertNotNull(Steps.find(list, "数量：600件"));

        list.findViewById(R.id.activity_order_list_to_progress_chooser_amount).performClick();
        Steps.choose(3);  // 1000-2000件
        Await.until(() -> Steps.find(list, "数量：600件") == null);
        assertNotNull(Steps.find(list, "数量：1313件"));
    }

    @Test
    public void processingZoneListsOnlyOrdersOfProcessingFactories() throws Exception {
        Session.login("13620000025", "secret25", "clothing");
        Steps.publish("1", "1321", "针织", "4");
        Session.login("13620000026", "secret26", "processing");
        // This order comes from the processing user who browses, so the zone shows it and hides
        // the clothing user's 1321.
        Steps.publish("1", "1322", "针织", "4");

        OrderListFromProgressActivity zone = Robolectric.buildActivity(OrderListFromProgressActivity.class).setup().get();
        Await.until(() -> Steps.find(zone, "数量：1322件") != null);
        assertNull(Steps.find(zone, "数量：1321件"));
    }
}
