/*
 * Publishes each order kind through its screen and reads the result back from the server's order
 * list, taking the last entry as the new order. Menu entry 1 opens the kind chooser. Each button
 * there starts a publish screen, and the three supply kinds also carry their supplier type as an
 * extra. Guaranteed factory orders involve the wallet: unverified users are led to VerifyActivity,
 * and users whose balance is not above the deposit are led to ChargeActivity. When the publish
 * goes through, the deposit is frozen.
 */
package com.dorlerio.dorlerio.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.order.activity.ChoosePubOrderTypeActivity;
import com.dorlerio.dorlerio.order.activity.PublishDesignOrderActivity;
import com.dorlerio.dorlerio.order.activity.PublishFactoryOrderActivity;
import com.dorlerio.dorlerio.order.activity.PublishOtherFactoryOrderActivity;
import com.dorlerio.dorlerio.order.activity.PublishSupplierOrderActivity;
import com.dorlerio.dorlerio.user.VerifyActivity;
import com.dorlerio.dorlerio.wallet.activity.ChargeActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B27-B32: the publish screens, from the centre menu to the order the server holds. */
@RunWith(DorlerioTestRunner.class)
public class OrderPublishTest {

    /** The last order the server holds. */
    static JsonObject lastOrder() throws Exception {
        // Only meaningful right after a publish in the same test, since it takes whichever order
        // the server lists last. An empty list makes get(-1) throw.
        JsonArray orders = Screens.server("orders").getAsJsonArray();
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Builds year-month-day without zero padding, e.g. the fifth of March gives "YEAR-3-5". The
     * month gets +1 because Calendar months count from 0. This is compared with the deadline
     * picked through pickToday, so a day change in between would fail the check.
     */
    static String today() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void menuOpensTheKindsAndEachKindItsPublishScreen() throws Exception {
        Session.login("13580000001", "pw0001", "clothing");
        ChoosePubOrderTypeActivity choose = Screens.open(Screens.fromMenu(1));
        int[] buttons = {R.id.publish_find_fabric_order, R.id.publish_find_accessory_order, R.id.publish_find_machine_order,
                R.id.publish_find_progress_factory_order, R.id.publish_find_design_order, R.id.publish_find_other_factory_order};
        Class<?>[] screens = {PublishSupplierOrderActivity.class, PublishSupplierOrderActivity.class, PublishSupplierOrderActivity.class,
                PublishFactoryOrderActivity.class, PublishDesignOrderActivity.class, PublishOtherFactoryOrderActivity.class};
        // The three factory and design intents carry no supplier type, so getStringExtra returns
        // null for them.
        String[] supplierTypes = {"fabric", "accessory", "machine", null, null, null};
        // The three arrays are read by the same index i, so they must stay the same length and
        // order.
        for (int i = 0; i < buttons.length; i++) {
            choose.findViewById(buttons[i]).performClick();
            // Robolectric removes the intent it returns, so each pass sees only the intent its own
            // button started.
            Intent next = shadowOf(choose).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(supplierTypes[i], next.getStringExtra(ChoosePubOrderTypeActivity.SUPPLIER_TYPE));
        }
    }

    @Test
    public void supplyOrderIsPublishedWithItsPictures() throws Exception {
        Session.login("13580000002", "pw0002", "clothing");
        ChoosePubOrderTypeActivity choose = Screens.open(Screens.fromMenu(1));
        choose.findViewById(R.id.publish_find_accessory_order).performClick();
        PublishSupplierOrderActivity publish = Screens.next(choose);
        type(publish, R.id.publish_supplier_order_edittext_title, "纽扣");
        type(publish, R.id.publish_supplier_order_edittext_amount, "300");
        type(publish, R.id.publish_supplier_order_edittext_unit, "粒");
        type(publish, R.id.publish_supplier_order_edittext_description, "黑色树脂纽扣");
        // Two pictures here must come back as a photo array of size 2.
        Screens.pickPictures(publish, (RecyclerView) publish.findViewById(R.id.activity_publish_supplier_order_recyleview), 2);
        publish.findViewById(R.id.publish_supplier_order_button_publish).performClick();
        Await.until(publish::isFinishing);

        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JsonObject order = lastOrder();
        assertEquals("supply", order.get("$kind").getAsString());
        assertEquals("accessory", order.get("type").getAsString());
        assertEquals("纽扣", order.get("name").getAsString());
        assertEquals("300", order.get("amount").getAsString());
        assertEquals("粒", order.get("unit").getAsString());
        assertEquals(2, order.getAsJsonArray("photo").size());
    }

    @Test
    public void designOrderIsPublishedWithItsPicture() throws Exception {
        Session.login("13580000003", "pw0003", "clothing");
        ChoosePubOrderTypeActivity choose = Screens.open(Screens.fromMenu(1));
        choose.findViewById(R.id.publish_find_design_order).performClick();
        PublishDesignOrderActivity publish = Screens.next(choose);
        type(publish, R.id.publish_desgin_order_edittext_title, "春季连衣裙");
        type(publish, R.id.publish_desgin_order_edittext_description, "碎花，收腰");
        Screens.pickPictures(publish, (RecyclerView) publish.findViewById(R.id.activity_publish_design_order_recyleview), 1);
        publish.findViewById(R.id.publish_desgin_order_button_publish).performClick();
        Await.until(publish::isFinishing);

        JsonObject order = lastOrder();
        assertEquals("design", order.get("$kind").getAsString());
        assertEquals("春季连衣裙", order.get("name").getAsString());
        assertEquals("碎花，收腰", order.get("description").getAsString());
        assertEquals(1, order.getAsJsonArray("photo").size());
    }

    @Test
    public void normalProcessingOrderIsPublishedWithTypeDateAndAmount() throws Exception {
        Session.login("13580000004", "pw0004", "clothing");
        ChoosePubOrderTypeActivity choose = Screens.open(Screens.fromMenu(1));
        choose.findViewById(R.id.publish_find_progress_factory_order).performClick();
        PublishFactoryOrderActivity publish = Screens.next(choose);
        ((RadioButton) publish.findViewById(R.id.pub_com_factory_order_radiobutton_woven)).setChecked(true);
        publish.findViewById(R.id.pub_com_factory_order_datepicker).performClick();
        Screens.pickToday(publish, "Datepickerdialog");
        type(publish, R.id.publish_factory_order_edittext_amount, "800");
        type(publish, R.id.pub_com_factory_order_edittext_description, "衬衫");
        publish.findViewById(R.id.pub_com_factory_order_button_publish).performClick();
        Await.until(publish::isFinishing);

        JsonObject order = lastOrder();
        assertEquals("factory", order.get("$kind").getAsString());
        assertEquals("加工厂", order.get("subRole").getAsString());
        assertEquals("woven", order.get("type").getAsString());
        assertEquals("800", order.get("amount").getAsString());
        // The normal tab sends credit "-1", whereas the guaranteed tab sends the deposit amount.
        assertEquals("-1", order.get("credit").getAsString());
        assertEquals(today(), order.get("deadline").getAsString());
    }

    /** Fills the guaranteed tab with woven, today, 500 pieces, a picture and a deposit of 1500, and presses publish. */
    static PublishFactoryOrderActivity publishGuaranteed() throws Exception {
        ChoosePubOrderTypeActivity choose = Screens.open(Screens.fromMenu(1));
        choose.findViewById(R.id.publish_find_progress_factory_order).performClick();
        PublishFactoryOrderActivity publish = Screens.next(choose);
        // Clicking this layout switches to the guaranteed tab, whose pub_lim_ views are filled
        // below.
        publish.findViewById(R.id.publish_factory_order_layout_history).performClick();
        ((RadioButton) publish.findViewById(R.id.pub_lim_factory_order_radiobutton_woven)).setChecked(true);
        publish.findViewById(R.id.pub_lim_factory_order_datepicker).performClick();
        Screens.pickToday(publish, "Datepickerdialog");
        type(publish, R.id.pub_lim_factory_order_edittext_amount, "500");
        type(publish, R.id.pub_lim_factory_order_edittext_description, "担保订单");
        Screens.pickPictures(publish, (RecyclerView) publish.findViewById(R.id.activity_pub_lim_factory_order_recyleview), 1);
        // One press of add makes the displayed deposit 1500. The assert checks this before
        // publishing.
        publish.findViewById(R.id.pub_lim_factory_order_button_add).performClick();
        assertEquals("1500", text(publish, R.id.pub_lim_factory_order_textview_limMoney));
        publish.findViewById(R.id.pub_lim_factory_order_button_publish).performClick();
        // Returns without waiting, so each caller either waits for the screen to finish or handles
        // the dialog it raises.
        return publish;
    }

    @Test
    public void guaranteedOrderIsPublishedAndItsDepositFrozen() throws Exception {
        Session.login("13580000005", "pw0005", "clothing");
        // A balance of 3000 is above the 1500 deposit, so the publish goes through.
        Screens.verifiedWithMoney("13580000005", "3000");
        PublishFactoryOrderActivity publish = publishGuaranteed();
        Await.until(publish::isFinishing);

        JsonObject order = lastOrder();
        assertEquals("1500", order.get("credit").getAsString());
        assertEquals("woven", order.get("type").getAsString());
        assertEquals(1, order.getAsJsonArray("photo").size());
        // The wallet's frozen amount equals the 1500 deposit, compared with a delta of 0.
        assertEquals(1500, Screens.server("wallet", "13580000005").getAsJsonObject().get("freeze").getAsDouble(), 0);
    }

    @Test
    public void guaranteedOrderLeadsToVerifyThenToCharge() throws Exception {
        Session.login("13580000006", "pw0006", "clothing");
        // The count taken here is compared at the end to show that neither refused attempt created
        // an order.
        int before = Screens.server("orders").getAsJsonArray().size();
        PublishFactoryOrderActivity unverified = publishGuaranteed();
        // The unverified user gets a dialog, and its positive button starts VerifyActivity.
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(VerifyActivity.class.getName(), shadowOf(unverified).getNextStartedActivity().getComponent().getClassName());

        Screens.verifiedWithMoney("13580000006", "1500");  // not more than the deposit
        PublishFactoryOrderActivity poor = publishGuaranteed();
        // This dialog appears only after an asynchronous check, hence the wait. It says the
        // wallet's available balance is below the deposit.
        Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("钱包可用余额小于您设置的保证金额", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Screens.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ChargeActivity.class.getName(), shadowOf(poor).getNextStartedActivity().getComponent().getClassName());
        assertEquals(before, Screens.server("orders").getAsJsonArray().size());
    }

    @Test
    public void otherProcessingOrderIsPublishedWithItsDays() throws Exception {
        Session.login("13580000007", "pw0007", "clothing");
        ChoosePubOrderTypeActivity choose = Screens.open(Screens.fromMenu(1));
        choose.findViewById(R.id.publish_find_other_factory_order).performClick();
        PublishOtherFactoryOrderActivity publish = Screens.next(choose);
        type(publish, R.id.publish_other_factory_order_edittext_amount, "2000");
        // Three presses of add give a deadline of "3": on this screen the deadline is a count, not
        // a date.
        for (int i = 0; i < 3; i++) {
            publish.findViewById(R.id.publish_other_factory_order_button_add).performClick();
        }
        type(publish, R.id.publish_other_factory_order_edittext_description, "钉扣");
        publish.findViewById(R.id.publish_other_factory_order_button_publish).performClick();
        Await.until(publish::isFinishing);

        JsonObject order = lastOrder();
        assertEquals("其他", order.get("subRole").getAsString());
        assertEquals("2000", order.get("amount").getAsString());
        assertEquals("3", order.get("deadline").getAsString());
        assertEquals("钉扣", order.get("description").getAsString());
    }

    @Test
    public void descriptionMayBeLeftEmpty() throws Exception {
        Session.login("13580000008", "pw0008", "clothing");
        // Opened directly by intent, skipping the chooser, with only a title and no picture or
        // description. The server then stores an empty description.
        PublishDesignOrderActivity publish = Screens.open(new Intent(Screens.context(), PublishDesignOrderActivity.class));
        type(publish, R.id.publish_desgin_order_edittext_title, "无描述的设计");
        publish.findViewById(R.id.publish_desgin_order_button_publish).performClick();
        Await.until(publish::isFinishing);
        assertEquals("无描述的设计", lastOrder().get("name").getAsString());
        assertTrue(lastOrder().get("description").getAsString().isEmpty());
    }
}
