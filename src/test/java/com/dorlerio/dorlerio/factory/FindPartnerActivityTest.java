/*
 * Drives the partner-finding screen against the test server. Each test creates factories whose
 * names share a prefix, logs in a third account, searches that prefix, and then narrows the
 * results with the type and size choosers. open must run before chooseType or list, because it
 * assigns the activity field they read. Each test expects exactly two factories to match its
 * prefix before any filter is applied.
 */
package com.dorlerio.dorlerio.factory;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.FactoryApi;
import com.dorlerio.dorlerio.factory.activity.FindPartnerActivity;
import com.dorlerio.dorlerio.model.user.Token;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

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

/** A6: find partner factories by name, type and size, and open one. */
@RunWith(DorlerioTestRunner.class)
public class FindPartnerActivityTest {
    /**
     * Set by open and read by every other helper; each call to open builds a new screen.
     */
    private FindPartnerActivity activity;

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.activity_find_partner_recycler_view);
    }

    private void open(String name) throws Exception {
        activity = Robolectric.buildActivity(FindPartnerActivity.class).setup().get();
        search(activity, R.id.activity_find_partner_tool_bar_search_view, R.id.activity_find_partner_refresh_layout, name);
        // Both factories a test creates carry the searched prefix, so two rows mark the search as
        // finished.
        Await.until(() -> list().getAdapter().getItemCount() == 2);
    }

    /** Chooses a factory type (position in the type list) with any service range. */
    private void chooseType(int position) throws Exception {
        // The chooser is opened first so that pick can select from its type and service range
        // lists.
        activity.findViewById(R.id.activity_find_partner_chooser_type).performClick();
        pick(R.id.layout_chooser_factory_type_factory_type, position);
        // Taking the no-limit range leaves only the factory type to narrow the results.
        pick(R.id.layout_chooser_factory_type_service_range, 0);  // 不限
        // The assertions after this call expect the reload started by the choice to have finished
        // on the refresh layout.
        settle(activity, R.id.activity_find_partner_refresh_layout);
    }

    @Test
    public void findsFactoryByNameAndTypeAndOpensIt() throws Exception {
        // make returns the new factory's user id, which is kept to compare with the id passed to
        // the detail screen.
        String processing = make("13610000001", "processing", null, "伍壹加工厂");
        make("13610000002", "clothing", null, "伍壹服装厂");
        // Logging in last makes this third account the session the screen uses.
        Session.login("13610000003", "secret", "clothing");
        open("伍壹");

        chooseType(2);  // 加工厂
        // Of the two matches, only the processing factory survives the type filter.
        assertEquals(1, list().getAdapter().getItemCount());
        assertTrue(rows(list()).contains("伍壹加工厂"));

        // The row's root view is clicked; getNextStartedActivity then returns the intent that
        // click started, without running the detail screen.
        list().getChildAt(0).findViewById(R.id.layout_factory_list_progress_item_root).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FactoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(processing, detail.getStringExtra(FactoryDetailActivity.USER_ID));
        // The processing factory type reaches the detail screen as the string "1".
        assertEquals("1", detail.getStringExtra(FactoryDetailActivity.FACTORY_TYPE));
    }

    @Test
    public void sizeChooserSendsTheChosenRange() throws Exception {
        // This user's own token is used to name the factory and set its size through the API
        // before the searching user logs in.
        Token big = Session.login("13610000004", "secret", "clothing");
        call(reply -> FactoryApi.setName(context(), big.getAccessToken(), "伍贰大厂", reply));
        // A range of 150000 to 250000 lies inside the 10-30万件 (100000 to 300000) range chosen
        // below; the factory made next gets no setSize call, so it is expected to drop out.
        call(reply -> FactoryApi.setSize(context(), big.getAccessToken(), new String[]{"150000", "250000"}, reply));
        make("13610000005", "clothing", null, "伍贰小厂");
        Session.login("13610000006", "secret", "clothing");
        open("伍贰");

        chooseType(1);  // 服装厂
        activity.findViewById(R.id.activity_find_partner_chooser_size).performClick();
        // Position 2 of the size list is the 10-30万件 range, and that label is also written onto
        // the chooser, as checked below.
        pick(R.id.layout_chooser_list, 2);  // 10-30万件
        settle(activity, R.id.activity_find_partner_refresh_layout);
        assertEquals("10-30万件", ((TextView) activity.findViewById(R.id.activity_find_partner_chooser_size)).getText().toString());
        assertEquals(1, list().getAdapter().getItemCount());
        assertTrue(rows(list()).contains("伍贰大厂"));
    }
}
