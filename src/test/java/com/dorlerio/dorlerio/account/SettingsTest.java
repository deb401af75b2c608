package com.dorlerio.dorlerio.account;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dorlerio.custom.cache.Cache;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.login.activity.ResetPasswordActivity;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.user.AboutActivity;
import com.dorlerio.dorlerio.user.FeedbackActivity;
import com.dorlerio.dorlerio.user.SettingActivity;
import com.melrovia.dorlerio.share.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dorlerio.dorlerio.account.EditProfileTest.text;
import static com.dorlerio.dorlerio.account.RegisterTest.awaitToast;
import static com.dorlerio.dorlerio.account.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B55-B59 from the settings screen: invite code, share, update, feedback, about (and its reset item, B4). */
@RunWith(DorlerioTestRunner.class)
public class SettingsTest {

    @Test
    public void entersInviteCode() throws Exception {
        Session.register("13560000018", "secret18", "designer");
        String phone = "13560000019";
        Session.login(phone, "secret19", "clothing");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        type(settings, R.id.edit_setting_invitecode, "13560000018");
        settings.findViewById(R.id.btn_setting_submite).performClick();
        awaitToast("验证码提交成功");
        assertEquals("13560000018", text(settings, R.id.display_setting_invitecode));
        assertEquals(View.GONE, settings.findViewById(R.id.edit_setting_invitecode).getVisibility());
        assertEquals("13560000018", Held.user(phone).getString("inviteCode"));
        assertEquals("13560000018", Profile.getLocal(settings).getInviteCode());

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
        assertEquals("验证码不可为空", ShadowToast.getTextOfLatestToast());

        type(settings, R.id.edit_setting_invitecode, "13560000099");
        settings.findViewById(R.id.btn_setting_submite).performClick();
        awaitToast("该验证码不存在");

        Session.Reply elsewhere = new Session.Reply();  // the code was entered on another device meanwhile
        UserApi.sentInviteCode(settings, token.getAccessToken(), "13560000020", elsewhere);
        elsewhere.await();
        type(settings, R.id.edit_setting_invitecode, "13560000020");
        settings.findViewById(R.id.btn_setting_submite).performClick();
        awaitToast("您已拥有验证码");

        Cache.get(settings).put("token", "{\"accessToken\":\"stale\",\"expire\":3600,\"refreshToken\":\"stale\"}", 3600);
        settings.findViewById(R.id.btn_setting_submite).performClick();
        awaitToast("请重新登录后提交验证码");
        assertEquals(View.VISIBLE, settings.findViewById(R.id.edit_setting_invitecode).getVisibility());
    }

    @Test
    public void sharesTheAppAndReportsTheResult() throws Exception {
        Session.login("13560000022", "secret22", "clothing");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.item_setting_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
        dialog.findViewById(com.dorlerio.dorlerio.share.R.id.ly_share_weichat).performClick();
        assertEquals(" 分享失败啦", ShadowToast.getTextOfLatestToast());  // no WeChat client here: the stand-in reports an error
        assertFalse(dialog.isShowing());
    }

    @Test
    public void checksForUpdateAndOpensResetFeedbackAndAbout() throws Exception {
        Session.login("13560000023", "secret23", "clothing");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.item_setting_update).performClick();
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.item_setting_resetpass).performClick();
        assertEquals(ResetPasswordActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.item_setting_bugreport).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        feedback.findViewById(R.id.feedback_submit).performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.feedback_content, "希望增加夜间模式");
        feedback.findViewById(R.id.feedback_submit).performClick();
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("希望增加夜间模式", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(feedback.isFinishing());

        settings.findViewById(R.id.item_setting_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("Dorlerio", text(about, R.id.about_name));
        assertEquals("版本 1.0", text(about, R.id.about_version));
    }
}
