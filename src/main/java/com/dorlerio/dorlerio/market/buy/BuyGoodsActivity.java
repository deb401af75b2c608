/*
 * Shows an order confirmation screen for a single cart item, which arrives as JSON in the
 * CART_INFO extra. It collects the recipient's name, phone, postcode, a province/city/district
 * picked from a dialog, and a street address, then submits the order through MarketApi.buyGoods
 * with the chosen payment method. onCreate finishes the activity when the extra is missing or does
 * not parse, so the toolbar and views are set up only when cartItem is non-null. onClick either
 * switches the payment method, opens the region picker, or calls Pay. Pay validates the fields in
 * order and shows the first problem as a Snackbar. After a successful response, a wallet payment
 * goes straight to the trade record screen, while an alipay payment hands the order details from
 * the response to AlipayUtils and reaches that screen only from its success callback.
 */
package com.dorlerio.dorlerio.market.buy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.MarketApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.market.record.TradeRecordActivity;
import com.dorlerio.dorlerio.model.Response;
import com.dorlerio.dorlerio.model.market.CartItem;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.pay_android.AlipayUtils;
import com.dorlerio.custom.utils.StringUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品的支付详情
 */
public class BuyGoodsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Payment method value sent to the server and compared in the success handler to choose the
     * flow.
     */
    private static final String WALLET = "wallet";
    private static final String ALIPAY = "alipay";
    /**
     * One id is shared by showDialog, onCreateDialog and removeDialog, so all three refer to the
     * same managed picker dialog.
     */
    private static final int DIALOG_CITY = 1;

    /**
     * 购物车信息
     */
    public static final String CART_INFO = "cart_info";

    /**
     * Parsed once in onCreate from the intent extra; Pay sends it as the only item of the order.
     */
    private CartItem cartItem;

    private EditText nameView;
    private EditText phoneView;
    private EditText postView;
    private TextView provinceView;
    private EditText addressView;
    private View remainderView;
    private View alipayView;
    private Button payView;

    /**
     * Defaults to the wallet, so tapping pay without choosing an option submits a wallet payment.
     */
    private String payment = WALLET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_goods);
        String cartItemStr = getIntent().getStringExtra(CART_INFO);
        // A missing extra and a null Gson result both end the screen before any view lookup, so
        // later code can assume cartItem is set.
        if (cartItemStr == null) {
            AppManager.getInstance().finishActivity(this);
        } else {
            cartItem = new Gson().fromJson(cartItemStr, CartItem.class);
            if (cartItem == null) {
                AppManager.getInstance().finishActivity(this);
            } else {
                initToolbar();
                initView();
            }
        }
    }

    /**
     * Each of these stays null until the picker confirms all three parts; Pay refuses to submit
     * while any of them is null.
     */
    private String province;
    private String city;
    private String district;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_CITY:
                // The dialog cannot be cancelled by the back key or an outside touch, so it closes
                // only through its own onSure or onCancel callbacks.
                CityPickerDialog pickerDialog = new CityPickerDialog(this, R.style.GooeyMenuDialogTheme);
                pickerDialog.setCancelable(false);
                pickerDialog.setCanceledOnTouchOutside(false);
                pickerDialog.setOnDialogListener(new CityPickerDialog.OnDialogListener() {
                    @Override
                    public void onSure(String province, String city, String district) {
                        // A partial selection leaves the previous region and text untouched, but
                        // the dialog is still removed below.
                        if (province != null && city != null && district != null) {
                            BuyGoodsActivity.this.province = province;
                            BuyGoodsActivity.this.city = city;
                            BuyGoodsActivity.this.district = district;
                            provinceView.setText(province + city + district);
                        }
                        // removeDialog drops the cached instance, so the next showDialog runs
                        // onCreateDialog again and builds a fresh picker.
                        removeDialog(DIALOG_CITY);
                    }

                    @Override
                    public void onCancel() {
                        removeDialog(DIALOG_CITY);
                    }
                });
                dialog = pickerDialog;
                break;
            default:
                // Unknown ids are passed to the framework default.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("确认订单");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        nameView = (EditText) findViewById(R.id.buy_goods_name);
        phoneView = (EditText) findViewById(R.id.buy_goods_phone);
        postView = (EditText) findViewById(R.id.buy_goods_post);
        provinceView = (TextView) findViewById(R.id.buy_goods_province_city_district);
        addressView = (EditText) findViewById(R.id.buy_goods_address);
        remainderView = findViewById(R.id.buy_goods_remainder);
        alipayView = findViewById(R.id.buy_goods_alipay);
        payView = (Button) findViewById(R.id.buy_goods_pay);

        remainderView.setOnClickListener(this);
        alipayView.setOnClickListener(this);
        provinceView.setOnClickListener(this);
        payView.setOnClickListener(this);
    }

    /**
     * Fields are checked in this order: name, phone, postcode, region, address. Text is trimmed
     * first, so input made only of spaces counts as empty. The request is sent only when every
     * check passes.
     */
    private void Pay() throws UnsupportedEncodingException {
        String name = nameView.getText().toString().trim();
        if (StringUtil.isEmpty(name)) {
            Snackbar.make(nameView, "请填写收货人姓名", Snackbar.LENGTH_SHORT).show();
        } else {
            String phone = phoneView.getText().toString().trim();
            if (StringUtil.isEmpty(phone)) {
                Snackbar.make(phoneView, "请填写收货人手机号", Snackbar.LENGTH_SHORT).show();
            } else {
                String post = postView.getText().toString().trim();
                if (StringUtil.isEmpty(post)) {
                    Snackbar.make(postView, "请填写收货人邮编", Snackbar.LENGTH_SHORT).show();
                } else {
                    if (province != null && city != null && district != null) {
                        String address = addressView.getText().toString().trim();
                        if (StringUtil.isEmpty(address)) {
                            Snackbar.make(addressView, "请填写收货人详细地址", Snackbar.LENGTH_SHORT).show();
                        } else {
                            // The single cartItem is wrapped in a one-element list through an
                            // anonymous ArrayList subclass whose initializer adds it.
                            MarketApi.buyGoods(this, Token.getLocalAccessToken(this)
                                    , new ArrayList<CartItem>() {{
                                        add(cartItem);
                                    }}, province, city, district, address, name, phone, post, payment, new JsonHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                            super.onSuccess(statusCode, headers, response);
                                            // payment is read when the response arrives, and
                                            // wallet orders need nothing further from the response
                                            // body.
                                            if (payment.equals(WALLET)) {
                                                Intent intent = new Intent(BuyGoodsActivity.this, TradeRecordActivity.class);
                                                startActivity(intent);
                                                AppManager.getInstance().finishActivity(BuyGoodsActivity.this);
                                            } else {
                                                try {
                                                    // getString throws JSONException if a key is absent,
                                                    // which lands in the catch below, and no payment is
                                                    // started.
                                                    String out_trade_no = response.getString("out_trade_no");
                                                    String subject = response.getString("subject");
                                                    String body = response.getString("body");
                                                    String fee = response.getString("fee");
                                                    // Both the activity and the context argument are
                                                    // this screen; fee is given separately to pay.
                                                    AlipayUtils alipayUtils = new AlipayUtils(BuyGoodsActivity.this, BuyGoodsActivity.this, subject, body, out_trade_no);
                                                    alipayUtils.setOnAlipayListener(new AlipayUtils.OnAlipayListener() {
                                                        @Override
                                                        public void onSuccess() {
                                                            Intent intent = new Intent(BuyGoodsActivity.this, TradeRecordActivity.class);
                                                            startActivity(intent);
                                                            AppManager.getInstance().finishActivity(BuyGoodsActivity.this);
                                                        }

                                                        @Override
                                                        public void onPaying() {

                                                        }

                                                        @Override
                                                        public void onFail() {

                                                        }
                                                    });
                                                    alipayUtils.pay(fee);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    Snackbar.make(alipayView, "支付失败,无法获取订单号", Snackbar.LENGTH_SHORT).show();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                            super.onFailure(statusCode, headers, throwable, errorResponse);
                                            // The error body is parsed into a Response only when
                                            // present; it is consulted only for 404.
                                            Response r = errorResponse == null ? null : new Gson().fromJson(errorResponse.toString(), Response.class);
                                            // Status codes map to messages: 401 means an expired
                                            // login, 402 too little balance, and 404 is split by
                                            // the body's code. A 404 with another code, or with no
                                            // body, shows nothing.
                                            if (statusCode == 401) {
                                                Snackbar.make(payView, "账户密码已过期，请重新登陆", Snackbar.LENGTH_SHORT).show();
                                            } else if (statusCode == 402) {
                                                Snackbar.make(payView, "账户余额不足，请充值后付款", Snackbar.LENGTH_SHORT).show();
                                            } else if (statusCode == 404) {
                                                if(r != null && r.getCode() == -1){
                                                    Snackbar.make(payView, "该商品已下架，您可以联系卖家提出需求", Snackbar.LENGTH_SHORT).show();
                                                }else if(r != null && r.getCode() == -4){
                                                    Snackbar.make(payView, "您选择的商品分类不存在，卖家可能变更了商品", Snackbar.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                // Any status not listed above gets the generic
                                                // network failure message.
                                                Snackbar.make(alipayView, "支付失败,网络连接异常", Snackbar.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                            );
                        }
                    } else {
                        Snackbar.make(provinceView, "请选择省市区地址", Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_goods_remainder:
                // The two payment options are toggled as a pair, so after either tap exactly one
                // of them shows as selected.
                alipayView.setSelected(false);
                remainderView.setSelected(true);
                payment = WALLET;
                break;
            case R.id.buy_goods_alipay:
                alipayView.setSelected(true);
                remainderView.setSelected(false);
                payment = ALIPAY;
                break;
            case R.id.buy_goods_province_city_district:
                showDialog(DIALOG_CITY);
                break;
            case R.id.buy_goods_pay:
                try {
                    Pay();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Snackbar.make(alipayView, "支付失败,订单信息创建异常", Snackbar.LENGTH_SHORT).show();
                }
                break;
        }
    }

}
