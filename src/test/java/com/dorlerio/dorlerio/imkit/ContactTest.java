/*
 * Checks the contact actions across several screens: the main screen's IM connection and its
 * portrait-click handler, the chat and call buttons on a seller profile, and the contact entries
 * on an order profile, a purchase record and the user tab's custom service item. IM state is read
 * by reflection from static fields of RongCloudEvent, and an opened chat is recognised by the URI
 * of the intent its screen starts. Seller-profile chats and calls are reported to the server
 * first; the tests check the server's reports, and check that nothing is reported, opened or
 * dialled when the login is expired. Each test logs in the other party first and the acting user
 * last, so the session ends as the actor.
 */
package com.dorlerio.dorlerio.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dorlerio.custom.cache.Cache;
import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.MarketApi;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.main.HomeFragmentTest;
import com.dorlerio.dorlerio.main.MainActivity;
import com.dorlerio.dorlerio.market.PurchaseRecordDetailActivity;
import com.dorlerio.dorlerio.market.seller.SellerProfileActivity;
import com.dorlerio.dorlerio.model.market.CartItem;
import com.dorlerio.dorlerio.model.market.GoodsProfile;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.order.activity.DesignOrderProfileActivity;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import io.rong.imkit.RongCloudEvent;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;
import stubserver.Shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chats through the Rong IM stand-in, and phone calls, from the screens that offer them. */
@RunWith(DorlerioTestRunner.class)
public class ContactTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Holds the main screen a test started so that close can shut it down; it stays null in tests
     * that never open main.
     */
    private ActivityController<MainActivity> main;

    @After
    public void close() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    private int login(String phone, String role) throws Exception {
        // The password is "pw" followed by the phone from index 7, which for an 11-digit number is
        // its last four digits; for example, 13600000041 logs in with pw0041.
        Session.login(phone, "pw" + phone.substring(7), role);
        // Returns the uid of the profile this login cached.
        return Profile.getLocal(context).getUid();
    }

    /**
     * Reads a RongCloudEvent field by name; the null receiver passed to get only works for static
     * fields.
     */
    private static Object rong(String field) throws Exception {
        Field f = RongCloudEvent.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Starts the main screen and waits until it has connected to IM as this user. */
    private MainActivity connectedMain(int me) throws Exception {
        main = HomeFragmentTest.startMain();
        // Connection counts as done once the static currentUser holds this user's id as a string,
        // so a user left over from an earlier login does not match.
        Await.until(() -> rong("currentUser") != null && ((UserInfo) rong("currentUser")).getUserId().equals(String.valueOf(me)));
        return main.get();
    }

    /**
     * Waits until the screen starts something, then takes that intent off the queue so that later
     * checks see only newer intents.
     */
    private static Intent next(Activity activity) throws Exception {
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertChat(Intent chat, String type, String target, String title) {
        Uri uri = chat.getData();
        // Scheme, authority and path are joined so the URI is compared without its query; targetId
        // and title are checked separately.
        assertEquals("rong://com.dorlerio.dorlerio/conversation/" + type, uri.getScheme() + "://" + uri.getAuthority() + uri.getPath());
        assertEquals(target, uri.getQueryParameter("targetId"));
        assertEquals(title, uri.getQueryParameter("title"));
    }

    /**
     * Opens a seller profile for the given uid and role and waits for the server's name, so later
     * clicks act on a loaded profile.
     */
    private SellerProfileActivity sellerProfile(int uid, String role, String name) throws Exception {
        Intent intent = new Intent(context, SellerProfileActivity.class).putExtra("id_flag", uid).putExtra("role_flag", role);
        SellerProfileActivity profile = Robolectric.buildActivity(SellerProfileActivity.class, intent).setup().get();
        TextView nameView = profile.findViewById(R.id.seller_profile_name);
        Await.until(() -> nameView.getText().toString().equals(name));
        return profile;
    }

    @Test
    public void mainConnectsWithItsImTokenAndAPortraitTapOpensThatSellersProfile() throws Exception {
        int seller = login("13600000041", "designer");
        int me = login("13600000042", "clothing");
        connectedMain(me);
        RongIM.ConversationBehaviorListener listener = (RongIM.ConversationBehaviorListener) rong("listener");
        // The handler returns false and still starts the profile screen checked below.
        assertFalse(listener.onUserPortraitClick(main.get(), Conversation.ConversationType.PRIVATE, new UserInfo(String.valueOf(seller), "用户0041", null)));
        Intent profile = next(main.get());
        assertEquals(SellerProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(seller, profile.getIntExtra("id_flag", -1));
        assertEquals("designer", profile.getStringExtra("role_flag"));
    }

    @Test
    public void sellerProfileChatIsReportedThenOpensThePrivateChat() throws Exception {
        int seller = login("13600000043", "designer");
        int me = login("13600000044", "clothing");
        SellerProfileActivity profile = sellerProfile(seller, "designer", "用户0043");
        profile.findViewById(R.id.seller_profile_chat).performClick();
        assertChat(next(profile), "private", String.valueOf(seller), "用户0043");
        // The report is matched as a JSON fragment with key IMChat, the seller's uid as value and
        // the acting user's uid; because this is a substring match, the key order must match the
        // stored report.
        assertTrue(Shared.server().reports().contains("\"key\":\"IMChat\",\"value\":" + seller + ",\"uid\":" + me));
    }

    @Test
    public void callIsReportedThenDialsTheSellersNumber() throws Exception {
        int seller = login("13600000045", "supplier");
        int me = login("13600000046", "clothing");
        SellerProfileActivity profile = sellerProfile(seller, "supplier", "用户0045");
        profile.findViewById(R.id.seller_profile_pager_call).performClick();
        Intent dial = next(profile);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dialled number is the seller's own phone from its login.
        assertEquals("tel:13600000045", dial.getDataString());
        assertTrue(Shared.server().reports().contains("\"key\":\"phoneCall\",\"value\":" + seller + ",\"uid\":" + me));
    }

    @Test
    public void orderProfileContactChatsWithThePublisher() throws Exception {
        int publisher = login("13600000047", "clothing");
        Session.Reply order = new Session.Reply();
        // The order is published through the API while the publisher is logged in, and the id from
        // the reply is handed to the order screen.
        OrderApi.publishDesignOrder(context, Token.getLocalAccessToken(context), "春季连衣裙设计", "三款", order);
        String oid = new JSONObject(order.await()).getString("id");
        // Switching the session to a designer makes the viewer someone other than the publisher.
        login("13600000048", "designer");
        Intent intent = new Intent(context, DesignOrderProfileActivity.class).putExtra("owner", "1").putExtra("status", "0")
                .putExtra("oid", oid).putExtra("enter", "search").putExtra("subcheck", "2").putExtra("subStatus", 0);
        DesignOrderProfileActivity profile = Robolectric.buildActivity(DesignOrderProfileActivity.class, intent).setup().get();
        TextView title = profile.findViewById(R.id.design_order_profile_title);
        // Waiting for the title ensures the order, including its publisher, has loaded before
        // contact is clicked.
        Await.until(() -> title.getText().toString().equals("春季连衣裙设计"));
        profile.findViewById(R.id.design_order_profile_layout_contact).performClick();
        // The chat title is empty here, whereas the seller screens pass the seller's name.
        assertChat(next(profile), "private", String.valueOf(publisher), "");
    }

    @Test
    public void tradeRecordContactChatsWithTheSeller() throws Exception {
        int seller = login("13600000049", "supplier");
        Session.Reply goods = new Session.Reply();
        MarketApi.publishGoods(context, Token.getLocalAccessToken(context), "fabric", "纯棉汗布", "25", "30",
                new ArrayList<>(Collections.singletonList("白色")), "100", "180g", "knit", "", "米", goods);
        // The id from the published goods is used by the buyer to load them, so the cart holds the
        // server's own goods profile.
        int id = new JSONObject(goods.await()).getInt("id");
        // The buyer's token is kept in a local so the market API can be called directly as that
        // user.
        String token = Session.login("13600000050", "pw0050", "clothing").getAccessToken();
        Session.Reply item = new Session.Reply();
        MarketApi.getGoodsProfile(context, token, id, item);
        CartItem cart = new CartItem();
        cart.setGoodsItem(new Gson().fromJson(item.await(), GoodsProfile.class));
        // The category matches the single colour published with the goods.
        cart.setCategory("白色");
        cart.setAmount(2);
        Session.Reply buy = new Session.Reply();
        // The purchase is created waiting for payment, and its purchaseId opens the record screen
        // with the matching wait_buyer_pay trade state.
        MarketApi.buyGoods(context, token, new ArrayList<>(Arrays.asList(cart)), "上海", "上海", "浦东", "张江路1号", "王五", "13600000050", "200000", "pay", buy);
        String purchase = new JSONObject(buy.await()).getString("purchaseId");

        Intent intent = new Intent(context, PurchaseRecordDetailActivity.class).putExtra("ARG_ID", purchase).putExtra("ARG_TRADE", "wait_buyer_pay");
        PurchaseRecordDetailActivity record = Robolectric.buildActivity(PurchaseRecordDetailActivity.class, intent).setup().get();
        TextView contact = record.findViewById(R.id.list_item_mall_trade_record_operation);
        // The operation label shows the contact action only once the record has loaded.
        Await.until(() -> contact.getText().toString().equals("联系卖家"));
        contact.performClick();
        assertChat(next(record), "private", String.valueOf(seller), "用户0049");
    }

    @Test
    public void customServiceOpensTheServiceConversation() throws Exception {
        login("13600000051", "clothing");
        main = HomeFragmentTest.startMain();
        main.get().findViewById(R.id.tv_tab_user).performClick();
        // The user tab fills in later, so the custom service view is looked up until it exists.
        Await.until(() -> main.get().findViewById(R.id.custom_service) != null);
        main.get().findViewById(R.id.custom_service).performClick();
        assertChat(next(main.get()), "app_public_service", "KEFU_ACCOUNT_ID_PLACEHOLDER", "客服");
    }

    @Test
    public void anUnknownPortraitSaysSoAndARejectedReportNeitherChatsNorDials() throws Exception {
        int seller = login("13600000052", "designer");
        connectedMain(login("13600000053", "clothing"));
        ((RongIM.ConversationBehaviorListener) rong("listener")).onUserPortraitClick(main.get(), Conversation.ConversationType.PRIVATE, new UserInfo("99999", "", null));
        Await.until(() -> "信息获取失败，请重新登录或检查网络连接".equals(ShadowToast.getTextOfLatestToast()));
        // When the lookup fails, no profile screen is started.
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        SellerProfileActivity profile = sellerProfile(seller, "designer", "用户0052");
        // Replacing the cached token with an expired one makes both reports go out with a token
        // the server refuses.
        Cache.get(context).put("token", "{\"accessToken\":\"expired\",\"expire\":3600}", 3600);
        profile.findViewById(R.id.seller_profile_chat).performClick();
        profile.findViewById(R.id.seller_profile_pager_call).performClick();
        Session.Reply after = new Session.Reply();  // asked after both reports, so answered after them
        UserApi.getWallet(context, "expired", after);
        after.await();
        Await.until(() -> true);
        assertNull(shadowOf(profile).getNextStartedActivity());
        // The seller's uid as a value followed by a comma would appear in either a chat or a call
        // report, so its absence covers both.
        assertFalse(Shared.server().reports().contains("\"value\":" + seller + ","));
    }
}
