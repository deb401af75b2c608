/*
 * Checks that the user tab's call-for-articles item is shown to designers and opens
 * InviteArticleActivity with its title and text, and that it is hidden for another role. Each test
 * logs in with its own phone, starts the main screen through HomeFragmentTest.startMain, and
 * leaves the controller for the @After teardown.
 */
package com.dorlerio.dorlerio.main;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(DorlerioTestRunner.class)
public class InviteArticleActivityTest {
    private ActivityController<MainActivity> main;

    @After
    public void close() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    private View callForArticles(String phone, String role) throws Exception {
        // The password comes from the phone's last four digits: "13600000071".substring(7) is
        // "0071", giving "pw0071".
        Session.login(phone, "pw" + phone.substring(7), role);
        main = HomeFragmentTest.startMain();
        main.get().findViewById(R.id.tv_tab_user).performClick();
        // The user tab's views inflate after the click, so the item is polled for before it is
        // returned.
        Await.until(() -> main.get().findViewById(R.id.item_popular) != null);
        return main.get().findViewById(R.id.item_popular);
    }

    @Test
    public void aDesignerReadsTheCallForArticlesFromTheUserTab() throws Exception {
        View item = callForArticles("13600000071", "designer");
        assertEquals(View.VISIBLE, item.getVisibility());
        item.performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Robolectric does not launch the started intent, so the invite screen is built from the
        // captured intent by hand.
        InviteArticleActivity invite = Robolectric.buildActivity(InviteArticleActivity.class, intent).setup().get();
        assertEquals("征稿启事", ((Toolbar) invite.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(((TextView) invite.findViewById(R.id.invite_doc)).getText().toString().contains("design@studio.example"));
    }

    @Test
    public void otherRolesAreNotOfferedIt() throws Exception {
        // For a supplier the item exists but is GONE.
        assertEquals(View.GONE, callForArticles("13600000072", "supplier").getVisibility());
    }
}
