/*
 * Shows a toolbar with a back arrow that closes the screen. It then fills the icon, name and
 * version text from this app's own package data through the PackageManager.
 */
package com.dorlerio.dorlerio.user;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.base.BaseActivity;

/**
 * 关于: the app's icon, name and version, read from the installed package.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("关于");
        setSupportActionBar(toolbar);
        // The drawable is set to its arrow state so the navigation icon reads as "back" rather
        // than a menu.
        MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((ImageView) findViewById(R.id.about_icon)).setImageDrawable(getApplicationInfo().loadIcon(getPackageManager()));
        ((TextView) findViewById(R.id.about_name)).setText(getApplicationInfo().loadLabel(getPackageManager()));
        // getPackageInfo declares NameNotFoundException even for the app's own package name. If it
        // is thrown, the version view keeps whatever text the layout gave it.
        try {
            ((TextView) findViewById(R.id.about_version)).setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // The failure is only logged; the icon and name set above stay shown.
            e.printStackTrace();
        }
    }
}
