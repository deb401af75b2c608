/*
 * Walks the two-step registration screen against the shared server: phone, code and password
 * first, then role and name. The first test uses the code the server recorded, registers a
 * designer, checks the stored role and name, and logs in on the original login screen. The second
 * tries a wrong code, a submit without a role, a phone that is already registered, and a second
 * code request for the same phone soon after.
 */
package com.dorlerio.dorlerio.account;

import android.widget.RadioGroup;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.login.LoginActivity;
import com.dorlerio.dorlerio.login.RegisterActivity;
import com.dorlerio.dorlerio.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Shared;

import static com.dorlerio.dorlerio.account.Steps.awaitToast;
import static com.dorlerio.dorlerio.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** B3: register from the login screen in two steps (phone, code, password; then role and name). */
@RunWith(DorlerioTestRunner.class)
public class RegisterTest {

    @Test
    public void registersInTwoStepsThenLogsIn() throws Exception {
        String phone = "13560000001";
        // Touches the shared server before any screen sends a request.
        Shared.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register_text_view).performClick();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

        type(register, R.id.register_basic_phone, phone);
        register.findViewById(R.id.register_basic_send_code).performClick();
        awaitToast("验证码发送成功");
        // The code is read back from what the shared server recorded for this phone.
        type(register, R.id.register_basic_code, Shared.server().lastCheckCode(phone));
        type(register, R.id.register_basic_pass, "secret1");
        register.findViewById(R.id.register_basic_next).performClick();
        // The second step's views exist only once the first step is accepted, so the role group
        // turning non-null marks the switch.
        Await.until(() -> register.findViewById(R.id.register_next_role) != null);

        ((RadioGroup) register.findViewById(R.id.register_next_role)).getChildAt(1).performClick();  // 设计者
        type(register, R.id.register_next_name, "云裳设计");
        register.findViewById(R.id.register_next_register).performClick();
        // Success finishes the register screen, leaving the login screen built above to be reused.
        Await.until(register::isFinishing);
        assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
        // Clicking the second radio child stored the role designer on the server.
        assertEquals("designer", Shared.server().userByPhone(phone).get("role").getAsString());
        assertEquals("云裳设计", Shared.server().userByPhone(phone).get("name").getAsString());

        type(login, R.id.login_name_edit_text, phone);
        type(login, R.id.login_pwd_edit_text, "secret1");
        login.findViewById(R.id.login_login_button).performClick();
        // peekNextStartedActivity waits without consuming the intent, so the next line can still
        // take it.
        Await.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCodeMissingRoleAndTakenPhoneAreRefused() throws Exception {
        String phone = "13560000002";
        // Registered beforehand so that the final submit is refused because the phone is taken.
        Session.register(phone, "secret2", "clothing");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();

        type(register, R.id.register_basic_phone, phone);
        register.findViewById(R.id.register_basic_send_code).performClick();
        awaitToast("验证码发送成功");
        String code = Shared.server().lastCheckCode(phone);
        // Appending a digit guarantees the typed code differs from the one that was sent.
        type(register, R.id.register_basic_code, code + "9");
        type(register, R.id.register_basic_pass, "secret2");
        register.findViewById(R.id.register_basic_next).performClick();
        awaitToast("验证码错误或已过期");
        // A refused first step never shows the second step's role group.
        assertNull(register.findViewById(R.id.register_next_role));

        type(register, R.id.register_basic_code, code);
        register.findViewById(R.id.register_basic_next).performClick();
        Await.until(() -> register.findViewById(R.id.register_next_role) != null);
        type(register, R.id.register_next_name, "重复");
        register.findViewById(R.id.register_next_register).performClick();
        // Checked right after the click with no wait, so the missing-role toast must appear
        // without any request.
        assertEquals("请选择身份", ShadowToast.getTextOfLatestToast());

        ((RadioGroup) register.findViewById(R.id.register_next_role)).getChildAt(0).performClick();
        register.findViewById(R.id.register_next_register).performClick();
        awaitToast("该手机号已注册");
        assertFalse(register.isFinishing());
        // The earlier registration for this phone is still on the server.
        assertNotNull(Shared.server().userByPhone(phone));

        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();  // back within the minute
        type(again, R.id.register_basic_phone, phone);
        again.findViewById(R.id.register_basic_send_code).performClick();
        // A new screen asking for a code for the same phone soon after is refused by the server.
        awaitToast("验证码发送失败");
    }
}
