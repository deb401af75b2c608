/*
 * Robolectric tests of the supplier side of the material market. They cover publishing goods for
 * sale and listing them, browsing buyers' wanted posts by keyword and type, and quoting on a post.
 * They also cover refusals for missing fields, closed or missing posts, a non-supplier account and
 * an expired login. Fixtures such as wanted posts and closings are made directly through
 * MaterialApi with an explicit token, while the steps under test go through the screens. next
 * follows each started intent into the activity it names after checking its class. Results are
 * checked on screen and by reading back from the server, with mine for the supplier's own posts
 * and getMaterialBid for the quotes on a post.
 */
package com.dorlerio.dorlerio.material;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.MaterialApi;
import com.dorlerio.dorlerio.factory.Factories;
import com.dorlerio.dorlerio.material.buy.activity.MaterialBuyOrderProfileActivity;
import com.dorlerio.dorlerio.material.buy.activity.MaterialBuyPublishOrderProfileActivity;
import com.dorlerio.dorlerio.material.sale.activity.PublishSaleOrderActivity;
import com.dorlerio.dorlerio.material.sale.activity.PublishSaleOrderManageListActivity;
import com.dorlerio.dorlerio.material.sale.activity.SaleDoWantActivity;
import com.dorlerio.dorlerio.material.sale.activity.SaleManageActivity;
import com.dorlerio.dorlerio.material.sale.activity.ViewBuyActivity;
import com.dorlerio.dorlerio.model.user.Token;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.dorlerio.dorlerio.factory.Factories.call;
import static com.dorlerio.dorlerio.factory.Factories.rows;
import static com.dorlerio.dorlerio.material.Materials.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A21: a material supplier posts goods for sale, keeps its list, browses wanted posts and quotes. */
@RunWith(DorlerioTestRunner.class)
public class MaterialSaleTest {

    /**
     * Pops the next intent the activity started and fails if it names another class. It then
     * builds that screen from the same intent so the extras reach it; if nothing was started, the
     * null intent throws.
     */
    private static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A buyer's wanted post, made through the app's MaterialApi; returns its id. */
    private static String wanted(Token buyer, String type, String name, String amount, String unit) throws Exception {
        // The token is passed explicitly, so the post is made as that buyer even after another
        // account has logged in; the requirement text is fixed.
        return new JSONObject(call(reply -> MaterialApi.publishMaterialBuyInfo(context(), buyer.getAccessToken(), type, name, "要求", amount, unit, reply))).getString("id");
    }

    /**
     * Picks the first price option (negotiable) and the first stock option, types the comment and
     * presses quote; an empty comment is allowed so validation can be tested.
     */
    private static void quote(SaleDoWantActivity quote, String comment) {
        ((RadioGroup) quote.findViewById(R.id.activity_sale_do_want_radiogroup_price)).getChildAt(0).performClick();  // 面议
        ((RadioGroup) quote.findViewById(R.id.activity_sale_do_want_radiogroup_status)).getChildAt(0).performClick();  // 现货
        type(quote, R.id.activity_sale_do_wanted_edittext_addetc, comment);
        quote.findViewById(R.id.activity_sale_do_wanted_button_dowant).performClick();
    }

    private static SaleDoWantActivity quoteScreen(String oid) {
        // Opens the quote screen directly with only the post id, so any id can be tried, including
        // one that does not exist.
        return Robolectric.buildActivity(SaleDoWantActivity.class, new Intent(context(), SaleDoWantActivity.class).putExtra(SaleDoWantActivity.OID, oid)).setup().get();
    }

