/*
 * Robolectric tests of the two buyer forms that publish a material purchase post, one for fabric
 * and one for accessories. Each test fills the form with the Materials helpers, presses publish
 * and waits for the activity to finish. It then reads the buyer's own posts back with mine to
 * check the stored fields. The fabric test also opens the new post's profile as the buyer's list
 * would, checking the creator's view: bid management shown, quoting hidden. The last test checks
 * the order in which the form reports missing fields and that nothing is posted.
 */
package com.dorlerio.dorlerio.material;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.material.buy.activity.MaterialBuyPublishOrderProfileActivity;
import com.dorlerio.dorlerio.material.buy.activity.PublishBuyCostarOrderActivity;
import com.dorlerio.dorlerio.material.buy.activity.PublishBuyTextileOrderActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static com.dorlerio.dorlerio.material.Materials.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A20: a buyer posts the fabric or accessory it wants and sees its post. */
@RunWith(DorlerioTestRunner.class)
public class MaterialBuyTest {

    @Test
    public void buyerPostsFabricWantedWithPhotoAndSeesItsPost() throws Exception {
        // Each test logs in its own buyer account, so mine() holds only the post this test makes.
        Session.login("13630000001", "pw0001", "clothing");
        PublishBuyTextileOrderActivity publish = Robolectric.buildActivity(PublishBuyTextileOrderActivity.class).setup().get();
        type(publish, R.id.activity_publish_buy_textile_order_edittext_productname, "全棉府绸");
        type(publish, R.id.activity_publish_buy_textile_order_edittext_amount, "500");
        ((RadioGroup) publish.findViewById(R.id.activity_publish_buy_textile_order_radiogroup_unit)).getChildAt(0).performClick();
        type(publish, R.id.activity_publish_buy_textile_order_edittext_remarks, "40支 白色");
        // Attaches one picture through the photo grid's add item, so the stored post has one
        // photo.
        pick(publish, publish.findViewById(R.id.activity_publish_buy_textile_recyleview), R.id.layout_publish_buy_textile_addpic_item_pic, picture("poplin"));
        publish.findViewById(R.id.activity_publish_buy_textile_order_button_publish).performClick();
        // Publishing finishes the form on success, so the toast and the stored post are checked
        // only after that.
        Await.until(publish::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        JSONObject held = mine().getJSONObject(0);
        // Joins the fields with "|" so one assertion compares them all and a failure shows every
        // value; status "0" is a new, open post.
        assertEquals("全棉府绸|面料|500|米|40支 白色|0", held.getString("name") + "|" + held.getString("type") + "|" + held.getString("amount")
                + "|" + held.getString("unit") + "|" + held.getString("description") + "|" + held.getString("status"));
        assertEquals(1, held.getJSONArray("photo").length());

        // as the buyer's own list opens it
        Intent intent = new Intent(context(), MaterialBuyPublishOrderProfileActivity.class)
                .putExtra(MaterialBuyPublishOrderProfileActivity.OID, held.getString("id")).putExtra(MaterialBuyPublishOrderProfileActivity.TYPE, "面料")
                .putExtra(MaterialBuyPublishOrderProfileActivity.FACTORYUID, held.getString("factoryUid"))
                .putExtra(MaterialBuyPublishOrderProfileActivity.CREATOR, "1").putExtra(MaterialBuyPublishOrderProfileActivity.STATUS, "0");
        // CREATOR "1" together with the buyer's own factoryUid opens the profile in its creator
        // view.
        MaterialBuyPublishOrderProfileActivity profile = Robolectric.buildActivity(MaterialBuyPublishOrderProfileActivity.class, intent).setup().get();
        // Waits for both the post's fields and the buyer's display name, which load separately.
        Await.until(() -> text(profile, R.id.activity_material_buy_publish_order_profile_textview_productname).equals("全棉府绸")
                && text(profile, R.id.activity_material_buy_publish_order_profile_textview_factoryname).equals("用户0001"));
        assertEquals("500米", text(profile, R.id.activity_material_buy_publish_order_profile_textview_amount));
        assertEquals("40支 白色", text(profile, R.id.activity_material_buy_publish_order_profile_textview_remark));
        // The photo recycler shows the single attached picture.
        assertEquals(1, ((RecyclerView) profile.findViewById(R.id.activity_material_buy_publish_order_profile_recyleview)).getAdapter().getItemCount());
        // The creator sees bid management, while the quote button meant for suppliers is hidden.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.activity_material_buy_publish_order_profile_button_bidmanage).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.activity_material_buy_publish_order_profile_button_dowant).getVisibility());
    }

    @Test
    public void accessoryWantedWithoutPhotosIsPostedByTheFirstReply() throws Exception {
        Session.login("13630000002", "pw0002", "clothing");
        PublishBuyCostarOrderActivity publish = Robolectric.buildActivity(PublishBuyCostarOrderActivity.class).setup().get();
        type(publish, R.id.activity_publish_buy_costar_order_edittext_productname, "树脂纽扣");
        type(publish, R.id.activity_publish_buy_costar_order_edittext_amount, "2000");
        ((RadioGroup) publish.findViewById(R.id.activity_publish_buy_costar_order_radiogroup_unit)).getChildAt(0).performClick();
        publish.findViewById(R.id.activity_publish_buy_costar_order_button_publish).performClick();
        Await.until(publish::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        JSONObject held = mine().getJSONObject(0);
        // On the accessory form, the first unit option stores a different unit than on the fabric
        // form, and the type is stored as accessory.
        assertEquals("树脂纽扣|辅料|2000|个", held.getString("name") + "|" + held.getString("type") + "|" + held.getString("amount") + "|" + held.getString("unit"));
        // No picture was attached, so the stored photo array is empty rather than missing.
        assertEquals(0, held.getJSONArray("photo").length());
    }

    @Test
    public void postWantsNameThenAmountThenUnit() throws Exception {
        Session.login("13630000003", "pw0003", "clothing");
        PublishBuyTextileOrderActivity publish = Robolectric.buildActivity(PublishBuyTextileOrderActivity.class).setup().get();
        Button button = publish.findViewById(R.id.activity_publish_buy_textile_order_button_publish);
        // Each press reports only the first missing field: name, then amount, then unit.
        button.performClick();
        Await.until(() -> shows(publish, "请输入产品名称"));
        type(publish, R.id.activity_publish_buy_textile_order_edittext_productname, "牛津纺");
        button.performClick();
        Await.until(() -> shows(publish, "请输入数量"));
        type(publish, R.id.activity_publish_buy_textile_order_edittext_amount, "80");
        button.performClick();
        Await.until(() -> shows(publish, "请选择单位"));
        // The button's label is restored after each refusal.
        assertEquals("发布", button.getText().toString());
        // None of the refused presses stored a post.
        assertEquals(0, mine().length());
    }
}
