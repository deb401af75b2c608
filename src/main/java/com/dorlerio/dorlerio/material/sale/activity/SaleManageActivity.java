/*
 * Hub screen for the sales side that keeps no data of its own: four rows and one menu item each
 * open another screen through UIUtils. Three rows open the publish-sale screen, each with a
 * different material type label, one opens the view-buy screen, and the menu's action_settings
 * item opens the list of published sale orders.
 */
package com.dorlerio.dorlerio.material.sale.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 销售管理 activity <br>
 */
public class SaleManageActivity extends BaseActivity{

    /**
     * Row views are looked up in init and only used to attach click listeners.
     */
    private LinearLayout activity_sale_manage_support_viewbuy;
    private LinearLayout activity_sale_manage_support_textile;
    private LinearLayout activity_sale_manage_support_costar;
    private LinearLayout activity_sale_manage_support_blank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_manage);
        initToolBar();
        initSystemBar();
        // init runs after setContentView because the rows are found in that layout.
        init();
    }

    /**
     * 沉浸式状态栏
     */
    private void initSystemBar() {
        // Tint is applied only on KitKat and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
        }
    }

    private void initToolBar(){
        //加载toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_sale_manage_toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null){
            actionBar.setDisplayShowTitleEnabled(false);
        }
        MaterialMenuDrawable materialMenuIconCompat = new MaterialMenuDrawable(this,Color.WHITE,MaterialMenuDrawable.Stroke.THIN);

        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenuIconCompat);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sale_manage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home closes the screen through AppManager; the action_settings item opens the management
        // list of published sale orders.
        switch (id){
            case android.R.id.home:
                AppManager.getInstance().finishActivity();
                break;
            case R.id.action_settings:
                UIUtils.showPublishSaleOrderManageActivity(SaleManageActivity.this);
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    public void init(){
        //支持的服务
        activity_sale_manage_support_viewbuy = (LinearLayout) findViewById(R.id.activity_sale_manage_support_viewbuy);
        activity_sale_manage_support_viewbuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the view-buy screen with no extra data.
                UIUtils.showViewBuyActivity(SaleManageActivity.this);
            }
        });
        activity_sale_manage_support_textile = (LinearLayout) findViewById(R.id.activity_sale_manage_support_textile);
        activity_sale_manage_support_textile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is the material type label handed to the publish screen; the
                // three rows differ only in this string.
                UIUtils.showPublishSaleOrderActivity(SaleManageActivity.this,"面料");
            }
        });
        activity_sale_manage_support_costar = (LinearLayout) findViewById(R.id.activity_sale_manage_support_costar);
        activity_sale_manage_support_costar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.showPublishSaleOrderActivity(SaleManageActivity.this,"辅料");
            }
        });
        activity_sale_manage_support_blank = (LinearLayout) findViewById(R.id.activity_sale_manage_support_blank);
        activity_sale_manage_support_blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.showPublishSaleOrderActivity(SaleManageActivity.this,"坯布");
            }
        });

    }
}
