/*
 * Drives SetFactoryStatusActivity for different factory users and checks both the screen and the
 * profile the server keeps, read back through Factories.user. A plain processing login gets the
 * calendar and the truck switch, while a factory made by Factories.make as 代裁 gets a free/busy
 * switch instead. pickDay opens the date picker, runs the main looper so the dialog fragment
 * exists, and confirms a day; expected builds that same day in the form the profile stores. Saves
 * are server round trips, so each step waits on a toast or a text through Await.until.
 */
package com.dorlerio.dorlerio.user;

import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorlerio.dorlerio.AppConfig;
import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.factory.Factories;
import com.dorlerio.dorlerio.user.activity.SetFactoryStatusActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A12: a factory sets when it is free (a day, or free/busy) and whether it has a truck. */
@RunWith(DorlerioTestRunner.class)
public class SetFactoryStatusActivityTest {

    private static String text(SetFactoryStatusActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the date picker, picks the day that many days from today and confirms it. */
    private static void pickDay(SetFactoryStatusActivity screen, int daysFromNow) {
        screen.findViewById(R.id.activity_setfactory_view_cal).performClick();
        // The picker is shown through a fragment transaction, so the looper must run before
        // findFragmentByTag can return it.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) screen.getFragmentManager().findFragmentByTag("Datepickerdialog");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromNow);
        // Calendar months are zero-based, the form onDayOfMonthSelected takes; the day is chosen
        // first and then confirmed with the dialog's OK button, as a user would.
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.ok).performClick();
    }

    private static String expected(int daysFromNow) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromNow);
        // The month gets one added and no number is zero-padded, so month index 2 and day 5 give
        // year-3-5.
        return day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void processingFactorySetsItsFreeDayAndTruck() throws Exception {
        Session.login("13610000071", "secret", "processing");
        SetFactoryStatusActivity screen = Robolectric.buildActivity(SetFactoryStatusActivity.class).setup().get();
        assertTrue(screen.findViewById(R.id.activity_setfactory_view_cal).isShown());
        assertTrue(screen.findViewById(R.id.activity_setfactorystatus_switch_hastruck).isShown());
        assertFalse(screen.findViewById(R.id.activity_setfactorystatus_switch_factoryfree).isShown());

        pickDay(screen, 3);
        // Only after the success toast do the day text and the stored profile reflect the pick.
        Await.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("3天后空闲", text(screen, R.id.activity_setfactory_textview_day));
        JSONObject profile = Factories.user("13610000071");
        assertEquals(expected(3), profile.getString("factoryFreeTime"));
        assertEquals("忙碌", profile.getString("factoryFreeStatus"));
        AppConfig.setFactoryFreeTime(screen, expected(5));  // a free day as the launcher keeps it from the profile
        // A new screen takes its free day from AppConfig and shows the count of days from today,
        // so five days ahead reads 5天后空闲.
        assertEquals("5天后空闲", text(Robolectric.buildActivity(SetFactoryStatusActivity.class).setup().get(), R.id.activity_setfactory_textview_day));

        // Cleared so the wait below cannot be met by the toast left over from the date change.
        ShadowToast.reset();
        screen.findViewById(R.id.activity_setfactorystatus_switch_hastruck).performClick();
        Await.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("true", Factories.user("13610000071").getString("hasTruck"));
    }

    @Test
    public void cuttingFactorySwitchesBetweenFreeAndBusy() throws Exception {
        // With this user the screen shows the free/busy switch and hides the calendar.
        Factories.make("13610000072", "processing", "代裁", "伍捌代裁厂");
        SetFactoryStatusActivity screen = Robolectric.buildActivity(SetFactoryStatusActivity.class).setup().get();
        View free = screen.findViewById(R.id.activity_setfactorystatus_switch_factoryfree);
        assertTrue(free.isShown());
        assertFalse(screen.findViewById(R.id.activity_setfactory_view_cal).isShown());

        // Each click toggles the status: the first makes it free and the second makes it busy
        // again, each checked on screen and on the server.
        free.performClick();
        Await.until(() -> "当前空闲".equals(text(screen, R.id.activity_setfactorystatus_textview_factoryfree)));
        assertEquals("空闲", Factories.user("13610000072").getString("factoryFreeStatus"));
        free.performClick();
        Await.until(() -> "当前忙碌".equals(text(screen, R.id.activity_setfactorystatus_textview_factoryfree)));
        assertEquals("忙碌", Factories.user("13610000072").getString("factoryFreeStatus"));
        // A second screen shows the stored busy state, so the status is read back and not only
        // kept by the first screen.
        SetFactoryStatusActivity reopened = Robolectric.buildActivity(SetFactoryStatusActivity.class).setup().get();
        assertEquals("当前忙碌", text(reopened, R.id.activity_setfactorystatus_textview_factoryfree));
        assertTrue(reopened.findViewById(R.id.activity_setfactorystatus_textview_factoryfree).isShown());
    }

    @Test
    public void rejectsTodayAndReportsAnExpiredLogin() throws Exception {
        Session.login("13610000073", "secret", "processing");
        SetFactoryStatusActivity screen = Robolectric.buildActivity(SetFactoryStatusActivity.class).setup().get();

        // The toast is read without waiting, so today is refused on the click itself.
        pickDay(screen, 0);
        assertEquals("请选择今日之后的日期", ShadowToast.getTextOfLatestToast());
        // From here the server rejects the login, so the day pick and the truck switch both get
        // the expired-login toast.
        Factories.expireToken();
        pickDay(screen, 2);
        Await.until(() -> "您长时间未登录，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Factories.user("13610000073").optString("factoryFreeTime"));
        assertFalse(screen.findViewById(R.id.activity_setfactory_textview_day).isShown());
        ShadowToast.reset();
        CompoundButton truck = screen.findViewById(R.id.activity_setfactorystatus_switch_hastruck);
        truck.performClick();
        Await.until(() -> "您长时间未登录，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The switch ends unchecked after the failure, so the screen takes back the toggle the
        // server refused.
        assertFalse(truck.isChecked());
    }
}
