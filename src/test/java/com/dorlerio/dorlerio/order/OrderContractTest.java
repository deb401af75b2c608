/*
 * Drives a guaranteed factory order from its bid to completion. The static helpers build the order
 * up to a given stage, ending with the owner logged in: one bid, then closed with a winner and a
 * written contract, then signed by the winner. Each test then walks the remaining steps through
 * the screens and checks the stored order and both wallets. The stored "contract" field reads "0"
 * before the contract is committed, "1" after the owner commits it and "2" after the winner signs.
 * Each test uses fresh accounts, so fromManage finds exactly one order in progress.
 */
package com.dorlerio.dorlerio.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorlerio.custom.view.GeneralListView;
import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.order.activity.CompleteBidOrderActivity;
import com.dorlerio.dorlerio.order.activity.EmptyAgreementActivity;
import com.dorlerio.dorlerio.order.activity.LimManageFactoryOrderProfileBefActivity;
import com.dorlerio.dorlerio.order.activity.LimManageFactoryOrderProfileGoActivity;
import com.dorlerio.dorlerio.order.activity.OrderManageActivity;
import com.dorlerio.dorlerio.order.activity.OrderPayActivity;
import com.dorlerio.dorlerio.order.activity.SignAgreementActivity;
import com.dorlerio.dorlerio.order.activity.WriteArgeementActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** B39 (guaranteed), B41-B43: the guaranteed order's winner, contract, signature, first payment and production. */
@RunWith(DorlerioTestRunner.class)
public class OrderContractTest {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A guaranteed order of the owner (deposit 1000) with one bid of the winner, a verified 加工厂; the owner is logged in. */
    static String guaranteedWithBid(String owner, String winner, String ownerMoney) throws Exception {
        // Derives the password from the phone number: substring(7) keeps the last four digits. For
        // example, "13580000051" gives "0051" and so "pw0051", which matches the explicit logins
        // such as "pw0056".
        Session.login(owner, "pw" + owner.substring(7), "clothing");
        Screens.verifiedWithMoney(owner, ownerMoney);
        // The deposit is 1000. Putting the owner's number in the title keeps each test's order
        // title distinct.
        String oid = Screens.guaranteed(1000, "600", "K41 担保 " + owner);
        Session.login(winner, "pw" + winner.substring(7), "processing");
        // The winner meets the same conditions the bid test checks for a guaranteed bid: the 加工厂
        // sub-role, verification, and 1500, which is more than the 1000 deposit.
        Screens.subRole("加工厂");
        Screens.verifiedWithMoney(winner, "1500");
        Screens.bid("factory", oid, "保证质量");
        // Logs back in as the owner, so callers start as the owner.
        Session.login(owner, "pw" + owner.substring(7), "clothing");
        return oid;
    }

    /** The same, closed with that winner and a contract written with a first payment; the owner is logged in. */
    static String guaranteedWithContract(String owner, String winner, String ownerMoney, String firstPay) throws Exception {
        String oid = guaranteedWithBid(owner, winner, ownerMoney);
        Session.Reply close = new Session.Reply();
        OrderApi.closeFactoryOrder(Screens.context(), Screens.token(), oid, Screens.uid(winner), close);
        // Waiting for the close reply keeps the order closed with the winner before the contract
        // is written.
        close.await();
        Session.Reply write = new Session.Reply();
        // The argument after the first three-day date is the first payment. Tests later see it as
        // "firstPay" and on the pay screen.
        OrderApi.putWriteAgreement(Screens.context(), Screens.token(), oid, "衬衫", "30", "600", "once", Screens.inDays(20), "广州", "甲",
                Screens.inDays(3), firstPay, Screens.inDays(30), "10", "false", write);
        write.await();
        return oid;
    }

    /** Opens the first row of the logged-in user's orders in progress. */
    static <T extends Activity> T fromManage() throws Exception {
        // Opens the order manager from menu entry 3 and its first tab, which is the orders in
        // progress. The return type is chosen by the caller's variable, so opening a different
        // screen fails with a ClassCastException at the assignment.
        OrderManageActivity manage = Screens.open(Screens.fromMenu(3));
        GeneralListView progress = Screens.manageTab(manage, 0);
        Await.until(() -> Screens.count(progress) == 1);
        Screens.row(progress, 0).findViewById(R.id.order_manage_item_root).performClick();
        return Screens.next(manage);
    }

