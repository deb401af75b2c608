/*
 * Shows the logged-in user's album through OtherAlbumFragment, keyed by the uid of the locally
 * stored profile. The add button opens the image picker under REQUEST_IMAGE. onActivityResult then
 * forwards the chosen paths to UserPhotoSelectorActivity. The fragment is added only on first
 * creation, so a recreated activity keeps the one the fragment manager restores.
 */
package com.dorlerio.dorlerio.user;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.market.seller.OtherAlbumFragment;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.utils.UIUtils;

/**
 * My photo album: the album grid of the logged-in user, and a button that picks images and hands
 * them to UserPhotoSelectorActivity for upload. The grid reloads when the upload screen closes.
 */
public class UserPhotoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used only to match the picker's reply in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_photo);
        initToolbar();
        findViewById(R.id.user_photo_add).setOnClickListener(this);
        // After a configuration change the fragment manager restores the fragment, so replacing it
        // again would throw away its loaded state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.user_photo_content,
                    OtherAlbumFragment.newInstance(Profile.getLocal(this).getUid())).commit();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("我的相册");
        setSupportActionBar(toolbar);
        MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The add button is the only view registered with this listener, so any click here opens
        // the picker.
        UIUtils.showChoosePictureActivity(this, 9, REQUEST_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a reply to any other request, is ignored; data is read only on
        // RESULT_OK.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, UserPhotoSelectorActivity.class);
            // The picker's "select_result" list is passed on unchanged under the selector screen's
            // own key.
            intent.putStringArrayListExtra(UserPhotoSelectorActivity.USER_PHOTO_SELECTOR_FLAG,
                    data.getStringArrayListExtra("select_result"));
            // The selector screen is started without a request code, so this activity gets no
            // result back from it.
            startActivity(intent);
        }
    }
}
