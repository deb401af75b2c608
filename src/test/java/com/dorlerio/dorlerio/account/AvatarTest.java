package com.dorlerio.dorlerio.account;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.user.AvatarActivity;
import com.dorlerio.dorlerio.user.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import static com.dorlerio.dorlerio.account.Steps.refuseSession;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B51: an image picked on the profile screen becomes the avatar the CDN serves. */
@RunWith(DorlerioTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {

    @Test
    public void picksUploadsAndServesNewAvatar() throws Exception {
        Session.login("13560000012", "secret12", "clothing");
        File picture = Pictures.write("avatar-12.png", 300, 200, Color.RED);
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        screen.findViewById(R.id.layout_userprofile_avatar).performClick();
        Pictures.pick(screen, picture);
        AvatarActivity avatar = Robolectric.buildActivity(AvatarActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(picture.getAbsolutePath(), avatar.getIntent().getStringExtra(AvatarActivity.AVATAR_FLAG));

        TextView sure = avatar.findViewById(R.id.activity_avatar_sure);
        sure.performClick();
        Await.until(() -> "上传成功,即将跳转".equals(sure.getText().toString()));
        Bitmap served = Pictures.served(Client.getCDNHostName() + "/factory/" + Profile.getLocal(screen).getUid() + ".png!avatar");
        assertEquals(300, served.getWidth());
        assertEquals(200, served.getHeight());
        int pixel = served.getPixel(150, 100);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(avatar.isFinishing());
    }

    @Test
    public void rejectedSessionFailsTheUpload() throws Exception {
        Session.login("13560000013", "secret13", "clothing");
        File picture = Pictures.write("avatar-13.png", 100, 100, Color.BLUE);
        refuseSession(RuntimeEnvironment.getApplication());
        AvatarActivity avatar = Robolectric.buildActivity(AvatarActivity.class,
                new Intent().putExtra(AvatarActivity.AVATAR_FLAG, picture.getAbsolutePath())).setup().get();
        TextView sure = avatar.findViewById(R.id.activity_avatar_sure);
        sure.performClick();
        Await.until(() -> "上传失败".equals(sure.getText().toString()));
        assertFalse(avatar.isFinishing());
    }
}
