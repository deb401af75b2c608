/*
 * Drives the name and enterprise verification screens against the shared stub server, then checks
 * what the server stored and what the status screen reads back. Each test logs in with its own
 * phone number, so the records it makes on the shared server are its own. In the first two tests
 * each screen is built from the intent its predecessor started, so the real navigation is
 * followed. Server replies are waited for with Await.until. Steps does the typing, reading and
 * session refusal, and Pictures writes, picks and fetches the images.
 */
package com.dorlerio.dorlerio.account;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.TextView;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.login.LoginActivity;
import com.dorlerio.dorlerio.main.MainActivity;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.user.UserProfileActivity;
import com.dorlerio.dorlerio.user.VerifyActivity;
import com.dorlerio.dorlerio.user.VerifyNextActivity;
import com.dorlerio.dorlerio.user.VerifyStatusActivity;

import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.Shared;

import static com.dorlerio.dorlerio.account.Steps.awaitToast;
import static com.dorlerio.dorlerio.account.Steps.refuseSession;
import static com.dorlerio.dorlerio.account.Steps.text;
import static com.dorlerio.dorlerio.account.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** B53 and B54: name and enterprise verification with three pictures, and its status. */
@RunWith(DorlerioTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VerifyTest {

    @Test
    public void submitsVerificationWithThreePictures() throws Exception {
        // The phone number ends in 15, matching the suffix of the passwords and picture names in
        // this test.
        String phone = "13560000015";
        Session.login(phone, "secret15", "clothing");
        // The two ID sides differ only in width (320 against 321), so the back can be told from
        // the front by width once it is served. The licence is portrait, 200 by 280, and is later
        // checked by its height.
        File front = Pictures.write("id-front-15.png", 320, 200, Color.GRAY), back = Pictures.write("id-back-15.png", 321, 200, Color.GRAY),
                licence = Pictures.write("licence-15.png", 200, 280, Color.YELLOW);
        // The identification item on the profile screen starts VerifyActivity, and the next line
        // builds that activity from the started intent.
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        screen.findViewById(R.id.item_userprofile_user_identification).performClick();
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        // All four text fields are filled. The last test shows that with only the factory name
        // filled, the next button stays on this screen.
        type(verify, R.id.edit_verify_name_factory, "锦绣服饰有限公司");
        type(verify, R.id.edit_verify_name_personal, "王五");
        type(verify, R.id.edit_verify_address, "杭州市西湖区文三路1号");
        type(verify, R.id.edit_verify_idcard, "330106199001011234");
        verify.findViewById(R.id.btn_authentication_next).performClick();

        VerifyNextActivity next = Robolectric.buildActivity(VerifyNextActivity.class, shadowOf(verify).getNextStartedActivity()).setup().get();
        // Each picture slot is clicked just before its picture is picked, pairing front, back and
        // licence in that order.
        next.findViewById(R.id.img_verify_idcard_front).performClick();
        Pictures.pick(next, front);
        next.findViewById(R.id.img_verify_idcard_opposite).performClick();
        Pictures.pick(next, back);
        next.findViewById(R.id.img_verify_license).performClick();
        Pictures.pick(next, licence);
        next.findViewById(R.id.btn_verify_submit).performClick();
        // The submit button's text changing to the success message marks the end of the whole
        // submission. Only then is the latest toast, which reports that every picture was
        // uploaded, checked.
        Await.until(() -> "提交认证成功，请等待审核".equals(((Button) next.findViewById(R.id.btn_verify_submit)).getText().toString()));
        assertEquals("所有图片上传成功", ShadowToast.getTextOfLatestToast());

        // The stored record is read straight from the server rather than from the app, so this
        // checks what actually arrived there.
        JsonObject verified = Shared.server().userByPhone(phone).getAsJsonObject("verify");
        assertEquals(1, verified.get("status").getAsInt());
        // The four fields are joined with | so that a single assertion checks them all and shows
        // all four values on failure.
        assertEquals("锦绣服饰有限公司|王五|杭州市西湖区文三路1号|330106199001011234", verified.get("enterpriseName").getAsString() + "|" + verified.get("personName").getAsString()
                + "|" + verified.get("enterpriseAddress").getAsString() + "|" + verified.get("idCard").getAsString());
        // One photo entry is stored for each of the three slots.
        assertEquals(3, verified.getAsJsonArray("photo").size());
        // The uid comes from the locally cached profile and is used to build the CDN paths of the
        // stored pictures.
        int uid = Profile.getLocal(screen).getUid();
        // A width of 321 at idCardBack.png proves the back picture was stored under the back's
        // name and not swapped with the front, which is 320 wide. A height of 280 at license.png
        // identifies the licence.
        assertEquals(321, Pictures.served(Client.getCDNHostName() + "/verify/" + uid + "/idCardBack.png").getWidth());
        assertEquals(280, Pictures.served(Client.getCDNHostName() + "/verify/" + uid + "/license.png").getHeight());
    }

    @Test
    public void homeLeadsToStatusUnderReviewThenVerified() throws Exception {
        String phone = "13560000016";
        Context context = RuntimeEnvironment.getApplication();
        // The verification is submitted through UserApi directly rather than the screens, so the
        // status screen has data to show.
        Token token = Session.login(phone, "secret16", "processing");
        Session.Reply submitted = new Session.Reply();
        UserApi.uploadVerifyInfo(context, token.getAccessToken(), "顺达加工厂", "赵六", "440101198801011111", "广州市天河区", submitted);
        // The test waits for the submission's reply before the UI login, so the record already
        // exists when the home screen loads.
        submitted.await();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_name_edit_text, phone);
        type(login, R.id.login_pwd_edit_text, "secret16");
        login.findViewById(R.id.login_login_button).performClick();
        // Login is asynchronous: the next activity is only started once the server has replied.
        Await.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        MainActivity main = home.get();
        TextView authenticate = main.findViewById(R.id.tv_home_authentication);
        // The home screen labels a submitted but unapproved verification as under review.
        assertEquals("认证审核中", authenticate.getText().toString());
        authenticate.performClick();
        VerifyStatusActivity status = Robolectric.buildActivity(VerifyStatusActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("顺达加工厂", text(status, R.id.verify_status_enterprise_name));
        assertEquals("广州市天河区", text(status, R.id.verify_status_enterprise_address));
        assertEquals("赵六", text(status, R.id.verify_status_person_name));
        assertEquals("440101198801011111", text(status, R.id.verify_status_id_card));
        // The verification time shown on screen must equal the server's createdAt string exactly.
        assertEquals(Shared.server().userByPhone(phone).getAsJsonObject("verify").get("createdAt").getAsString(), text(status, R.id.verify_status_verify_time));
        assertEquals("认证审核中", text(status, R.id.verify_status_verify_status));
        home.pause().stop().destroy();  // its tabs are shared fragments: let a later main screen have them

        // After the server approves the verification, the user logs in again, and a fresh status
        // screen is built without an intent. It must now read verified.
        Shared.server().approveVerification(phone);
        Session.login(phone, "secret16", "processing");
        status = Robolectric.buildActivity(VerifyStatusActivity.class).setup().get();
        assertEquals("已认证", text(status, R.id.verify_status_verify_status));
    }

    @Test
    public void incompleteFormsStayAndRejectedSessionIsReported() throws Exception {
        Session.login("13560000017", "secret17", "clothing");
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class).setup().get();
        // Only the factory name is filled, leaving the other three fields empty.
        type(verify, R.id.edit_verify_name_factory, "某厂");
        verify.findViewById(R.id.btn_authentication_next).performClick();
        assertEquals("请完善所有信息后进行下一步", ShadowToast.getTextOfLatestToast());
        // A refused form starts no next screen.
        assertNull(shadowOf(verify).getNextStartedActivity());

        // The screen is built directly, without the first step, so its submit button is pressed
        // with no pictures at all.
        VerifyNextActivity next = Robolectric.buildActivity(VerifyNextActivity.class).setup().get();
        next.findViewById(R.id.btn_verify_submit).performClick();
        assertEquals("请完善所有的图片认证信息", ShadowToast.getTextOfLatestToast());

        // The slot counter gives the three files distinct names, verify-17-0 to verify-17-2.
        int slot = 0;
        for (int id : new int[]{R.id.img_verify_idcard_front, R.id.img_verify_idcard_opposite, R.id.img_verify_license}) {
            next.findViewById(id).performClick();
            Pictures.pick(next, Pictures.write("verify-17-" + slot++ + ".png", 100, 100, Color.GRAY));
        }
        // The session is refused only after all pictures are picked, so the submission itself
        // reaches the server and takes its failure path.
        refuseSession(next);
        next.findViewById(R.id.btn_verify_submit).performClick();
        awaitToast("认证失败，请重新认证");
        // On failure the submit button shows the failure text in place of the success message.
        assertEquals("提交认证失败，请重新提交", ((Button) next.findViewById(R.id.btn_verify_submit)).getText().toString());
    }
}
