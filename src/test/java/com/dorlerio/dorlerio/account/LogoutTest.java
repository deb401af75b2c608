/*
 * Logs in, opens a settings screen with a profile screen on top of it, and taps logout on the
 * profile screen. It then checks that the cached token and profile are cleared, that the login
 * screen is started, and that both screens are finishing.
 */
package com.dorlerio.dorlerio.account;

import com.dorlerio.custom.cache.Cache;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.login.LoginActivity;
import com.dorlerio.dorlerio.user.SettingActivity;
import com.dorlerio.dorlerio.user.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B5: log out from the profile screen: every open screen closes, the session is gone, login shows. */
@RunWith(DorlerioTestRunner.class)
public class LogoutTest {

    @Test
    public void logoutClearsSessionAndShowsLogin() throws Exception {
        Session.login("13560000006", "secret6", "clothing");
        // Built first so that it lies below the profile screen; the last assertion checks that
        // logout closes it too, not only the screen that was tapped.
        SettingActivity below = Robolectric.buildActivity(SettingActivity.class).setup().get();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();

        profile.findViewById(R.id.btn_logout).performClick();
        assertNull(Cache.get(profile).getAsString("token"));
        assertNull(Cache.get(profile).getAsString("profile"));
        // getNextStartedActivity takes the recorded intent off the queue, so a second call here
        // would not return it again.
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(profile.isFinishing() && below.isFinishing());
    }
}
