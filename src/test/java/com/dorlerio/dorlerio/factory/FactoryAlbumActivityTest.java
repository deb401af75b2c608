/*
 * Checks that a factory's album, reached from the factory's detail screen, counts the pictures in
 * each album and opens the picture list with their paths. A processing factory uploads one
 * equipment picture through Factories.upload. A clothing user then logs in and opens that
 * factory's detail screen by uid, with factory type 1. The intent started by the detail screen's
 * album button is then used to build FactoryAlbumActivity.
 */
package com.dorlerio.dorlerio.factory;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dorlerio.dorlerio.Await;
import com.dorlerio.dorlerio.DorlerioTestRunner;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.Session;
import com.dorlerio.dorlerio.factory.activity.FactoryAlbumActivity;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.multi_image_preview.ImageListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.Collections;

import static com.dorlerio.dorlerio.factory.Factories.context;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A9: a factory's album, opened from its detail screen. */
@RunWith(DorlerioTestRunner.class)
public class FactoryAlbumActivityTest {

    @Test
    public void showsTheFactorysAlbumsAndOpensOne() throws Exception {
        Token factory = Session.login("13610000031", "secret", "processing");
        // A single picture goes into the equipment album and none into the environment album,
        // giving the expected counts of 1 and 0.
        Factories.upload(factory, "equipment", 1);
        String uid = Factories.user("13610000031").getString("uid");
        // Logging in as the viewer last makes the viewer the cached session while the factory's
        // screens load.
        Session.login("13610000032", "secret", "clothing");

        FactoryDetailActivity detail = Robolectric.buildActivity(FactoryDetailActivity.class, new Intent(context(), FactoryDetailActivity.class)
                .putExtra(FactoryDetailActivity.USER_ID, uid).putExtra(FactoryDetailActivity.FACTORY_TYPE, "1")).setup().get();
        detail.findViewById(R.id.activity_factory_detail_factory_album_button).performClick();
        Intent albumIntent = shadowOf(detail).getNextStartedActivity();
        FactoryAlbumActivity album = Robolectric.buildActivity(FactoryAlbumActivity.class, albumIntent).setup().get();
        View equipment = album.findViewById(R.id.activity_user_album_equipment_button);
        // Both album buttons become visible only once the album data has loaded, so the count
        // texts are read only after that.
        Await.until(() -> equipment.getVisibility() == View.VISIBLE && album.findViewById(R.id.activity_user_album_environment_button).getVisibility() == View.VISIBLE);
        assertEquals("工厂设备（1张）", ((TextView) album.findViewById(R.id.activity_user_album_equipment_count)).getText().toString());
        assertEquals("工厂环境（0张）", ((TextView) album.findViewById(R.id.activity_user_album_environment_count)).getText().toString());

        equipment.performClick();
        Intent pictures = shadowOf(album).getNextStartedActivity();
        assertEquals(ImageListActivity.class.getName(), pictures.getComponent().getClassName());
        // The single uploaded picture is expected as a one-item list holding a relative path under
        // the factory's uid that ends in 1.png.
        assertEquals(Collections.singletonList("/user/" + uid + "/equipment/1.png"), pictures.getStringArrayListExtra(ImageListActivity.EXTRA_URLS));
    }
}
