/*
 * Lets the user top up the wallet by typing an amount and picking Alipay or enterprise payment,
 * then asks the server to create a charge. Tapping a payment row records the choice in chargeType,
 * and a text watcher limits the amount to two decimals and tidies leading zeros. The next button
 * checks the network, validates the amount and the choice, and sends the request. When the reply
 * has code 0, Alipay passes the returned order to AlipayUtils, while enterprise payment opens the
 * charge result screen.
 */
package com.dorlerio.dorlerio.wallet.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.WalletApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.pay_android.AlipayUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.custom.utils.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包充值页
 */
public class ChargeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Empty until a payment row is tapped, then "alipay" or "enterprise". This is the value sent
     * to the server, and it is checked before any request.
     */
    private String chargeType = "";
    private RelativeLayout chargeLayoutAlipay;
    private RadioButton chargeRbAlipay;
    private RelativeLayout chargeLayoutEnterprise;
    private RadioButton chargeRbEnterprise;
    private EditText edit_wallet_charge;
    /**
     * Trimmed amount text captured at validation time and reused by the response handler for the
     * Alipay payment or the result screen.
     */
    private String fee;
    private int integer; //小数点的整数部分
    private int decimal; //小数点的小数部分

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);

        initToolbar();
        initViews();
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

    /**
     * desc:清除选择
     */
    private void cleanChoose() {
        chargeRbAlipay.setChecked(false);
        chargeRbEnterprise.setChecked(false);
    }

    private void initViews() {
        edit_wallet_charge = (EditText) findViewById(R.id.edit_wallet_charge);
        //支付宝支付
        chargeLayoutAlipay = (RelativeLayout) findViewById(R.id.charge_layout_alipay);
        chargeRbAlipay = (RadioButton) findViewById(R.id.charge_rb_alipay);
        // The radio buttons are not clickable on their own, so a choice can only be made through
        // the surrounding rows, whose clicks go to onClick.
        chargeRbAlipay.setClickable(false);
        //企业支付
        chargeLayoutEnterprise = (RelativeLayout) findViewById(R.id.charge_layout_enterprise);
        chargeRbEnterprise = (RadioButton) findViewById(R.id.charge_rb_enterprise);
        chargeRbEnterprise.setClickable(false);

        chargeLayoutAlipay.setOnClickListener(this);
        chargeLayoutEnterprise.setOnClickListener(this);

        //如果用户信息中为企业支付渠道为空，则不显示
        Profile profile = Profile.getLocal(this);
        // The enterprise row is hidden only when the stored value is the literal text "null", not
        // a Java null.
        if (profile.getEnterprise().equals("null")) {
            chargeLayoutEnterprise.setVisibility(View.GONE);
        }

        setPricePoint(edit_wallet_charge);

        Button btn_charge_next = (Button) findViewById(R.id.btn_charge_next);
        btn_charge_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //输入的数字是否合法
                if (DeviceUtils.isNetConnected(ChargeActivity.this)) {
                    // Validation and the server request run only when a connection is present;
                    // otherwise only a toast is shown.
                    isInputLegal();
                } else {
                    Toast.makeText(ChargeActivity.this, "无网络，请检查网络连接", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    /**
     * desc: 判定输入的数据是否合法
     *
     */
    private void isInputLegal() {
        fee = edit_wallet_charge.getText().toString().trim();
        if (fee.equals("")) {
            // 输入的数据为空
            Toast.makeText(this, "请输入金额后再进行下一步", Toast.LENGTH_LONG).show();
        } else if (fee.matches("0*\\.?0*")) {
            //输入数据不能为0
            Toast.makeText(this, "输入的金额不能为0", Toast.LENGTH_LONG).show();
        } else if (fee.contains("-")) { //不应包含负号
            Toast.makeText(this, "输入金额错误，请重试", Toast.LENGTH_LONG).show();
        } else if (chargeType.equals("")) {
            Toast.makeText(this, "请选择充值方式", Toast.LENGTH_LONG).show();
        } else {
            //比较输入的金额是否合法
            /**
             * n 为 -1 表示：小于5000
             * n 为 0 表示：等于5000
             * n 为 1 表示：大于5000
             */
            int n = (new BigDecimal(fee).compareTo(new BigDecimal(5000)));
            switch (n) {
                case -1:
                    /**
                     * 充值金额小于5000
                     */
                    getChargeData();
                    break;
                case 0:
                    /**
                     * 充值金额等于5000
                     */
                    getChargeData();
                    break;
                case 1:
                    /**
                     * 充值金额大于5000
                     */
                    Toast.makeText(this, "金额大于5000，请联系我们的客服进行转账", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /**
     * desc: 向后台发送充值信息，并获取后台传回的参数
     */
    private void getChargeData() {
        WalletApi.walletCharge(this, Token.getLocalAccessToken(this), chargeType, fee, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtil.log("获取充值信息成功" + response.toString());
                try {
                    int code = response.getInt("code");
                    // Only code 0 leads anywhere; any other code in a successful reply does
                    // nothing visible.
                    if (code == 0) {
                        if (chargeType.equals("alipay")) {
                            JSONObject data = response.getJSONObject("data");
                            String orderId = data.getString("_id");
                            String orderName = data.getString("subject");
                            String description = data.getString("description");
                            // The order id, subject and description from the reply's data object
                            // go into the Alipay helper, and the amount passed is the one the user
                            // entered.
                            AlipayUtils aliPay = new AlipayUtils(ChargeActivity.this,ChargeActivity.this, orderName, description, orderId);
                            aliPay.pay(fee);
                        } else {
                            //跳转到企业支付
                            UIUtils.showChargeResult(ChargeActivity.this, fee);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LogUtil.log("获取充值信息失败" + errorResponse);
                // A status of 0 is treated as a network failure rather than a server error.
                if (statusCode == 0) {
                    //网络错误
                    Toast.makeText(ChargeActivity.this, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // A missing error body falls back to code 0, which lands in the generic
                        // failure message; only -100 asks the user to log in again.
                        int code = errorResponse != null ? errorResponse.getInt("code") : 0;
                        if (-100 == code) {
                            Toast.makeText(ChargeActivity.this, "请重新登录后进行充值", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ChargeActivity.this, "充值信息获取失败", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {

                        e.printStackTrace();
                        Toast.makeText(ChargeActivity.this,"充值信息获取失败",Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    /**
     * desc: 设置EditText输入框中，小数点的使用
     */
    private void setPricePoint(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //具体处理小数点的不合理使用
                if (s.toString().contains(".")) {
                    //保留两位小数
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        // Setting the text from inside the watcher fires onTextChanged again with
                        // the shortened text, which then passes this check.
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                }

                // Only a lone dot matches here; it becomes "0." with the cursor placed after the
                // dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    //小数点在最前面
                    s = "0" + s;
                    editText.setText(s);
                    editText.setSelection(2);
                    integer = 0;
                    LogUtil.log("小数点开头，整数部分："+integer);
                }
                if (s.toString().startsWith("0")) {
                    if (s.toString().trim().length() > 1) {//长度如果不大于1，截取后面的字符串时会引起越界
                        //0后面不是小数点时，只保留0
                        if (!s.toString().substring(1, 2).equals(".")) {
                            editText.setText(s.subSequence(0, 1));
                            editText.setSelection(1);
                            integer = 0;
                            LogUtil.log("0开头，整数部分："+integer);
                        }
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.charge_layout_alipay:
                // Clearing both buttons first keeps at most one checked, matching the single value
                // held in chargeType.
                cleanChoose();
                chargeRbAlipay.setChecked(true);
                chargeType = "alipay";
                break;
            case R.id.charge_layout_enterprise:
                cleanChoose();
                chargeRbEnterprise.setChecked(true);
                chargeType = "enterprise";
                break;
            default:
                break;
        }
    }
}
