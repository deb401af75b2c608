/*
 * Drives the album from the profile screen through the image picker and the selector screen to the
 * shared server, then measures the image the CDN serves back. A second test refuses the session
 * first and expects an error toast while the selector stays open. NATIVE graphics mode makes the
 * bitmaps real, so the written PNGs keep their sizes and the served image can be measured.
 */
package com.dorlerio.dorlerio.account;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.user.UserPhotoActivity;
import com.dorlerio.dorlerio.user.UserPhotoSelectorActivity;
import com.dorlerio.dorlerio.user.UserProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import static com.dorlerio.dorlerio.account.Steps.refuseSession;
import static com.dorlerio.dorlerio.account.Steps.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** B52: photos picked in my album are uploaded with type=photo and shown in the album. */
@RunWith(DorlerioTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoAlbumTest {

    @Test
    public void uploadsPickedPhotosAndShowsThem() throws Exception {
        Session.login("13560000014", "secret14", "supplier");
        File first = Pictures.write("album-14a.png", 240, 160, Color.GREEN), second = Pictures.write("album-14b.png", 160, 240, Color.BLUE);
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        screen.findViewById(R.id.item_userprofile_pictures).performClick();
        ActivityController<UserPhotoActivity> album = Robolectric.buildActivity(UserPhotoActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        // The album loads asynchronously, so waiting for the empty placeholder confirms that the
        // first load finished with no photos before any are added.
        Await.until(() -> album.get().findViewById(R.id.other_album_empty).getVisibility() == View.VISIBLE);

        album.get().findViewById(R.id.user_photo_add).performClick();
        // Pictures.pick consumes the picker intent that the add button started and hands the
        // picker's result to the album, which then starts the selector read on the next line.
        Pictures.pick(album.get(), first, second);
        UserPhotoSelectorActivity selector = Robolectric.buildActivity(UserPhotoSelectorActivity.class, shadowOf(album.get()).getNextStartedActivity()).setup().get();
        // One list item for each of the two picked files.
        assertEquals(2, ((RecyclerView) selector.findViewById(R.id.user_photo_selector_list)).getAdapter().getItemCount());
        selector.findViewById(R.id.user_photo_selector_sure).performClick();
        // The selector finishes only once the upload has gone through; the refusal test below
        // shows it staying open otherwise.
        Await.until(selector::isFinishing);

        // The test relies on resuming the album to reload its grid, so the uploaded photos appear
        // without rebuilding the screen.
        album.pause().resume();
        RecyclerView grid = album.get().findViewById(R.id.other_album_list);
        Await.until(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, album.get().findViewById(R.id.other_album_empty).getVisibility());
        int uid = Profile.getLocal(screen).getUid();
        // The second file is 160 by 240, the first 240 by 160, so a width of 160 for photo 2 shows
        // the served image is the second picture in its own orientation.
        assertEquals(160, Pictures.served(Client.getCDNHostName() + "/user/" + uid + "/photo/2.png!small").getWidth());
    }

    @Test
    public void refusedUploadIsReported() throws Exception {
        Session.login("13560000027", "secret27", "supplier");
        File photo = Pictures.write("album-27.png", 100, 100, Color.GREEN);
        // The session is refused before the selector opens, so its upload request fails.
        refuseSession(RuntimeEnvironment.getApplication());
        // Opens the selector directly with one file path in its extra list, skipping the profile
        // and album screens.
        UserPhotoSelectorActivity selector = Robolectric.buildActivity(UserPhotoSelectorActivity.class, new Intent().putStringArrayListExtra(
                UserPhotoSelectorActivity.USER_PHOTO_SELECTOR_FLAG, new ArrayList<>(Collections.singletonList(photo.getAbsolutePath())))).setup().get();
        selector.findViewById(R.id.user_photo_selector_sure).performClick();
        awaitToast("网络连接异常");
        // A failed upload leaves the selector open for another try.
        assertFalse(selector.isFinishing());
    }
}
