/*
 * Shows one order's details on the factory side. The order id, owner and show type come from the
 * launching intent. init binds the views and hides the bid and action areas according to the
 * extras. setData then fetches the order profile, fills the text fields and the first photo, and
 * chains a second request for the publishing user's profile using the order's userUid. init must
 * run before setData, because every response callback writes into the views that init binds.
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

/**
 * 订单的详情 另（工厂端）
 */
public class OtherSearchFactoryOrderProfileActivity extends BaseActivity {

    /**
     * View references are bound once in init. They are written by the setData callbacks, so they
     * are null until init has run.
     */
    TextView other_search_factory_order_profile_deadline;
    LinearLayout other_search_factory_order_profile_layout_bid;
    TextView other_search_factory_order_profile_factory_name;
    TextView other_search_factory_order_profile_address;
    TextView other_search_factory_order_profile_textview_bid;
    TextView other_search_factory_order_profile_oid;
    TextView other_search_factory_order_profile_amount;
    TextView other_search_factory_order_profile_date;
    TextView other_search_factory_order_profile_description;
    TextView other_search_factory_order_profile_bidnum;
    LinearLayout other_search_factory_order_profile_layout_contact;
    ImageView other_search_factory_order_profile_imageview_bid;
    /**
     * Order id from the intent. It is shown in the header, sent with the order request and passed
     * to the bid screen.
     */
    private String oid;
    ImageView other_search_factory_order_profile_order_picture;
    /**
     * Rebuilt on each successful order response. The zoom click listener reads this field when
     * tapped, not when it was registered.
     */
    ArrayList<String> photolist;
    LinearLayout other_search_factory_order_profile_layout_user_profile;

    /**
     * Read from intent extras in onCreate. init compares them with the literals "user" and "0".
     */
    private String owner,searchShowType;
    LinearLayout other_search_factory_order_profile_layout_action;

