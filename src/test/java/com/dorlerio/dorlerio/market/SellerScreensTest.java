/*
 * Tests the seller list and seller profile screens. Each test first creates accounts on the stub
 * server through the Market helpers and UserApi calls, logging in as each in turn, then logs in as
 * a viewer and drives the activity. List checks go through rows and row, which wait for loaded
 * pages. Every chooser pick sends a new request, so the test reads the rows after each pick before
 * making the next. The last test swaps the cached token to make a page fail, then restores it for
 * the retry.
 */
package com.dorlerio.dorlerio.market;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dorlerio.custom.cache.Cache;
import com.dorlerio.custom.view.GeneralListView;
import com.dorlerio.dorlerio.AppConfig;
import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.market.seller.SellerListActivity;
import com.dorlerio.dorlerio.market.seller.SellerProfileActivity;
import com.dorlerio.dorlerio.model.user.Token;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Arrays;

import stubserver.Shared;

import static com.dorlerio.dorlerio.market.Market.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(DorlerioTestRunner.class)
public class SellerScreensTest {

    /**
     * Blocks on the reply, so the scale is stored before the caller's next login switches
     * accounts.
     */
    private static void setScale(String scale) throws Exception {
        Session.Reply reply = new Session.Reply();
        UserApi.changeUserProfileScale(context(), Token.getLocalAccessToken(context()), scale, reply);
        reply.await();
    }

    /**
     * Only province and city vary between callers; the district and street are fixed.
     */
    private static void setArea(String province, String city) throws Exception {
        Session.Reply reply = new Session.Reply();
        UserApi.setAddress(context(), Token.getLocalAccessToken(context()), province, city, "区", "路1号", reply);
        reply.await();
    }

    /** B9: home "服装企业" → the seller list, narrowed by keyword, scale, account and area, paged, row → profile. */
    @Test
    public void findSellersWithEveryFilter() throws Exception {
        // Account 10 alone gets scale "2" and the rest "3", and account 11 alone gets an area, so
        // each filter below leaves a single known account.
        for (int i = 10; i < 21; i++) {  // eleven clothing firms: more than one page of ten
            login("135700000" + i, "clothing");
            describe("寻商甲");
            setScale(i == 10 ? "2" : "3");
            if (i == 11) setArea("浙江省", "杭州市");
        }
        // The loop ends logged in as account 20, so the verification info is that account's;
        // approving it on the stub makes it the one verified seller.
        Session.Reply verify = new Session.Reply();
        UserApi.uploadVerifyInfo(context(), Token.getLocalAccessToken(context()), "", "赵六", "330100199001010000", "", verify);
        verify.await();
        Shared.server().approveVerification("13570000020");
        // The viewer has no description, so the keyword search does not list it.
        login("13570000001", "clothing");

        SellerListActivity activity = Robolectric.buildActivity(SellerListActivity.class,
                new Intent(context(), SellerListActivity.class).putExtra("role_flag", "clothing")).setup().get();
        GeneralListView list = search(activity, R.id.base_seller_searcher, R.id.base_seller_list, "寻商甲");
        assertEquals(10, rows(list));
        row(list, 10);  // the footer comes into view: the next page is asked for
        assertEquals(11, rows(list));

        // Only account 10, stored with scale "2", remains, and its row shows SIZE_CLOTH entry 1,
        // so the chooser's index 2 and stored value "2" both map to the list's second entry.
        pick(activity.findViewById(R.id.base_seller_chooser_scale), 2);
        assertEquals(1, rows(list));
        assertEquals("公司规模 " + AppConfig.SIZE_CLOTH.get(1), text(row(list, 0), R.id.list_item_seller_scale));

        // Index 0 clears the scale filter before the account filter is tried alone.
        pick(activity.findViewById(R.id.base_seller_chooser_scale), 0);
        rows(list);  // each pick's page is in before the next pick: a late page would overtake the next one's
        pick(activity.findViewById(R.id.base_seller_chooser_account), 2);
        assertEquals(1, rows(list));
        assertEquals("用户0020", text(row(list, 0), R.id.list_item_seller_name));

        pick(activity.findViewById(R.id.base_seller_chooser_account), 0);
        rows(list);
        // The area chooser takes two picks, province then city; only account 11, set to 杭州市,
        // matches.
        pick(activity.findViewById(R.id.base_seller_chooser_area), 1, 2);
        assertEquals(1, rows(list));
        assertEquals("地址 杭州市", text(row(list, 0), R.id.list_item_seller_address));

        row(list, 0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SellerProfileActivity.class.getName(), next.getComponent().getClassName());
        // The profile intent carries the seller's uid as id_flag and passes on the list's role.
        assertEquals(uid("13570000011"), next.getIntExtra("id_flag", -1));
        assertEquals("clothing", next.getStringExtra("role_flag"));
    }

