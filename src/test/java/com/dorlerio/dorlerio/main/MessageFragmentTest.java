/*
 * Checks the message tab of the main screen: with a bid on the user's order it lists one notice
 * naming the bidder and the order id, and with an unusable cached token it shows a failure toast.
 * Server state is built through OrderApi calls under separate logins, and the owner logs in last
 * so the tab loads the owner's notices.
 */
package com.dorlerio.dorlerio.main;

import android.widget.ListView;
import android.widget.TextView;

import com.dorlerio.custom.cache.Cache;
import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.OrderApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(DorlerioTestRunner.class)
public class MessageFragmentTest {
    private ActivityController<MainActivity> main;

    @After
    public void close() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    /**
     * Uses startMain so the home fragment is fresh, then waits for the message list to inflate
     * after the tab click.
     */
    private ListView openMessageTab() throws Exception {
        main = HomeFragmentTest.startMain();
        main.get().findViewById(R.id.tv_tab_message).performClick();
        Await.until(() -> main.get().findViewById(R.id.fragment_message_list) != null);
        return main.get().findViewById(R.id.fragment_message_list);
    }

    @Test
    public void listsTheNoticesTheServerHoldsForTheUser() throws Exception {
        String owner = Session.login("13600000061", "pw0061", "clothing").getAccessToken();
        Session.Reply order = new Session.Reply();
        OrderApi.publishComFactoryOrder(RuntimeEnvironment.getApplication(), owner, "加工厂", "woven", "300", "2030-6-1", "衬衫", order);
        // The order id is read from the publish reply's JSON; the expected notice text ends with
        // it.
        String oid = new JSONObject(order.await()).getString("id");
        String bidder = Session.login("13600000062", "pw0062", "processing").getAccessToken();
        Session.Reply bid = new Session.Reply();
        // A second user, with the processing role, bids on that order, which is what produces the
        // owner's notice.
        OrderApi.bidFactoryOrder(RuntimeEnvironment.getApplication(), bidder, oid, "可接", bid);
        bid.await();
        // The owner logs in again after the bid so the message tab loads the owner's notices.
        Session.login("13600000061", "pw0061", "clothing");

        ListView list = openMessageTab();
        Await.until(() -> list.getAdapter().getCount() == 1);
        // Rows use the platform's text1 view; the text is the bidder's name, a fixed phrase, then
        // the order id.
        TextView row = list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1);
        assertEquals("用户0062 投标了您的订单 " + oid, row.getText().toString());
    }

    @Test
    public void saysSoWhenTheListCannotBeHad() throws Exception {
        Session.login("13600000063", "pw0063", "clothing");
        // After login the cached "token" entry is replaced with JSON whose access token is the
        // literal "expired", so the message request that follows is made with that token.
        Cache.get(RuntimeEnvironment.getApplication()).put("token", "{\"accessToken\":\"expired\",\"expire\":3600}", 3600);
        openMessageTab();
        Await.until(() -> "获取消息失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
