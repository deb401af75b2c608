/*
 * Exercises the four factory list screens against factories made through Factories.make. Each list
 * is searched by a name prefix unique to its test, so factories from other tests stay out of the
 * checked rows. Its rows, item clicks and filters are then checked. View ids are looked up by
 * resource name, built from one kind word per type, so a single loop can drive all four screens.
 * search waits for the first load before submitting the query, and settle waits for the refresh
 * spinner to stop after each change.
 */
package com.dorlerio.dorlerio.factory;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.FactoryApi;
import com.dorlerio.dorlerio.factory.activity.FactoryListClothActivity;
import com.dorlerio.dorlerio.factory.activity.FactoryListCuttingActivity;
import com.dorlerio.dorlerio.factory.activity.FactoryListNailActivity;
import com.dorlerio.dorlerio.factory.activity.FactoryListProgressActivity;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.utils.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static com.dorlerio.dorlerio.factory.Factories.call;
import static com.dorlerio.dorlerio.factory.Factories.context;
import static com.dorlerio.dorlerio.factory.Factories.make;
import static com.dorlerio.dorlerio.factory.Factories.pick;
import static com.dorlerio.dorlerio.factory.Factories.rows;
import static com.dorlerio.dorlerio.factory.Factories.search;
import static com.dorlerio.dorlerio.factory.Factories.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A7: the four lists of factories by type (cloth 0, processing 1, cutting 2, nail 3). */
@RunWith(DorlerioTestRunner.class)
public class FactoryListActivitiesTest {

    @Test
    public void eachListShowsItsOwnTypeAndOpensTheFactory() throws Exception {
        // The uids are in type order. A clothing factory lists as cloth, and a processing factory
        // with no sub-role as processing. The sub-roles 代裁 and 锁眼钉扣 move a processing factory to
        // the cutting and nail lists.
        String[] uids = {make("13610000011", "clothing", null, "伍叁服装厂"), make("13610000012", "processing", null, "伍叁加工厂"),
                make("13610000013", "processing", "代裁", "伍叁代裁厂"), make("13610000014", "processing", "锁眼钉扣", "伍叁钉扣厂")};
        // A separate clothing user logs in last and browses the lists.
        Session.login("13610000015", "secret", "clothing");
        Class<?>[] screens = {FactoryListClothActivity.class, FactoryListProgressActivity.class, FactoryListCuttingActivity.class, FactoryListNailActivity.class};
        String[] names = {"伍叁服装厂", "伍叁加工厂", "伍叁代裁厂", "伍叁钉扣厂"};
        String[] kinds = {"cloth", "progress", "cutting", "nail"};
        // The index type selects the screen, name and kind word, and must equal the FACTORY_TYPE
        // extra the clicked row sends.
        for (int type = 0; type < 4; type++) {
            Activity list = Robolectric.buildActivity(screens[type].asSubclass(Activity.class)).setup().get();
            // For example, kind nail gives activity_factory_list_nail_refresh_layout.
            int search = id("activity_factory_list_" + kinds[type] + "_tool_bar_search_view"), refresh = id("activity_factory_list_" + kinds[type] + "_refresh_layout");
            RecyclerView recycler = (RecyclerView) list.findViewById(id("activity_factory_list_" + kinds[type] + "_recycler_view"));
            search(list, search, refresh, "伍叁");
            // This second settle waits for the load triggered by the search itself, after search
            // has already waited for the first load.
            settle(list, refresh);
            // Only texts starting with 伍叁 are kept, which drops the rows' other texts. Exactly one
            // such factory must be listed, and it must be that list's own type. The kind word
            // labels any failure.
            assertEquals(kinds[type], Arrays.asList(names[type]), Arrays.asList(rows(recycler).stream().filter(t -> t.startsWith("伍叁")).toArray()));

            // Row 0 is expected to be the one matching factory, which the uid check below
            // confirms.
            recycler.getChildAt(0).findViewById(id("layout_factory_list_" + kinds[type] + "_item_root")).performClick();
            Intent detail = shadowOf(list).getNextStartedActivity();
            assertEquals(uids[type], detail.getStringExtra(FactoryDetailActivity.USER_ID));
            assertEquals(String.valueOf(type), detail.getStringExtra(FactoryDetailActivity.FACTORY_TYPE));
        }
    }