    /** B10: a designer's profile with its shop, album and comments tabs. */
    @Test
    public void sellerProfileShowsShopAlbumAndComments() throws Exception {
        String seller = "13570000030", buyer = "13570000031";
        login(buyer, "clothing");
        charge(buyer, "100");
        login(seller, "designer");
        int goods = publish("design", "画稿甲", "20.00", "5", "male");
        // The upload takes two calls: the first returns a JSON grant whose policy and signature
        // the second call sends along with the PNG, giving the album one photo.
        Session.Reply policy = new Session.Reply();
        UserApi.upLoadPhoto(context(), token(), policy);
        JSONObject grant = new JSONObject(policy.await());
        Session.Reply upload = new Session.Reply();
        UserApi.upLoadPhoto(context(), token(), png("album.png"), grant.getString("policy"), grant.getString("signature"), upload);
        upload.await();
        login(buyer, "clothing");
        // Buy, ship, receive and rate take the purchase to a finished state, leaving one comment
        // from the buyer on the seller's profile.
        String purchase = buy(goods, null, 1, "wallet");
        login(seller, "designer");
        send(purchase);
        login(buyer, "clothing");
        receive(purchase);
        rate(purchase, "5", "画得很好");
        // A third account views the profile, so the screen shows another user's pages.
        login("13570000032", "clothing");

        SellerProfileActivity activity = Robolectric.buildActivity(SellerProfileActivity.class, new Intent(context(), SellerProfileActivity.class)
                .putExtra("id_flag", uid(seller)).putExtra("role_flag", "designer")).setup().get();
        // The seller's name appearing shows that the profile has loaded.
        Await.until(() -> text(activity.getWindow().getDecorView(), R.id.seller_profile_name).equals("用户0030"));
        assertEquals("设计者", text(activity.getWindow().getDecorView(), R.id.seller_profile_role));
        TabLayout tabs = activity.findViewById(R.id.seller_profile_pager_title);
        assertEquals(Arrays.asList("个人店铺", "个人相册", "交易评论"),
                Arrays.asList(tabs.getTabAt(0).getText(), tabs.getTabAt(1).getText(), tabs.getTabAt(2).getText()));

        GeneralListView shop = activity.findViewById(R.id.other_shop_list);
        assertEquals(1, rows(shop));
        assertEquals("画稿甲", text(row(shop, 0), R.id.list_item_goods_name));
        RecyclerView album = activity.findViewById(R.id.other_album_list);
        // The album is a RecyclerView, which rows does not handle, so the test waits on the
        // adapter's item count instead.
        Await.until(() -> album.getAdapter().getItemCount() == 1);
        GeneralListView comments = activity.findViewById(R.id.other_comment_list);
        assertEquals(1, rows(comments));
        assertEquals("画得很好", text(row(comments, 0), R.id.list_item_seller_comment_content));
        assertEquals("用户0031", text(row(comments, 0), R.id.list_item_seller_comment_name));
    }

    /** B9: a processing tile's sub-role narrows the list (scales read as processing sizes); designers pick theirs in a chooser. */
    @Test
    public void subRoleFromTheTileOrTheDesignerChooser() throws Exception {
        // Two processing and two designer accounts, each with its own sub-role, all with scale "2"
        // and the same keyword.
        String[][] sellers = {{"13570000033", "processing", "印花厂"}, {"13570000034", "processing", "绣花厂"},
                {"13570000036", "designer", "设计工作室"}, {"13570000037", "designer", "个人设计者"}};
        for (String[] seller : sellers) {
            login(seller[0], seller[1]);
            describe("寻厂乙");
            Session.Reply reply = new Session.Reply();
            UserApi.changeUserProfileSubRole(context(), token(), seller[2], reply);
            reply.await();
            setScale("2");
        }
        login("13570000035", "clothing");

        // The sub_role_flag extra keeps one of the two processing accounts, and its scale is read
        // from SIZE_PROCESS rather than SIZE_CLOTH.
        SellerListActivity tile = Robolectric.buildActivity(SellerListActivity.class, new Intent(context(), SellerListActivity.class)
                .putExtra("role_flag", "processing").putExtra("sub_role_flag", "印花厂")).setup().get();
        GeneralListView list = search(tile, R.id.base_seller_searcher, R.id.base_seller_list, "寻厂乙");
        assertEquals(1, rows(list));
        assertEquals("印花厂 公司规模 " + AppConfig.SIZE_PROCESS.get(1),
                text(row(list, 0), R.id.list_item_seller_sub_role) + " " + text(row(list, 0), R.id.list_item_seller_scale));

        SellerListActivity designers = Robolectric.buildActivity(SellerListActivity.class, new Intent(context(), SellerListActivity.class)
                .putExtra("role_flag", "designer")).setup().get();
        GeneralListView designerList = search(designers, R.id.base_seller_searcher, R.id.base_seller_list, "寻厂乙");
        // Without a sub-role extra both designers match; chooser index 2 then leaves only 设计工作室.
        assertEquals(2, rows(designerList));
        pick(designers.findViewById(R.id.base_seller_chooser_subRole), 2);
        assertEquals(1, rows(designerList));
        assertEquals("设计工作室", text(row(designerList, 0), R.id.list_item_seller_sub_role));
    }

    /** B9: a page the server refuses shows "加载失败，点击重试" in the footer; a tap on it asks for the page again. */
    @Test
    public void failedPageIsAskedAgainFromTheFooter() throws Exception {
        login("13570000038", "clothing");
        describe("寻商丁");
        // The saved token JSON is replaced by an expired one, so the server refuses the first
        // page.
        String session = Cache.get(context()).getAsString("token");
        Cache.get(context()).put("token", "{\"accessToken\":\"expired\",\"expire\":3600}");
        SellerListActivity activity = Robolectric.buildActivity(SellerListActivity.class,
                new Intent(context(), SellerListActivity.class).putExtra("role_flag", "clothing")).setup().get();
        GeneralListView list = search(activity, R.id.base_seller_searcher, R.id.base_seller_list, "寻商丁");
        assertEquals(0, rows(list));
        // With no data rows, position 0 is the footer, which shows the failure text.
        TextView footer = (TextView) row(list, 0);
        assertEquals("加载失败，点击重试", footer.getText().toString());

        // The token is restored before the tap, so the repeated request succeeds and brings the
        // one matching seller.
        Cache.get(context()).put("token", session);
        footer.performClick();
        assertEquals(1, rows(list));
    }
}
