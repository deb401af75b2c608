/*
 * Shows one sale order to the seller and, while the order waits to be shipped, lets the seller
 * confirm shipment. onCreate reads the order id and a status string from the launching Intent,
 * sets the toolbar title from that status, then fetches the order with MarketApi.getRecordDetail.
 * Only on success are the order views filled and the contact view wired. The purchaseId field is
 * shared by the detail fetch, the shipment request and the comment screen launch. Confirming
 * shipment replaces any open SellRecordActivity with a fresh one and finishes this screen.
 */
package com.dorlerio.dorlerio.market;

import android.Manifest;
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

public class SellRecordDetailActivity extends BaseActivity {

    /**
     * Status strings are matched case-insensitively against both the Intent extra and the status
     * field of the loaded TradeRecord; SellRecordFragment declares the same values.
     */
    public static final String STATUS_WAIT_BUYER_PAY = "wait_buyer_pay";
    public static final String STATUS_WAIT_SELLER_SEND = "wait_seller_send";
    public static final String STATUS_WAIT_BUYER_RECEIVE = "wait_buyer_receive";
    public static final String STATUS_WAIT_COMMENT = "wait_comment";
    /**
     * Callers must set both extras. They should use these constants, since the ARG_STATUS key
     * string differs from the constant's name.
     */
    public static final String ARG_ID = "ARG_ID";
    public static final String ARG_STATUS = "ARG_TRADE";
    /**
     * Order id from the Intent. It is read by loadData and by the shipment request, and passed to
     * CommentActivity.
     */
    private String purchaseId;
    /**
     * Status from the Intent, used only for the toolbar title; initView works from the status
     * inside the loaded record instead.
     */
    private String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_record_detail);
        Intent intent = getIntent();
        purchaseId = intent.getStringExtra(ARG_ID);
        status = intent.getStringExtra(ARG_STATUS);
        initToolbar();
        // The fetch is asynchronous, so the bare inflated layout shows until the response arrives.
        loadData(purchaseId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_trade_record_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_custom_service) {
            // The intent is built first but started only when CALL_PHONE is already granted.
            // Without that permission only a toast appears and the call falls through to the
            // superclass.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:400 0000 000"));
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "本应用尚未获取打电话的权限", Toast.LENGTH_SHORT).show();
                return super.onOptionsItemSelected(item);
            }
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A status outside the four constants leaves the toolbar's title as the layout or theme
        // set it.
        if (status.equalsIgnoreCase(STATUS_WAIT_BUYER_PAY)) {
            toolbar.setTitle("待付款订单");
        } else if (status.equalsIgnoreCase(STATUS_WAIT_SELLER_SEND)) {
            toolbar.setTitle("待发货订单");
        } else if (status.equalsIgnoreCase(STATUS_WAIT_BUYER_RECEIVE)) {
            toolbar.setTitle("待收货订单");
        } else if (status.equalsIgnoreCase(STATUS_WAIT_COMMENT)) {
            toolbar.setTitle("待评价订单");
        }
        setSupportActionBar(toolbar);
        // The navigation icon finishes this activity directly.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadData(String purchaseId) {
        // The request sends the locally stored access token with the order id, and the response
        // body is parsed as a single TradeRecord object.
        MarketApi.getRecordDetail(SellRecordDetailActivity.this, Token.getLocalAccessToken(SellRecordDetailActivity.this), purchaseId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                TradeRecord tradeRecord = new Gson().fromJson(new String(bytes), TradeRecord.class);
                initView(tradeRecord);
                // Both setup steps run only after a successful load. A failed load leaves the
                // layout unfilled and only shows a toast.
                initContact(tradeRecord);
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // Every failure shows the same network toast, whatever the status code.
                Toast.makeText(SellRecordDetailActivity.this, "哎呀，网络出现问题了", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fills the order card from the first product only. Labels, visible timestamps and the action
     * button follow the record's own status. When the product list is empty nothing is filled,
     * including the address and the button.
     */
    private void initView(final TradeRecord tradeRecord) {
        TextView statusName = (TextView) findViewById(R.id.list_item_mall_trade_record_status);
        SimpleDraweeView photo = (SimpleDraweeView) findViewById(R.id.list_item_mall_trade_record_photo);
        TextView productName = (TextView) findViewById(R.id.list_item_mall_trade_record_name);
        TextView price = (TextView) findViewById(R.id.list_item_mall_trade_record_price);
        TextView category = (TextView) findViewById(R.id.list_item_mall_trade_record_category);
        TextView amount = (TextView) findViewById(R.id.list_item_mall_trade_record_amount);
        TextView amountDescription = (TextView) findViewById(R.id.list_item_mall_trade_record_amount_description);
        TextView fee = (TextView) findViewById(R.id.list_item_mall_trade_record_fee);
        ArrayList<TradeRecord.Product> productList = tradeRecord.getProducts();
        if (productList.size() != 0) {
            final TradeRecord.Product product = tradeRecord.getProducts().get(0);
            // This local status shadows the field, so the body follows the server's status even
            // when it differs from the Intent's status used for the title.
            String status = tradeRecord.getStatus();
            ArrayList<String> photoUrlList = product.getPhoto();
            String productNameText = product.getName();
            String priceText = product.getPrice();
            String categoryText = product.getCategory();
            String amountText = product.getAmount();
            String feeText = tradeRecord.getFee();

            // Any status not matched above falls into the last branch and shows the same text as
            // finish.
            if (status.equalsIgnoreCase(STATUS_WAIT_BUYER_PAY)) {
                statusName.setText("等待买家付款");
            } else if (status.equalsIgnoreCase(STATUS_WAIT_SELLER_SEND)) {
                statusName.setText("买家已付款");
            } else if (status.equalsIgnoreCase(STATUS_WAIT_BUYER_RECEIVE)) {
                statusName.setText("卖家已发货");
            } else if (status.equalsIgnoreCase(STATUS_WAIT_COMMENT)) {
                statusName.setText("待评价");
            } else if (status.equalsIgnoreCase("finish")) {
                statusName.setText("已完成");
            } else {
                statusName.setText("已完成");
            }

            // Only the first photo is shown, as a square. Its URL is the CDN host, then the stored
            // path, then the "!avatar" suffix. With no photos the view keeps what the layout gives
            // it.
            if (photoUrlList.size() > 0) {
                photo.setAspectRatio(1.0f);
                photo.setImageURI(Uri.parse(Client.getCDNHostName() + photoUrlList.get(0) + "!avatar"));
            }
            productName.setText(productNameText);
            price.setText("¥" + priceText);
            category.setText("分类：" + categoryText);
            amount.setText("x" + amountText);
            // amountText is used twice, for example amount "3" shows x3 beside the price and a
            // 3-item total in the summary line.
            amountDescription.setText("共" + amountText + "件商品");
            fee.setText("合计：¥" + feeText);
            TextView buyerName = (TextView) findViewById(R.id.activity_purchase_record_detail_buyer_name);
            TextView buyerPhone = (TextView) findViewById(R.id.activity_purchase_record_detail_buyer_phone);
            TextView buyerAddress = (TextView) findViewById(R.id.activity_purchase_record_detail_buyer_address);

            Address address = tradeRecord.getAddress();
            buyerName.setText("收货人：" + address.getName());
            buyerPhone.setText("联系电话：" + address.getPhone());
            buyerAddress.setText("收货地址：" + address.getAddress());
            TextView createTime = (TextView) findViewById(R.id.activity_purchase_record_detail_create_time);
            TextView id = (TextView) findViewById(R.id.activity_purchase_record_detail_id);
            TextView payStatus = (TextView) findViewById(R.id.activity_purchase_record_detail_pay_status);
            TextView sendStatus = (TextView) findViewById(R.id.activity_purchase_record_detail_send_status);
            TextView receiveStatus = (TextView) findViewById(R.id.activity_purchase_record_detail_receive_status);

            createTime.setText("创建时间：" + tradeRecord.getCreatedTime());
            id.setText("订单编号：" + tradeRecord.get_id());
            // Timestamps build up with progress: wait_seller_send shows the pay time,
            // wait_buyer_receive adds the send time, and wait_comment or finish adds the receive
            // time. Any other status hides all three.
            if (status.equalsIgnoreCase(STATUS_WAIT_SELLER_SEND)) {
                payStatus.setVisibility(View.VISIBLE);
                payStatus.setText("付款时间：" + tradeRecord.getPayTime());
            } else if (status.equalsIgnoreCase(STATUS_WAIT_BUYER_RECEIVE)) {
                payStatus.setVisibility(View.VISIBLE);
                payStatus.setText("付款时间：" + tradeRecord.getPayTime());

                sendStatus.setVisibility(View.VISIBLE);
                sendStatus.setText("发货时间：" + tradeRecord.getSendTime());
            } else if (status.equalsIgnoreCase(STATUS_WAIT_COMMENT) || status.equalsIgnoreCase("finish")) {
                payStatus.setVisibility(View.VISIBLE);
                payStatus.setText("付款时间：" + tradeRecord.getPayTime());

                sendStatus.setVisibility(View.VISIBLE);
                sendStatus.setText("发货时间：" + tradeRecord.getSendTime());

                receiveStatus.setVisibility(View.VISIBLE);
                receiveStatus.setText("收货时间：" + tradeRecord.getReceiveTime());
            } else {
                payStatus.setVisibility(View.GONE);
                sendStatus.setVisibility(View.GONE);
                receiveStatus.setVisibility(View.GONE);
            }

            // Only wait_seller_send and a wait_comment order with comment value 0 or 2 keep the
            // button visible; every other path hides it.
            final Button button = (Button) findViewById(R.id.activity_purchase_record_button);
            if (status.equalsIgnoreCase(STATUS_WAIT_BUYER_PAY)) {
                button.setVisibility(View.GONE);
            } else if (status.equalsIgnoreCase(STATUS_WAIT_SELLER_SEND)) {
                button.setText("确认发货");
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirms shipment with the same token and purchaseId.
                        MarketApi.send(SellRecordDetailActivity.this, Token.getLocalAccessToken(SellRecordDetailActivity.this), purchaseId, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                // Closes any open list screen, then opens a fresh one with TYPE_WAIT_RECEIVE,
                                // then closes this one. The back stack ends with a single reloaded
                                // list.
                                AppManager.getInstance().finishActivity(SellRecordActivity.class);
                                Intent intent = new Intent(SellRecordDetailActivity.this, SellRecordActivity.class);
                                intent.putExtra(SellRecordActivity.TYPE, SellRecordActivity.TYPE_WAIT_RECEIVE);
                                startActivity(intent);
                                AppManager.getInstance().finishActivity(SellRecordDetailActivity.class);
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                // Only status code 0, where no HTTP response arrived, shows the
                                // toast; a server error response produces no feedback.
                                if (i == 0) {
                                    Toast.makeText(SellRecordDetailActivity.this, "哎呀，网络出现问题了", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            } else if (status.equalsIgnoreCase(STATUS_WAIT_BUYER_RECEIVE)) {
                button.setVisibility(View.GONE);
            } else if (status.equalsIgnoreCase(STATUS_WAIT_COMMENT)) {
                // Any comment value other than 0 or 2 hides the button and overwrites the status
                // label set earlier in this method.
                if (tradeRecord.getComment() == 0 || tradeRecord.getComment() == 2) {
                    button.setText("立即评价");
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SellRecordDetailActivity.this, CommentActivity.class);
                            // CommentActivity receives the id under the literal key PURCHASE_ID.
                            intent.putExtra("PURCHASE_ID", purchaseId);
                            startActivity(intent);
                        }
                    });
                } else {
                    button.setVisibility(View.GONE);
                    statusName.setText("待买家评价");
                }
            } else if (status.equalsIgnoreCase("finish")) {
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Labels the contact view and attaches a click action. The action fetches the buyer's profile
     * by tradeRecord.getBuyer() and opens a RongIM private chat with the profile's uid and name.
     */
    private void initContact(final TradeRecord tradeRecord) {
        TextView contact = (TextView) findViewById(R.id.list_item_mall_trade_record_operation);
        contact.setText("联系买家");
        contact.setVisibility(View.GONE);
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When RongIM has no instance, the whole action is skipped, including the profile
                // fetch.
                if (RongIM.getInstance() != null) {
                    UserApi.getUserProfile(SellRecordDetailActivity.this, Token.getLocalAccessToken(SellRecordDetailActivity.this), tradeRecord.getBuyer(), new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int i, Header[] headers, byte[] bytes) {
                            Profile profile = new Gson().fromJson(new String(bytes), Profile.class);
                            // The numeric uid is turned into a string because startPrivateChat
                            // takes the target id as a string.
                            RongIM.getInstance().startPrivateChat(
                                    SellRecordDetailActivity.this, String.valueOf(profile.getUid()), profile.getName());
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            // As with shipment, only a missing response (code 0) is reported to
                            // the user.
                            if (i == 0) {
                                Toast.makeText(SellRecordDetailActivity.this, "哎呀， 网络有问题", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }
}
