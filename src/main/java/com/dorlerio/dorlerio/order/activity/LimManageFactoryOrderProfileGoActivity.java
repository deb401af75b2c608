/*
 * Shows a secured factory order whose agreement is signed and in production, to both the publisher
 * and the winner. onCreate reads the order id and owner from the intent, binds the views and then
 * fires four requests: the order details, the signed agreement image, the progress messages and,
 * later, progress posts, the completion call and payment on demand. setData also records otherUid,
 * the party that the contact row opens a chat with, so contact does nothing until the details have
 * loaded. The callbacks are independent and can return in any order, each updating its own views.
 */
package com.dorlerio.dorlerio.order.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 担保订单（协议已签订）生产中：订单与协议、生产进度留言；发布者("user")支付首款、验收完成订单
 */
public class LimManageFactoryOrderProfileGoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Order id from the intent; every request on this screen is keyed by it.
     */
    private String oid;
    private String owner;       // "user" 发布者, "other" 中标方
    private String otherUid;    // 对方的uid，联系对方用
    /**
     * Photo paths relative to the CDN host, refilled by setData and passed whole to the zoom view.
     */
    private ArrayList<String> photolist = new ArrayList<>();

    /**
     * These views are looked up in init, so every callback that writes to them depends on init
     * having run first.
     */
    TextView lim_manage_factory_order_profile_go_oid;
    TextView lim_manage_factory_order_profile_go_amount;
    TextView lim_manage_factory_order_profile_go_deadline;
    TextView lim_manage_factory_order_profile_go_limMoney;
    TextView lim_manage_factory_order_profile_go_firstPay;
    TextView lim_manage_factory_order_profile_go_winner_name;
    TextView lim_manage_factory_order_profile_go_description;
    TextView lim_manage_factory_order_profile_go_messages;
    ImageView lim_manage_factory_order_profile_go_order_picture;
    ImageView lim_manage_factory_order_profile_go_agreement;
    EditText lim_manage_factory_order_profile_go_edit_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lim_manage_factory_order_profile_go);
        // The extras use the keys of the screen that comes before this one, so both screens must
        // use the same names.
        oid = getIntent().getStringExtra(LimManageFactoryOrderProfileBefActivity.OID);
        owner = getIntent().getStringExtra(LimManageFactoryOrderProfileBefActivity.OWNER);
        // init runs before the requests, since their callbacks write to the views it binds; the
        // three loads then run concurrently with no fixed order.
        initToolbar();
        init();
        setData();
        getAgreement();
        getMessages();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar title is fixed text set before setSupportActionBar takes over the toolbar.
        toolbar.setTitle("订单进行中");
        setSupportActionBar(toolbar);
        MaterialMenuDrawable materialMenuIconCompat = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenuIconCompat);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain finish here, not AppManager, so only this screen closes.
                finish();
            }
        });
    }

    public void init() {
        lim_manage_factory_order_profile_go_oid = (TextView) findViewById(R.id.lim_manage_factory_order_profile_go_oid);
        // The order number is shown at once from the intent, before any reply arrives.
        lim_manage_factory_order_profile_go_oid.setText("订单编号：" + oid);
        lim_manage_factory_order_profile_go_amount = (TextView) findViewById(R.id.lim_manage_factory_order_profile_go_amount);
        lim_manage_factory_order_profile_go_deadline = (TextView) findViewById(R.id.lim_manage_factory_order_profile_go_deadline);
        lim_manage_factory_order_profile_go_limMoney = (TextView) findViewById(R.id.lim_manage_factory_order_profile_go_limMoney);
        lim_manage_factory_order_profile_go_firstPay = (TextView) findViewById(R.id.lim_manage_factory_order_profile_go_firstPay);
        lim_manage_factory_order_profile_go_winner_name = (TextView) findViewById(R.id.lim_manage_factory_order_profile_go_winner_name);
        lim_manage_factory_order_profile_go_description = (TextView) findViewById(R.id.lim_manage_factory_order_profile_go_description);
        lim_manage_factory_order_profile_go_messages = (TextView) findViewById(R.id.lim_manage_factory_order_profile_go_messages);
        lim_manage_factory_order_profile_go_order_picture = (ImageView) findViewById(R.id.lim_manage_factory_order_profile_go_order_picture);
        lim_manage_factory_order_profile_go_agreement = (ImageView) findViewById(R.id.lim_manage_factory_order_profile_go_agreement);
        lim_manage_factory_order_profile_go_edit_message = (EditText) findViewById(R.id.lim_manage_factory_order_profile_go_edit_message);

        // The activity is the one click listener for the picture, send, contact, pay and finish
        // views, and onClick tells them apart by view id.
        lim_manage_factory_order_profile_go_order_picture.setOnClickListener(this);
        findViewById(R.id.lim_manage_factory_order_profile_go_bt_send).setOnClickListener(this);
        findViewById(R.id.lim_manage_factory_order_profile_go_layout_contact).setOnClickListener(this);
        Button payButton = (Button) findViewById(R.id.lim_manage_factory_order_profile_go_bt_pay);
        Button finishButton = (Button) findViewById(R.id.lim_manage_factory_order_profile_go_bt_finish);
        payButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        // Only the publisher pays the first instalment and accepts the finished goods.
        if (!"user".equals(owner)) {
            payButton.setVisibility(View.GONE);
            finishButton.setVisibility(View.GONE);
        }
    }

    public void setData() {
        // Fetches the order details with the cached access token and fills the text views from the
        // JSON object reply.
        OrderApi.getFactoryOrderProfile(this, Token.getLocalAccessToken(this), oid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Replies can arrive after the screen has closed; from API 17 on the callback
                // stops there, while on older versions isDestroyed is not available and the check
                // is skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                    return;
                }
                try {
                    JSONArray photopath = response.getJSONArray("photo");
                    // Clearing first means a repeat load replaces the paths instead of adding to
                    // them.
                    photolist.clear();
                    for (int i = 0; i < photopath.length(); i++) {
                        photolist.add(photopath.get(i).toString());
                    }
                    // Only the first photo is shown in the view; the rest are reachable through
                    // the zoom view on tap, and an empty list shows the empty-image drawable.
                    if (photolist.size() != 0) {
                        Glide.with(LimManageFactoryOrderProfileGoActivity.this).load(Client.getCDNHostName() + photolist.get(0))
                                .diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.icon_load_error).centerCrop()
                                .into(lim_manage_factory_order_profile_go_order_picture);
                    } else
                        lim_manage_factory_order_profile_go_order_picture.setImageResource(R.drawable.icon_load_null);
                    // The publisher ("user") talks to the winner, so it takes orderWinnerUid;
                    // anyone else takes userUid, the publisher's id.
                    otherUid = "user".equals(owner) ? response.getString("orderWinnerUid") : response.getString("userUid");
                    // The amount gets a piece-count suffix and the two money fields get a yuan
                    // suffix, added here rather than sent by the server.
                    lim_manage_factory_order_profile_go_amount.setText(response.getString("amount") + "件");
                    lim_manage_factory_order_profile_go_deadline.setText(response.getString("deadline"));
                    lim_manage_factory_order_profile_go_limMoney.setText(response.getString("credit") + "元");
                    lim_manage_factory_order_profile_go_firstPay.setText(response.getString("firstPay") + "元");
                    lim_manage_factory_order_profile_go_winner_name.setText(response.getString("winnerName"));
                    lim_manage_factory_order_profile_go_description.setText(response.getString("description"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LimManageFactoryOrderProfileGoActivity.this, "信息获取失败，请重新登录或检查网络连接", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Only the JSONObject form of failure is overridden; the toast asks the user to
                // log in again or check the network.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(LimManageFactoryOrderProfileGoActivity.this, "信息获取失败，请重新登录或检查网络连接", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //获取已签订的协议书图片
    private void getAgreement() {
        // The reply is taken as raw image bytes rather than JSON.
        OrderApi.getSignAgreement(this, Token.getLocalAccessToken(this), oid, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // decodeByteArray returns null for bytes that are not an image, so such a reply
                // clears the view.
                lim_manage_factory_order_profile_go_agreement.setImageBitmap(BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length));
            }

            // A failure is ignored, leaving the agreement view as the layout set it.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    //获取生产进度
    private void getMessages() {
        // Loads the progress messages as a JSON array and shows them as one block of text; no
        // failure override exists, so a failed load leaves the text as it was.
        OrderApi.getOrderStatus(this, Token.getLocalAccessToken(this), oid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                StringBuilder messages = new StringBuilder();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject message = response.getJSONObject(i);
                        // Each entry becomes its time, a newline, its text and a blank line; for
                        // example, two entries give t1, m1, a blank line, then t2 and m2 once
                        // trimmed.
                        messages.append(message.getString("createdAt")).append("\n").append(message.getString("message")).append("\n\n");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An empty array, or a first entry that fails, shows the no-progress text;
                // otherwise trim removes the last entry's trailing blank line.
                lim_manage_factory_order_profile_go_messages.setText(messages.length() == 0 ? "暂无生产进度" : messages.toString().trim());
            }
        });
    }

    //提交生产进度
    private void commitMessage() {
        // Trimmed first, so input made only of spaces counts as empty and is not sent.
        String message = lim_manage_factory_order_profile_go_edit_message.getText().toString().trim();
        if (message.equals("")) {
            Toast.makeText(this, "请输入生产进度", Toast.LENGTH_SHORT).show();
            return;
        }
        OrderApi.commitOrderStatus(this, Token.getLocalAccessToken(this), oid, message, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // On success the box is cleared and the whole list is fetched again, so the new
                // entry appears with the server's time.
                lim_manage_factory_order_profile_go_edit_message.setText("");
                getMessages();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(LimManageFactoryOrderProfileGoActivity.this, "提交失败，请检查网络连接", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //验收完成订单
    private void completeOrder() {
        // Marks the order complete; reached only through the confirm dialog in onClick, whose
        // button is hidden unless owner is "user".
        OrderApi.completeFactoryOrder(this, Token.getLocalAccessToken(this), oid, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Toast.makeText(LimManageFactoryOrderProfileGoActivity.this, "订单已完成", Toast.LENGTH_SHORT).show();
                // The screen closes after success, since the order is no longer in production.
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A status of 0 means no HTTP response came back, and 401 is read as an expired
                // login; any other code gets the general failure text.
                if (statusCode == 0) {
                    Toast.makeText(LimManageFactoryOrderProfileGoActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                } else if (statusCode == 401) {
                    Toast.makeText(LimManageFactoryOrderProfileGoActivity.this, "登陆信息已过期，请重新登陆", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LimManageFactoryOrderProfileGoActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lim_manage_factory_order_profile_go_order_picture:
                // Without photos, that is before setData succeeds or when the order has none,
                // tapping the picture does nothing.
                if (photolist.size() != 0)
                    UIUtils.showMulitPicZoom(this, photolist);
                break;
            case R.id.lim_manage_factory_order_profile_go_bt_send:
                commitMessage();
                break;
            case R.id.lim_manage_factory_order_profile_go_layout_contact:
                // Needs otherUid from setData and a RongIM instance; if either is missing the tap
                // does nothing.
                if (otherUid != null && RongIM.getInstance() != null)
                    RongIM.getInstance().startPrivateChat(this, otherUid, "");
                break;
            case R.id.lim_manage_factory_order_profile_go_bt_pay:
                // Payment happens on another screen, opened with this order's id.
                UIUtils.showOrderPayActivity(this, oid);
                break;
            case R.id.lim_manage_factory_order_profile_go_bt_finish:
                // Asks for confirmation first, because completion cannot be undone here; cancel
                // only dismisses the dialog.
                new AlertDialog.Builder(this)
                        .setTitle("注意")
                        .setMessage("确认订单已生产完成并验收？")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                completeOrder();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .create()
                        .show();
                break;
        }
    }
}
