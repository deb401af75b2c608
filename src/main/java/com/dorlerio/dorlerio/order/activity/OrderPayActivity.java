/*
 * Shows one order's details and takes its first payment from either the wallet or an enterprise
 * account. onCreate reads the order id from the launching intent and binds views, hiding the
 * enterprise option when the local profile reports the text "null". It then requests the order
 * profile to fill the labels and the firstPay amount. Tapping a payment row records payType and
 * checks its radio button. The pay button asks for confirmation and only then calls firstPay,
 * which posts oid and payType and reacts to the server's status code.
 */
package com.dorlerio.dorlerio.order.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.order.OrderPayBean;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class OrderPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which the caller passes the order id.
     */
    public static String OID = "oid";

    private String oid;
    /**
     * Amount text from the order profile, quoted in the confirmation dialog. It stays an empty
     * string until setData's request succeeds.
     */
    private String firstPay = "";     // 首款金额
    /**
     * Holds "wallet" or "enterprise" once a row is tapped and is empty before that. The pay button
     * will not go on while it is empty, and the value is sent to the server as it is.
     */
    private String payType = "";      // 支付方式
    /**
     * Value of the local profile's enterprise field; only the literal text "null" is tested.
     */
    private String accountType = "";  // 账户类型

    private RadioButton order_pay_rb_enterprise;
    private RadioButton order_pay_rb_wallet;
    private RelativeLayout order_pay_layout_enterprise;
    private RelativeLayout order_pay_layout_wallet;
    private Button order_pay_bt_firstPay;
    private TextView orderPayTvOid;            // 订单编号
    private TextView orderTypeTvType;          // 订单类型
    private TextView orderTypeTvAmount;        // 订单数量
    private TextView orderTypeTvCreateAt;      // 创建时间
    private TextView order_type_tv_description; // 订单描述
    private TextView orderTypeTvTypeCompleteAt; // 完成时间
    private TextView orderTypeTvPrice;          // 预估价格
    private TextView order_type_tv_firstPay;    // 首款

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        // Null if the extra is missing. This value is shown in the header and sent with both
        // requests.
        oid = getIntent().getStringExtra(OID);
        init();
        initToolbar();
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

    // 清除之前选择的状态
    public void cleanChoose() {
        order_pay_rb_enterprise.setChecked(false);
        order_pay_rb_wallet.setChecked(false);
    }

    private void init() {
        // Read before the view lookups because the switch below depends on it.
        accountType = Profile.getLocal(this).getEnterprise();
        order_pay_rb_enterprise = (RadioButton) findViewById(R.id.order_pay_rb_enterprise);
        order_pay_rb_wallet = (RadioButton) findViewById(R.id.order_pay_rb_wallet);
        // Radio buttons ignore direct taps, so a choice is made only through the surrounding rows,
        // whose clicks go to onClick.
        order_pay_rb_enterprise.setClickable(false);
        order_pay_rb_wallet.setClickable(false);

        order_pay_layout_enterprise = (RelativeLayout) findViewById(R.id.order_pay_layout_enterprise);
        order_pay_layout_wallet = (RelativeLayout) findViewById(R.id.order_pay_layout_wallet);
        // Only the exact text "null" hides the enterprise row; any other value keeps it visible.
        switch (accountType) {
            case "null":
                order_pay_layout_enterprise.setVisibility(View.GONE);
                break;
        }

        orderPayTvOid = (TextView) findViewById(R.id.order_pay_tv_oid);
        orderTypeTvType = (TextView) findViewById(R.id.order_type_tv_type);
        orderTypeTvAmount = (TextView) findViewById(R.id.order_type_tv_amount);
        orderTypeTvCreateAt = (TextView) findViewById(R.id.order_type_tv_createAt);
        order_type_tv_description = (TextView) findViewById(R.id.order_type_tv_description);
        orderTypeTvTypeCompleteAt = (TextView) findViewById(R.id.order_type_tv_type_completeAt);
        orderTypeTvPrice = (TextView) findViewById(R.id.order_type_tv_price);
        order_type_tv_firstPay = (TextView) findViewById(R.id.order_type_tv_firstPay);

        order_pay_bt_firstPay = (Button) findViewById(R.id.order_pay_bt_firstPay);

        order_pay_layout_wallet.setOnClickListener(this);
        order_pay_layout_enterprise.setOnClickListener(this);
        order_pay_bt_firstPay.setOnClickListener(this);

    }

    private void setData() {
        // The order id is shown at once, while the other fields wait for the profile request.
        orderPayTvOid.setText("订单编号:" + oid);
        OrderApi.getFactoryOrderProfile(this, Token.getLocalAccessToken(this), oid, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is decoded with the platform default charset, and Gson maps it onto
                // OrderPayBean by field name.
                String json = new String(responseBody);
                OrderPayBean orderPayBean = new Gson().fromJson(json, OrderPayBean.class);
                orderTypeTvType.setText(orderPayBean.getType());
                orderTypeTvCreateAt.setText(orderPayBean.getCreatedAt());
                orderTypeTvAmount.setText(orderPayBean.getAmount());
                orderTypeTvTypeCompleteAt.setText(orderPayBean.getDeadline());
                orderTypeTvPrice.setText(orderPayBean.getCredit());
                order_type_tv_description.setText(orderPayBean.getDescription());
                order_type_tv_firstPay.setText(orderPayBean.getFirstPay());
                // Kept so the confirmation dialog can quote the amount.
                firstPay = orderPayBean.getFirstPay();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Status 0 means no HTTP response arrived, so it is reported as a network error;
                // any other code is reported as a failure to load the order.
                Toast.makeText(OrderPayActivity.this, statusCode == 0 ? "网络连接异常" : "获取订单信息失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_pay_layout_wallet:
                // Both radio buttons are cleared first so that only one stays checked.
                cleanChoose();
                order_pay_rb_wallet.setChecked(true);
                payType = "wallet";
                break;
            case R.id.order_pay_rb_wallet:
                cleanChoose();
                order_pay_rb_wallet.setChecked(true);
                payType = "wallet";
                break;
            case R.id.order_pay_layout_enterprise:
                cleanChoose();
                order_pay_rb_enterprise.setChecked(true);
                payType = "enterprise";
                break;
            case R.id.order_pay_rb_enterprise:
                cleanChoose();
                order_pay_rb_enterprise.setChecked(true);
                payType = "enterprise";
                break;
            case R.id.order_pay_bt_firstPay:
                // No request is made until a payment method is chosen. Both methods then pass
                // through a confirmation dialog whose cancel button just closes it.
                if (payType.equals("")) {
                    Toast.makeText(this, "请选择付款方式", Toast.LENGTH_SHORT).show();
                } else if (payType.equals("wallet")) {
                    new AlertDialog.Builder(this)
                            .setTitle("注意")
                            .setMessage("首款金额" + firstPay + "确认支付？")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Payment starts only when the user confirms.
                                    firstPay();
                                }
                            })
                            .setNegativeButton("取消", null)
                            .create()
                            .show();
                } else if (payType.equals("enterprise")) {
                    new AlertDialog.Builder(this)
                            .setTitle("注意")
                            .setMessage("首款金额" + firstPay + "确认企业账号支付？")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    firstPay();
                                }
                            })
                            .setNegativeButton("取消", null)
                            .create()
                            .show();
                }
                break;
        }
    }

    private void firstPay() {
        // Sends the payType current at send time; the handler below reads the field again when the
        // response arrives.
        OrderApi.firstPayOrder(this, Token.getLocalAccessToken(this), oid, payType, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // For enterprise payments a dialog reports that the submission is waiting for the
                // main account to pay, and the screen closes only on confirm. Wallet payments show
                // a toast and close right away through AppManager's finishActivity.
                if (payType.equals("enterprise")) {
                    new AlertDialog.Builder(OrderPayActivity.this)
                            .setTitle("注意")
                            .setMessage("提交成功，等待主账号付款")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AppManager.getInstance().finishActivity();
                                }
                            })
                            .create().show();
                } else {
                    Toast.makeText(OrderPayActivity.this, "付款成功", Toast.LENGTH_SHORT).show();
                    AppManager.getInstance().finishActivity();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // 0 means no response arrived, 402 means the balance is too low and 401 means the
                // login has expired. Other failure codes show no message and the screen stays
                // open.
                if (statusCode == 0) {
                    Toast.makeText(OrderPayActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                } else if (statusCode == 402) {
                    Toast.makeText(OrderPayActivity.this, "余额不足，请及时充值", Toast.LENGTH_SHORT).show();
                } else if (statusCode == 401) {
                    Toast.makeText(OrderPayActivity.this, "登陆信息已过期，请重新登陆", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
