/*
 * Exercises the settings screen items against the shared server: the invite code and its refusals,
 * sharing through ShareDialog, the update check, feedback sent through a send chooser, and the
 * about screen. The invite codes entered here are phone numbers of other users, and the tests
 * register those users first. The share test expects a failure toast and a closed dialog; the
 * feedback test unwraps the chooser to read the send intent.
 */
package com.dorlerio.dorlerio.account;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.user.AboutActivity;
import com.dorlerio.dorlerio.user.FeedbackActivity;
import com.dorlerio.dorlerio.user.SettingActivity;
import com.melrovia.dorlerio.share.ShareDialog;
import com.melrovia.dorlerio.share.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Shared;

import static com.dorlerio.dorlerio.account.Steps.awaitToast;
import static com.dorlerio.dorlerio.account.Steps.refuseSession;
import static com.dorlerio.dorlerio.account.Steps.text;
import static com.dorlerio.dorlerio.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B55-B59 from the settings screen: invite code, share, update, feedback, about. */
@RunWith(DorlerioTestRunner.class)
public class SettingsTest {

    @Test
    public void entersInviteCode() throws Exception {
        // The inviter is registered first, because its phone number is the code entered below.
        Session.register("13560000018", "secret18", "designer");
        String phone = "13560000019";
        Session.login(phone, "secret19", "clothing");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        type(settings, R.id.edit_setting_invitecode, "13560000018");
        settings.findViewById(R.id.btn_setting_submite).performClick();
        awaitToast("验证码提交成功");
        // On success the entered code moves to a display view and the input is hidden.
        assertEquals("13560000018", text(settings, R.id.display_setting_invitecode));
        assertEquals(View.GONE, settings.findViewById(R.id.edit_setting_invitecode).getVisibility());
        assertEquals("13560000018", Shared.server().userByPhone(phone).get("inviteCode").getAsString());
        assertEquals("13560000018", Profile.getLocal(settings).getInviteCode());

        // A freshly built settings screen shows the stored code and hides the submit button.
        SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.display_setting_invitecode).getVisibility());
        assertEquals(View.GONE, reopened.findViewById(R.id.btn_setting_submite).getVisibility());
    }

    @Test
    public void inviteCodeRefusals() throws Exception {
        Session.register("13560000020", "secret20", "designer");
        Token token = Session.login("13560000021", "secret21", "clothing");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.btn_setting_submite).performClick();
        // An empty field is refused at once, with no request to wait for.
        assertEquals("验证码不可为空", ShadowToast.getTextOfLatestToast());

        type(settings, R.id.edit_setting_invitecode, "13560000099");
        settings.findViewById(R.id.btn_setting_submite).performClick();
        // A number with no registered user is refused by the server.
        awaitToast("该验证码不存在");

        Session.Reply elsewhere = new Session.Reply();  // the code was entered on another device meanwhile
        // Setting the code through UserApi directly makes the server know it while this screen
        // still shows the input.
        UserApi.sentInviteCode(settings, token.getAccessToken(), "13560000020", elsewhere);
        // Blocks until the reply arrives, so the server holds the code before the screen submits.
        elsewhere.await();
        type(settings, R.id.edit_setting_invitecode, "13560000020");
        settings.findViewById(R.id.btn_setting_submite).performClick();
        awaitToast("您已拥有验证码");

        // The field still holds the last code; with the session refused, the submit fails and the
        // input stays visible.
        refuseSession(settings);
        settings.findViewById(R.id.btn_setting_submite).performClick();
        awaitToast("请重新登录后提交验证码");
        assertEquals(View.VISIBLE, settings.findViewById(R.id.edit_setting_invitecode).getVisibility());
    }

    @Test
    public void sharesTheAppAndReportsTheResult() throws Exception {
        Session.login("13560000022", "secret22", "clothing");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.item_setting_share).performClick();
        // getLatestDialog returns the dialog shown most recently, here the one the share item
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
        // This button's id comes from the share module's own R class.
        dialog.findViewById(com.dorlerio.dorlerio.share.R.id.ly_share_weichat).performClick();
        assertEquals(" 分享失败啦", ShadowToast.getTextOfLatestToast());  // no WeChat client here: the stand-in reports an error
        // The dialog closes after a share attempt, even one that failed.
        assertFalse(dialog.isShowing());
        // getActivityInfo throws NameNotFoundException if the activity is not declared, which
        // would fail the test.
        settings.getPackageManager().getActivityInfo(new ComponentName(settings, WXEntryActivity.class), 0);  // WeChat's callback screen is declared
    }

    @Test
    public void checksForUpdate() throws Exception {
        Session.login("13560000023", "secret23", "clothing");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.item_setting_update).performClick();
        // Checked right after the click, so the answer comes without a request to wait for.
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendsFeedbackThroughTheSendChooser() throws Exception {
        Session.login("13560000024", "secret24", "clothing");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.item_setting_bugreport).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        feedback.findViewById(R.id.feedback_submit).performClick();
        // Empty feedback is refused with a toast.
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.feedback_content, "希望增加夜间模式");
        feedback.findViewById(R.id.feedback_submit).performClick();
        // The started intent is a chooser that carries the real send intent in EXTRA_INTENT, which
        // is unwrapped here.
        Intent send = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("希望增加夜间模式", send.getStringExtra(Intent.EXTRA_TEXT));
        // The feedback screen closes once it has handed the text on.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutShowsNameAndVersionOfThePackage() throws Exception {
        Session.login("13560000025", "secret25", "clothing");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.item_setting_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Name and version are checked as the about screen shows them.
        assertEquals("Dorlerio", text(about, R.id.about_name));
        assertEquals("版本 1.0", text(about, R.id.about_version));
    }
}
