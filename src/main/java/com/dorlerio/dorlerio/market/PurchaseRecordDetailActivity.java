/*
 * Shows one purchase record in detail and offers the next step for its status. onCreate reads the
 * record id and status from the launching intent, titles the toolbar from that status, then
 * fetches the record. On success, initView fills the product, address, timestamps and action
 * button from the fetched record, and initContact wires the operation view to a chat with the
 * seller. The intent status only picks the toolbar title; every other view follows the fetched
 * record's status.
 */
package com.dorlerio.dorlerio.market;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.MarketApi;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.market.TradeRecord;
import com.dorlerio.dorlerio.model.user.Address;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

public class PurchaseRecordDetailActivity extends BaseActivity {

    public static final String ARG_ID = "ARG_ID";
    /**
     * The constant's name and its value differ; the value "ARG_TRADE" is the key the adapter
     * writes.
     */
    public static final String ARG_STATUS = "ARG_TRADE";

    /**
     * Server status values, compared ignoring case here and in the adapter; "finish" is compared
     * as a literal, not through a constant.
     */
    public static final String STATUS_WAIT_BUYER_PAY = "wait_buyer_pay";

    public static final String STATUS_WAIT_SELLER_SEND = "wait_seller_send";

    public static final String STATUS_WAIT_BUYER_RECEIVE = "wait_buyer_receive";

    public static final String STATUS_WAIT_COMMENT = "wait_comment";

    /**
     * Id from the intent, sent with the detail, receive and comment requests; the payment screen
     * instead gets the fetched record's own id.
     */
    private String purchaseId;

