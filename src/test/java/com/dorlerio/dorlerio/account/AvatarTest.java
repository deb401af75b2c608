/*
 * Tests that a picked image becomes the avatar. The first test logs in, opens the profile screen
 * from MainActivity's user tab and waits for the first avatar. Then, for a red and then a blue
 * picture, it writes the file, picks it and confirms it in AvatarActivity, checks the size of the
 * image the CDN serves, and waits for the reopened profile to show that colour. shownColour reads
 * the colour that the profile's image view currently shows. The second test refuses the session
 * before confirming and expects a failure message, with the avatar screen left open.
 */
package com.dorlerio.dorlerio.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.main.HomeFragmentTest;
import com.dorlerio.dorlerio.main.MainActivity;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.user.AvatarActivity;
import com.dorlerio.dorlerio.user.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import static com.dorlerio.dorlerio.account.Steps.refuseSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B51: an image picked on the profile screen becomes the avatar the CDN serves and the profile shows. */
@RunWith(DorlerioTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {

    /** The colour in the middle of the picture an image view shows (after Glide's cross-fade, its last layer). */
    private static int shownColour(ImageView view) {
        Drawable shown = view.getDrawable();
        // After Glide's cross-fade, layer 1 of the TransitionDrawable holds the new image and
        // layer 0 the old one.
        if (shown instanceof TransitionDrawable) shown = ((TransitionDrawable) shown).getDrawable(1);
        // 0 stands for "nothing loaded yet", which is why callers poll until the value becomes
        // non-zero.
        if (shown == null || !(shown.getCurrent() instanceof GlideBitmapDrawable)) return 0;
        Bitmap bitmap = ((GlideBitmapDrawable) shown.getCurrent()).getBitmap();
        // Centre pixel, e.g. (150, 100) for a 300 by 200 bitmap.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void picksUploadsAndShowsEachNewAvatarOnTheProfile() throws Exception {
        // Each test logs in with its own phone number (…12 here, …13 below), so their
        // registrations on the shared server don't collide.
        Session.login("13560000012", "secret12", "clothing");
        ActivityController<MainActivity> main = HomeFragmentTest.startMain();
        main.get().findViewById(R.id.tv_tab_user).performClick();
        Await.until(() -> main.get().findViewById(R.id.item_profile) != null);
        main.get().findViewById(R.id.item_profile).performClick();
        // The profile screen is built from the intent that tapping the profile item started.
        ActivityController<UserProfileActivity> profile = Robolectric.buildActivity(UserProfileActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup();
        UserProfileActivity screen = profile.get();
        ImageView shown = screen.findViewById(R.id.img_userprofile_avatar);
        Await.until(() -> shownColour(shown) != 0);  // the avatar the server drew at registration

        // Two colours in a row show that each upload replaces the previous avatar, not only the
        // first one.
        for (int colour : new int[]{Color.RED, Color.BLUE}) {
            // The file name carries the colour, e.g. "avatar-12-ffff0000.png" for Color.RED.
            File picture = Pictures.write("avatar-12-" + Integer.toHexString(colour) + ".png", 300, 200, colour);
            screen.findViewById(R.id.layout_userprofile_avatar).performClick();
            Pictures.pick(screen, picture);
            // The profile is paused and stopped as if covered by the avatar screen;
            // restart().resume() later makes it show the avatar again.
            profile.pause().stop();
            AvatarActivity avatar = Robolectric.buildActivity(AvatarActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
            // The avatar screen receives the absolute path of the picked file.
            assertEquals(picture.getAbsolutePath(), avatar.getIntent().getStringExtra(AvatarActivity.AVATAR_FLAG));

            TextView sure = avatar.findViewById(R.id.activity_avatar_sure);
            sure.performClick();
            Await.until(() -> "上传成功,即将跳转".equals(sure.getText().toString()));
            // The CDN serves the avatar under /factory/<uid>.png!avatar; a width of 300 and a
            // height of 200 show the picture kept its original size.
            Bitmap served = Pictures.served(Client.getCDNHostName() + "/factory/" + Profile.getLocal(screen).getUid() + ".png!avatar");
            assertEquals(300, served.getWidth());
            assertEquals(200, served.getHeight());
            // One second of looper time lets the screen's delayed close run after the success
            // text.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(avatar.isFinishing());

            profile.restart().resume();
            // Waits for the exact colour just uploaded, e.g. 0xFF0000FF for blue, not just any
            // image.
            Await.until(() -> shownColour(shown) == colour);
        }
        profile.pause().stop().destroy();
        main.pause().stop().destroy();
    }

    @Test
    public void rejectedSessionFailsTheUpload() throws Exception {
        Session.login("13560000013", "secret13", "clothing");
        File picture = Pictures.write("avatar-13.png", 100, 100, Color.BLUE);
        // The session is refused before the avatar screen opens, so the upload request is the one
        // rejected.
        refuseSession(RuntimeEnvironment.getApplication());
        AvatarActivity avatar = Robolectric.buildActivity(AvatarActivity.class,
                new Intent().putExtra(AvatarActivity.AVATAR_FLAG, picture.getAbsolutePath())).setup().get();
        TextView sure = avatar.findViewById(R.id.activity_avatar_sure);
        sure.performClick();
        Await.until(() -> "上传失败".equals(sure.getText().toString()));
        // After a failure the screen stays open, so the user can try again.
        assertFalse(avatar.isFinishing());
    }
}
