/*
 * Order management hub: three vertically lettered text buttons open the publish-order, in-progress
 * and history order screens through UIUtils. A toolbar back arrow closes the screen through
 * AppManager, and the status bar gets the same tint as the order list screen.
 */
package com.dorlerio.dorlerio.order.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 单据管理
 */
public class OrderManagerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_manager);
        initToolBar();
        initSystemBar();
        setUpButton();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back arrow arrives as android.R.id.home; closing is handed to AppManager and super
        // is still called.
        if (item.getItemId() == android.R.id.home) {
            AppManager.getInstance().finishActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initSystemBar() {
        // Status bar tinting is applied only from KitKat on; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
        }
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_ordermanager_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is hidden and no replacement title is set here.
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // A white thin-stroke MaterialMenuDrawable fixed as an arrow is the back icon.
        MaterialMenuDrawable materialMenuIconCompat = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenuIconCompat);
    }

    private void setUpButton() {
        final TextView publishText = (TextView) findViewById(R.id.activity_order_manager_publish_order);
        final TextView doingText = (TextView) findViewById(R.id.activity_order_manager_doing_order);
        final TextView historyText = (TextView) findViewById(R.id.activity_order_manager_history_order);
        // Html.fromHtml turns each <br> into a line break, so every character sits on its own line
        // and the labels read vertically.
        publishText.setText(Html.fromHtml("发<br>布<br>订<br>单"));
        doingText.setText(Html.fromHtml("进<br>行<br>中<br>的<br>订<br>单"));
        historyText.setText(Html.fromHtml("历<br>史<br>订<br>单"));
        // Each button passes this activity to the UIUtils call that opens its screen.
        publishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.showPublishOrderActivity(OrderManagerActivity.this);
            }
        });
        doingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.showProgressOrderListActivity(OrderManagerActivity.this);
            }
        });
        historyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.showHistoryOrderListActivity(OrderManagerActivity.this);
            }
        });
    }
}
