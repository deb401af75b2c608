/*
 * Drives the address, confirm-purchase and payment screens as a user would, and checks the toasts,
 * the started intents and the purchase records on the stub server. Each test logs in a seller to
 * publish goods, switches the login to a buyer, and builds purchases with the Market helpers. The
 * screens then run against those purchases. The helpers below share one rule: they reset the
 * Robolectric toast and dialog shadows before an action and then wait for a toast or a started
 * activity, so an assertion only sees what that action produced. Refusals are provoked from data
 * (own goods, deleted goods, stock, a wallet that is too low) or by putting an unknown access
 * token into the app's cache.
 */
package com.dorlerio.dorlerio.market;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlerio.custom.cache.Cache;
import com.dorlerio.custom.view.WrapContentLinearView;
import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.MarketApi;
import com.dorlerio.dorlerio.market.mall.OtherGoodsProfileActivity;
import com.dorlerio.dorlerio.model.market.CartItem;
import com.dorlerio.dorlerio.model.user.Address;
import com.dorlerio.dorlerio.utils.AddressUtils;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.Shared;

import static com.dorlerio.dorlerio.market.Market.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test logs in first, so the cached token the screens read belongs to the intended user.
 */
@RunWith(DorlerioTestRunner.class)
public class PurchaseScreensTest {