    /**
     * Fills every contract field. Passing false for withPlace leaves the trade place empty, which
     * the refusal test relies on. The first payment of 5000 and freight party B come back as
     * "firstPay" and as carriage "乙".
     */
    static void fill(WriteArgeementActivity write, boolean withPlace) {
        ((EditText) write.findViewById(R.id.write_argeement_edittext_product_name)).setText("衬衫");
        ((EditText) write.findViewById(R.id.write_argeement_edittext_product_number)).setText("600");
        ((EditText) write.findViewById(R.id.write_argeement_edittext_product_price)).setText("30");
        ((RadioButton) write.findViewById(R.id.write_argeement_rb_product_tradeway_onetime)).setChecked(true);
        ((RadioButton) write.findViewById(R.id.write_argeement_rb_product_freightcharge_party_b)).setChecked(true);
        ((EditText) write.findViewById(R.id.write_argeement_edittext_product_tradeplace)).setText(withPlace ? "广州" : "");
        ((EditText) write.findViewById(R.id.write_argeement_edittext_product_firstpay_number)).setText("5000");
        ((EditText) write.findViewById(R.id.write_argeement_edittext_product_pay_days)).setText("10");
        // Each pair holds a date view's id and an index into the name array, so clicking the view
        // is followed by Screens.pickToday with the matching date name.
        for (int[] date : new int[][]{{R.id.write_argeement_tex_product_trade_deadline, 0}, {R.id.write_argeement_tex_product_firstpay_deadline, 1},
                {R.id.write_argeement_tex_product_lastpay_deadline, 2}}) {
            write.findViewById(date[0]).performClick();
            Screens.pickToday(write, new String[]{"trade_deadline", "firstpay_deadline", "lastpay_deadline"}[date[1]]);
        }
    }

    @Test
    public void ownerPicksTheWinnerThenWritesPreviewsAndCommitsTheContract() throws Exception {
        String oid = guaranteedWithBid("13580000051", "13580000052", "3000");
        LimManageFactoryOrderProfileBefActivity before = fromManage();
        // Before the owner picks a winner, the bid layout is labelled "投标管理". For the winner, the
        // same layout reads "签署协议" once a contract exists.
        Await.until(() -> text(before, R.id.lim_manage_factory_order_profile_bef_textview_bid).equals("投标管理"));
        before.findViewById(R.id.lim_manage_factory_order_profile_bef_layout_bid).performClick();
        CompleteBidOrderActivity bids = Screens.next(before);
        GeneralListView list = (GeneralListView) bids.findViewById(R.id.complete_bid_order_list);
        Await.until(() -> Screens.count(list) == 1);
        Screens.row(list, 0).findViewById(R.id.item_complete_order_bid_button_choose_bid).performClick();
        // Confirming the choice finishes the bid list, and the empty agreement screen follows.
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        Await.until(bids::isFinishing);
        EmptyAgreementActivity empty = Screens.next(bids);

        Screens.menu(empty, R.id.empty_agrument_menu);
        WriteArgeementActivity write = Screens.next(empty);
        fill(write, true);
        // The first confirmation only previews. It shows the contract image and renames the menu
        // item to "确认签署", while the stored contract stays "0".
        Screens.menu(write, R.id.write_agreement_menu);
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        ImageView preview = (ImageView) write.findViewById(R.id.write_agreement_img);
        Await.until(() -> preview.getVisibility() == View.VISIBLE);
        assertNotNull(preview.getDrawable());
        assertEquals("确认签署", ((Toolbar) write.findViewById(R.id.toolbar)).getMenu().findItem(R.id.write_agreement_menu).getTitle().toString());
        assertEquals("0", Screens.order(oid).get("contract").getAsString());

        // The second confirmation commits the contract, and the stored values below match what
        // fill entered.
        Screens.menu(write, R.id.write_agreement_menu);
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        Await.until(write::isFinishing);
        JsonObject order = Screens.order(oid);
        assertEquals("1", order.get("contract").getAsString());
        assertEquals("5000", order.get("firstPay").getAsString());
        assertEquals("广州", order.getAsJsonObject("$contract").get("address").getAsString());
        assertEquals("乙", order.getAsJsonObject("$contract").get("carriage").getAsString());
    }

