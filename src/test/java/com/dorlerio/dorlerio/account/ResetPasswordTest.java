/*
 * Covers resetting a password with ResetPasswordActivity against the shared server. One test goes
 * from the login screen's forget link through a full reset and tries both passwords; another only
 * checks that the settings item starts the reset screen. The third checks refusals for a repeated
 * code request, a wrong code and an unknown phone.
 */
package com.dorlerio.dorlerio.account;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.login.LoginActivity;
import com.dorlerio.dorlerio.login.activity.ResetPasswordActivity;
import com.dorlerio.dorlerio.main.MainActivity;
import com.dorlerio.dorlerio.user.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubserver.Shared;

import static com.dorlerio.dorlerio.account.Steps.awaitToast;
import static com.dorlerio.dorlerio.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** B4: the login screen's "forget" and the settings item lead to the reset screen; the new password logs in, the old one fails. */
@RunWith(DorlerioTestRunner.class)
public class ResetPasswordTest {

    @Test
    public void resetsForgottenPasswordFromLogin() throws Exception {
        String phone = "13560000003";
        // Registered with the old password so that both the refused old login and the accepted new
        // login can be tried.
        Session.register(phone, "oldpass1", "clothing");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget_pwd_text_view).performClick();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

        type(reset, R.id.activity_resetpassword_edittext_phone, phone);
        reset.findViewById(R.id.activity_resetpassword_button_sendcode).performClick();
        awaitToast("验证码发送成功");
        // The code is read back from what the shared server recorded for this phone.
        type(reset, R.id.activity_resetpassword_edittext_code, Shared.server().lastCheckCode(phone));
        type(reset, R.id.activity_resetpassword_edittext_password, "newpass1");
        reset.findViewById(R.id.activity_resetpassword_button_reset).performClick();
        awaitToast("重置成功，请返回登录");
        // A successful reset finishes the screen, and the login screen built above is reused.
        Await.until(reset::isFinishing);

        type(login, R.id.login_name_edit_text, phone);
        type(login, R.id.login_pwd_edit_text, "oldpass1");
        login.findViewById(R.id.login_login_button).performClick();
        // After the reset the old password is refused.
        awaitToast("账号或密码错误");
        type(login, R.id.login_pwd_edit_text, "newpass1");
        login.findViewById(R.id.login_login_button).performClick();
        // peekNextStartedActivity waits without consuming the intent, so the next line can still
        // take it.
        Await.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsLeadToTheResetScreen() throws Exception {
        Session.login("13560000026", "secret26", "clothing");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.item_setting_resetpass).performClick();
        // Only the target of the started intent is checked; the reset screen itself is not built.
        assertEquals(ResetPasswordActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownPhoneWrongCodeAndRepeatedSendAreRefused() throws Exception {
        String phone = "13560000004", stranger = "13560000005";
        Session.register(phone, "oldpass4", "clothing");
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();

        type(reset, R.id.activity_resetpassword_edittext_phone, phone);
        reset.findViewById(R.id.activity_resetpassword_button_sendcode).performClick();
        awaitToast("验证码发送成功");
        // A second send right after the first is refused as too frequent.
        reset.findViewById(R.id.activity_resetpassword_button_sendcode).performClick();
        awaitToast("请求太频繁,稍等片刻");

        String code = Shared.server().lastCheckCode(phone);
        // Picks a code that surely differs from the real one: 654321 if the real code is 123456,
        // otherwise 123456.
        type(reset, R.id.activity_resetpassword_edittext_code, code.equals("123456") ? "654321" : "123456");
        type(reset, R.id.activity_resetpassword_edittext_password, "newpass4");
        reset.findViewById(R.id.activity_resetpassword_button_reset).performClick();
        awaitToast("验证码错误");

        type(reset, R.id.activity_resetpassword_edittext_phone, stranger);
        // The code is valid, but only for the registered phone, not for the unregistered one now
        // typed.
        type(reset, R.id.activity_resetpassword_edittext_code, code);
        reset.findViewById(R.id.activity_resetpassword_button_reset).performClick();
        awaitToast("没有这个用户");
        // None of the refusals closes the reset screen.
        assertFalse(reset.isFinishing());
    }
}
