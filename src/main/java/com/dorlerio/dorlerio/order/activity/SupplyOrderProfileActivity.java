/*
 * Shows one supply order and decides which actions the viewer may take on it. onCreate reads the
 * order id, status, owner flag, entry point, sub-check code and rating bits from the launching
 * intent, binds the views, lays out the action buttons with setShow, then calls setData. setData
 * fetches the order, fills the views, replaces status and subStatus with the server's values and
 * runs setShow again, then fetches the poster's profile in a nested request. The button layout
 * therefore depends on state shared between the intent, the server response and the repeated
 * setShow passes.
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

public class SupplyOrderProfileActivity extends BaseActivity {
    /**
     * Intent extra keys; callers put values under these names and onCreate reads them back into
     * the matching instance fields below.
     */
    public static String STATUS = "status";
    public static String OWNER = "owner";
    public static String OID = "oid";
    public static String ENTER = "enter";
    public static String SUBCHECK = "subcheck";
    public static String SUBSTATUS = "subStatus";

    public String status;
    public String owner;
    public String oid;
    public String enter;
    public String subcheck;
    /**
     * Bit field read by setManageShow; 0 when the extra is absent, which reads as neither side
     * having rated.
     */
    public int subStatus;

    /**
     * Relative photo paths of the current order, filled by setData and handed whole to the zoom
     * viewer; only the first one is shown inline.
     */
    ArrayList<String> photolist = new ArrayList<String>();

    //ui控件
    ImageView supply_order_profile_order_picture;
    TextView supply_order_profile_factory_name;
    TextView supply_order_profile_address;
    TextView supply_order_profile_textview_bid;
    TextView supply_order_profile_oid;
    TextView supply_order_profile_type;
    TextView supply_order_profile_title;
    TextView supply_order_profile_amount;
    TextView supply_order_profile_date;
    TextView supply_order_profile_description;
    TextView supply_order_profile_bidnum;

    LinearLayout supply_order_profile_layout_contact;
    ImageView supply_order_profile_imageview_bid;
    LinearLayout supply_order_profile_layout_bid;
    LinearLayout supply_order_profile_layout_user_profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supply_order_profile);

        // Apart from subStatus, absent extras come back null, and status, owner, enter and
        // subcheck are later used with equals or a String switch, both of which throw
        // NullPointerException on null, so callers must supply all of them.
        status = getIntent().getStringExtra(STATUS);
        owner = getIntent().getStringExtra(OWNER);
        oid = getIntent().getStringExtra(OID);
        enter = getIntent().getStringExtra(ENTER);
        subcheck = getIntent().getStringExtra(SUBCHECK);
        subStatus = getIntent().getIntExtra(SUBSTATUS, 0);

        initToolbar();

        // init must run before setShow and setData because both use the view fields it assigns; it
        // also writes the order number label, which is why oid is read first.
        init();
        setShow();

        // The request is asynchronous; its callback arrives after onCreate returns and repeats
        // setShow with the server's values.
        setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first display sends two profile
        // requests; on returning from the bid or rating screens it refreshes the status so the
        // buttons match the new state.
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

    public void init() {
        //界面初始化
        supply_order_profile_order_picture = (ImageView) findViewById(R.id.supply_order_profile_order_picture);

        supply_order_profile_factory_name = (TextView) findViewById(R.id.supply_order_profile_factory_name);
        supply_order_profile_address = (TextView) findViewById(R.id.supply_order_profile_address);
        supply_order_profile_textview_bid = (TextView) findViewById(R.id.supply_order_profile_textview_bid);
        supply_order_profile_oid = (TextView) findViewById(R.id.supply_order_profile_oid);
        supply_order_profile_oid.setText("订单编号：" + oid);
        supply_order_profile_type = (TextView) findViewById(R.id.supply_order_profile_type);
        supply_order_profile_title = (TextView) findViewById(R.id.supply_order_profile_title);
        supply_order_profile_amount = (TextView) findViewById(R.id.supply_order_profile_amount);
        supply_order_profile_date = (TextView) findViewById(R.id.supply_order_profile_date);
        supply_order_profile_description = (TextView) findViewById(R.id.supply_order_profile_description);
        supply_order_profile_bidnum = (TextView) findViewById(R.id.supply_order_profile_bidnum);

        supply_order_profile_layout_contact = (LinearLayout) findViewById(R.id.supply_order_profile_layout_contact);

        supply_order_profile_imageview_bid = (ImageView) findViewById(R.id.supply_order_profile_imageview_bid);

        supply_order_profile_layout_bid = (LinearLayout) findViewById(R.id.supply_order_profile_layout_bid);

        supply_order_profile_layout_user_profile = (LinearLayout) findViewById(R.id.supply_order_profile_layout_user_profile);
    }

    /**
     * enter picks the management layout ("manage") or the search-result layout ("search"); any
     * other value leaves the layout's default buttons. This can run several times and only hides
     * views or sets listeners, never restoring visibility, so a view hidden by one pass stays
     * hidden.
     */
    public void setShow() {
        //根据不同区域对按钮进行布局

        switch (enter) {
            case "manage":
                setManageShow();
                break;
            case "search":
                setSearchShow();
                break;
        }
    }

    public void setManageShow() {
        // bit 1: own rating done, bit 2: other side's rating done
        int ownRate = (subStatus >> 1) & 0x1;
        int otherRate = (subStatus >> 2) & 0x1;

        // Status "0" is the only state that offers bidding actions; every other status is treated
        // as bidding closed and offers rating instead.
        if (status.equals("0")) {
            switch (subcheck) {
                // Sub-check "1" hides the contact button and relabels the bid button as bid
                // management, which opens the completion screen for this order.
                case "1":
                    supply_order_profile_layout_contact.setVisibility(View.GONE);
                    supply_order_profile_textview_bid.setText("投标管理");
                    supply_order_profile_layout_bid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtils.showCompleteOrderActivity(SupplyOrderProfileActivity.this, "supply", oid);
                        }
                    });
                    break;
                // Sub-check "2" keeps the default label and opens the bid form.
                case "2"://投标
                    supply_order_profile_layout_bid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtils.showBidOrderActivity(SupplyOrderProfileActivity.this, "supply", oid);
                        }
                    });
                    break;
            }
        } else {
            switch (subcheck) {
                // Case "1" tests the own-rating bit while case "3" tests the other side's bit, and
                // only case "1" hides the contact button.
                case "1":
                    supply_order_profile_layout_contact.setVisibility(View.GONE);
                    supply_order_profile_imageview_bid.setImageResource(R.drawable.icon_order_profile_star);
                    supply_order_profile_textview_bid.setText("评分");
                    if (ownRate == 1) { //已评价
                        supply_order_profile_textview_bid.setText("已评分");
                        // Blocks clicks even if an earlier setShow pass attached a listener;
                        // setOnClickListener makes a view clickable again, so a later pass with
                        // the bit clear re-enables the button.
                        supply_order_profile_layout_bid.setClickable(false);
                    } else {
                        supply_order_profile_layout_bid.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIUtils.showOrderRateActivity(SupplyOrderProfileActivity.this, "supply", oid);
                            }
                        });
                    }
                    break;
                case "3":
                    supply_order_profile_imageview_bid.setImageResource(R.drawable.icon_order_profile_star);
                    supply_order_profile_textview_bid.setText("评分");
                    if (otherRate == 1) { //已评价
                        supply_order_profile_textview_bid.setText("已评分");
                        supply_order_profile_layout_bid.setClickable(false);
                    } else {
                        supply_order_profile_layout_bid.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIUtils.showOrderRateActivity(SupplyOrderProfileActivity.this, "supply", oid);
                            }
                        });
                    }
                    break;
                // Case "4" only changes the label and attaches no listener; sub-check values not
                // listed in either branch leave the layout untouched.
                case "4":
                    supply_order_profile_textview_bid.setText("您未中标");
                    break;
            }
        }
    }

    public void setSearchShow() {
        // Owner "0" marks the viewer's own order, as the toast says, and gets neither bid nor
        // contact buttons; owner "1" may bid while status is "0" and may only contact once bidding
        // is closed.
        if (status.equals("0")) {
            switch (owner) {
                case "0":
                    // Since setData calls setShow after every response, this toast repeats on each
                    // refresh, including the one from onResume.
                    Toast.makeText(this, "此订单为本人发布的订单，如需管理请前往订单管理页面", Toast.LENGTH_SHORT).show();
                    supply_order_profile_layout_bid.setVisibility(View.GONE);
                    supply_order_profile_layout_contact.setVisibility(View.GONE);
                    //当前订单直接进行订单管理，不再进行投标
                    break;
                case "1":
                    supply_order_profile_layout_bid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtils.showBidOrderActivity(SupplyOrderProfileActivity.this, "supply", oid);
                        }
                    });
                    break;
            }
        } else {
            //当前订单不能进行投标
            switch (owner) {
                case "0":
                    Toast.makeText(this, "此订单为本人发布的订单，如需管理请前往订单管理页面", Toast.LENGTH_SHORT).show();
                    supply_order_profile_layout_contact.setVisibility(View.GONE);
                    supply_order_profile_layout_bid.setVisibility(View.GONE);
                    break;
                case "1":
                    supply_order_profile_layout_bid.setVisibility(View.GONE);
                    break;
            }
        }
    }

    public void setData() {
        // The access token is read from local storage each time; both handlers below run only
        // after the response arrives.
        OrderApi.getSupplyOrderProfile(this, Token.getLocalAccessToken(this), oid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // isDestroyed exists only from API 17, so on older devices the callback carries on
                // even after the activity is gone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                    return;
                }

                try {
                    // getJSONArray throws JSONException when photo is missing, which skips the
                    // rest of this handler, including setShow and the user profile request.
                    JSONArray photopath = response.getJSONArray("photo");
                    if (photopath.length() != 0) {
                        // The list object is cleared and refilled rather than replaced, so the
                        // zoom listener, which holds this same list, sees the refreshed contents.
                        photolist.clear();
                        for (int i = 0; i < photopath.length(); i++) {
                            photolist.add(photopath.get(i).toString());
                            LogUtil.log("photo url " + photopath.get(i).toString());
                        }
                        // Photo entries are paths relative to the CDN host, joined by plain
                        // concatenation.
                        String head_url = Client.getCDNHostName();
                        String photo_url = photolist.get(0);

                        Glide.with(SupplyOrderProfileActivity.this).load(head_url + photo_url)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.drawable.icon_load_error)
                                .centerCrop()
                                .into(supply_order_profile_order_picture);
                        supply_order_profile_order_picture.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIUtils.showMulitPicZoom(SupplyOrderProfileActivity.this, photolist);
                            }
                        });
                    } else {
                        supply_order_profile_order_picture.setImageResource(R.drawable.icon_load_null);
                    }

                    String title = response.getString("name");
                    String unit = response.getString("unit");
                    String amount = response.getString("amount");
                    String description = response.getString("description");
                    String type = response.getString("type");
                    String bidCount = response.getString("bidCount");
                    String date = response.getString("createdAt");
                    final String uid = response.getString("userUid");

                    //联系供应商
                    supply_order_profile_layout_contact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (RongIM.getInstance() != null) {
                                RongIM.getInstance().startPrivateChat(SupplyOrderProfileActivity.this, uid, "");
                            }
                        }
                    });

                    // This overwrites the status and its rating bits taken from the intent before
                    // setShow runs again below.
                    status = response.getString("status");
                    // Example: a server status of "2" makes subStatus 2, so setManageShow sees
                    // ownRate 1 and otherRate 0; status "0" clears both bits and re-enables the
                    // bidding branch.
                    subStatus = Integer.parseInt(status);

                    // Types other than the three listed leave the type label as the layout set it.
                    switch (type) {
                        case "fabric":
                            supply_order_profile_type.setText("面料");
                            break;
                        case "accessory":
                            supply_order_profile_type.setText("辅料");
                            break;
                        case "machine":
                            supply_order_profile_type.setText("机械设备");
                            break;
                    }
                    supply_order_profile_title.setText(title);
                    // Amount and unit are joined with no separator.
                    supply_order_profile_amount.setText(amount + unit);
                    supply_order_profile_description.setText(description);
                    supply_order_profile_bidnum.setText(bidCount);
                    supply_order_profile_date.setText(getDisplayDate(date));

                    // Runs after status is replaced, so the buttons follow the server's state
                    // rather than the intent's.
                    setShow();

                    //用户信息
                    UserApi.getUserProfile(SupplyOrderProfileActivity.this, Token.getLocalAccessToken(SupplyOrderProfileActivity.this), uid, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            try {
                                String factory_name = response.getString("name");
                                supply_order_profile_factory_name.setText(factory_name);

                                String address = response.getString("address");
                                supply_order_profile_address.setText(address);

                                //点击跳入用户资料界面
                                final String role = response.getString("role");
                                supply_order_profile_layout_user_profile.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // uid is converted to an int only when the user taps, not
                                        // when the profile loads.
                                        UIUtils.showSellerProfileActivity(SupplyOrderProfileActivity.this, Integer.parseInt(uid), role);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            Toast.makeText(SupplyOrderProfileActivity.this, "信息获取失败，请重新登录或检查网络连接", Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(SupplyOrderProfileActivity.this, "信息获取失败，请重新登录或检查网络连接", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Turns a timestamp of the form "Y-M-D h:m:s" into "Y年M月D日 h时m分", dropping the seconds; parts
     * are copied as text, so leading zeros stay. The input needs a space and two dashes, otherwise
     * ArrayIndexOutOfBoundsException is thrown, which the JSONException catch in setData does not
     * handle.
     */
    public String getDisplayDate(String date) {
        String[] atime = date.split(" ");
        String btime = atime[0];
        String[] dtime = atime[1].split(":");

        String[] ctime = btime.split("-");
        String year = ctime[0];
        String month = ctime[1];
        String day = ctime[2];

        String hour = dtime[0];
        String min = dtime[1];

        String display = year + "年" + month + "月" + day + "日" + " " + hour + "时" + min + "分";

        return display;
    }

}