    /**
     * Read only by initToolbar; initView declares a local status from the fetched record that
     * hides this field.
     */
    private String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchase_record_detail);

        Intent intent = getIntent();

        purchaseId = intent.getStringExtra(ARG_ID);

        // initToolbar calls equalsIgnoreCase on this value, so every launch has to pass the status
        // extra, and this assignment has to come before initToolbar.
        status = intent.getStringExtra(ARG_STATUS);

        initToolbar();

        loadData(purchaseId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_trade_record_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The call intent is built first but started only when CALL_PHONE is granted. Otherwise a
        // toast is shown and no permission request is made. Both paths return the superclass
        // result.
        if (id == R.id.action_custom_service) {

            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "400 0000 000"));

            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "本应用尚未获取打电话的权限", Toast.LENGTH_SHORT).show();
                return super.onOptionsItemSelected(item);
            }
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the title before the toolbar becomes the action bar. Statuses other than the four wait
     * states, "finish" included, get no title here.
     */
    private void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (status.equalsIgnoreCase("wait_buyer_pay")) {
            toolbar.setTitle("待付款订单");
        } else if (status.equalsIgnoreCase("wait_seller_send")) {
            toolbar.setTitle("待发货订单");
        } else if (status.equalsIgnoreCase("wait_buyer_receive")) {
            toolbar.setTitle("待收货订单");
        } else if (status.equalsIgnoreCase("wait_comment")) {
            toolbar.setTitle("待评价订单");
        }


        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    private void loadData(String purchaseId) {

        // Gson maps the raw body straight onto TradeRecord, and new String(byte[]) decodes it with
        // the platform default charset. initView runs before initContact. Both touch views, which
        // works because the library by default delivers callbacks on the thread that created the
        // handler, here the UI thread.
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                Gson gson = new Gson();

                TradeRecord tradeRecord = gson.fromJson(new String(responseBody), TradeRecord.class);

                initView(tradeRecord);

                initContact(tradeRecord);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any failure only shows a toast, and the screen keeps its unfilled layout.
                Toast.makeText(PurchaseRecordDetailActivity.this, "哎呀，网络出现问题了", Toast.LENGTH_SHORT).show();
            }
        };

        MarketApi.getRecordDetail(this, Token.getLocalAccessToken(this), purchaseId, responseHandler);
    }

    private void initView(final TradeRecord tradeRecord) {

        TextView statusView = ((TextView) findViewById(R.id.list_item_mall_trade_record_status));

        SimpleDraweeView photoView = (SimpleDraweeView) findViewById(R.id.list_item_mall_trade_record_photo);

        TextView nameView = (TextView) findViewById(R.id.list_item_mall_trade_record_name);

        TextView priceView = (TextView) findViewById(R.id.list_item_mall_trade_record_price);

        TextView categoryView = (TextView) findViewById(R.id.list_item_mall_trade_record_category);

        TextView amountView = (TextView) findViewById(R.id.list_item_mall_trade_record_amount);

        TextView amountDescriptionView = (TextView) findViewById(R.id.list_item_mall_trade_record_amount_description);

        TextView feeView = (TextView) findViewById(R.id.list_item_mall_trade_record_fee);

        ArrayList<TradeRecord.Product> products = tradeRecord.getProducts();
        // With no products the method returns before touching any view, so the address, timestamps
        // and button also stay as the layout defines them.
        if(products.size() == 0){
            return;
        }
        TradeRecord.Product product = tradeRecord.getProducts().get(0);
        String status = tradeRecord.getStatus();
        ArrayList<String> photos = product.getPhoto();
        String name = product.getName();
        String price = product.getPrice();
        String category = product.getCategory();
        String amount = product.getAmount();
        String fee = tradeRecord.getFee();

        // Same label mapping as the adapter's rows, without the operation text.
        if (status.equalsIgnoreCase(STATUS_WAIT_BUYER_PAY)) {

            if (tradeRecord.getPayment() != null && tradeRecord.getPayment().equals("enterprise")) {
                statusView.setText("等待主账号付款");
            } else {
                statusView.setText("等待买家付款");
            }
        } else if (status.equalsIgnoreCase(STATUS_WAIT_SELLER_SEND)) {
            statusView.setText("买家已付款");
        } else if (status.equalsIgnoreCase(STATUS_WAIT_BUYER_RECEIVE)) {
            statusView.setText("卖家已发货");
        } else if (status.equalsIgnoreCase(STATUS_WAIT_COMMENT)) {
            statusView.setText("待评价");
        } else if (status.equalsIgnoreCase("finish")) {
            statusView.setText("已完成");
        }else {
            statusView.setText("已完成");
        }

        // Unlike the adapter, an empty photo list leaves the image untouched; this screen is bound
        // once, so there is no earlier picture to clear.
        if (photos.size() > 0) {
            photoView.setAspectRatio(1.0f);
            photoView.setImageURI(Uri.parse(Client.getCDNHostName() + photos.get(0) + "!avatar"));

        }

        nameView.setText(name);
        priceView.setText("¥" + price);
        categoryView.setText("分类：" + category);
        amountView.setText("x" + amount);
        amountDescriptionView.setText("共" + amount + "件商品");
        feeView.setText("合计：¥" + fee);


        TextView buyerName = (TextView) findViewById(R.id.activity_purchase_record_detail_buyer_name);
        TextView buyerPhone = (TextView) findViewById(R.id.activity_purchase_record_detail_buyer_phone);
        TextView buyerAddress = (TextView) findViewById(R.id.activity_purchase_record_detail_buyer_address);

        Address address = tradeRecord.getAddress();
        buyerName.setText("收货人：" + address.getName());
        buyerPhone.setText("联系电话：" + address.getPhone());
        buyerAddress.setText("收货地址：" + address.getAddress());


        TextView createTimeView = (TextView) findViewById(R.id.activity_purchase_record_detail_create_time);
        TextView idView = (TextView) findViewById(R.id.activity_purchase_record_detail_id);
        TextView paymentStatusView = (TextView) findViewById(R.id.activity_purchase_record_detail_pay_status);
        TextView sendStatusView = (TextView) findViewById(R.id.activity_purchase_record_detail_send_status);
        TextView receiveStatusView = (TextView) findViewById(R.id.activity_purchase_record_detail_receive_status);

        createTimeView.setText("创建时间：" + tradeRecord.getCreatedTime());
        idView.setText("订单编号：" + tradeRecord.get_id());

        // Each later status reveals one more timestamp: wait_seller_send shows the pay time,
        // wait_buyer_receive adds the send time, and wait_comment or finish adds the receive time.
        // These branches only make views visible and never hide any, so rows they skip keep their
        // layout visibility. Any other status, wait_buyer_pay included, hides all three.
        if (status.equalsIgnoreCase(STATUS_WAIT_SELLER_SEND)) {

            paymentStatusView.setVisibility(View.VISIBLE);
            paymentStatusView.setText("付款时间：" + tradeRecord.getPayTime());
        } else if (status.equalsIgnoreCase(STATUS_WAIT_BUYER_RECEIVE)) {

            paymentStatusView.setVisibility(View.VISIBLE);
            paymentStatusView.setText("付款时间：" + tradeRecord.getPayTime());
            sendStatusView.setVisibility(View.VISIBLE);
            sendStatusView.setText("发货时间：" + tradeRecord.getSendTime());
        } else if (status.equalsIgnoreCase(STATUS_WAIT_COMMENT) || status.equalsIgnoreCase("finish")) {

            paymentStatusView.setVisibility(View.VISIBLE);
            paymentStatusView.setText("付款时间：" + tradeRecord.getPayTime());
            sendStatusView.setVisibility(View.VISIBLE);
            sendStatusView.setText("发货时间：" + tradeRecord.getSendTime());
            receiveStatusView.setVisibility(View.VISIBLE);
            receiveStatusView.setText("收货时间：" + tradeRecord.getReceiveTime());
        } else {

            paymentStatusView.setVisibility(View.GONE);
            sendStatusView.setVisibility(View.GONE);
            receiveStatusView.setVisibility(View.GONE);
        }

        Button button = (Button) findViewById(R.id.activity_purchase_record_button);
        if (status.equalsIgnoreCase(STATUS_WAIT_BUYER_PAY)) {

            // For enterprise payment the button and timestamp rows are hidden, but execution
            // continues, so the hidden button still gets its text and click listener.
            if (tradeRecord.getPayment() != null && tradeRecord.getPayment().equals("enterprise")) {
                button.setVisibility(View.GONE);
                paymentStatusView.setVisibility(View.GONE);
                sendStatusView.setVisibility(View.GONE);
                receiveStatusView.setVisibility(View.GONE);
            }

            button.setText("立即付款");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(PurchaseRecordDetailActivity.this, PaymentActivity.class);
                    intent.putExtra("PURCHASE_ID", tradeRecord.get_id());
                    startActivity(intent);
                }
            });
        } else if (status.equalsIgnoreCase(STATUS_WAIT_SELLER_SEND)) {

            button.setVisibility(View.GONE);
        } else if (status.equalsIgnoreCase(STATUS_WAIT_BUYER_RECEIVE)) {
            button.setText("确认收货");

            // Built once per initView call and shown only when the button is tapped. The positive
            // button posts the receive request for purchaseId, and the negative button only
            // dismisses.
            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("确认收货")
                    .setMessage("确认收货后， 相关款项将打入卖家账户，请谨慎操作。\n是否确认收货?")
                    .setPositiveButton("确认收货", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                    // On success the calls run in this order:
                                    // AppManager.finishActivity(), then a new
                                    // PurchaseRecordActivity starts, then
                                    // AppManager.finishActivity(PurchaseRecordActivity.class).
                                    // Which screens each AppManager call closes depends on
                                    // AppManager's own bookkeeping.
                                    AppManager.getInstance().finishActivity();

                                    // After the receipt is accepted, the record list is reopened
                                    // on TYPE_WAIT_COMMENT.
                                    Intent intent = new Intent(PurchaseRecordDetailActivity.this, PurchaseRecordActivity.class);
                                    intent.putExtra(PurchaseRecordActivity.TYPE, PurchaseRecordActivity.TYPE_WAIT_COMMENT);
                                    startActivity(intent);

                                    AppManager.getInstance().finishActivity(PurchaseRecordActivity.class);
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                                    // The library reports status 0 when no HTTP response arrived,
                                    // so only connection failures get a toast; a server error
                                    // response produces no message at all.
                                    if (statusCode == 0) {
                                        Toast.makeText(PurchaseRecordDetailActivity.this, "哎呀，网络连接有问题", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            };

                            MarketApi.receive(PurchaseRecordDetailActivity.this,
                                    Token.getLocalAccessToken(PurchaseRecordDetailActivity.this), purchaseId, responseHandler);

                        }
                    })
                    .setNegativeButton("否，还未收到货", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    })
                    .create();

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.show();
                }
            });
        } else if (status.equalsIgnoreCase(STATUS_WAIT_COMMENT)) {
            //显示评价按钮
            if (tradeRecord.getComment() == 0 || tradeRecord.getComment() == 1) {
                // Comment values 0 and 1 show the comment button, which opens CommentActivity with
                // purchaseId. Any other value hides the button and overwrites the status label set
                // earlier.
                button.setText("立即评价");

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(PurchaseRecordDetailActivity.this, CommentActivity.class);
                        intent.putExtra("PURCHASE_ID", purchaseId);
                        startActivity(intent);
                    }
                });
                //不显示评价按钮
            } else {
                button.setVisibility(View.GONE);
                statusView.setText("待卖家评价");
            }
        } else if (status.equalsIgnoreCase(("finish"))) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    private void initContact(final TradeRecord tradeRecord) {

        // Reuses the row layout's operation id and relabels it for contacting the seller, whatever
        // the status.
        TextView operationView = (TextView) findViewById(R.id.list_item_mall_trade_record_operation);
        operationView.setText("联系卖家");
        operationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing when RongIM.getInstance() returns null. Otherwise the
                // record's seller is looked up through UserApi, and the returned profile's uid and
                // name open a private chat.
                if (RongIM.getInstance() != null) {
                    AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                            Gson gson = new Gson();

                            Profile profile = gson.fromJson(new String(responseBody), Profile.class);

                            RongIM.getInstance().startPrivateChat(PurchaseRecordDetailActivity.this, String.valueOf(profile.getUid()), profile.getName());
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            // As with the receive request, only status 0, meaning no response
                            // arrived, shows a toast.
                            if (statusCode == 0) {
                                Toast.makeText(PurchaseRecordDetailActivity.this, "哎呀， 网络有问题", Toast.LENGTH_SHORT).show();
                            }
                        }
                    };

                    UserApi.getUserProfile(PurchaseRecordDetailActivity.this,
                            Token.getLocalAccessToken(PurchaseRecordDetailActivity.this),
                            tradeRecord.getSeller(), responseHandler);
                }
            }
        });
    }
}