    /**
     * Calls setClass on the given intent itself, so a caller that reuses an intent passes a copy.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(context(), type)).setup().get();
    }

    /**
     * Depth-first search for the first TextView, in child order, whose text equals the given text
     * exactly; returns null when there is none.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Returns the latest toast without resetting it first, so a save that shows no toast would
     * return an earlier message.
     */
    private static String saveAddress(NewAddressActivity activity) {
        activity.findViewById(R.id.mall_new_address_save).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** B15: a new address with its region picked in the city picker is kept for the purchase screen. */
    @Test
    public void newAddressSavesThePickedRegion() throws Exception {
        login("13570000050", "clothing");
        // Without this data the region picker used below has nothing to offer.
        AddressUtils.createAddressDB(context());  // as the launcher does at the program's start
        NewAddressActivity activity = start(NewAddressActivity.class, new Intent());
        type(activity, R.id.mall_new_address_name, "张三");
        type(activity, R.id.mall_new_address_phone, "13570000050");
        type(activity, R.id.mall_new_address_post_code, "310000");
        activity.findViewById(R.id.mall_new_address_province_city_district).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Accepts the picker's preset region. The test then only checks that the field gained more
        // than four characters, not a particular region.
        find(picker.getWindow().getDecorView(), "确定").performClick();
        String region = text(activity.getWindow().getDecorView(), R.id.mall_new_address_province_city_district);
        assertTrue(region, region.length() > 4);
        type(activity, R.id.mall_new_address_address, "文三路1号");
        saveAddress(activity);
        assertTrue(activity.isFinishing());
        // The saved street address is the picked region followed by the typed street, and the
        // three region parts joined give back the same text.
        Address saved = Address.getLocal(activity).get(0);
        assertEquals(region + "文三路1号", saved.getAddress());
        assertEquals(region, saved.getProvince() + saved.getCity() + saved.getDistrict());
        assertEquals("310000", saved.getPost());
    }

    /** B15: each check of the form shows its message, in order, and nothing is saved before the last. */
    @Test
    public void newAddressChecksShowTheirMessages() throws Exception {
        // The checks run in a fixed order: name, phone, an 11-digit phone, post code, a 6-digit
        // post code, then region. Each step fixes one field and expects the next message.
        login("13570000051", "clothing");
        NewAddressActivity activity = start(NewAddressActivity.class, new Intent());
        assertEquals("请填写收货人姓名", saveAddress(activity));
        type(activity, R.id.mall_new_address_name, "张三");
        assertEquals("请填写手机号", saveAddress(activity));
        type(activity, R.id.mall_new_address_phone, "1357000");
        assertEquals("手机号长度不足11位,请重新填写", saveAddress(activity));
        type(activity, R.id.mall_new_address_phone, "13570000051");
        assertEquals("请填写邮编", saveAddress(activity));
        type(activity, R.id.mall_new_address_post_code, "3100");
        assertEquals("邮编长度不足6位，请重新填写", saveAddress(activity));
        type(activity, R.id.mall_new_address_post_code, "310000");
        assertEquals("请填写省市区", saveAddress(activity));
        // getLocal answers null rather than an empty list when nothing has been kept.
        assertEquals(null, Address.getLocal(activity));
    }

    /**
     * Keeps an address straight in local storage, skipping the new-address screen, so the purchase
     * screen has one to list. submit relies on it being at list position 1.
     */
    private static void keepAddress() {
        Address address = new Address();
        address.setName("李四");
        address.setPhone("13570000099");
        address.setPost("310000");
        address.setProvince("浙江省");
        address.setCity("杭州市");
        address.setDistrict("西湖区");
        address.setAddress("浙江省杭州市西湖区文三路2号");
        Address.saveToLocalAddress(context(), address);
    }

    /** Opens the purchase screen for a cart item, picks the first kept address and submits. */
    private static ConfirmPurchaseActivity submit(Intent intent) throws Exception {
        ConfirmPurchaseActivity activity = start(ConfirmPurchaseActivity.class, intent);
        ListView list = activity.findViewById(R.id.confirm_purchase_address_list);
        // The kept address must appear at position 1 with its name and phone on the first line;
        // the row is then clicked to choose it.
        assertEquals("李四  13570000099\n浙江省杭州市西湖区文三路2号", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Cleared so the wait below can only end on this submission's toast or on the payment
        // screen being started.
        ShadowToast.reset();
        // The submit button sits inside the address list's own views, so it is looked up there.
        list.findViewById(R.id.btn_confirm_purchase_submit).performClick();
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    /** B16: without an address the screen sends the user to make one; then the chosen address and the cart item become an unpaid purchase. */
    @Test
    public void confirmPurchaseOfACartItem() throws Exception {
        login("13570000052", "supplier");
        int goods = publish("fabric", "确认布", "6.00", "5", "knit", "红");
        login("13570000053", "clothing");
        OtherGoodsProfileActivity details = start(OtherGoodsProfileActivity.class, new Intent().putExtra("id_flag", goods).putExtra("photo_flag", new ArrayList<String>()));
        // The details load asynchronously, so the buy button is only used once the goods' name is
        // shown.
        Await.until(() -> text(details.getWindow().getDecorView(), R.id.other_goods_profile_name).equals("确认布"));
        details.findViewById(R.id.other_goods_profile_buy_immediately).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives the dialog window focus, as it gets when shown, before its first category chip is
        // tapped.
        dialog.onWindowFocusChanged(true);
        ((WrapContentLinearView) dialog.findViewById(R.id.dialog_goods_category_container)).getChildTextViews().get(0).performClick();
        // One tap on add amount makes the amount 2, the count the purchase record shows below.
        dialog.findViewById(R.id.dialog_goods_category_add_amount).performClick();
        dialog.findViewById(R.id.dialog_goods_category_sure).performClick();
        Intent confirm = shadowOf(details).getNextStartedActivity();

        // Started with a copy because confirm is passed to submit again later. No address is kept
        // yet, so the screen asks, and the negative button sends the user to NewAddressActivity.
        ConfirmPurchaseActivity first = start(ConfirmPurchaseActivity.class, new Intent(confirm));
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Await.until(() -> shadowOf(first).peekNextStartedActivity() != null);
        assertEquals(NewAddressActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        keepAddress();

        ConfirmPurchaseActivity activity = submit(confirm);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        JSONObject purchase = purchase(next.getStringExtra("PURCHASE_ID"));
        assertEquals("wait_buyer_pay", purchase.getString("status"));
        // 6.00 × 2 = 12.00, and the purchase waits for payment until the payment screen is used.
        assertEquals("12.00", purchase.getString("fee"));
        JSONObject product = purchase.getJSONArray("products").getJSONObject(0);
        assertEquals("确认布 红 2", product.getString("name") + " " + product.getString("category") + " " + product.getString("amount"));
        assertEquals("李四 浙江省杭州市西湖区文三路2号", purchase.getJSONObject("address").getString("name") + " " + purchase.getJSONObject("address").getString("address"));
    }

    /** B16: each refusal of the server shows its own message. */
    @Test
    public void confirmPurchaseShowsEachRefusal() throws Exception {
        login("13570000054", "supplier");
        int goods = publish("fabric", "拒绝布", "6.00", "5", "knit", "红");
        // Published without categories, so its cart item below uses a null category.
        int gone = publish("fabric", "下架布", "6.00", "5", "knit");
        keepAddress();
        // The seller is still logged in here, so buying its own goods is refused.
        assertEquals("自己家的商品还要买吗", refusal(cartItem(goods, "红", 1)));
        // The cart item is built while the goods still exist; deleting them afterwards makes the
        // later purchase meet goods that are off the shelf.
        CartItem offShelf = cartItem(gone, null, 1);
        Session.Reply delete = new Session.Reply();
        MarketApi.deleteGoods(context(), token(), gone, delete);
        delete.await();
        login("13570000055", "clothing");
        // The buyer needs a kept address too, since submit expects one at position 1.
        keepAddress();
        assertEquals("哎呀，您购买的商品已经下架啦", refusal(offShelf));
        assertEquals("哎呀，选择的商品分类似乎不存在", refusal(cartItem(goods, "绿", 1)));
        // An amount of 6 exceeds the stock of 5; 10001 is over the limit the server allows per
        // purchase.
        assertEquals("很遗憾，您购买的商品库存不足", refusal(cartItem(goods, "红", 6)));
        assertEquals("很遗憾，你的购买数量超过系统限制", refusal(cartItem(goods, "红", 10001)));
        // Built before the token is replaced, because cartItem itself calls the server with the
        // cached token.
        CartItem item = cartItem(goods, "红", 1);
        // Replaces the cached access token with one the stub server does not hold, so the next
        // request is rejected as an expired login.
        Cache.get(context()).put("token", "{\"accessToken\":\"expired\",\"expire\":3600}");
        assertEquals("长时间未登录，请重新登陆", refusal(item));
    }

    private static String refusal(CartItem item) throws Exception {
        submit(new Intent().putExtra("cart_info", new Gson().toJson(item)));
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the payment screen of a purchase and waits for the record to show. */
    private static PaymentActivity payment(String purchaseId) throws Exception {
        PaymentActivity activity = start(PaymentActivity.class, new Intent().putExtra("PURCHASE_ID", purchaseId));
        // The fee view starts as the layout's bare prefix, so the record counts as loaded once any
        // amount follows it.
        Await.until(() -> text(activity.getWindow().getDecorView(), R.id.list_item_mall_trade_record_fee).matches("合计：¥.+"));  // the layout alone says "合计：¥"
        return activity;
    }

    /** Taps an option (or none), pays and confirms the dialog when one asks. */
    private static void pay(PaymentActivity activity, int option) throws Exception {
        // Zero means no option is tapped and the screen's preset payment is used.
        if (option != 0) activity.findViewById(option).performClick();
        // Both shadows are cleared so that a dialog or toast left by an earlier payment is not
        // mistaken for this one's.
        ShadowDialog.reset();
        ShadowToast.reset();
        activity.findViewById(R.id.activity_payment_sure).performClick();
        // Only some payments ask for confirmation; with no dialog the wait below starts at once.
        Dialog confirm = ShadowDialog.getLatestDialog();
        if (confirm != null) {
            ((android.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(activity).peekNextStartedActivity() != null);
    }

    /** B17: the wallet pays the purchase: the money leaves the wallet and the record opens on "待发货". */
    @Test
    public void payFromTheWallet() throws Exception {
        login("13570000056", "supplier");
        int goods = publish("fabric", "付款布", "25.00", "5", "knit");
        login("13570000057", "clothing");
        charge("13570000057", "100");
        // 2 × 25.00 = 50.00 from a wallet of 100 leaves the 50.0 checked after paying.
        String id = buy(goods, null, 2, "pay");

        PaymentActivity activity = payment(id);
        assertEquals("合计：¥50.00", text(activity.getWindow().getDecorView(), R.id.list_item_mall_trade_record_fee));
        // The enterprise option stays hidden for a buyer without an approved enterprise
        // verification.
        assertEquals(View.GONE, activity.findViewById(R.id.activity_payment_enterprise).getVisibility());
        pay(activity, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PurchaseRecordActivity.class.getName(), next.getComponent().getClassName());
        // A wallet payment opens the purchase records with TYPE 2, the tab the purchase now
        // belongs to.
        assertEquals(2, next.getIntExtra("TYPE", -1));
        assertEquals("wait_seller_send", purchase(id).getString("status"));
        assertEquals(50.0, ((JSONObject) server("wallet", "13570000057")).getDouble("money"), 0.001);
    }

    /** B17: Alipay is asked to pay and answers unpaid: the purchase stays unpaid; an enterprise pays through its main account. */
    @Test
    public void alipayLeavesItUnpaidAndEnterprisePaysByItsMainAccount() throws Exception {
        login("13570000058", "supplier");
        int goods = publish("fabric", "支付宝布", "5.00", "5", "knit");
        login("13570000059", "clothing");
        Session.Reply verify = new Session.Reply();
        // Files and approves an enterprise verification, then logs in again so the enterprise
        // option appears on the payment screen.
        com.dorlerio.dorlerio.api.UserApi.uploadVerifyInfo(context(), token(), "某某服饰公司", "王五", "330100199001010001", "杭州", verify);
        verify.await();
        Shared.server().approveVerification("13570000059");
        login("13570000059", "clothing");  // the profile now carries the enterprise
        String id = buy(goods, null, 1, "pay");

        PaymentActivity activity = payment(id);
        pay(activity, R.id.activity_payment_alipay);
        // The Alipay answer comes later, so the wait is for its failure toast; the purchase keeps
        // its unpaid status but records the chosen payment.
        Await.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("wait_buyer_pay alipay", purchase(id).getString("status") + " " + purchase(id).getString("payment"));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_payment_enterprise).getVisibility());
        pay(activity, R.id.activity_payment_enterprise);
        // Enterprise payment opens the records with TYPE 1, and the purchase stays waiting for
        // payment under payment "enterprise".
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("TYPE", -1));
        assertEquals("wait_buyer_pay enterprise", purchase(id).getString("status") + " " + purchase(id).getString("payment"));
    }

    /** B17: a short wallet (402), goods taken off the shelf (404, code -1) and an expired login (401) each show their message. */
    @Test
    public void paymentRefusalsShowTheirMessages() throws Exception {
        login("13570000060", "supplier");
        int goods = publish("fabric", "拒付布", "30.00", "5", "knit");
        int gone = publish("fabric", "拒付下架布", "30.00", "5", "knit");
        login("13570000061", "clothing");
        // 10 in the wallet against goods at 30.00 gives the short-wallet refusal.
        charge("13570000061", "10");
        // Both purchases are made before the seller deletes the second goods, so paying for that
        // one meets goods that are off the shelf.
        String shortOfMoney = buy(goods, null, 1, "pay"), offShelf = buy(gone, null, 1, "pay");
        login("13570000060", "supplier");
        Session.Reply delete = new Session.Reply();
        MarketApi.deleteGoods(context(), token(), gone, delete);
        delete.await();
        login("13570000061", "clothing");

        pay(payment(shortOfMoney), 0);
        assertEquals("账户余额不足，请充值后付款", ShadowToast.getTextOfLatestToast());
        pay(payment(offShelf), 0);
        assertEquals("该商品已下架，您可以联系卖家提出需求", ShadowToast.getTextOfLatestToast());
        // The screen is opened while the token is still valid, so only the pay request goes out
        // with the replaced token. The purchase is checked to be unpaid afterwards.
        PaymentActivity expired = payment(shortOfMoney);
        Cache.get(context()).put("token", "{\"accessToken\":\"expired\",\"expire\":3600}");
        pay(expired, 0);
        assertEquals("账户密码已过期，请重新登陆", ShadowToast.getTextOfLatestToast());
        assertEquals("wait_buyer_pay", purchase(shortOfMoney).getString("status"));
    }
}
