/*
 * Entry screen for the design section. Its three images open the fashion news list, the seller
 * list with a designer role flag, and the goods list with a design market flag. The flags are
 * passed as string Intent extras.
 */
package com.dorlerio.dorlerio.market;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.market.fashion.FashionNewsActivity;
import com.dorlerio.dorlerio.market.mall.GoodsListActivity;
import com.dorlerio.dorlerio.market.seller.SellerListActivity;

public class DesignMainActivity extends BaseActivity implements View.OnClickListener {
    private ImageView fashionView;
    private ImageView designerView;
    private ImageView styleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_main);
        initToolbar();
        initView();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        fashionView = (ImageView) findViewById(R.id.design_main_fashion);
        designerView = (ImageView) findViewById(R.id.design_main_designer);
        styleView = (ImageView) findViewById(R.id.design_main_style);

        fashionView.setOnClickListener(this);
        designerView.setOnClickListener(this);
        styleView.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops the field references to the three images and asks for a garbage collection. The
        // views stay in the layout with their listeners, and onClick reads only the clicked view,
        // so taps after a restart still work.
        fashionView = null;
        designerView = null;
        styleView = null;
        System.gc();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.design_main_fashion:
                // The fashion news list is opened without any extra.
                Intent intentFashion = new Intent(this, FashionNewsActivity.class);
                startActivity(intentFashion);
                break;
            case R.id.design_main_designer:
                Intent intentDesigner = new Intent(this, SellerListActivity.class);
                // Only the designer and style targets carry an extra, each under its own key.
                intentDesigner.putExtra("role_flag", "designer");
                startActivity(intentDesigner);
                break;
            case R.id.design_main_style:
                Intent intentStyle = new Intent(this, GoodsListActivity.class);
                intentStyle.putExtra("market_flag", "design");
                startActivity(intentStyle);
                break;
        }
    }
}
