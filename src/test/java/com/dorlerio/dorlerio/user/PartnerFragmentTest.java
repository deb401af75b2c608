/*
 * Checks the partners list end to end. A processing factory is made and a clothing user logs in
 * and adds it as a partner through PartnerApi. PartnerFragment is then hosted in a plain
 * FragmentActivity, and the test waits for the single row and checks its texts. Clicking the row's
 * detail button must start FactoryDetailActivity for that factory.
 */
package com.dorlerio.dorlerio.user;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.PartnerApi;
import com.dorlerio.dorlerio.factory.FactoryDetailActivity;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.user.fragment.PartnerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

import static com.dorlerio.dorlerio.factory.Factories.call;
import static com.dorlerio.dorlerio.factory.Factories.context;
import static com.dorlerio.dorlerio.factory.Factories.make;
import static com.dorlerio.dorlerio.factory.Factories.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A10: my partners list. The program has no screen for it, so a bare activity hosts the fragment. */
@RunWith(DorlerioTestRunner.class)
public class PartnerFragmentTest {

    @Test
    public void listsMyPartnersAndOpensOne() throws Exception {
        String partner = make("13610000061", "processing", "代裁", "伍柒代裁厂");
        Token me = Session.login("13610000062", "secret", "clothing");
        call(reply -> PartnerApi.addPartnerItem(context(), me.getAccessToken(), partner, reply));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its recycler view can be found on the next
        // line; a posted commit could leave findViewById returning null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PartnerFragment.getInstance()).commitNow();
        RecyclerView list = (RecyclerView) host.findViewById(R.id.fragment_partner_recycler_view);
        // The partners arrive from a server reply, so the count is polled; exactly one row means
        // only the partner just added is listed.
        Await.until(() -> list.getAdapter().getItemCount() == 1);
        List<String> texts = rows(list);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("伍柒代裁厂", "联系人：用户0061", "电话：13610000061")));

        list.getChildAt(0).findViewById(R.id.layout_partner_list_item_button_detail).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(partner, detail.getStringExtra(FactoryDetailActivity.USER_ID));
        // The factory type travels as the string "2", not as an int extra, so getStringExtra must
        // find it.
        assertEquals("2", detail.getStringExtra(FactoryDetailActivity.FACTORY_TYPE));
    }
}
