/*
 * Shows one order's details and the actions that fit its bidding state. The order id and a viewer
 * flag come from the launching intent. onCreate reads both extras, binds every view in init, then
 * setData requests the order profile. The reply fills the labels and sets the bid area's label and
 * click action from three fields: the winner, the viewer flag and the contract flag. A second
 * request, which depends on the first reply, loads the poster's name, address and role. The photo
 * list, order id and viewer flag are fields so that click listeners created inside the callbacks
 * can read them later.
 */
package com.dorlerio.dorlerio.order.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.dorlerio.custom.utils.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LimManageFactoryOrderProfileBefActivity extends BaseActivity {
    /**
     * Intent extra key for the viewer flag. setData only acts on the values "user" and "other";
     * any other value leaves the bid label and its click action at the layout defaults.
     */
    public static String OWNER = "owner";
    /**
     * Intent extra key for the order id. The id is sent to the order API, shown in the
     * order-number label and passed to every agreement or bid screen opened from here.
     */
    public static String OID = "oid";

    TextView lim_manage_factory_order_profile_bef_limMoney;
    LinearLayout lim_manage_factory_order_profile_bef_layout_action;
    LinearLayout lim_manage_factory_order_profile_bef_layout_type;
    TextView lim_manage_factory_order_profile_bef_type;
    LinearLayout lim_manage_factory_order_profile_bef_layout_contact;
    TextView lim_manage_factory_order_profile_bef_bidnum;
    TextView lim_manage_factory_order_profile_bef_description;
    TextView lim_manage_factory_order_profile_bef_date;
    TextView lim_manage_factory_order_profile_bef_amount;
    TextView lim_manage_factory_order_profile_bef_deadline;
    TextView lim_manage_factory_order_profile_bef_textview_bid;
    ImageView lim_manage_factory_order_profile_bef_order_picture;
    LinearLayout lim_manage_factory_order_profile_bef_layout_bid;
    LinearLayout lim_manage_factory_order_profile_bef_layout_user_profile;
    TextView lim_manage_factory_order_profile_bef_factory_name;
    TextView lim_manage_factory_order_profile_bef_address;
    TextView lim_manage_factory_order_profile_bef_oid;
    ImageView lim_manage_factory_order_profile_bef_imageview_bid;
    /**
     * Rebuilt on each successful order reply. The photo click listener reads this field at tap
     * time, so it always opens the most recently parsed list.
     */
    ArrayList<String> photolist;
    private String oid;
    /**
     * Taken from the intent and switched on in setData. A switch on a String needs a non-null
     * value, so the launching intent must supply this extra.
     */
    private String owner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lim_manage_factory_order_profile_bef);
        // The extras are read before init because init writes oid into the order-number label.
        // init must run before setData because the reply callback writes into the views that init
        // binds.
        oid = getIntent().getStringExtra(OID);
        owner = getIntent().getStringExtra(OWNER);
        initToolbar();
        init();
        setData();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Tapping the toolbar's navigation icon just finishes the activity; no result is set.
        toolbar.setNavigationOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                LimManageFactoryOrderProfileBefActivity.this.finish();
            }
        });
    }

    /**
     * Looks up every view used by the callbacks. It also fills the order-number label at once,
     * because that label needs only oid and not the server reply.
     */
    public void init() {
        lim_manage_factory_order_profile_bef_deadline = (TextView) findViewById(R.id.lim_manage_factory_order_profile_bef_deadline);
        lim_manage_factory_order_profile_bef_layout_type = (LinearLayout) findViewById(R.id.lim_manage_factory_order_profile_bef_layout_type);
        lim_manage_factory_order_profile_bef_layout_bid = (LinearLayout) findViewById(R.id.lim_manage_factory_order_profile_bef_layout_bid);
        lim_manage_factory_order_profile_bef_factory_name = (TextView) findViewById(R.id.lim_manage_factory_order_profile_bef_factory_name);
        lim_manage_factory_order_profile_bef_address = (TextView) findViewById(R.id.lim_manage_factory_order_profile_bef_address);
        lim_manage_factory_order_profile_bef_textview_bid = (TextView) findViewById(R.id.lim_manage_factory_order_profile_bef_textview_bid);
        lim_manage_factory_order_profile_bef_oid = (TextView) findViewById(R.id.lim_manage_factory_order_profile_bef_oid);
        lim_manage_factory_order_profile_bef_oid.setText("订单编号：" + oid);
        lim_manage_factory_order_profile_bef_type = (TextView) findViewById(R.id.lim_manage_factory_order_profile_bef_type);
        lim_manage_factory_order_profile_bef_amount = (TextView) findViewById(R.id.lim_manage_factory_order_profile_bef_amount);
        lim_manage_factory_order_profile_bef_date = (TextView) findViewById(R.id.lim_manage_factory_order_profile_bef_date);
        lim_manage_factory_order_profile_bef_description = (TextView) findViewById(R.id.lim_manage_factory_order_profile_bef_description);
        lim_manage_factory_order_profile_bef_bidnum = (TextView) findViewById(R.id.lim_manage_factory_order_profile_bef_bidnum);
        lim_manage_factory_order_profile_bef_layout_contact = (LinearLayout) findViewById(R.id.lim_manage_factory_order_profile_bef_layout_contact);
        lim_manage_factory_order_profile_bef_imageview_bid = (ImageView) findViewById(R.id.lim_manage_factory_order_profile_bef_imageview_bid);
        lim_manage_factory_order_profile_bef_order_picture = (ImageView) findViewById(R.id.lim_manage_factory_order_profile_bef_order_picture);
        lim_manage_factory_order_profile_bef_layout_user_profile = (LinearLayout) findViewById(R.id.lim_manage_factory_order_profile_bef_layout_user_profile);
        lim_manage_factory_order_profile_bef_limMoney = (TextView) findViewById(R.id.lim_manage_factory_order_profile_bef_limMoney);
        lim_manage_factory_order_profile_bef_layout_action = (LinearLayout) findViewById(R.id.lim_manage_factory_order_profile_bef_layout_action);
    }

    public void setData() {
        // Every other UI update waits for this reply. A missing key stops the updates at that
        // point with a JSONException, which shows a failure toast, so later fields keep their
        // layout defaults.
        OrderApi.getFactoryOrderProfile(this, Token.getLocalAccessToken(this), oid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // isDestroyed exists only from API 17, so this early exit applies only there. On
                // older devices, a reply that arrives after the screen closed still runs the
                // updates.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                    return;
                }
                try {

                    photolist = new ArrayList<>();
                    // getJSONArray throws when "photo" is missing, so a reply without that key
                    // skips every update below and goes straight to the failure toast.
                    JSONArray photopath = response.getJSONArray("photo");
                    if (photopath.length() != 0) {
                        photolist.clear();
                        for (int i = 0; i < photopath.length(); i++) {
                            photolist.add(photopath.get(i).toString());
                            LogUtil.log("photo url " + photopath.get(i).toString());
                        }

                        // The full image address is the CDN host string followed directly by the
                        // stored path, with no separator added. Only the first photo is loaded
                        // into the preview.
                        String head_url = Client.getCDNHostName();
                        String photo_url = photolist.get(0);
                        Glide.with(LimManageFactoryOrderProfileBefActivity.this).load(head_url + photo_url)
                                .diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.icon_load_error).centerCrop()
                                .into(lim_manage_factory_order_profile_bef_order_picture);

                        // The preview shows one picture, but a tap opens the zoom viewer with
                        // every parsed photo. When the array is empty no listener is set and a
                        // placeholder image is shown instead.
                        lim_manage_factory_order_profile_bef_order_picture.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                UIUtils.showMulitPicZoom(LimManageFactoryOrderProfileBefActivity.this, photolist);
                            }
                        });
                    } else
                        lim_manage_factory_order_profile_bef_order_picture.setImageResource(R.drawable.icon_load_null);
                    // These keys are all read before any branch runs. If any is missing, a
                    // JSONException fires before the type, bid or detail labels change.
                    String date = response.getString("createdAt");
                    // When the server sends JSON null, org.json's getString returns the text
                    // "null". The test at the winner branch below relies on this to tell that no
                    // winner has been chosen yet.
                    final String orderWinnerUid = response.getString("orderWinnerUid");
                    response.getString("credit");
                    final String uid = response.getString("userUid");
                    String subRole = response.getString("subRole");
                    String deadline = response.getString("deadline");
                    final String contract= response.getString("contract");

                    // Only two subRole values get handling. The first reads "type" and shows a
                    // label for "knit" or "woven"; any other type leaves the label at its default.
                    // The second hides the whole type row. Any other subRole changes nothing.
                    switch (subRole) {
                        case "加工厂":
                            String type = response.getString("type");
                            if (type.equals("knit"))
                                lim_manage_factory_order_profile_bef_type.setText("针织");
                            else if (type.equals("woven"))
                                lim_manage_factory_order_profile_bef_type.setText("梭织");
                            break;
                        case "其他":
                            lim_manage_factory_order_profile_bef_layout_type.setVisibility(View.GONE);
                            break;
                    }
                    // A winner exists. For "user", contract "0" offers the fill-in-agreement
                    // action and "1" shows a waiting label with no click action. Any other
                    // contract value leaves the bid area unchanged.
                    if (!orderWinnerUid.equals("null")) {
                        switch (owner) {
                            case "user":
                                if (contract.equals("0")) {
                                    lim_manage_factory_order_profile_bef_textview_bid.setText("填写协议");
                                    lim_manage_factory_order_profile_bef_layout_bid.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            UIUtils.showEmptyAgreementActivity(LimManageFactoryOrderProfileBefActivity.this, oid);
                                        }
                                    });
                                } else if (contract.equals("1")) {
                                    lim_manage_factory_order_profile_bef_textview_bid.setText("等待对方签订协议");
                                }
                                break;
                            case "other":
                                // The local uid is turned into a string by appending "", so a uid
                                // of 42 becomes "42" and matches a winner field of "42". A
                                // matching viewer gets the sign action only when contract is "1".
                                // A non-matching viewer sees the not-won label.
                                if (orderWinnerUid.equals(Profile.getLocal(LimManageFactoryOrderProfileBefActivity.this).getUid() + "")) {
                                    if (contract.equals("1")) {
                                        lim_manage_factory_order_profile_bef_textview_bid.setText("签署协议");
                                        lim_manage_factory_order_profile_bef_layout_bid.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                UIUtils.showSignAgreementActivity(LimManageFactoryOrderProfileBefActivity.this, oid);
                                            }
                                        });
                                    }
                                } else
                                    lim_manage_factory_order_profile_bef_textview_bid.setText("您未中标");
                                break;
                        }
                    } else {
                        // No winner yet. The "user" viewer gets the bid-management action, which
                        // opens the completion screen with the "limFactory" tag. The "other"
                        // viewer gets only a waiting label.
                        switch (owner) {
                            case "user":
                                lim_manage_factory_order_profile_bef_textview_bid.setText("投标管理");
                                lim_manage_factory_order_profile_bef_layout_bid.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        UIUtils.showCompleteOrderActivity(LimManageFactoryOrderProfileBefActivity.this, "limFactory", oid);
                                    }
                                });
                                break;
                            case "other":
                                lim_manage_factory_order_profile_bef_textview_bid.setText("等待中标");
                                break;
                        }
                    }
                    // Amount and credit are shown with a unit suffix appended to the raw server
                    // text. Description, bid count, created date and deadline are shown exactly as
                    // received.
                    lim_manage_factory_order_profile_bef_amount.setText(response.getString("amount") + "件");
                    lim_manage_factory_order_profile_bef_description.setText(response.getString("description"));

                    lim_manage_factory_order_profile_bef_bidnum.setText(response.getString("bidCount"));
                    lim_manage_factory_order_profile_bef_date.setText(date);
                    lim_manage_factory_order_profile_bef_deadline.setText(deadline);
                    lim_manage_factory_order_profile_bef_limMoney.setText(response.getString("credit") + "元");

                    // Opens a private chat with the order's poster, using the uid from the reply.
                    // If the chat SDK instance is null, the tap does nothing.
                    lim_manage_factory_order_profile_bef_layout_contact.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (RongIM.getInstance() != null)
                                RongIM.getInstance().startPrivateChat(LimManageFactoryOrderProfileBefActivity.this, uid, "");

                        }
                    });

                    // This request needs the poster uid from the first reply, so it starts only
                    // after every earlier key in that reply has parsed. It has no
                    // destroyed-activity check of its own.
                    UserApi.getUserProfile(LimManageFactoryOrderProfileBefActivity.this, Token.getLocalAccessToken(LimManageFactoryOrderProfileBefActivity.this), uid, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            try {
                                // A missing name, address or role key here only prints the stack
                                // trace. No toast is shown, and fields set before the failing key
                                // keep their new values.
                                lim_manage_factory_order_profile_bef_factory_name.setText(response.getString("name"));
                                lim_manage_factory_order_profile_bef_address.setText(response.getString("address"));
                                final String role = response.getString("role");
                                lim_manage_factory_order_profile_bef_layout_user_profile.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // uid is parsed as an int at tap time, so the profile
                                        // screen opens only when the server's userUid is a decimal
                                        // integer.
                                        UIUtils.showSellerProfileActivity(LimManageFactoryOrderProfileBefActivity.this, Integer.parseInt(uid), role);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A failed profile request leaves the name, address and profile click at
                        // their defaults, with no message to the user.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }
                    });

                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // The same toast text is used for both a parse failure and a network failure,
                    // so the user cannot tell the two causes apart.
                    Toast.makeText(LimManageFactoryOrderProfileBefActivity.this, "信息获取失败，请重新登录或检查网络连接", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Any failure of the order request, including an error status, shows the toast.
                // All views then keep their layout defaults, apart from the order-number label
                // that init already filled.
                Toast.makeText(LimManageFactoryOrderProfileBefActivity.this, "信息获取失败，请重新登录或检查网络连接", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
