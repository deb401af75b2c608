/*
 * Tests editing the profile through UserProfileActivity's dialogs. The first test logs in a
 * "processing" user and edits the description, sub-role and scale, waiting for each success toast
 * before the next edit. It then checks the server's record, the cached profile and the labels of a
 * newly built screen. The second test uses a "designer" user, whose screen hides the scale item.
 * Confirming with nothing selected or typed is refused with a toast while the dialog stays open.
 * Once the session is refused, a non-empty description gets a failure toast.
 */
package com.dorlerio.dorlerio.account;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dorlerio.dorlerio.AppConfig;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.user.UserProfileActivity;

import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Shared;

import static com.dorlerio.dorlerio.account.Steps.awaitToast;
import static com.dorlerio.dorlerio.account.Steps.refuseSession;
import static com.dorlerio.dorlerio.account.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** B49: description, sub-role and scale edited through the profile screen's dialogs. */
@RunWith(DorlerioTestRunner.class)
public class EditProfileTest {

    @Test
    public void editsDescriptionSubRoleAndScale() throws Exception {
        String phone = "13560000008";
        Session.login(phone, "secret8", "processing");
        // Built without an intent; the screen reads the profile that Session.login cached.
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();

        screen.findViewById(R.id.item_userprofile_description).performClick();
        // The latest dialog is the one the click just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_dialog_description)).setText("针织加工，日产五千件");
        dialog.findViewById(R.id.btn_confirm).performClick();
        awaitToast("备注信息修改成功");

        screen.findViewById(R.id.item_userprofile_subrole).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) dialog.findViewById(R.id.radio_group_subrole)).getChildAt(2).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();
        awaitToast("第二身份信息修改成功");

        screen.findViewById(R.id.item_userprofile_scale).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RadioGroup) dialog.findViewById(R.id.radio_group_scale)).getChildAt(1).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();
        awaitToast("规模信息修改成功");

        // The server record shows what was actually sent, independent of the app's cache.
        JsonObject server = Shared.server().userByPhone(phone);
        assertEquals("针织加工，日产五千件", server.get("description").getAsString());
        assertEquals("代裁", server.get("subRole").getAsString());
        assertEquals("2", server.get("scale").getAsString());
        Profile cached = Profile.getLocal(screen);
        // Joining the three fields with "|" checks them in one assertion.
        assertEquals("针织加工，日产五千件|代裁|2", cached.getDescription() + "|" + cached.getSubRole() + "|" + cached.getScale());
        // A new screen must show the edited values from the cache without any new edit.
        UserProfileActivity reopened = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        assertEquals("针织加工，日产五千件", text(reopened, R.id.text_userprofile_description));
        assertEquals("代裁", text(reopened, R.id.text_userprofile_subrole));
        assertEquals(AppConfig.SIZE_PROCESS.get(1), text(reopened, R.id.text_userprofile_scale));
    }

    @Test
    public void emptyInputIsRefusedAndRejectedSessionIsReported() throws Exception {
        Session.login("13560000009", "secret9", "designer");
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        // A designer has no scale item, so it is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.item_userprofile_scale).getVisibility());

        screen.findViewById(R.id.item_userprofile_subrole).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming with no radio button chosen.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请选择二级身份后再确定", ShadowToast.getTextOfLatestToast());
        // The refusal keeps the dialog open for a choice.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_cancel).performClick();

        // Only server requests are refused; the empty-text check below runs before any request, so
        // it still gives its own message.
        refuseSession(screen);
        screen.findViewById(R.id.item_userprofile_description).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.btn_confirm).performClick();
        // This toast is shown at once, with no reply to wait for, so it is read directly.
        assertEquals("备注信息不可为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edit_dialog_description)).setText("新备注");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // With text entered, the request goes out and the refused session is reported as a
        // failure.
        awaitToast("备注信息修改失败");
    }
}
