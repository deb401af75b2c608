/*
 * Shows the details of one wallet transaction passed in through intent extras: amount, id, date,
 * status and type. onCreate reads the extras, then init binds the text views and setData fills
 * them. Known status codes become Chinese labels, and the type becomes a label plus a colour for
 * the amount, with charges coloured apart from the other three types, which use red.
 */
package com.dorlerio.dorlerio.wallet.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.base.BaseActivity;

/**
 * 钱包历史记录-条目跳转-交易详情
 */
public class WalletHistoryProfileActivity extends BaseActivity {
    /**
     * Public extra keys. The caller must put each value under these names as a String, since every
     * one is read with getStringExtra.
     */
    public static String CREATEAT = "createAt";
    public static String STATUS = "status";
    public static String FEE = "fee";
    public static String _ID = "_id";
    public static String TYPE = "type";

    private String type;
    private String createAt;
    private String fee;
    private String _id;
    private String status;

    private TextView wallet_history_profile_list_fee;
    private TextView wallet_history_profile_list_id;
    private TextView wallet_history_profile_list_status;
    private TextView wallet_history_profile_list_type;
    private TextView wallet_history_profile_list_createAt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_history_profile);

        // A missing extra comes back as null from getStringExtra.
        type = getIntent().getStringExtra(TYPE);
        createAt = getIntent().getStringExtra(CREATEAT);
        fee = getIntent().getStringExtra(FEE);
        _id = getIntent().getStringExtra(_ID);
        status = getIntent().getStringExtra(STATUS);

        initToolbar();
        // init must run before setData, since setData writes into the views that init looks up.
        init();
        setData();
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

    private void init() {
        wallet_history_profile_list_status = (TextView) findViewById(R.id.wallet_history_profile_list_status);
        wallet_history_profile_list_fee = (TextView) findViewById(R.id.wallet_history_profile_list_fee);
        wallet_history_profile_list_id = (TextView) findViewById(R.id.wallet_history_profile_list_id);
        wallet_history_profile_list_type = (TextView) findViewById(R.id.wallet_history_profile_list_type);
        wallet_history_profile_list_createAt = (TextView) findViewById(R.id.wallet_history_profile_list_createAt);

        wallet_history_profile_list_createAt.setText(createAt);
    }

    private void setData() {
        //金额的显示
        wallet_history_profile_list_fee.setText(fee);
        //交易编号的显示
        wallet_history_profile_list_id.setText(_id);
        //交易日期显示
        wallet_history_profile_list_createAt.setText(createAt);
        //支付状态显示
        switch (status) {
            case "TRADE_SUCCESS":
                wallet_history_profile_list_status.setText("已经完成");
                break;
            case "WAIT_BUYER_PAY":
                wallet_history_profile_list_status.setText("等待支付");
                break;
            case "WAIT_AUDIT":
                wallet_history_profile_list_status.setText("等待审核");
                break;
        }

        //交易类型显示
        int tradeType = -1;
        switch (type) {
            case "charge":
                tradeType = 0;
                break;
            case "order":
                tradeType = 1;
                break;
            case "market":
                tradeType = 2;
                break;
            case "withDraw":
                tradeType = 3;
                break;
        }
        switch (tradeType) {
            case 0:
                wallet_history_profile_list_type.setText("充值");
                // Charges get their own colour for the amount, while the other three types below
                // use red.
                wallet_history_profile_list_fee.setTextColor(Color.rgb(0x58, 0x93, 0xd9));
                break;
            case 1:
                wallet_history_profile_list_type.setText("订单保证金");
                wallet_history_profile_list_fee.setTextColor(Color.RED);
                break;
            case 2:
                wallet_history_profile_list_type.setText("商城购买");
                wallet_history_profile_list_fee.setTextColor(Color.RED);
                break;
            case 3:
                wallet_history_profile_list_type.setText("提现");
                wallet_history_profile_list_fee.setTextColor(Color.RED);
                break;

        }
    }
}