    @Test
    public void supplierPostsFabricWithPhotoAndFindsItInItsList() throws Exception {
        Session.login("13630000010", "pw0010", "supplier");
        SaleManageActivity manage = Robolectric.buildActivity(SaleManageActivity.class).setup().get();
        // The fabric tile opens the publish screen in fabric mode, which its title shows.
        manage.findViewById(R.id.activity_sale_manage_support_textile).performClick();
        PublishSaleOrderActivity publish = next(manage, PublishSaleOrderActivity.class);
        assertEquals("发布面料供应", text(publish, R.id.activity_publish_sale_order_title));
        type(publish, R.id.activity_publish_sale_order_edittext_name, "天丝牛仔布");
        type(publish, R.id.activity_publish_sale_order_edittext_usage, "裤装");
        type(publish, R.id.activity_publish_sale_order_edittext_width, "150cm");
        type(publish, R.id.activity_publish_sale_order_edittext_price, "28");
        type(publish, R.id.activity_publish_sale_order_edittext_remark, "现货充足");
        pick(publish, publish.findViewById(R.id.activity_publish_sale_order_recyleview), R.id.layout_publish_sale_order_addpic_item_pic, picture("denim"));
        publish.findViewById(R.id.activity_publish_sale_order_button_publish).performClick();
        Await.until(publish::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // mine() lists the logged-in supplier's posts, and this account has just the one.
        JSONObject held = mine().getJSONObject(0);
        assertEquals("天丝牛仔布|面料|裤装|150cm|28|现货充足", held.getString("name") + "|" + held.getString("type") + "|" + held.getString("usage")
                + "|" + held.getString("width") + "|" + held.getString("price") + "|" + held.getString("description"));
        assertEquals(1, held.getJSONArray("photo").length());

        // The settings menu item opens the supplier's list of its own sale posts.
        shadowOf(manage).clickMenuItem(R.id.action_settings);
        PublishSaleOrderManageListActivity list = next(manage, PublishSaleOrderManageListActivity.class);
        RecyclerView rows = list.findViewById(R.id.activity_publish_sale_order_manage_list_recycleview);
        Await.until(() -> rows.getAdapter().getItemCount() == 1);
        // Checks that the row texts include the name, price and remark labels and the type.
        assertTrue(rows(rows).containsAll(Arrays.asList("名称：天丝牛仔布", "价格：28", "备注：现货充足", "面料")));
        // Text 1 is the post date in year-month-day form; only its format is checked, not the day.
        assertTrue(rows(rows).get(1).matches("\\d{4}年\\d{2}月\\d{2}日"));
        row(rows, 0).performClick();
        // Opening the row shows the post's profile, and the wait covers both the post's fields and
        // the seller's name, which load separately.
        MaterialBuyOrderProfileActivity profile = next(list, MaterialBuyOrderProfileActivity.class);
        Await.until(() -> text(profile, R.id.activity_material_buy_order_profile_textview_size).equals("150cm")
                && text(profile, R.id.activity_material_buy_order_profile_textview_factoryname).equals("用户0010"));
        assertEquals("天丝牛仔布|裤装|28|现货充足", text(profile, R.id.activity_material_buy_order_profile_textview_prodectname) + "|"
                + text(profile, R.id.activity_material_buy_order_profile_textview_usage) + "|" + text(profile, R.id.activity_material_buy_order_profile_textview_price)
                + "|" + text(profile, R.id.activity_material_buy_order_profile_textview_remark));
        assertEquals(1, ((RecyclerView) profile.findViewById(R.id.activity_material_buy_order_profile_recyleview)).getAdapter().getItemCount());
        // The supplier is viewing its own post, so the call button is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.activity_material_buy_order_profile_button_call).getVisibility());
    }

    @Test
    public void supplierFindsAWantedPostByTypeAndKeywordAndQuotes() throws Exception {
        // Session.login returns the buyer's token, which is kept for making the post and reading
        // its bids after the supplier logs in.
        Token buyer = Session.login("13630000011", "pw0011", "clothing");
        String oid = wanted(buyer, "辅料", "四眼树脂扣", "2000", "个");
        Session.login("13630000012", "pw0012", "supplier");
        SaleManageActivity manage = Robolectric.buildActivity(SaleManageActivity.class).setup().get();
        manage.findViewById(R.id.activity_sale_manage_support_viewbuy).performClick();
        ViewBuyActivity browse = next(manage, ViewBuyActivity.class);
        RecyclerView rows = browse.findViewById(R.id.activity_view_buy_recyceler_list);
        Await.until(() -> rows.getAdapter().getItemCount() > 0);  // the opening, unfiltered load is in: a late one would overtake the search
        type(browse, R.id.activity_view_buy_edittext_search, "四眼树脂扣");
        ((Spinner) browse.findViewById(R.id.activity_view_buy_spinner_searchtype)).setSelection(0);
        Await.until(() -> "面料".equals(browse.type));
        browse.findViewById(R.id.activity_view_buy_button_search).performClick();
        // The post is an accessory, so a fabric search with its exact name finds nothing and shows
        // the no-result view.
        Await.until(() -> browse.findViewById(R.id.activity_view_buy_noresult).isShown());
        ((Spinner) browse.findViewById(R.id.activity_view_buy_spinner_searchtype)).setSelection(1);
        Await.until(() -> "辅料".equals(browse.type));
        browse.findViewById(R.id.activity_view_buy_button_search).performClick();
        // Searching again with the accessory type (selection 1) finds exactly this post.
        Await.until(() -> rows.getAdapter().getItemCount() == 1);
        // The row shows the name, amount with unit, an unfinished status and the type.
        assertTrue(rows(rows).containsAll(Arrays.asList("名称：四眼树脂扣", "数量：2000个", "未完成", "辅料")));

        row(rows, 0).performClick();
        MaterialBuyPublishOrderProfileActivity profile = next(browse, MaterialBuyPublishOrderProfileActivity.class);
        Await.until(() -> text(profile, R.id.activity_material_buy_publish_order_profile_textview_amount).equals("2000个"));
        // A non-creator viewing an open post gets the quote button.
        profile.findViewById(R.id.activity_material_buy_publish_order_profile_button_dowant).performClick();
        SaleDoWantActivity quote = next(profile, SaleDoWantActivity.class);
        quote(quote, "三天内发货");
        Await.until(quote::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());

        // The bids are read with the buyer's token, since the supplier is the one logged in now.
        JSONObject bid = new JSONArray(call(reply -> MaterialApi.getMaterialBid(context(), buyer.getAccessToken(), oid, reply))).getJSONObject(0);
        // The negotiable price option is stored as price -1, and the chosen stock option and the
        // comment are stored with the supplier's uid.
        assertEquals(Factories.user("13630000012").getString("uid") + "|-1|现货|三天内发货",
                bid.getString("uid") + "|" + bid.getString("price") + "|" + bid.getString("status") + "|" + bid.getString("commit"));
    }

    @Test
    public void aTypedPriceIsQuotedAfterSwitchingToNegotiableAndBack() throws Exception {
        Token buyer = Session.login("13630000019", "pw0019", "clothing");
        String oid = wanted(buyer, "面料", "真丝双绉", "500", "米");
        Session.login("13630000020", "pw0020", "supplier");
        SaleDoWantActivity quote = quoteScreen(oid);
        RadioGroup price = quote.findViewById(R.id.activity_sale_do_want_radiogroup_price);
        price.getChildAt(1).performClick();  // 填写价格
        type(quote, R.id.activity_sale_do_want_edittext_setprice, "35");
        price.getChildAt(0).performClick();  // 面议
        price.getChildAt(1).performClick();  // 填写价格 again: the typed price is what is quoted, not -1
        type(quote, R.id.activity_sale_do_wanted_edittext_addetc, "可议");
        quote.findViewById(R.id.activity_sale_do_wanted_button_dowant).performClick();
        Await.until(quote::isFinishing);
        // The stored price is the typed 35, showing the typed value survives the switch away and
        // back.
        assertEquals("35", new JSONArray(call(reply -> MaterialApi.getMaterialBid(context(), buyer.getAccessToken(), oid, reply))).getJSONObject(0).getString("price"));
    }

    @Test
    public void closedWantedPostShowsDoneAndRefusesQuotes() throws Exception {
        Token buyer = Session.login("13630000013", "pw0013", "clothing");
        String oid = wanted(buyer, "面料", "醋酸缎面", "300", "米");
        Session.login("13630000014", "pw0014", "supplier");
        // Opened before the post is closed, so it still offers quoting; it is used at the end to
        // quote on a closed post.
        SaleDoWantActivity stale = quoteScreen(oid);
        // A second screen sends the first quote, so the supplier has a bid when the buyer closes
        // the post.
        quote(quoteScreen(oid), "可做");
        Await.until(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        String winner = Factories.user("13630000014").getString("uid");
        // The buyer closes the post, naming this supplier as winner.
        call(reply -> MaterialApi.colseMaterialBuyOrder(context(), buyer.getAccessToken(), oid, winner, reply));

        ViewBuyActivity browse = Robolectric.buildActivity(ViewBuyActivity.class).setup().get();
        RecyclerView rows = browse.findViewById(R.id.activity_view_buy_recyceler_list);
        Await.until(() -> rows.getAdapter().getItemCount() > 0);  // as above
        type(browse, R.id.activity_view_buy_edittext_search, "醋酸缎面");
        browse.findViewById(R.id.activity_view_buy_button_search).performClick();
        // Waits for the single match to show the finished status, not just for the row count.
        Await.until(() -> rows.getAdapter().getItemCount() == 1 && rows(rows).contains("已完成"));
        row(rows, 0).performClick();
        MaterialBuyPublishOrderProfileActivity profile = next(browse, MaterialBuyPublishOrderProfileActivity.class);
        // The profile of a closed post hides the quote button even for a non-creator.
        assertEquals(View.GONE, profile.findViewById(R.id.activity_material_buy_publish_order_profile_button_dowant).getVisibility());

        quote(stale, "再报一次");
        // The stale screen still sends the quote, and the server refuses it because the post is
        // closed.
        Await.until(() -> "423：订单已关闭".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void quoteWantsACommentAndReportsAMissingPostAndAnExpiredLogin() throws Exception {
        Session.login("13630000015", "pw0015", "supplier");
        // No wanted post has this id, so the server answers with not found.
        SaleDoWantActivity quote = quoteScreen("99999");
        quote(quote, "");
        // The empty comment is refused at once without a request, so no wait is needed.
        assertEquals("请填写备注", ShadowToast.getTextOfLatestToast());
        quote(quote, "有货");
        Await.until(() -> "404：采购信息id不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Quoting once more after expiry turns the refusal into the login error.
        Factories.expireToken();
        quote(quote, "有货");
        Await.until(() -> "401：您长时间未登录，请返回登录重试".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open after each refusal, so the user can retry.
        assertFalse(quote.isFinishing());
    }

    @Test
    public void accessoryIsPostedWithoutUsageAndWidthWhileFabricNeedsThem() throws Exception {
        Session.login("13630000016", "pw0016", "supplier");
        PublishSaleOrderActivity fabric = Robolectric.buildActivity(PublishSaleOrderActivity.class,
                new Intent(context(), PublishSaleOrderActivity.class).putExtra(PublishSaleOrderActivity.TYPE, "面料")).setup().get();
        type(fabric, R.id.activity_publish_sale_order_edittext_name, "雪纺");
        type(fabric, R.id.activity_publish_sale_order_edittext_price, "12");
        // Fabric checks usage before width, one missing field per press, synchronously, so each
        // toast is read without waiting.
        fabric.findViewById(R.id.activity_publish_sale_order_button_publish).performClick();
        assertEquals("您尚未填写用途，请返回填写", ShadowToast.getTextOfLatestToast());
        type(fabric, R.id.activity_publish_sale_order_edittext_usage, "衬衫");
        fabric.findViewById(R.id.activity_publish_sale_order_button_publish).performClick();
        assertEquals("您尚未填写门幅，请返回填写", ShadowToast.getTextOfLatestToast());

        PublishSaleOrderActivity accessory = Robolectric.buildActivity(PublishSaleOrderActivity.class,
                new Intent(context(), PublishSaleOrderActivity.class).putExtra(PublishSaleOrderActivity.TYPE, "辅料")).setup().get();
        // In accessory mode the usage row is hidden, and the post goes through with only a name
        // and price.
        assertEquals(View.GONE, accessory.findViewById(R.id.activity_publish_sale_order_layout_usage).getVisibility());
        type(accessory, R.id.activity_publish_sale_order_edittext_name, "金属拉链");
        type(accessory, R.id.activity_publish_sale_order_edittext_price, "0.8");
        accessory.findViewById(R.id.activity_publish_sale_order_button_publish).performClick();
        Await.until(accessory::isFinishing);
        JSONObject held = mine().getJSONObject(0);
        // The price keeps its decimal form, "0.8", as stored.
        assertEquals("金属拉链|辅料|0.8", held.getString("name") + "|" + held.getString("type") + "|" + held.getString("price"));
    }

    @Test
    public void leavingTheProfileStopsItsCallReceiver() throws Exception {
        Token seller = Session.login("13630000021", "pw0021", "supplier");
        // A sale post made through the API with usage, width and remark left empty.
        String oid = new JSONObject(call(reply -> MaterialApi.publishSaleOrder(context(), seller.getAccessToken(), "辅料", "树脂扣", "", "", "0.5", "", reply))).getString("id");
        Session.login("13630000022", "pw0022", "clothing");
        // The action the profile's call receiver listens for; it is used here only to look up
        // registered receivers.
        Intent callEnded = new Intent("com.dorlerio.dorlerio.PHONE_CALL_LISTENER");
        // The buyer-side profile of the seller's post, opened as a non-owner with the seller's
        // uid.
        ActivityController<MaterialBuyOrderProfileActivity> screen = Robolectric.buildActivity(MaterialBuyOrderProfileActivity.class,
                new Intent(context(), MaterialBuyOrderProfileActivity.class).putExtra(MaterialBuyOrderProfileActivity.OID, oid).putExtra(MaterialBuyOrderProfileActivity.TYPE, "辅料")
                        .putExtra(MaterialBuyOrderProfileActivity.CREATOR, "buy").putExtra(MaterialBuyOrderProfileActivity.FACTORYUID, Factories.user("13630000021").getString("uid"))).setup();
        Await.repliesHandled();
        // While the screen is alive, exactly one receiver is registered for that action.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(callEnded).size());
        screen.destroy();
        // Destroying the screen leaves no receiver for the action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(callEnded).isEmpty());
    }

    @Test
    public void publishIsRefusedToANonSupplierAndToAnExpiredLogin() throws Exception {
        Session.login("13630000017", "pw0017", "clothing");
        PublishSaleOrderActivity publish = Robolectric.buildActivity(PublishSaleOrderActivity.class,
                new Intent(context(), PublishSaleOrderActivity.class).putExtra(PublishSaleOrderActivity.TYPE, "坯布")).setup().get();
        Button button = publish.findViewById(R.id.activity_publish_sale_order_button_publish);
        type(publish, R.id.activity_publish_sale_order_edittext_name, "坯布");
        type(publish, R.id.activity_publish_sale_order_edittext_price, "5");
        button.performClick();
        Await.until(() -> "您不是面辅料商无法发布".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the button is clickable again and its label is restored, so publishing
        // can be retried.
        assertTrue(button.isClickable());
        assertEquals("发布", button.getText().toString());
        Factories.expireToken();
        button.performClick();
        // With the token expired, the same press yields the upload-failure toast instead, and the
        // button stays usable.
        Await.until(() -> "上传失败，请尝试重新登录后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(button.isClickable());
    }

    @Test
    public void listsAskToLogInAgainWhenTheLoginExpired() throws Exception {
        Session.login("13630000018", "pw0018", "supplier");
        Factories.expireToken();
        // The browse screen's opening load is what meets the expired login.
        Robolectric.buildActivity(ViewBuyActivity.class).setup();
        Await.until(() -> "401: 您长时间未登录，请返回重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing toasts keeps the second wait from matching the first screen's identical
        // message.
        ShadowToast.reset();
        Robolectric.buildActivity(PublishSaleOrderManageListActivity.class).setup();
        Await.until(() -> "401: 您长时间未登录，请返回重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
