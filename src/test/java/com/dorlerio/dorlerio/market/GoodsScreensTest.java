/*
 * Runs the market's goods screens under Robolectric against the server: market lists with search,
 * filters and price order, goods details with picture preview, the shopping cart, and a supplier's
 * own shop. Each test logs in as a seller, publishes goods through the statically imported Market
 * helpers, then logs in as a buyer and drives the screens. Activities are built by start from a
 * bare Intent, and the intents they fire are read from their shadows and often fed to start for
 * the next screen.
 */
package com.dorlerio.dorlerio.market;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlerio.custom.view.GeneralListView;
import com.dorlerio.custom.view.WrapContentLinearView;
import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.market.buy.ShoppingCartActivity;
import com.dorlerio.dorlerio.market.mall.GoodsListActivity;
import com.dorlerio.dorlerio.market.mall.OtherGoodsProfileActivity;
import com.dorlerio.dorlerio.market.mall.UserGoodsProfileActivity;
import com.dorlerio.dorlerio.market.shop.UserShopActivity;
import com.dorlerio.dorlerio.model.market.CartItem;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.multi_image_preview.ImagePreviewActivity;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.dorlerio.dorlerio.market.Market.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(DorlerioTestRunner.class)
public class GoodsScreensTest {

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass points the caller's intent, which may carry only extras, at the screen being
        // built.
        return Robolectric.buildActivity(type, intent.setClass(context(), type)).setup().get();
    }

    /** B11: the fabric market searched by keyword, narrowed by type and area, ordered by price; a row opens the goods. */
    @Test
    public void browseFabricMarketWithFiltersAndPriceOrder() throws Exception {
        login("13570000040", "supplier");
        Session.Reply area = new Session.Reply();
        // The supplier's address is set and awaited before publishing; its city is what the rows
        // show below.
        UserApi.setAddress(context(), token(), "浙江省", "湖州市", "吴兴区", "织里镇", area);
        area.await();
        // Three goods: the knit one at 30.00 is kept as dear, the others are 10.00 woven and 20.00
        // knit.
        int dear = publish("fabric", "寻布针织甲", "30.00", "9", "knit");
        publish("fabric", "寻布梭织乙", "10.00", "9", "woven");
        publish("fabric", "寻布针织丙", "20.00", "9", "knit");
        login("13570000041", "clothing");

        GoodsListActivity activity = start(GoodsListActivity.class, new Intent().putExtra("market_flag", "fabric"));
        GeneralListView list = search(activity, R.id.goods_list_searcher, R.id.base_mall_list, "寻布");
        // The keyword matches all three; type choice 1 then leaves 2, the two knit goods.
        assertEquals(3, rows(list));
        pick(activity.findViewById(R.id.goods_list_chooser_simple_type), 1);
        assertEquals(2, rows(list));
        // Price order 2 puts the 30.00 goods first and order 1 the 20.00 goods, so 2 sorts high to
        // low and 1 low to high.
        pick(activity.findViewById(R.id.goods_list_chooser_price_order), 2);
        assertEquals("寻布针织甲", text(row(list, 0), R.id.list_item_goods_name));
        assertEquals("¥　30.00", text(row(list, 0), R.id.list_item_goods_price));
        pick(activity.findViewById(R.id.goods_list_chooser_price_order), 1);
        assertEquals("寻布针织丙", text(row(list, 0), R.id.list_item_goods_name));
        pick(activity.findViewById(R.id.goods_list_chooser_area), 1, 1);
        assertEquals(2, rows(list));
        assertEquals("湖州市", text(row(list, 0), R.id.list_item_goods_city));
        // Area choice (1, 1) keeps both rows and (2, 0) keeps none; (0, -1) brings them back.
        pick(activity.findViewById(R.id.goods_list_chooser_area), 2, 0);
        assertEquals(0, rows(list));
        pick(activity.findViewById(R.id.goods_list_chooser_area), 0, -1);

        // The list is still knit-only and low to high, so row 1 is the 30.00 goods, whose id must
        // be dear.
        row(list, 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtherGoodsProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(dear, next.getIntExtra("id_flag", -1));
        assertNotNull(next.getStringArrayListExtra("photo_flag"));
    }
    /** B12: goods details fill in from the server; the picture opens in the image preview. */
    @Test
    public void goodsDetailsAndPicturePreview() throws Exception {
        login("13570000042", "supplier");
        // The goods are published with two categories, and the server's record supplies the first
        // photo address.
        int id = publish(true, "fabric", "详情针织", "12.50", "7", "knit", "红", "蓝");
        String photo = goods(id).getJSONArray("photo").getString(0);
        login("13570000043", "clothing");
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo);

        // The photo list passed in photo_flag is what the picture pager shows.
        OtherGoodsProfileActivity activity = start(OtherGoodsProfileActivity.class, new Intent().putExtra("id_flag", id).putExtra("photo_flag", photos));
        View root = activity.getWindow().getDecorView();
        Await.until(() -> text(root, R.id.other_goods_profile_name).equals("详情针织"));
        assertEquals("¥ 12.50", text(root, R.id.other_goods_profile_price));
        assertEquals("7件", text(root, R.id.other_goods_profile_amount));

        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.other_goods_profile_photos);
        // The pager's picture sends its address as extra_url; the preview loads it asynchronously,
        // so its drawable is polled.
        pager.findViewById(R.id.layout_banner_item_img).performClick();
        Intent zoom = shadowOf(activity).getNextStartedActivity();
        assertEquals(photo, zoom.getStringExtra("extra_url"));
        ImagePreviewActivity preview = start(ImagePreviewActivity.class, zoom);
        ImageView image = preview.findViewById(R.id.image_preview);
        Await.until(() -> image.getDrawable() != null);
    }

    /** B13, B14: category and amount chosen in the dialog go to the user's cart; the cart's edit mode changes the amount within the stock and removes them. */
    @Test
    public void addToCartThenRemoveIt() throws Exception {
        login("13570000044", "supplier");
        // Stock is 5, with categories at indexes 0 and 1 in the dialog.
        int id = publish("fabric", "购物车布", "8.00", "5", "knit", "红", "蓝");
        login("13570000045", "clothing");
        OtherGoodsProfileActivity activity = start(OtherGoodsProfileActivity.class, new Intent().putExtra("id_flag", id).putExtra("photo_flag", new ArrayList<String>()));
        Await.until(() -> text(activity.getWindow().getDecorView(), R.id.other_goods_profile_name).equals("购物车布"));

        activity.findViewById(R.id.other_goods_profile_add_cart).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's window-focus callback is called directly before its views are used.
        dialog.onWindowFocusChanged(true);
        // Confirming before choosing a category is refused with a toast.
        dialog.findViewById(R.id.dialog_goods_category_sure).performClick();
        assertEquals("请选择商品分类", ShadowToast.getTextOfLatestToast());
        ((WrapContentLinearView) dialog.findViewById(R.id.dialog_goods_category_container)).getChildTextViews().get(1).performClick();
        // The amount starts at 1, so subtracting is refused; two adds then make 3, which the cart
        // row shows below.
        dialog.findViewById(R.id.dialog_goods_category_subtract_amount).performClick();
        assertEquals("至少一件", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 2; i++) dialog.findViewById(R.id.dialog_goods_category_add_amount).performClick();
        dialog.findViewById(R.id.dialog_goods_category_sure).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShoppingCartActivity.class.getName(), next.getComponent().getClassName());

        ShoppingCartActivity cart = start(ShoppingCartActivity.class, next);
        GeneralListView list = cart.findViewById(R.id.shopping_cart_list);
        assertEquals(1, rows(list));
        // Chip index 1 is the second category.
        assertEquals("分类：蓝", text(row(list, 0), R.id.item_shopping_cart_category));
        assertEquals("数量：3件", text(row(list, 0), R.id.item_shopping_cart_amount));
        Toolbar toolbar = cart.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_shopping_cart_edit, 0);
        // In edit mode 3 becomes 4 and then 5; the third add would pass the stock of 5, so it is
        // refused with a toast and the subtraction gives 4.
        for (int i = 0; i < 3; i++) row(list, 0).findViewById(R.id.item_shopping_cart_add_amount).performClick();
        assertEquals("当前库存不足", ShadowToast.getTextOfLatestToast());
        row(list, 0).findViewById(R.id.item_shopping_cart_subtract_amount).performClick();
        assertEquals("数量：4件", text(row(list, 0), R.id.item_shopping_cart_amount));
        // The change is saved in the local cart kept for the user's uid, not only in the row.
        assertEquals(4, CartItem.getLocalCart(cart, Profile.getLocal(cart).getUid()).get(0).getAmount());
        toolbar.getMenu().performIdentifierAction(R.id.action_shopping_cart_edit, 0);
        // Out of edit mode a row click opens purchase confirmation with the item as JSON under
        // CART_INFO.
        row(list, 0).performClick();
        Intent confirm = shadowOf(cart).getNextStartedActivity();
        assertEquals(ConfirmPurchaseActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(4, new Gson().fromJson(confirm.getStringExtra(ConfirmPurchaseActivity.CART_INFO), CartItem.class).getAmount());

        // Selecting a row in edit mode and leaving edit mode removes it from both the list and the
        // stored cart.
        toolbar.getMenu().performIdentifierAction(R.id.action_shopping_cart_edit, 0);
        row(list, 0).findViewById(R.id.item_shopping_cart_select).performClick();
        toolbar.getMenu().performIdentifierAction(R.id.action_shopping_cart_edit, 0);
        assertEquals(0, rows(list));
        assertEquals(0, CartItem.getLocalCart(cart, Profile.getLocal(cart).getUid()).size());
    }

    /** B21: a supplier's shop publishes goods with a picture, they show in the market, and the shop deletes them. */
    @Test
    public void myShopPublishesThenDeletesGoods() throws Exception {
        login("13570000046", "supplier");
        // A new supplier's shop starts empty.
        UserShopActivity shop = start(UserShopActivity.class, new Intent());
        GeneralListView list = shop.findViewById(R.id.user_shop_list);
        assertEquals(0, rows(list));
        shop.findViewById(R.id.user_shop_publish).performClick();
        ((TextView) shop.findViewById(R.id.user_shop_form_name)).setText("小店针织");
        ((TextView) shop.findViewById(R.id.user_shop_form_price)).setText("15.00");
        ((TextView) shop.findViewById(R.id.user_shop_form_amount)).setText("20");
        ((TextView) shop.findViewById(R.id.user_shop_form_unit)).setText("米");
        ((TextView) shop.findViewById(R.id.user_shop_form_category)).setText("S，M");
        // The photo button starts a picker; the test answers it with one PNG path under
        // select_result.
        shop.findViewById(R.id.user_shop_form_photo).performClick();
        ArrayList<String> picked = new ArrayList<>();
        picked.add(png("shop.png").getPath());
        shadowOf(shop).receiveResult(shadowOf(shop).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        shop.findViewById(R.id.user_shop_form_submit).performClick();
        // Publishing is asynchronous; the success toast is awaited before the row is counted.
        Await.until(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows(list));
        assertEquals("小店针织", text(row(list, 0), R.id.list_item_goods_name));

        GoodsListActivity market = start(GoodsListActivity.class, new Intent().putExtra("market_flag", "fabric"));
        GeneralListView found = search(market, R.id.goods_list_searcher, R.id.base_mall_list, "小店针织");
        assertEquals(1, rows(found));
        JSONObject stored = null;
        // The server's goods are scanned by name; if none matches, stored stays null and the next
        // line fails.
        JSONArray all = (JSONArray) server("goods");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("name").equals("小店针织")) stored = all.getJSONObject(i);
        }
        // The category text "S，M" uses a full-width comma and is stored as ["S","M"]; the trailing
        // 1 is the single photo.
        assertEquals("fabric knit 米 [\"S\",\"M\"] 1", stored.getString("market") + " " + stored.getString("type") + " " + stored.getString("unit")
                + " " + stored.getJSONArray("category") + " " + stored.getJSONArray("photo").length());

        row(list, 0).performClick();
        // A row in one's own shop opens UserGoodsProfileActivity.
        UserGoodsProfileActivity own = start(UserGoodsProfileActivity.class, shadowOf(shop).getNextStartedActivity());
        Await.until(() -> text(own.getWindow().getDecorView(), R.id.user_goods_profile_name).equals("小店针织"));
        assertEquals("（单位：米)", text(own.getWindow().getDecorView(), R.id.user_goods_profile_unit));

        // As in the cart, selecting a row in edit mode and leaving edit mode deletes it, here also
        // from the server, so goods returns null.
        shop.findViewById(R.id.user_shop_edit).performClick();
        row(list, 0).performClick();
        shop.findViewById(R.id.user_shop_edit).performClick();
        assertEquals(0, rows(list));
        assertEquals(null, goods(stored.getInt("id")));
    }

    /** B11: the design market filters by type and sends its country (a "kr" link shows no Chinese designs) and the link's time. */
    @Test
    public void designMarketByTypeCountryAndTime() throws Exception {
        login("13570000048", "designer");
        publish("design", "寻款男装", "99.00", "3", "male");
        publish("design", "寻款女装", "99.00", "3", "female");
        login("13570000049", "clothing");

        GoodsListActivity activity = start(GoodsListActivity.class, new Intent().putExtra("market_flag", "design"));
        GeneralListView list = search(activity, R.id.goods_list_searcher, R.id.base_mall_list, "寻款");
        assertEquals(2, rows(list));
        // Type choice 1 keeps only the male design.
        pick(activity.findViewById(R.id.goods_list_chooser_simple_type), 1);
        assertEquals(1, rows(list));
        assertEquals("寻款男装", text(row(list, 0), R.id.list_item_goods_name));

        GoodsListActivity korean = start(GoodsListActivity.class, new Intent().putExtra("market_flag", "design").putExtra("country_flag", "kr"));
        assertEquals(0, rows(search(korean, R.id.goods_list_searcher, R.id.base_mall_list, "寻款")));
        // A time_flag far after the goods were published also leaves zero rows.
        GoodsListActivity later = start(GoodsListActivity.class, new Intent().putExtra("market_flag", "design").putExtra("time_flag", "2999-01-01 00:00:00"));
        assertEquals(0, rows(search(later, R.id.goods_list_searcher, R.id.base_mall_list, "寻款")));
    }
}
