/*
 * Loads one purchase record by the ID passed in the intent, shows its first product and totals,
 * and lets the user choose wallet, Alipay or enterprise payment before submitting. onCreate reads
 * the ID and calls loadData; initView and initPay run only when that request succeeds, so the pay
 * button has no listener until the record has arrived. The payment field is shared state: the
 * option listeners write it, and both the pay button and postData's response handler read it to
 * pick the confirmation dialog and the route after payment. Wallet and enterprise payment finish
 * with the server call, while Alipay uses the server's reply to start an AlipayUtils payment.
 */
package com.dorlerio.dorlerio.market;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.MarketApi;
import com.dorlerio.dorlerio.api.WalletApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.Response;
import com.dorlerio.dorlerio.model.market.TradeRecord;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.pay_android.AlipayUtils;
import com.dorlerio.custom.utils.StringUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivity {

    /**
     * Intent extra key under which the caller puts the purchase ID; onCreate reads it with
     * getStringExtra.
     */
    public static final String PURCHASE_ID = "PURCHASE_ID";

    private String purchaseId;
    /**
     * The default "wallet" matches the option initPay marks as selected at start, so tapping pay
     * without choosing an option pays from the wallet.
     */
    private String payment = "wallet"; //wallet ，alipay,enterprise

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // Kept in a field because postData sends the same ID again to walletPay.
        purchaseId = getIntent().getStringExtra(PURCHASE_ID);
        initToolbar();
        loadData(purchaseId);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("订单支付");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadData(String purchaseId) {
        // The response body is parsed as TradeRecord JSON and the same record object goes to both
        // initView and initPay. onFailure is empty, so on any error the screen keeps its layout
        // defaults and the pay button gets no listener.
        MarketApi.getRecordDetail(this, Token.getLocalAccessToken(this), purchaseId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                TradeRecord tradeRecord = new Gson().fromJson(new String(responseBody), TradeRecord.class);
                initView(tradeRecord);
                initPay(tradeRecord);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Fills the order card from the first product only; when the product list is empty, every view
     * keeps its layout value and the operation row stays visible.
     */
    private void initView(TradeRecord tradeRecord) {
        TextView statusView = (TextView) findViewById(R.id.list_item_mall_trade_record_status);
        SimpleDraweeView photoView = (SimpleDraweeView) findViewById(R.id.list_item_mall_trade_record_photo);
        TextView nameView = (TextView) findViewById(R.id.list_item_mall_trade_record_name);
        TextView priceView = (TextView) findViewById(R.id.list_item_mall_trade_record_price);
        TextView categoryView = (TextView) findViewById(R.id.list_item_mall_trade_record_category);
        TextView amountView = (TextView) findViewById(R.id.list_item_mall_trade_record_amount);
        TextView amountDescriptionView = (TextView) findViewById(R.id.list_item_mall_trade_record_amount_description);
        TextView feeView = (TextView) findViewById(R.id.list_item_mall_trade_record_fee);
        TextView operationView = (TextView) findViewById(R.id.list_item_mall_trade_record_operation);

        ArrayList<TradeRecord.Product> products = tradeRecord.getProducts();

        if (products.size() != 0) {

            TradeRecord.Product product = tradeRecord.getProducts().get(0);

            String status = tradeRecord.getStatus();
            ArrayList<String> photos = product.getPhoto();
            String name = product.getName();
            String price = product.getPrice();
            String category = product.getCategory();
            String amount = product.getAmount();
            String fee = tradeRecord.getFee();

            // Maps the server status, ignoring case, to a Chinese label: awaiting buyer payment,
            // buyer has paid, seller has shipped, awaiting review. Any other status leaves the
            // status text as laid out.
            if (status.equalsIgnoreCase("wait_buyer_pay")) {
                statusView.setText("等待买家付款");
            } else if (status.equalsIgnoreCase("wait_seller_send")) {
                statusView.setText("买家已付款");
            } else if (status.equalsIgnoreCase("wait_buyer_receive")) {
                statusView.setText("卖家已发货");
            } else if (status.equalsIgnoreCase("wait_comment")) {
                statusView.setText("待评价");
            }
            // Only the first photo is shown, as a square. Its URL is the CDN host, then the stored
            // path, then the "!avatar" suffix.
            if (photos.size() > 0) {
                photoView.setAspectRatio(1);
                photoView.setImageURI(Uri.parse(Client.getCDNHostName() + photos.get(0) + "!avatar"));
            }
            nameView.setText(name);
            priceView.setText("¥" + price);
            categoryView.setText(new StringBuilder().append("分类：").append(category).toString());
            // With amount "3", this view reads "x3" and the next reads "共3件商品" (3 items in total).
            // The fee line shows the record's fee, not the product price.
            amountView.setText(new StringBuilder().append("x").append(amount).toString());
            amountDescriptionView.setText(new StringBuilder().append("共").append(amount).append("件商品").toString());
            feeView.setText(new StringBuilder().append("合计：¥").append(fee).toString());

            // 支付页不显示操作栏

            operationView.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the loaded record so that the confirm callbacks can hand it to postData, which
     * needs its fee for Alipay.
     */
    private void initPay(final TradeRecord tradeRecord) {
        final View accountPayView = findViewById(R.id.activity_payment_account);
        final View alipayView = findViewById(R.id.activity_payment_alipay);
        final View enterprisePayView = findViewById(R.id.activity_payment_enterprise);
        Button payView = (Button) findViewById(R.id.activity_payment_sure);

        // Marks the wallet option at start, to agree with the field's default value.
        accountPayView.setSelected(true);

        // The enterprise option is visible only when the locally stored profile has an enterprise
        // value that StringUtil.isDataValid accepts.
        if (StringUtil.isDataValid(Profile.getLocal(this).getEnterprise())) {
            // 是否为主账号
            enterprisePayView.setVisibility(View.VISIBLE);
        } else {
            enterprisePayView.setVisibility(View.GONE);
        }

        // Each option listener sets the selected state of all three views, so exactly one stays
        // highlighted, and records the matching payment value.
        accountPayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipayView.setSelected(false);
                accountPayView.setSelected(true);
                enterprisePayView.setSelected(false);
                payment = "wallet";
            }
        });

        alipayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipayView.setSelected(true);
                accountPayView.setSelected(false);
                enterprisePayView.setSelected(false);
                payment = "alipay";
            }
        });

        enterprisePayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipayView.setSelected(false);
                accountPayView.setSelected(false);
                enterprisePayView.setSelected(true);
                payment = "enterprise";
            }
        });

        payView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wallet and enterprise payment first ask for confirmation, and only the positive
                // button calls postData. Alipay calls postData at once. Cancel just dismisses the
                // dialog.
                if (payment.equals("wallet")) {
                    AlertDialog dialog = new AlertDialog.Builder(PaymentActivity.this).setTitle("付款")
                            .setMessage("确认钱包支付")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    postData(tradeRecord);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    dialog.show();
                } else if (payment.equals("alipay")) {
                    postData(tradeRecord);
                } else if (payment.equals("enterprise")) {
                    AlertDialog dialog = new AlertDialog.Builder(PaymentActivity.this).setTitle("付款")
                            .setMessage("确认主账户支付")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    postData(tradeRecord);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    dialog.show();
                }
            }
        });
    }

    /**
     * Sends the purchase ID and the current payment value to walletPay. The success handler reads
     * payment again when the response arrives, not when the request was sent.
     */
    private void postData(final TradeRecord tradeRecord) {
        WalletApi.walletPay(this, Token.getLocalAccessToken(this), purchaseId, payment, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // After a wallet payment, opens the purchase list on the TYPE_WAIT_SEND tab,
                // because the paid order now waits for shipping, and then closes the record list
                // and detail screens through AppManager.
                if (payment.equals("wallet")) {
                    AppManager.getInstance().finishActivity();
                    Intent intent = new Intent(PaymentActivity.this, PurchaseRecordActivity.class);
                    intent.putExtra(PurchaseRecordActivity.TYPE, PurchaseRecordActivity.TYPE_WAIT_SEND);
                    startActivity(intent);
                    AppManager.getInstance().finishActivity(PurchaseRecordActivity.class);
                    AppManager.getInstance().finishActivity(PurchaseRecordDetailActivity.class);
                } else if (payment.equals("enterprise")) {
                    AppManager.getInstance().finishActivity();
                    Intent intent = new Intent(PaymentActivity.this, PurchaseRecordActivity.class);
                    intent.putExtra(PurchaseRecordActivity.TYPE, PurchaseRecordActivity.TYPE_WAIT_PAY);
                    startActivity(intent);
                    AppManager.getInstance().finishActivity(PurchaseRecordActivity.class);
                    AppManager.getInstance().finishActivity(PurchaseRecordDetailActivity.class);
                } else {
                    //alipay

                    try {
                        // For Alipay, the server reply must hold out_trade_no, subject and body.
                        // If any one is missing, getString throws, and the catch below shows the
                        // "cannot get order number" toast. The amount charged comes from the
                        // loaded record's fee, not from this reply.
                        JSONObject response = new JSONObject(new String(responseBody));
                        String id = response.getString("out_trade_no");
                        String subject = response.getString("subject");
                        String body = response.getString("body");
                        String fee = tradeRecord.getFee();
                        AlipayUtils utils = new AlipayUtils(PaymentActivity.this, PaymentActivity.this, subject, body, id);
                        // Only a successful Alipay result leaves this screen for the
                        // TYPE_WAIT_SEND tab; onPaying and onFail do nothing, so the user stays
                        // here.
                        utils.setOnAlipayListener(new AlipayUtils.OnAlipayListener() {
                            @Override
                            public void onSuccess() {
                                AppManager.getInstance().finishActivity();
                                Intent intent = new Intent(PaymentActivity.this, PurchaseRecordActivity.class);
                                intent.putExtra(PurchaseRecordActivity.TYPE, PurchaseRecordActivity.TYPE_WAIT_SEND);
                                startActivity(intent);
                                AppManager.getInstance().finishActivity(PurchaseRecordActivity.class);
                                AppManager.getInstance().finishActivity(PurchaseRecordDetailActivity.class);
                            }

                            @Override
                            public void onPaying() {

                            }

                            @Override
                            public void onFail() {

                            }
                        });
                        utils.pay(fee);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(PaymentActivity.this, "支付失败,无法获取订单号", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // 网络异常时没有响应体
                Response response = responseBody == null ? null
                        : new Gson().fromJson(new String(responseBody), Response.class);
                // 401 means the login has expired and 402 means the balance is too low. A 404 with
                // code -1 means the product was taken down, and code -4 means the chosen category
                // no longer exists. Any other status shows a network error toast.
                if (statusCode == 401) {
                    Toast.makeText(PaymentActivity.this, "账户密码已过期，请重新登陆", Toast.LENGTH_SHORT).show();
                } else if (statusCode == 402) {
                    Toast.makeText(PaymentActivity.this, "账户余额不足，请充值后付款", Toast.LENGTH_SHORT).show();
                } else if (statusCode == 404) {
                    if (response != null && response.getCode() == -1) {
                        Toast.makeText(PaymentActivity.this, "该商品已下架，您可以联系卖家提出需求", Toast.LENGTH_SHORT).show();
                    } else if (response != null && response.getCode() == -4) {
                        Toast.makeText(PaymentActivity.this, "您选择的商品分类不存在，卖家可能变更了商品", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PaymentActivity.this, "支付失败,网络连接异常", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
