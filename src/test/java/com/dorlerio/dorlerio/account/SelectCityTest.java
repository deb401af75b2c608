/*
 * Drives the CityPicker on the address screen. The screen is opened from the profile, the province
 * and district wheels are turned with D-pad key events, and the chosen names plus a typed line are
 * sent to the shared server. The result is then checked on the server, in the local profile and on
 * the profile screen. A second test checks that an empty line sends nothing and that a refused
 * session is reported. turnDown supplies the frames that the wheels need in order to scroll.
 */
package com.dorlerio.dorlerio.account;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.dorlerio.custom.citypicker.CityPicker;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.LauncherActivity;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.user.SelectCityActivity;
import com.dorlerio.dorlerio.user.UserProfileActivity;

import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;

import stubserver.Shared;

import static com.dorlerio.dorlerio.account.Steps.awaitToast;
import static com.dorlerio.dorlerio.account.Steps.refuseSession;
import static com.dorlerio.dorlerio.account.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B50: the company address picked with CityPicker over the address database, plus a typed line. */
@RunWith(DorlerioTestRunner.class)
public class SelectCityTest {

    @Test
    public void changesAddressThroughCityPicker() throws Exception {
        String phone = "13560000010";
        Session.login(phone, "secret10", "clothing");
        Robolectric.buildActivity(LauncherActivity.class).setup();  // the program's start installs the address database
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        screen.findViewById(R.id.item_userprofile_address).performClick();
        SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();

        CityPicker picker = select.findViewById(R.id.citypicker);
        // Before any turn, the first entry of each wheel is selected.
        assertEquals("北京市 北京市 东城区", picker.getProvinceName() + " " + picker.getCityName() + " " + picker.getCounyName());
        turnDown((NumberPicker) picker.getChildAt(0), 2);  // 北京市 → 上海市 → 江苏省: its cities and districts follow
        // Turning child 2 by one step changes only the district, since the next assertion still
        // expects the city 南京市.
        turnDown((NumberPicker) picker.getChildAt(2), 1);
        assertEquals("江苏省 南京市 秦淮区", picker.getProvinceName() + " " + picker.getCityName() + " " + picker.getCounyName());
        ((EditText) select.findViewById(R.id.edit_userprofile_address_specific)).setText("中山路88号");
        select.findViewById(R.id.btn_address_confirm).performClick();
        awaitToast("修改地址成功");

        JsonObject server = Shared.server().userByPhone(phone);
        // The server keeps the three picked names apart and stores the address as their join with
        // the typed line: 江苏省 + 南京市 + 秦淮区 + 中山路88号.
        assertEquals("江苏省|南京市|秦淮区|江苏省南京市秦淮区中山路88号", server.get("province").getAsString() + "|" + server.get("city").getAsString() + "|"
                + server.get("district").getAsString() + "|" + server.get("address").getAsString());
        assertEquals("江苏省南京市秦淮区中山路88号", Profile.getLocal(screen).getAddress());
        assertEquals("江苏省南京市秦淮区中山路88号", text(screen, R.id.text_userprofile_address));
        // A successful change closes the address screen.
        assertTrue(select.isFinishing());
    }

    @Test
    public void emptyLineSendsNothingAndRejectedSessionIsReported() throws Exception {
        String phone = "13560000011";
        Session.login(phone, "secret11", "clothing");
        Robolectric.buildActivity(LauncherActivity.class).setup();
        SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
        select.findViewById(R.id.btn_address_confirm).performClick();
        // Idling the main looper lets any posted work run before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(select.isFinishing());

        // The refusal is set after the screen opens, so only the submit request meets it.
        refuseSession(select);
        ((EditText) select.findViewById(R.id.edit_userprofile_address_specific)).setText("1号");
        select.findViewById(R.id.btn_address_confirm).performClick();
        awaitToast("请重新登录后修改");
        assertFalse(select.isFinishing());
        // The server's address is still empty, so neither click stored anything.
        assertEquals("", Shared.server().userByPhone(phone).get("address").getAsString());
    }

    /** Turns a wheel down by steps as D-pad presses do; its scroll runs as frames are drawn (the host draws none by itself). */
    private static void turnDown(NumberPicker wheel, int steps) {
        // A 1x1 bitmap is enough, since drawing only has to move the wheel's scroll on and no
        // pixels are read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < steps; i++) {
            // A down and an up event together make one key press, which moves the wheel one step.
            wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
            wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
            // 20 frames of 50 ms give each step one simulated second to settle before the next
            // press.
            for (int frame = 0; frame < 20; frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                wheel.getRootView().draw(canvas);
            }
        }
    }
}