    /**
     * Intent extra keys; a caller must put its values under these names for onCreate to find them.
     */
    public static String OID = "oid";
    public static String OWNER = "owner";
    public static String SEARCH_SHOW_TYPE = "searchShowType";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_search_factory_order_profile);
        initToolbar();
        // The extras are read before init, because init reads searchShowType and owner.
        oid = getIntent().getStringExtra(OID);
        owner = getIntent().getStringExtra(OWNER);
        searchShowType = getIntent().getStringExtra(SEARCH_SHOW_TYPE);
        // setData is called after init, so the asynchronous callbacks find the views already
        // bound.
        init();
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
        other_search_factory_order_profile_deadline = (TextView) findViewById(R.id.other_search_factory_order_profile_deadline);
        other_search_factory_order_profile_layout_bid = (LinearLayout) findViewById(R.id.other_search_factory_order_profile_layout_bid);
        other_search_factory_order_profile_factory_name = (TextView) findViewById(R.id.other_search_factory_order_profile_factory_name);
        other_search_factory_order_profile_address = (TextView) findViewById(R.id.other_search_factory_order_profile_address);
        other_search_factory_order_profile_textview_bid = (TextView) findViewById(R.id.other_search_factory_order_profile_textview_bid);
        other_search_factory_order_profile_oid = (TextView) findViewById(R.id.other_search_factory_order_profile_oid);
        other_search_factory_order_profile_oid.setText("订单编号：" + oid);
        other_search_factory_order_profile_amount = (TextView) findViewById(R.id.other_search_factory_order_profile_amount);
        other_search_factory_order_profile_date = (TextView) findViewById(R.id.other_search_factory_order_profile_date);
        other_search_factory_order_profile_description = (TextView) findViewById(R.id.other_search_factory_order_profile_description);
        other_search_factory_order_profile_bidnum = (TextView) findViewById(R.id.other_search_factory_order_profile_bidnum);
        other_search_factory_order_profile_layout_contact = (LinearLayout) findViewById(R.id.other_search_factory_order_profile_layout_contact);
        other_search_factory_order_profile_imageview_bid = (ImageView) findViewById(R.id.other_search_factory_order_profile_imageview_bid);
        other_search_factory_order_profile_order_picture = (ImageView) findViewById(R.id.other_search_factory_order_profile_order_picture);
        other_search_factory_order_profile_layout_user_profile = (LinearLayout) findViewById(R.id.other_search_factory_order_profile_layout_user_profile);
        other_search_factory_order_profile_layout_action = (LinearLayout) findViewById(R.id.other_search_factory_order_profile_layout_action);



        // The bid entry stays visible only when searchShowType is exactly "0". setData may hide it
        // later but never shows it again.
        if (!searchShowType.equals("0")){
            other_search_factory_order_profile_layout_bid.setVisibility(View.GONE);
        }



        // The listener is attached even when the layout is hidden. A GONE view receives no clicks,
        // so it only matters when the entry is visible.
        other_search_factory_order_profile_layout_bid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the bid screen for this order with the fixed role "factory".
                UIUtils.showBidOrderActivity(OtherSearchFactoryOrderProfileActivity.this, "factory", oid);
            }
        });

        // When the launcher passed owner "user", the whole action area is removed.
        if (owner.equals("user")) {
            other_search_factory_order_profile_layout_action.setVisibility(View.GONE);
        }
    }


    /**
     * Requests the order profile with the locally stored access token. A success fills the views
     * and then starts the user-profile request. A failure, or a missing key in the response, shows
     * the same toast.
     */
    public void setData() {
        OrderApi.getFactoryOrderProfile(OtherSearchFactoryOrderProfileActivity.this, Token.getLocalAccessToken(OtherSearchFactoryOrderProfileActivity.this), oid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // isDestroyed exists only from API 17. On that level and above, a response
                // arriving after the screen closed is dropped; older devices skip the check and go
                // on to update the views.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                    return;
                }
                try {
                    photolist = new ArrayList<>();
                    // An empty photo array shows the placeholder image and leaves the picture
                    // unclickable.
                    final JSONArray photopath = response.getJSONArray("photo");
                    if (photopath.length() != 0) {
                        //有图片的时候可以点击放大看
                        photolist.clear();
                        for (int i = 0; i < photopath.length(); i++) {
                            photolist.add(photopath.get(i).toString());
                            LogUtil.log("photo url " + photopath.get(i).toString());
                        }
                        // The thumbnail URL is the CDN host name followed by the first stored
                        // path. If photo holds three paths, only the first is loaded here, while a
                        // tap passes all three to the zoom viewer.
                        String head_url = Client.getCDNHostName();
                        String photo_url = photolist.get(0);
                        // Glide caches the image on disk, shows icon_load_error if loading fails,
                        // and center-crops it into the view.
                        Glide.with(OtherSearchFactoryOrderProfileActivity.this).load(head_url + photo_url).diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.drawable.icon_load_error).centerCrop().into(other_search_factory_order_profile_order_picture);
                        other_search_factory_order_profile_order_picture.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                UIUtils.showMulitPicZoom(OtherSearchFactoryOrderProfileActivity.this, photolist);
                            }
                        });
                    } else {
                        //没有图片
                        other_search_factory_order_profile_order_picture.setImageResource(R.drawable.icon_load_null);
                    }
                    // Any of these keys missing throws JSONException. That jumps to the catch
                    // below, so the remaining fields, the contact listener and the user-profile
                    // request are all skipped, though the picture may already be set.
                    String date = response.getString("createdAt");
                    final String orderWinnerUid = response.getString("orderWinnerUid");
                    final String uid = response.getString("userUid");
                    String deadline = response.getString("deadline");
                    // A winner uid other than the text "null" hides the bid entry, even when
                    // searchShowType was "0".
                    if (!orderWinnerUid.equals("null")) {
                        other_search_factory_order_profile_layout_bid.setVisibility(View.GONE);
                    }
                    other_search_factory_order_profile_amount.setText(response.getString("amount") + "件");
                    other_search_factory_order_profile_description.setText(response.getString("description"));
                    other_search_factory_order_profile_bidnum.setText(response.getString("bidCount"));
                    other_search_factory_order_profile_date.setText(date);
                    other_search_factory_order_profile_deadline.setText(deadline);
                    // The contact tap opens a private chat with the order's userUid, with an empty
                    // title. Nothing happens if RongIM has no instance.
                    other_search_factory_order_profile_layout_contact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (RongIM.getInstance() != null)
                                RongIM.getInstance().startPrivateChat(OtherSearchFactoryOrderProfileActivity.this, uid, "");
                        }
                    });
                    //获取发单人uid信息
                    UserApi.getUserProfile(OtherSearchFactoryOrderProfileActivity.this, Token.getLocalAccessToken(OtherSearchFactoryOrderProfileActivity.this), uid, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            try {
                                other_search_factory_order_profile_factory_name.setText(response.getString("name"));
                                other_search_factory_order_profile_address.setText(response.getString("address"));
                                // The role is captured here so the profile click can pass it along
                                // with the uid.
                                final String role = response.getString("role");
                                other_search_factory_order_profile_layout_user_profile.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Integer.parseInt needs uid to be decimal digits; any
                                        // other text throws NumberFormatException at click time.
                                        UIUtils.showSellerProfileActivity(OtherSearchFactoryOrderProfileActivity.this, Integer.parseInt(uid), role);
                                    }
                                });

                            } catch (JSONException e) {
                                // Parse errors in the profile response are only printed. The name
                                // and address may stay empty, and the profile layout then has no
                                // click listener.
                                e.printStackTrace();
                            }
                        }

                        // A failed profile request shows nothing to the user; the order fields
                        // already displayed remain.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }
                    });


                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed order response gets the same message as a network failure.
                    Toast.makeText(OtherSearchFactoryOrderProfileActivity.this, "信息获取失败，请重新登录或检查网络连接", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(OtherSearchFactoryOrderProfileActivity.this, "信息获取失败，请重新登录或检查网络连接", Toast.LENGTH_SHORT).show();
            }
        });
    }


}
