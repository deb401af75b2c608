/*
 * Shows a menu of order types to publish and opens the matching publishing screen when one is
 * tapped. Every tile and the back icon share this activity as their click listener, and onClick
 * routes by view id. Fabric, accessory and machine tiles open the supplier-order screen with a
 * category string, the processing-factory tile opens the factory-order screen with its label, and
 * the design and other-factory tiles open their own screens. The back icon closes the screen
 * through AppManager.
 */
package com.dorlerio.dorlerio.order.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.utils.UIUtils;

public class ChoosePubOrderTypeActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout publish_find_fabric_order,publish_find_accessory_order,publish_find_progress_factory_order ,
            publish_find_design_order, publish_find_machine_order, publish_find_other_factory_order;
    public static String FACTORY_TYPE = "factory_type";
    public static String SUPPLIER_TYPE = "supplier_type";
    ImageView choose_order_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_pub_order_type);

        // init runs after setContentView because each findViewById looks in the layout inflated
        // there.
        init();

    }
    @Override
    public void onClick(View v) {
        // Routing by view id lets the single listener serve all seven clickable views bound in
        // init.
        int id = v.getId();
        switch (id) {
            case R.id.choose_order_back:
                AppManager.getInstance().finishActivity();
                break;
            case R.id.publish_find_fabric_order:
                // The three supplier categories share one publishing screen and differ only in the
                // category string passed to it.
                UIUtils.showPublishSupplierOrderActivity(this, "fabric");
                break;
            case R.id.publish_find_accessory_order:
                UIUtils.showPublishSupplierOrderActivity(this, "accessory");
                break;
            case R.id.publish_find_progress_factory_order:
                // The factory screen receives the same processing-factory label that
                // BidOrderActivity compares sub-roles against.
                UIUtils.showPublishFactoryOrderActivity(this, "加工厂");
                break;
            case R.id.publish_find_design_order:
                UIUtils.showPublishDesignOrderActivity(this);
                break;
            case R.id.publish_find_machine_order:
                UIUtils.showPublishSupplierOrderActivity(this,"machine");
                break;
            case R.id.publish_find_other_factory_order:
                UIUtils.showPublishOtherFactoryOrderActivity(this);
                break;
        }
    }
    /**
     * Each view is looked up and given this activity as its listener straight away, so every id
     * handled in onClick must exist in the layout.
     */
    public void init(){
        publish_find_fabric_order = (LinearLayout) findViewById(R.id.publish_find_fabric_order);
        publish_find_fabric_order.setOnClickListener(this);

        publish_find_accessory_order = (LinearLayout) findViewById(R.id.publish_find_accessory_order);
        publish_find_accessory_order.setOnClickListener(this);

        publish_find_progress_factory_order = (LinearLayout) findViewById(R.id.publish_find_progress_factory_order);
        publish_find_progress_factory_order.setOnClickListener(this);

        publish_find_design_order = (LinearLayout) findViewById(R.id.publish_find_design_order);
        publish_find_design_order.setOnClickListener(this);

        publish_find_machine_order = (LinearLayout) findViewById(R.id.publish_find_machine_order);
        publish_find_machine_order.setOnClickListener(this);

        publish_find_other_factory_order = (LinearLayout) findViewById(R.id.publish_find_other_factory_order);
        publish_find_other_factory_order.setOnClickListener(this);

        choose_order_back = (ImageView) findViewById(R.id.choose_order_back);
        choose_order_back.setOnClickListener(this);

    }
}
