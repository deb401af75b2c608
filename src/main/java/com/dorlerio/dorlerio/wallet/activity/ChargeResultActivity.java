/*
 * Shows the charged amount passed in under PRICE, followed by the currency unit. The finish button
 * closes ChargeActivity through AppManager and then this screen, so both leave together. The
 * toolbar's back arrow closes only this screen, leaving the charge screen under it.
 */
package com.dorlerio.dorlerio.wallet.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.base.BaseActivity;

/**
 * 企业充值结果页：充值申请已提交，等待企业主账号付款
 */
public class ChargeResultActivity extends BaseActivity {
    /**
     * Intent extra key of the charged amount, a String as typed on the charge screen.
     */
    public static String PRICE = "price";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_result);

        initToolbar();
        TextView charge_result_price = (TextView) findViewById(R.id.charge_result_price);
        // If the extra is missing, getStringExtra returns null and the concatenation shows "null
        // 元".
        charge_result_price.setText(getIntent().getStringExtra(PRICE) + " 元");

        Button btn_charge_result_finish = (Button) findViewById(R.id.btn_charge_result_finish);
        btn_charge_result_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back to the wallet: the charge screen closes too.
                AppManager.getInstance().finishActivity(ChargeActivity.class);
                // Finishing after ChargeActivity is gone returns to whatever screen was below
                // both.
                finish();
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("充值结果");
        setSupportActionBar(toolbar);
        // The arrow state makes the navigation icon read as "back".
        MaterialMenuDrawable materialMenuIconCompat = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenuIconCompat);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the finish button, this closes only the result screen, so the charge
                // screen shows again.
                finish();
            }
        });
    }
}
