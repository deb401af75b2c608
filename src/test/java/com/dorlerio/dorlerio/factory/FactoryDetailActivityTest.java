/*
 * Tests the factory detail screen that a clothing user opens for a processing factory. It shows
 * what the factory set through FactoryApi, saves the factory as a favourite, and after a phone
 * call offers to add it as a partner. Failures are reported as snackbar texts carrying the HTTP
 * status, or as a toast once the token has expired. The last test checks that a receiver for the
 * call-ended broadcast is registered while the screen is alive and removed when it is destroyed.
 * open builds the screen from the uid and type extras.
 */
package com.dorlerio.dorlerio.factory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.FactoryApi;
import com.dorlerio.dorlerio.api.PartnerApi;
import com.dorlerio.dorlerio.model.user.Token;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dorlerio.dorlerio.factory.Factories.call;
import static com.dorlerio.dorlerio.factory.Factories.context;
import static com.dorlerio.dorlerio.factory.Factories.make;
import static com.dorlerio.dorlerio.factory.Factories.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A8: a factory's detail; save it, call it and add it as a partner. */
@RunWith(DorlerioTestRunner.class)
public class FactoryDetailActivityTest {

    /**
     * Type 1 is the processing list's type, matching the processing factories these tests create.
     */
    private static FactoryDetailActivity open(String uid) {
        Intent intent = new Intent(context(), FactoryDetailActivity.class)
                .putExtra(FactoryDetailActivity.USER_ID, uid).putExtra(FactoryDetailActivity.FACTORY_TYPE, "1");
        return Robolectric.buildActivity(FactoryDetailActivity.class, intent).setup().get();
    }

    private static String text(FactoryDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /** Calls the factory; after the call the screen asks whether to add it as a partner, and this confirms. */
    private static void callAndAddAsPartner(FactoryDetailActivity detail) {
        // The call button must start an ACTION_CALL intent.
        detail.findViewById(R.id.activity_factory_detail_button_call).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // Idling the main looper runs the work posted after the call, so the partner dialog exists
        // before getLatestAlertDialog is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否加入合作商", shadowOf(dialog).getMessage().toString());
        // Pressing the positive button confirms adding the factory as a partner.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void showsFactorySavesItAndAddsItAsPartnerAfterCall() throws Exception {
        Token factory = Session.login("13610000021", "secret", "processing");
        call(reply -> FactoryApi.setName(context(), factory.getAccessToken(), "伍伍加工厂", reply));
        call(reply -> FactoryApi.setDescription(context(), factory.getAccessToken(), "专做针织", reply));
        call(reply -> FactoryApi.changeHasTrunk(context(), factory.getAccessToken(), "true", reply));
        String uid = Factories.user("13610000021").getString("uid");
        // The viewer logs in last, so the screen runs under the viewer's session. The viewer's
        // token is kept to read the partner list afterwards.
        Token viewer = Session.login("13610000022", "secret", "clothing");

        FactoryDetailActivity detail = open(uid);
        // The factory name appearing marks the end of the detail load, after which the description
        // and truck badge are read.
        Await.until(() -> text(detail, R.id.activity_factory_detail_factory_name_content).equals("伍伍加工厂"));
        assertEquals("专做针织", text(detail, R.id.activity_factory_detail_factory_description_content));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_factory_detail_honor_truck).getVisibility());
        // The header is expected to begin with 用户 followed by the last four digits of the
        // factory's phone number.
        Await.until(() -> text(detail, R.id.activity_factory_detail_header_text).startsWith("用户0021"));

        detail.findViewById(R.id.activity_factory_detail_button_save).performClick();
        Await.until(() -> "收藏成功".equals(snackbar(detail)));

        callAndAddAsPartner(detail);
        Await.until(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // The new partner is expected first in the viewer's partner list, with the factory's uid
        // and phone number.
        JSONArray partners = new JSONArray(call(reply -> PartnerApi.getPartnerList(context(), viewer.getAccessToken(), reply)));
        assertEquals(uid, partners.getJSONObject(0).getString("uid"));
        assertEquals("13610000021", partners.getJSONObject(0).getString("phone"));
    }

    @Test
    public void unknownFactoryAndExpiredLoginAreReported() throws Exception {
        String uid = make("13610000023", "processing", null, "伍陆加工厂");
        Session.login("13610000024", "secret", "clothing");
        // The uid 99999 belongs to no factory. Either the factory load or the user load may report
        // first, so the pattern accepts both. String.valueOf turns a missing snackbar into "null",
        // so matches never runs on null.
        FactoryDetailActivity unknown = open("99999");
        Await.until(() -> String.valueOf(snackbar(unknown)).matches("状态码：404 (工厂|用户)数据加载失败"));

        FactoryDetailActivity detail = open(uid);
        Await.until(() -> text(detail, R.id.activity_factory_detail_factory_name_content).equals("伍陆加工厂"));
        // The token expires only after the page has loaded, so only the later save and partner
        // calls fail.
        Factories.expireToken();

        detail.findViewById(R.id.activity_factory_detail_button_save).performClick();
        Await.until(() -> "状态码：401 收藏失败".equals(snackbar(detail)));
        callAndAddAsPartner(detail);
        // Adding a partner with the expired token reports a toast asking the user to log in again
        // rather than a snackbar.
        Await.until(() -> "您长时间未登陆，请返回登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingTheScreenStopsItsCallReceiver() throws Exception {
        String uid = make("13610000025", "processing", null, "伍柒加工厂");
        Session.login("13610000026", "secret", "clothing");
        // This is the broadcast action the screen's call receiver is counted against.
        Intent callEnded = new Intent("com.dorlerio.dorlerio.PHONE_CALL_LISTENER");
        ActivityController<FactoryDetailActivity> screen = Robolectric.buildActivity(FactoryDetailActivity.class, new Intent(context(), FactoryDetailActivity.class)
                .putExtra(FactoryDetailActivity.USER_ID, uid).putExtra(FactoryDetailActivity.FACTORY_TYPE, "1")).setup();
        // The screen's pending replies are handled first, so the receiver count is taken once
        // loading is over.
        Await.repliesHandled();
        // Exactly one receiver is registered for this action while the screen lives.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(callEnded).size());
        screen.destroy();
        // Destroying the screen must leave no receiver for the action.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(callEnded).isEmpty());
    }
}
