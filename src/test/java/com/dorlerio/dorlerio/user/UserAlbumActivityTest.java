/*
 * Uploads two employee pictures for a logged-in processing user, then opens UserAlbumActivity and
 * waits for the employee album button to appear. It checks the count label and that clicking the
 * album starts ImageListActivity with both picture paths under the user's uid.
 */
package com.dorlerio.dorlerio.user;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.factory.Factories;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.user.activity.UserAlbumActivity;
import com.dorlerio.multi_image_preview.ImageListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A13: my own factory album. */
@RunWith(DorlerioTestRunner.class)
public class UserAlbumActivityTest {

    @Test
    public void showsMyAlbumsAndOpensOne() throws Exception {
        Token me = Session.login("13610000051", "secret", "processing");
        Factories.upload(me, "employee", 2);
        String uid = Factories.user("13610000051").getString("uid");

        UserAlbumActivity album = Robolectric.buildActivity(UserAlbumActivity.class).setup().get();
        View employee = album.findViewById(R.id.activity_user_album_employee_button);
        // The album data arrives asynchronously, so visibility is polled.
        Await.until(() -> employee.getVisibility() == View.VISIBLE);
        assertEquals("工厂员工（2张）", ((TextView) album.findViewById(R.id.activity_user_album_employee_count)).getText().toString());

        employee.performClick();
        Intent pictures = shadowOf(album).getNextStartedActivity();
        // Paths are numbered from 1 and built from the uid, which is why the uid is read from the
        // profile first.
        assertEquals(Arrays.asList("/user/" + uid + "/employee/1.png", "/user/" + uid + "/employee/2.png"),
                pictures.getStringArrayListExtra(ImageListActivity.EXTRA_URLS));
    }
}
