/*
 * Walks the app's launch flow in one test, following each screen to the next and saving a picture
 * of each. start makes sure the server is running, can register a user from the environment,
 * launches LauncherActivity and then follows up to six hand-overs. When a screen starts nothing by
 * itself, start acts for the user on two screens: it taps GuideActivity's start button, or fills
 * in and submits LoginActivity when credentials are given. The walk ends at the first screen that
 * starts nothing. show lets each new screen settle, draws its window into a PNG and numbers it
 * with step.
 */
package com.dorlerio.dorlerio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dorlerio.dorlerio.login.GuideActivity;
import com.dorlerio.dorlerio.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.Shared;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host: `mvn -q test -Dtest=StartApp` starts the stand-in server, launches
 * LauncherActivity under Robolectric and follows the app's own hand-overs, printing each screen
 * and saving a PNG of it under target/screens/. With DORLERIO_PHONE and DORLERIO_PASSWORD set,
 * that user is registered on the fresh server and logs in through the login screen.
 */
@RunWith(DorlerioTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Incremented before use, so the first saved screen is numbered 1.
     */
    private int step;

    @Test
    public void start() throws Exception {
        Shared.server();
        String phone = System.getenv("DORLERIO_PHONE");
        String password = System.getenv("DORLERIO_PASSWORD");
        if (phone != null && password != null) {
            // Credentials from the environment are registered with the fixed role "clothing".
            Session.register(phone, password, "clothing");
        }
        Activity activity = show(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        // Caps the walk at six hand-overs after the launcher, so screens that keep starting each
        // other can't loop forever.
        for (int i = 0; i < 6; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The guide waits for a tap, so the start button is clicked and the intent it fires is
            // read again.
            if (next == null && activity instanceof GuideActivity) {
                activity.findViewById(R.id.btn_start).performClick();
                next = shadowOf(activity).getNextStartedActivity();
            } else if (next == null && activity instanceof LoginActivity && phone != null && password != null) {
                ((EditText) activity.findViewById(R.id.login_name_edit_text)).setText(phone);
                ((EditText) activity.findViewById(R.id.login_pwd_edit_text)).setText(password);
                activity.findViewById(R.id.login_login_button).performClick();
                // An effectively final copy, for use inside the lambda.
                Activity login = activity;
                // Waits until the login either starts a screen or finishes; peek leaves the intent
                // in place, so the next line can still take it.
                Await.until(() -> shadowOf(login).peekNextStartedActivity() != null || login.isFinishing());
                next = shadowOf(activity).getNextStartedActivity();
            }
            // No hand-over, or a login screen without credentials, ends the walk.
            if (next == null) {
                return;
            }
            // The class comes from the intent's component, and the screen is built from that same
            // intent so it gets its extras.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = show(Robolectric.buildActivity(type, next).setup().get());
        }
    }

    /** Lets the screen load (its delayed steps and replies), then prints and saves it. */
    private Activity show(Activity activity) throws Exception {
        // Up to 20 rounds of 200 ms looper time (4 s in all), stopping early once the screen has
        // started another; the 50 ms real sleep gives background replies time to post back.
        for (int i = 0; i < 20 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // With the w360dp-h640dp-xhdpi qualifiers, the window measures 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The second screen, if it is LoginActivity, is saved as
        // target/screens/2-LoginActivity.png.
        File out = new File("target/screens/" + (++step) + "-" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen " + step + ": " + activity.getClass().getName() + " -> " + out);
        return activity;
    }
}