    @Test
    public void aContractWithAFieldLeftEmptyIsRefused() throws Exception {
        String oid = guaranteedWithBid("13580000053", "13580000054", "3000");
        // Closes the order with the winner directly through the API, so the writing screen can be
        // opened by intent with only the order id.
        Session.Reply close = new Session.Reply();
        OrderApi.closeFactoryOrder(Screens.context(), Screens.token(), oid, Screens.uid("13580000054"), close);
        close.await();
        WriteArgeementActivity write = Screens.open(new Intent(Screens.context(), WriteArgeementActivity.class).putExtra(WriteArgeementActivity.OID, oid));
        fill(write, false);
        Screens.menu(write, R.id.write_agreement_menu);
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        // With the trade place left empty, the screen asks for the missing information and nothing
        // is committed.
        Await.until(() -> "您有未填写的信息请重新填写".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", Screens.order(oid).get("contract").getAsString());
    }

    @Test
    public void winnerReadsAndSignsTheContract() throws Exception {
        String oid = guaranteedWithContract("13580000055", "13580000056", "3000", "500");
        Session.login("13580000056", "pw0056", "processing");
        LimManageFactoryOrderProfileBefActivity before = fromManage();
        Await.until(() -> text(before, R.id.lim_manage_factory_order_profile_bef_textview_bid).equals("签署协议"));
        before.findViewById(R.id.lim_manage_factory_order_profile_bef_layout_bid).performClick();
        SignAgreementActivity sign = Screens.next(before);
        ImageView contract = (ImageView) sign.findViewById(R.id.sign_agreement_image);
        // Waits for the contract image to load before signing.
        Await.until(() -> contract.getDrawable() != null);

        Screens.menu(sign, R.id.sign_agreement_menu);
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        Await.until(sign::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        // The winner's signature moves "contract" from "1" to "2".
        assertEquals("2", Screens.order(oid).get("contract").getAsString());
    }

    /** The order as guaranteedWithContract leaves it, signed by the winner; the owner is logged in. */
    static String signed(String owner, String winner, String ownerMoney, String firstPay) throws Exception {
        String oid = guaranteedWithContract(owner, winner, ownerMoney, firstPay);
        Session.login(winner, "pw" + winner.substring(7), "processing");
        // Signs as the winner through the API and then returns to the owner, skipping the signing
        // screen that the previous test covers.
        Session.Reply sign = new Session.Reply();
        OrderApi.agreeSignAgreement(Screens.context(), Screens.token(), oid, sign);
        sign.await();
        Session.login(owner, "pw" + owner.substring(7), "clothing");
        return oid;
    }

    @Test
    public void afterSigningTheOwnerPaysTheWinnerReportsAndTheOwnerAccepts() throws Exception {
        String oid = signed("13580000057", "13580000058", "3000", "500");
        LimManageFactoryOrderProfileGoActivity going = fromManage();
        Await.until(() -> text(going, R.id.lim_manage_factory_order_profile_go_firstPay).equals("500元"));
        going.findViewById(R.id.lim_manage_factory_order_profile_go_bt_pay).performClick();
        OrderPayActivity pay = Screens.next(going);
        Await.until(() -> text(pay, R.id.order_type_tv_firstPay).equals("首款金额:500元"));
        // Chooses the wallet as the payment method before paying; without this the screen refuses,
        // as the last test shows.
        pay.findViewById(R.id.order_pay_layout_wallet).performClick();
        pay.findViewById(R.id.order_pay_bt_firstPay).performClick();
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        Await.until(pay::isFinishing);
        assertEquals("付款成功", ShadowToast.getTextOfLatestToast());
        // 3000 - 500 leaves the owner 2500, and the winner's 1500 + 500 gives 2000.
        assertEquals(2500, Screens.server("wallet", "13580000057").getAsJsonObject().get("money").getAsDouble(), 0);
        assertEquals(2000, Screens.server("wallet", "13580000058").getAsJsonObject().get("money").getAsDouble(), 0);

        Session.login("13580000058", "pw0058", "processing");
        LimManageFactoryOrderProfileGoActivity winner = fromManage();
        // The pay button is hidden for the winner.
        assertEquals(View.GONE, winner.findViewById(R.id.lim_manage_factory_order_profile_go_bt_pay).getVisibility());
        ((EditText) winner.findViewById(R.id.lim_manage_factory_order_profile_go_edit_message)).setText("裁剪完成");
        winner.findViewById(R.id.lim_manage_factory_order_profile_go_bt_send).performClick();
        // The progress messages end with the report just sent, and the owner sees the same message
        // below.
        Await.until(() -> text(winner, R.id.lim_manage_factory_order_profile_go_messages).endsWith("裁剪完成"));

        Session.login("13580000057", "pw0057", "clothing");
        LimManageFactoryOrderProfileGoActivity owner = fromManage();
        Await.until(() -> text(owner, R.id.lim_manage_factory_order_profile_go_messages).endsWith("裁剪完成"));
        owner.findViewById(R.id.lim_manage_factory_order_profile_go_bt_finish).performClick();
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        Await.until(owner::isFinishing);
        assertEquals("订单已完成", ShadowToast.getTextOfLatestToast());
        // Finishing sets the order status to "2" and leaves the winner's frozen balance at 0.
        assertEquals("2", Screens.order(oid).get("status").getAsString());
        assertEquals(0, Screens.server("wallet", "13580000058").getAsJsonObject().get("freeze").getAsDouble(), 0);
    }

    @Test
    public void firstPaymentNeedsAMethodAndEnoughMoney() throws Exception {
        // A first payment of 800 is more than the 500 that is free.
        String oid = signed("13580000059", "13580000060", "1500", "800");  // 500 free besides the deposit
        OrderPayActivity pay = Screens.open(new Intent(Screens.context(), OrderPayActivity.class).putExtra(OrderPayActivity.OID, oid));
        // With no method chosen, the tap only shows a toast and opens no dialog.
        pay.findViewById(R.id.order_pay_bt_firstPay).performClick();
        assertEquals("请选择付款方式", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.order_pay_layout_wallet).performClick();
        pay.findViewById(R.id.order_pay_bt_firstPay).performClick();
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        Await.until(() -> "余额不足，请及时充值".equals(ShadowToast.getTextOfLatestToast()));
        // The refused payment leaves no "$firstPaid" entry on the order.
        assertTrue(!Screens.order(oid).has("$firstPaid"));
    }
}
