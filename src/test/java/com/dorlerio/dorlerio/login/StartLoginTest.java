/*
 * Runs the program's start path. After a two-second delay the launcher hands on to the guide on a
 * first run, to login once the guide has been passed, and to main when a cached token can be
 * refreshed. The guide's start button and a swipe past its last page both lead to login. The login
 * screen checks its input locally before asking the server, and caches the token and profile on
 * success.
 */
package com.dorlerio.dorlerio.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;

import com.dorlerio.custom.cache.Cache;
import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.LauncherActivity;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.main.MainActivity;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program's start: launcher, first-run guide, login screen, and the refresh login of a later start. */
@RunWith(DorlerioTestRunner.class)
public class StartLoginTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the launcher and waits for the screen it hands on to. */
    private Intent launch() throws Exception {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Advancing the main looper by 2 seconds runs the launcher's delayed hand-off; the wait
        // that follows covers any reply still to come.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Await.until(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        return shadowOf(launcher).getNextStartedActivity();
    }

    private static void assertStarts(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private LoginActivity typeLogin(String phone, String password) {
        return type(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, password);
    }

    private static LoginActivity type(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.login_name_edit_text)).setText(phone);
        ((EditText) login.findViewById(R.id.login_pwd_edit_text)).setText(password);
        login.findViewById(R.id.login_login_button).performClick();
        return login;
    }

    @Test
    public void firstRunShowsGuideThenLoginAndLaterStartsSkipTheGuide() throws Exception {
        // A fresh run has no guide flag, so the launcher goes to the guide.
        Intent guideIntent = launch();
        assertStarts(GuideActivity.class, guideIntent);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        guide.findViewById(R.id.btn_start).performClick();
        assertStarts(LoginActivity.class, shadowOf(guide).getNextStartedActivity());
        assertTrue(guide.isFinishing());

        // The second launch skips the guide, which shows that passing the guide stored its flag.
        assertStarts(LoginActivity.class, launch());
    }

    @Test
    public void leavingTheLauncherBeforeItsDelayStartsNothing() {
        // a launcher finished and destroyed within its 2 s shows no next screen
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        controller.get().finish();
        controller.pause().stop().destroy();
        // Idling 3 seconds lets any still-pending delayed task run, so the null below means the
        // hand-off was dropped, not just not yet due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void swipingPastTheLastGuidePageEnters() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        pager.beginFakeDrag();  // back on the first page: no page turns, and it is not the last
        // A positive drag pulls toward an earlier page, which the first page does not have.
        pager.fakeDragBy(200);
        pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(guide).getNextStartedActivity());

        // The pager jumps to its last page without animation; dragging left by 200 then tries to
        // move past it, which the guide treats as entering.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        pager.beginFakeDrag();
        pager.fakeDragBy(-200);
        pager.endFakeDrag();
        // Idling runs the work queued by the end of the drag before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertStarts(LoginActivity.class, shadowOf(guide).getNextStartedActivity());
    }

    @Test
    public void logsInThroughTheLoginScreenToMain() throws Exception {
        Session.register("13550000001", "pass01", "clothing");
        LoginActivity login = typeLogin("13550000001", "pass01");
        // Login is answered asynchronously, so the wait ends once the screen starts its next
        // screen.
        Await.until(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertStarts(MainActivity.class, shadowOf(login).getNextStartedActivity());
        assertTrue(login.isFinishing());
        // On success a token is cached, together with a profile carrying the typed phone.
        assertNotNull(Token.getLocalAccessToken(context));
        Profile profile = Profile.getLocal(context);
        assertEquals("13550000001", profile.getPhone());
        Session.Reply own = new Session.Reply();  // the server takes the cached token as this user's
        UserApi.getUserProfile(context, Token.getLocalAccessToken(context), own);
        // The profile the server returns for the cached token has the same uid as the cached
        // profile.
        assertEquals(profile.getUid(), new Gson().fromJson(own.await(), Profile.class).getUid());
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStays() throws Exception {
        Session.register("13550000002", "pass02", "clothing");
        LoginActivity login = typeLogin("13550000002", "wrong");
        // Any toast marks the server's answer; the next line checks that it is the
        // wrong-credentials message.
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        Button button = (Button) login.findViewById(R.id.login_login_button);
        // The button is back to its idle label and clickable, so the user can retry.
        assertEquals("登录", button.getText().toString());
        assertTrue(button.isClickable());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login caches no token.
        assertNull(Cache.get(context).getAsString("token"));
    }

    @Test
    public void checksThePhoneAndPasswordBeforeAsking() {
        // Each check below toasts immediately without a wait: an empty phone first, then a
        // 10-digit phone, then an empty password.
        LoginActivity login = typeLogin("", "pass03");
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
        type(login, "1355000000", "pass03");
        assertEquals("手机号长度不足11位，请重新填写手机号", ShadowToast.getTextOfLatestToast());
        type(login, "13550000003", "");
        assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
        // Even after queued work has run, the button still shows its idle label.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登录", ((Button) login.findViewById(R.id.login_login_button)).getText().toString());
    }

    @Test
    public void laterStartLogsInWithTheRefreshTokenToMain() throws Exception {
        Token first = Session.login("13550000004", "pass04", "clothing");
        // Clearing the cached profile leaves only the token, so the profile checked below must
        // come from the refresh login.
        Cache.get(context).put("profile", null);
        // Setting the guide flag makes the launcher skip the guide, as it does on a later start.
        context.getSharedPreferences(GuideActivity.NAME, 0).edit().putBoolean(GuideActivity.FLAG, true).commit();

        assertStarts(MainActivity.class, launch());
        Token renewed = Token.getLocal(context);
        // A different access token shows that the refresh went through the server.
        assertNotEquals(first.getAccessToken(), renewed.getAccessToken());
        assertEquals("13550000004", Profile.getLocal(context).getPhone());

        // the first refresh token is spent now: the server refuses it, and the app still opens main
        Cache.get(context).put("token", new Gson().toJson(first), first.getExpire());
        // With the spent token put back, the launcher still opens main, and the cached token stays
        // the first one because nothing replaced it.
        assertStarts(MainActivity.class, launch());
        assertEquals(first.getAccessToken(), Token.getLocalAccessToken(context));
    }
}