    @Test
    public void processingListFiltersByFreeDayAndTruck() throws Exception {
        // The soon factory is free in 2 days and has a truck. The late factory is free in 8 days
        // and never sets a truck.
        Token soon = Session.login("13610000016", "secret", "processing");
        call(reply -> FactoryApi.setName(context(), soon.getAccessToken(), "伍肆早空厂", reply));
        call(reply -> FactoryApi.setFreeStatus(context(), soon.getAccessToken(), TimeUtils.dateStringFromNow(2), reply));
        call(reply -> FactoryApi.changeHasTrunk(context(), soon.getAccessToken(), "true", reply));
        Token late = Session.login("13610000017", "secret", "processing");
        call(reply -> FactoryApi.setName(context(), late.getAccessToken(), "伍肆晚空厂", reply));
        call(reply -> FactoryApi.setFreeStatus(context(), late.getAccessToken(), TimeUtils.dateStringFromNow(8), reply));
        Session.login("13610000018", "secret", "clothing");

        Activity list = Robolectric.buildActivity(FactoryListProgressActivity.class).setup().get();
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.activity_factory_list_progress_recycler_view);
        search(list, R.id.activity_factory_list_progress_tool_bar_search_view, R.id.activity_factory_list_progress_refresh_layout, "伍肆");
        // Both factories are found before any filter is applied.
        Await.until(() -> recycler.getAdapter().getItemCount() == 2);

        list.findViewById(R.id.activity_factory_list_progress_chooser_free_status).performClick();
        // With the free filter at 3 days, the soon factory (free in 2) passes and the late one
        // (free in 8) does not, leaving one row whose status shows 2 days.
        pick(R.id.layout_chooser_list, 2);  // 3天后空闲
        settle(list, R.id.activity_factory_list_progress_refresh_layout);
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertTrue(rows(recycler).contains("伍肆早空厂"));
        assertTrue(rows(recycler).contains("忙碌中(2天后有空)"));

        list.findViewById(R.id.activity_factory_list_progress_chooser_free_status).performClick();
        pick(R.id.layout_chooser_list, 0);  // 不限
        settle(list, R.id.activity_factory_list_progress_refresh_layout);
        // With the free filter lifted, the no-truck choice leaves only the late factory, which
        // never set a truck.
        list.findViewById(R.id.activity_factory_list_progress_chooser_truck_false).performClick();
        settle(list, R.id.activity_factory_list_progress_refresh_layout);
        assertEquals(1, recycler.getAdapter().getItemCount());
        assertTrue(rows(recycler).contains("伍肆晚空厂"));
    }

    @Test
    public void cuttingListShowsAllAgainAfterPickingNoFreeStatusFilter() throws Exception {
        // 不限 (position 0) lifts the free-status filter instead of sending its label
        make("13610000081", "processing", "代裁", "伍玖代裁厂");
        Session.login("13610000082", "secret", "clothing");
        Activity list = Robolectric.buildActivity(FactoryListCuttingActivity.class).setup().get();
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.activity_factory_list_cutting_recycler_view);
        search(list, R.id.activity_factory_list_cutting_tool_bar_search_view, R.id.activity_factory_list_cutting_refresh_layout, "伍玖");
        // The new factory is found before any filter is applied.
        Await.until(() -> recycler.getAdapter().getItemCount() == 1);
        list.findViewById(R.id.activity_factory_list_cutting_chooser_free_status).performClick();
        pick(R.id.layout_chooser_list, 2);  // 忙碌
        // The factory set no free status, so the busy filter at position 2 empties the list.
        Await.until(() -> recycler.getAdapter().getItemCount() == 0);
        list.findViewById(R.id.activity_factory_list_cutting_chooser_free_status).performClick();
        pick(R.id.layout_chooser_list, 0);  // 不限
        // settle waits for the reload triggered by lifting the filter before the rows are read.
        settle(list, R.id.activity_factory_list_cutting_refresh_layout);
        assertTrue(rows(recycler).contains("伍玖代裁厂"));
    }

    /**
     * Resolves a view id from its resource name in the app's package, so the loop can build ids
     * from the kind word. getIdentifier returns 0 when no id has that name.
     */
    private static int id(String name) {
        return context().getResources().getIdentifier(name, "id", context().getPackageName());
    }
}
