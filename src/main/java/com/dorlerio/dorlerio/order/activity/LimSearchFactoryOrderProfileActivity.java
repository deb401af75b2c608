/*
 * Shows one order's details, fetched by the order id passed in the launching Intent, and lets the
 * viewer bid on it, chat with its poster or open the poster's profile. onCreate reads the Intent
 * extras before init binds the views, and init runs before setData, because init uses both extras
 * and the response callbacks write into the bound views. setData sends the order request. On
 * success it fills the views, sets click listeners, and then sends a second request for the
 * poster's profile, using the userUid from the first response. The bid row can be hidden twice:
 * once by searchShowType in init, and again by orderWinnerUid in the response.
 */
package com.dorlerio.dorlerio.order.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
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

public class LimSearchFactoryOrderProfileActivity extends BaseActivity {
    /**
     * Intent extra key under which the caller passes the order id. It is read once in onCreate.
     */
    public static String OID = "oid";
    /**
     * Intent extra key for the show-type flag. Only the value "0" leaves the bid row visible after
     * init.
     */
    public static String SEARCH_SHOW_TYPE = "searchShowType";
    TextView lim_search_factory_order_profile_deadline;
    LinearLayout lim_search_factory_order_profile_layout_type;
    LinearLayout lim_search_factory_order_profile_layout_bid;
    TextView lim_search_factory_order_profile_factory_name;
    TextView lim_search_factory_order_profile_address;
    TextView lim_search_factory_order_profile_textview_bid;
    TextView lim_search_factory_order_profile_oid;
    TextView lim_search_factory_order_profile_type;
    TextView lim_search_factory_order_profile_amount;
    TextView lim_search_factory_order_profile_date;
    TextView lim_search_factory_order_profile_description;
    TextView lim_search_factory_order_profile_bidnum;
    LinearLayout lim_search_factory_order_profile_layout_contact;
    ImageView lim_search_factory_order_profile_imageview_bid;
    ImageView lim_search_factory_order_profile_order_picture;
    /**
     * Photo paths from the latest order response, in response order. The picture's click listener
     * reads this field at click time, not when the listener was created.
     */
    ArrayList<String> photolist;
    LinearLayout lim_search_factory_order_profile_layout_user_profile;
    /**
     * Shows the order's credit value followed by the 元 unit, set from the response in setData.
     */
    TextView lim_search_factory_order_profile_limMoney;
    LinearLayout lim_search_factory_order_profile_layout_action;
    private String oid;
    private String searchShowType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lim_search_factory_order_profile);
        initToolbar();
        // The extras must be read before init, because init writes oid into the label and tests
        // searchShowType.
        oid = getIntent().getStringExtra(OID);
        searchShowType = getIntent().getStringExtra(SEARCH_SHOW_TYPE);
        init();
        // Starts the network load only after init, since the callbacks use the view fields bound
        // there.
        setData();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon simply closes this screen.
                finish();
            }
        });
    }

    /**
     * Binds every view field from the layout set in onCreate and applies the show-type rule. It
     * also sets the order-number label, so oid must already hold the extra.
     */
    public void init() {

        lim_search_factory_order_profile_deadline = (TextView) findViewById(R.id.lim_search_factory_order_profile_deadline);
        lim_search_factory_order_profile_layout_type = (LinearLayout) findViewById(R.id.lim_search_factory_order_profile_layout_type);
        lim_search_factory_order_profile_layout_bid = (LinearLayout) findViewById(R.id.lim_search_factory_order_profile_layout_bid);
        lim_search_factory_order_profile_factory_name = (TextView) findViewById(R.id.lim_search_factory_order_profile_factory_name);
        lim_search_factory_order_profile_address = (TextView) findViewById(R.id.lim_search_factory_order_profile_address);
        lim_search_factory_order_profile_textview_bid = (TextView) findViewById(R.id.lim_search_factory_order_profile_textview_bid);
        lim_search_factory_order_profile_oid = (TextView) findViewById(R.id.lim_search_factory_order_profile_oid);
        // If the extra is absent, getStringExtra returns null and Java string concatenation prints
        // "null" after the label prefix.
        lim_search_factory_order_profile_oid.setText("订单编号：" + oid);
        lim_search_factory_order_profile_type = (TextView) findViewById(R.id.lim_search_factory_order_profile_type);
        lim_search_factory_order_profile_amount = (TextView) findViewById(R.id.lim_search_factory_order_profile_amount);
        lim_search_factory_order_profile_date = (TextView) findViewById(R.id.lim_search_factory_order_profile_date);
        lim_search_factory_order_profile_description = (TextView) findViewById(R.id.lim_search_factory_order_profile_description);
        lim_search_factory_order_profile_bidnum = (TextView) findViewById(R.id.lim_search_factory_order_profile_bidnum);
        lim_search_factory_order_profile_layout_contact = (LinearLayout) findViewById(R.id.lim_search_factory_order_profile_layout_contact);
        lim_search_factory_order_profile_imageview_bid = (ImageView) findViewById(R.id.lim_search_factory_order_profile_imageview_bid);
        lim_search_factory_order_profile_order_picture = (ImageView) findViewById(R.id.lim_search_factory_order_profile_order_picture);
        lim_search_factory_order_profile_layout_user_profile = (LinearLayout) findViewById(R.id.lim_search_factory_order_profile_layout_user_profile);
        lim_search_factory_order_profile_limMoney = (TextView) findViewById(R.id.lim_search_factory_order_profile_limMoney);
        lim_search_factory_order_profile_layout_action = (LinearLayout) findViewById(R.id.lim_search_factory_order_profile_layout_action);

        // Any value other than "0" hides the bid row before any data arrives. The winner check in
        // setData can only hide the row further, never show it again.
        if (!searchShowType.equals("0")) {
            lim_search_factory_order_profile_layout_bid.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the order from the order API with the locally stored access token. A successful parse
     * fills the screen and chains the profile request. A request failure or a JSONException shows
     * the same toast.
     */
    public void setData() {

        OrderApi.getFactoryOrderProfile(this, Token.getLocalAccessToken(this), oid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so the check is guarded by
                // the version test. If the activity is already gone, returning here avoids a Glide
                // load and listener setup on a dead activity. On older devices the handler carries
                // on regardless.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                    return;
                }
                try {
                    // A fresh list is made for each response. The click listener set below reads
                    // whichever list was stored last.
                    photolist = new ArrayList<String>();
                    // getJSONArray throws if "photo" is missing or is not an array. The catch
                    // below then shows the toast, and none of the later fields or listeners are
                    // set.
                    JSONArray photopath = response.getJSONArray("photo");
                    if (photopath.length() != 0) {
                        photolist.clear();
                        for (int i = 0; i < photopath.length(); i++) {
                            // Entries are stored as relative paths. The CDN host name is prepended
                            // only when loading the image.
                            photolist.add(photopath.get(i).toString());
                            LogUtil.log("photo url " + photopath.get(i).toString());
                        }
                        //default use the first picture
                        String head_url = Client.getCDNHostName();
                        // Only the first path is shown. For example, with ["a.jpg","b.jpg"] the
                        // view loads host+"a.jpg", and a click opens the zoom view with both
                        // entries.
                        final String photo_url = photolist.get(0);
                        // Caches both the source and the transformed image on disk, center-crops
                        // into the view, and shows icon_load_error if the load fails.
                        Glide.with(LimSearchFactoryOrderProfileActivity.this)
                                .load(head_url + photo_url)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.drawable.icon_load_error)
                                .centerCrop()
                                .into(lim_search_factory_order_profile_order_picture);
                        // The zoom listener exists only when at least one photo came back. With an
                        // empty array the picture has no click action.
                        lim_search_factory_order_profile_order_picture.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIUtils.showMulitPicZoom(LimSearchFactoryOrderProfileActivity.this, photolist);
                            }
                        });

                    } else {
                        lim_search_factory_order_profile_order_picture.setImageResource(R.drawable.icon_load_null);
                    }

                    // Each getString throws JSONException if its key is missing. The catch then
                    // skips the remaining views, both click listeners and the profile request.
                    String date = response.getString("createdAt");
                    final String orderWinnerUid = response.getString("orderWinnerUid");
                    // Captured as final so the bid listener can pass it to the bid screen later.
                    final String credit = response.getString("credit");
                    final String uid = response.getString("userUid");
                    final String subRole = response.getString("subRole");
                    String deadline = response.getString("deadline");
                    // Only two subRole values are handled. For any other value the type label
                    // keeps its layout default and the type row stays visible.
                    switch (subRole) {
                        case "加工厂":
                            String type = response.getString("type");
                            // A type other than "knit" or "woven" leaves the label unchanged.
                            if (type.equals("knit")) {
                                lim_search_factory_order_profile_type.setText("针织");
                            } else if (type.equals("woven")) {
                                lim_search_factory_order_profile_type.setText("梭织");
                            }
                            break;
                        case "其他":
                            lim_search_factory_order_profile_layout_type.setVisibility(View.GONE);
                            break;
                    }
                    // hide bidding once the order has a winner
                    if (!orderWinnerUid.equals("null")) {
                        // org.json's getString returns the text "null" for a JSON null value, so
                        // that literal means no winner. Any other uid hides the bid row even when
                        // searchShowType was "0".
                        lim_search_factory_order_profile_layout_bid.setVisibility(View.GONE);
                    }
                    // Appends the 件 unit to the raw amount string.
                    lim_search_factory_order_profile_amount.setText(response.getString("amount") + "件");
                    lim_search_factory_order_profile_description.setText(response.getString("description"));
                    lim_search_factory_order_profile_bidnum.setText(response.getString("bidCount"));
                    lim_search_factory_order_profile_date.setText(date);
                    lim_search_factory_order_profile_deadline.setText(deadline);
                    lim_search_factory_order_profile_limMoney.setText(response.getString("credit") + "元");
                    // The listener is attached even if the row is hidden. It opens the bid screen
                    // with the "limFactory" tag, the order id and the credit captured above.
                    lim_search_factory_order_profile_layout_bid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtils.showBidOrderActivity(LimSearchFactoryOrderProfileActivity.this, "limFactory", oid, credit);

                        }
                    });
                    //点击联系
                    lim_search_factory_order_profile_layout_contact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The chat starts only when the RongIM instance exists; otherwise the
                            // click does nothing. The poster's userUid is the chat target, and an
                            // empty string is passed as the title.
                            if (RongIM.getInstance() != null) {
                                RongIM.getInstance().startPrivateChat(LimSearchFactoryOrderProfileActivity.this, uid, "");
                            }
                        }
                    });
                    // The profile request needs uid from the order response, so it runs only after
                    // all order fields parsed without error.
                    UserApi.getUserProfile(LimSearchFactoryOrderProfileActivity.this, Token.getLocalAccessToken(LimSearchFactoryOrderProfileActivity.this), uid, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            try {
                                // A missing key here throws before the profile listener is set, so
                                // the row stays without a click action.
                                lim_search_factory_order_profile_factory_name.setText(response.getString("name"));
                                lim_search_factory_order_profile_address.setText(response.getString("address"));
                                final String role = response.getString("role");
                                //响应联系人画像的点击
                                lim_search_factory_order_profile_layout_user_profile.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // uid is parsed to an int only when clicked, so it must
                                        // hold decimal digits at that time.
                                        UIUtils.showSellerProfileActivity(LimSearchFactoryOrderProfileActivity.this, Integer.parseInt(uid), role);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // A profile request failure is silent: name and address stay unset,
                            // and the profile row gets no listener.
                            super.onFailure(statusCode, headers, throwable, errorResponse);

                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Views filled before the failing key keep their new values. The toast asks
                    // the user to log in again or check the network.
                    Toast.makeText(LimSearchFactoryOrderProfileActivity.this, "信息获取失败，请重新登录或检查网络连接", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The request failed as a whole, so no view has been filled and no listener set.
                Toast.makeText(LimSearchFactoryOrderProfileActivity.this, "信息获取失败，请重新登录或检查网络连接", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
