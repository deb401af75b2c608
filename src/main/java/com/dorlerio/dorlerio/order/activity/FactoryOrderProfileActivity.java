/*
 * Shows one factory order's details and sets up its action buttons based on how the screen was
 * entered and the viewer's relation to the order. onCreate reads the order id, status, owner flag,
 * entry mode, role code and a bit-field status from the intent. It then binds the views, lays out
 * the buttons through setShow and requests the order with setData; onResume requests it again.
 * Each successful order response fills the text fields, replaces status and subStatus with the
 * server's value, re-runs setShow, and then starts a second request for the poster's profile by
 * the order's userUid. The status fields are shared between the intent, the network callbacks and
 * the layout methods, so setShow reads whichever value was stored last.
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

public class FactoryOrderProfileActivity extends BaseActivity {

    /**
     * Intent extra keys used by callers to pass values in; onCreate reads each with
     * getStringExtra, except SUBSTATUS, which is read as an int.
     */
    public static String STATUS = "status";
    public static String OWNER = "owner";
    public static String OID = "oid";
    public static String SUBSTATUS = "subStatus";
    public static String ENTER = "enter";
    public static String SUBCHECK = "subcheck";

    /**
     * Filled from the intent in onCreate, then overwritten by each successful order response;
     * setManageShow and setSearchShow call equals on it, so it must not be null when they run.
     */
    public String status;
    public String owner;
    public String oid;
    public String enter;
    public String subcheck;
    /**
     * Bit field of which setManageShow reads bit 1 and bit 2; defaults to 0 when the extra is
     * absent, leaving both bits clear, and is later replaced by the parsed server status.
     */
    public int subStatus;

    TextView factory_order_profile_factory_name;
    TextView factory_order_profile_winnerName;
    TextView factory_order_profile_winnerPhone;
    TextView factory_order_profile_address;
    TextView factory_order_profile_textview_bid;
    TextView factory_order_profile_type;
    TextView factory_order_profile_amount;
    TextView factory_order_profile_deadline;
    TextView factory_order_profile_date;
    TextView factory_order_profile_oid;
    TextView factory_order_profile_description;
    TextView factory_order_profile_bidnum;

    LinearLayout factory_order_profile_layout_bid;
    LinearLayout factory_order_profile_layout_winnerName;
    LinearLayout factory_order_profile_layout_winnerPhone;
    LinearLayout factory_order_profile_layout_contact;
    LinearLayout factory_order_profile_layout_type;
    LinearLayout factory_order_profile_layout_user_profile;

    ImageView factory_order_profile_order_picture;
    ImageView factory_order_profile_imageview_bid;

    /**
     * Photo paths from the latest order response; the picture's tap listener reads this field when
     * clicked, so it shows the list built by the most recent response.
     */
    ArrayList<String> photolist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_order_profile);
        this.status = getIntent().getStringExtra(STATUS);
        this.owner = getIntent().getStringExtra(OWNER);
        this.oid = getIntent().getStringExtra(OID);
        this.enter = getIntent().getStringExtra(ENTER);
        this.subcheck = getIntent().getStringExtra(SUBCHECK);
        this.subStatus = getIntent().getIntExtra(SUBSTATUS, 0);

        // init must bind the views before setShow touches them, and setData runs last so its
        // callback finds every view bound.
        initToolbar();
        init();
        setShow();
        setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so a fresh start sends the order request twice;
        // when the user comes back from a screen opened by the buttons, this refetch picks up any
        // status change the server now reports.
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
        factory_order_profile_deadline = (TextView) this.findViewById(R.id.factory_order_profile_deadline);
        factory_order_profile_layout_type = (LinearLayout) findViewById(R.id.factory_order_profile_layout_type);
        factory_order_profile_layout_bid = (LinearLayout) findViewById(R.id.factory_order_profile_layout_bid);
        factory_order_profile_factory_name = (TextView) findViewById(R.id.factory_order_profile_factory_name);
        factory_order_profile_address = (TextView) findViewById(R.id.factory_order_profile_address);
        factory_order_profile_textview_bid = (TextView) findViewById(R.id.factory_order_profile_textview_bid);
        factory_order_profile_oid = (TextView) findViewById(R.id.factory_order_profile_oid);
        // Shows the order id from the intent at once, before any response arrives.
        factory_order_profile_oid.setText("订单编号：" + oid);
        factory_order_profile_type = (TextView) findViewById(R.id.factory_order_profile_type);
        factory_order_profile_amount = (TextView) findViewById(R.id.factory_order_profile_amount);
        factory_order_profile_date = (TextView) findViewById(R.id.factory_order_profile_date);
        factory_order_profile_description = (TextView) findViewById(R.id.factory_order_profile_description);
        factory_order_profile_bidnum = (TextView) findViewById(R.id.factory_order_profile_bidnum);
        factory_order_profile_layout_contact = (LinearLayout) findViewById(R.id.factory_order_profile_layout_contact);
        factory_order_profile_imageview_bid = (ImageView) findViewById(R.id.factory_order_profile_imageview_bid);
        factory_order_profile_order_picture = (ImageView) findViewById(R.id.factory_order_profile_order_picture);
        factory_order_profile_layout_user_profile = (LinearLayout) findViewById(R.id.factory_order_profile_layout_user_profile);

        factory_order_profile_winnerName = (TextView) findViewById(R.id.factory_order_profile_winnerName);
        factory_order_profile_winnerPhone = (TextView) findViewById(R.id.factory_order_profile_winnerPhone);
        factory_order_profile_layout_winnerName = (LinearLayout) findViewById(R.id.factory_order_profile_layout_winnerName);
        factory_order_profile_layout_winnerPhone = (LinearLayout) findViewById(R.id.factory_order_profile_layout_winnerPhone);

    }

    public void setShow() {
        // Switching on a null String throws NullPointerException, so callers must pass ENTER;
        // values other than the two cases leave the layout as inflated.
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
        // Example: subStatus 6 (binary 110) gives biyean 1 and zhibiao 1; subStatus 2 gives biyean
        // 1 and zhibiao 0; subStatus 0 gives both 0. biyean gates subcheck "1" below and zhibiao
        // gates subcheck "3".
        int biyean = (subStatus >> 1) & 1;
        int zhibiao= (subStatus >> 2) & 1;
        // Status "0" takes the open-order layout; every other value takes the completed layout.
        if (status.equals("0")) {
            // subcheck must be non-null for the switch; a code with no case keeps the default
            // layout.
            switch (subcheck) {
                case "1":
                    //招标方
                    factory_order_profile_layout_contact.setVisibility(View.GONE);
                    factory_order_profile_textview_bid.setText("投标管理");
                    // For this role the bid row opens the order-completion screen instead of the
                    // bidding screen used by case "2".
                    factory_order_profile_layout_bid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtils.showCompleteOrderActivity(FactoryOrderProfileActivity.this, "factory", oid);
                        }
                    });
                    break;
                case "2":
                    //投标方
                    factory_order_profile_layout_bid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtils.showBidOrderActivity(FactoryOrderProfileActivity.this, "factory", oid);
                        }
                    });
                    break;
            }
        } else {
            //招标已完成
            switch (subcheck) {
                case "1":
                    //招标方
                    factory_order_profile_layout_contact.setVisibility(View.GONE);
                    factory_order_profile_imageview_bid.setImageResource(R.drawable.icon_order_profile_star);
                    factory_order_profile_textview_bid.setText("评分");

                    factory_order_profile_layout_winnerPhone.setVisibility(View.VISIBLE);
                    factory_order_profile_layout_winnerName.setVisibility(View.VISIBLE);
                    // With bit 1 set the row shows the done label and is made unclickable instead
                    // of receiving the rating listener.
                    if (biyean == 1) {
                        factory_order_profile_textview_bid.setText("已评分");
                        factory_order_profile_layout_bid.setClickable(false);

                        factory_order_profile_layout_winnerPhone.setVisibility(View.VISIBLE);
                        factory_order_profile_layout_winnerName.setVisibility(View.VISIBLE);
                    } else {
                        factory_order_profile_layout_bid.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIUtils.showOrderRateActivity(FactoryOrderProfileActivity.this, "factory", oid);
                            }
                        });
                    }
                    break;
                case "3":
                    //中标方
                    factory_order_profile_imageview_bid.setImageResource(R.drawable.icon_order_profile_star);
                    factory_order_profile_textview_bid.setText("评分");

                    factory_order_profile_layout_winnerPhone.setVisibility(View.VISIBLE);
                    factory_order_profile_layout_winnerName.setVisibility(View.VISIBLE);
                    // Same handling as case "1", but gated by bit 2 instead of bit 1.
                    if (zhibiao == 1) {
                        factory_order_profile_textview_bid.setText("已评分");
                        factory_order_profile_layout_bid.setClickable(false);

                        factory_order_profile_layout_winnerPhone.setVisibility(View.VISIBLE);
                        factory_order_profile_layout_winnerName.setVisibility(View.VISIBLE);
                    } else {
                        factory_order_profile_layout_bid.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIUtils.showOrderRateActivity( FactoryOrderProfileActivity.this, "factory", oid);
                            }
                        });
                    }
                    break;
                case "4":
                    //未中标的投标方
                    factory_order_profile_textview_bid.setText("您未中标");
                    break;
            }
        }
    }

    public void setSearchShow() {
        if (status.equals("0")) {
            // owner "0" is the user's own order, so a toast points to the management page and both
            // the bid and contact rows are hidden; owner "1" on an open order lets the user open
            // the bidding screen.
            switch (owner) {
                case "0":
                    Toast.makeText(this, "此订单为本人发布的订单，如需管理请前往订单管理页面", Toast.LENGTH_SHORT).show();
                    factory_order_profile_layout_bid.setVisibility(View.GONE);
                    factory_order_profile_layout_contact.setVisibility(View.GONE);
                    break;
                case "1":
                    factory_order_profile_layout_bid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UIUtils.showBidOrderActivity(FactoryOrderProfileActivity.this, "factory", oid);
                        }
                    });
                    break;
            }
        } else {
            switch (owner) {
                case "0":
                    Toast.makeText(this, "此订单为本人发布的订单，如需管理请前往订单管理页面", Toast.LENGTH_SHORT).show();
                    factory_order_profile_layout_contact.setVisibility(View.GONE);
                    factory_order_profile_layout_bid.setVisibility(View.GONE);
                    break;
                case "1":
                    // On a completed order found through search, others get no bid row, but the
                    // contact row stays visible.
                    factory_order_profile_layout_bid.setVisibility(View.GONE);
                    break;
            }
        }
    }

    public void setData() {
        // Each call sends a new request and this method cancels none, so responses to the onCreate
        // and onResume calls can both arrive and each one repaints the screen.
        OrderApi.getFactoryOrderProfile(FactoryOrderProfileActivity.this, Token.getLocalAccessToken(FactoryOrderProfileActivity.this), oid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // isDestroyed exists only from API 17, so older devices skip this check; on newer
                // ones a response that arrives after the screen has closed is ignored.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                    return;
                }
                try {
                    // A missing photo key makes getJSONArray throw, which jumps to the catch below
                    // and shows the failure toast.
                    photolist = new ArrayList<String>();
                    JSONArray photopath = response.getJSONArray("photo");
                    if (photopath.length() != 0) {
                        photolist.clear();
                        for (int i = 0; i < photopath.length(); i++) {
                            photolist.add(photopath.get(i).toString());
                            LogUtil.log("photo url "+photopath.get(i).toString());
                        }

                        // Photo entries are paths, so the CDN host is prefixed; only the first
                        // photo is loaded into the thumbnail, with an error image shown if loading
                        // fails.
                        String head_url = Client.getCDNHostName();
                        String photo_url = photolist.get(0);
                        Glide.with(FactoryOrderProfileActivity.this)
                                .load(head_url + photo_url)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.drawable.icon_load_error)
                                .centerCrop()
                                .into(factory_order_profile_order_picture);
                        // Tapping the thumbnail opens the zoom view with every photo in the list.
                        factory_order_profile_order_picture.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UIUtils.showMulitPicZoom(FactoryOrderProfileActivity.this, photolist);
                            }
                        });
                    } else {
                        // An empty photo array shows the placeholder image, and no new tap
                        // listener is set.
                        factory_order_profile_order_picture.setImageResource(R.drawable.icon_load_null);
                    }

                    // getString throws JSONException when a key is absent. winnerPhone and
                    // winnerName are absent on open orders, so they are read with optString. The
                    // catch then skips every update below and the user profile request.
                    String amount = response.getString("amount");
                    String description = response.getString("description");
                    String bidCount = response.getString("bidCount");
                    String date = response.getString("createdAt");
                    final String uid = response.getString("userUid");
                    final String subRole = response.getString("subRole");
                    String deadline = response.getString("deadline");
                    String winnerPhone = response.optString("winnerPhone");
                    String winnerName = response.optString("winnerName");

                    factory_order_profile_winnerPhone.setText(winnerPhone);
                    factory_order_profile_winnerName.setText(winnerName);

                    // This overwrites the status and its rating bits taken from the intent, so later
                    // setShow calls follow the server's value, not the caller's.
                    status = response.getString("status");
                    // parseInt throws NumberFormatException for a non-numeric status, which this
                    // JSONException catch does not handle. Example: status "2" gives subStatus 2,
                    // so bit 1 is set and a finished order seen with subcheck "1" shows as already
                    // rated.
                    subStatus = Integer.parseInt(status);
                    factory_order_profile_layout_contact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The chat instance is checked at tap time, and a null instance makes
                            // the tap do nothing; the chat opens with the order poster's uid and
                            // an empty title.
                            if (RongIM.getInstance() != null) {
                                RongIM.getInstance().startPrivateChat(FactoryOrderProfileActivity.this, uid, "");
                            }
                        }
                    });

                    // The first role reads type and maps its two known values to labels, leaving
                    // the label as laid out for any other type; the second role hides the type
                    // row; any other role changes neither. type is read only in the first case, so
                    // its absence fails the parse only there.
                    switch (subRole) {
                        case "加工厂":
                            String type = response.getString("type");
                            if (type.equals("knit")) {
                                factory_order_profile_type.setText("针织");
                            } else if (type.equals("woven")) {
                                factory_order_profile_type.setText("梭织");
                            }
                            break;
                        case "其他":
                            factory_order_profile_layout_type.setVisibility(View.GONE);
                            break;
                    }
                    // Unit suffixes are appended to the raw server strings, with no number
                    // formatting.
                    factory_order_profile_amount.setText(amount + "件");
                    factory_order_profile_description.setText(description);
                    factory_order_profile_bidnum.setText(bidCount);
                    factory_order_profile_date.setText(getDisplayDate(date));
                    factory_order_profile_deadline.setText(deadline + "天");
                    // Re-running setShow after status and subStatus are replaced makes the buttons
                    // follow the server's state; views hidden by an earlier run stay hidden, since
                    // nothing here makes them visible again.
                    setShow();

                    // Started only after all the order fields parse, so a JSON error above skips
                    // it; it looks up the order's poster by userUid.
                    UserApi.getUserProfile(FactoryOrderProfileActivity.this, Token.getLocalAccessToken(FactoryOrderProfileActivity.this), uid, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            try {
                                // A missing key stops the parse at that point, checked in the
                                // order name, address, role, so the profile tap listener is set
                                // only when all three are present.
                                final String factory_name = response.getString("name");
                                factory_order_profile_factory_name.setText(factory_name);

                                final String address = response.getString("address");
                                factory_order_profile_address.setText(address);

                                final String role = response.getString("role");
                                factory_order_profile_layout_user_profile.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        LogUtil.log("uid " + uid + "role " + role);
                                        // uid is parsed when the row is tapped, so a non-numeric
                                        // uid throws at that moment, not when the response
                                        // arrives.
                                        UIUtils.showSellerProfileActivity(FactoryOrderProfileActivity.this, Integer.parseInt(uid), role);
                                    }
                                });
                            } catch (JSONException ee) {
                                ee.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(FactoryOrderProfileActivity.this, "信息获取失败，请重新登录或检查网络连接", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(FactoryOrderProfileActivity.this, "信息获取失败，请重新登录或检查网络连接", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Splits on spaces and uses the first two pieces: the date piece is split on '-' into year,
     * month and day, and the time piece on ':' into hour and minute. Seconds are dropped and zero
     * padding is kept as received. Input with no space, fewer than three date pieces or fewer than
     * two time pieces throws ArrayIndexOutOfBoundsException, which the JSONException catch in
     * setData does not handle.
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
        String display = year + "年" + month + "月" + day + "日 " + hour + "时" + min + "分";
        return display;
    }
}
