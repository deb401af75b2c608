/*
 * Shows one order's details, using the order and user ids passed in the intent. getData requests
 * the order profile and fills the text views. It replaces JSON null fields with a placeholder,
 * adds unit suffixes and turns the creation time into a date. loadOrderPhoto makes a second
 * request for the same profile and fills a horizontal photo strip from its photo array plus one
 * per-order image. iniAvatar loads the factory avatar for the user id and crops it to a circle.
 * Tapping the factory block opens the factory detail screen for uid, and the bottom button opens
 * the bid screen for oid.
 */
package com.dorlerio.dorlerio.order.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.dorlerio.dorlerio.AppConfig;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.order.adapter.OrderPhotoListAdapter;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressOrderProfileActivity extends BaseActivity {
    /**
     * Intent extra keys; onCreate reads the same literal strings.
     */
    public static final String USER_ID = "user_id";
    public static final String ORDER_ID = "order_id";

    private OrderPhotoListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Full image URLs shown by the photo adapter; only loadOrderPhoto adds to this list, and only
     * after the adapter has been built around it.
     */
    private ArrayList<String> pathList = new ArrayList<>();

    /**
     * Read from the intent in onCreate before any request or click handler uses them;
     * getStringExtra returns null when the extra is absent.
     */
    public String oid,uid;
    Button activity_progress_order_profile_button_down;
    TextView activity_progress_order_profile_textview_name;
    TextView activity_progress_order_profile_textview_oid;
    TextView activity_progress_order_profile_textview_interest;
    TextView activity_progress_order_profile_textview_interest_after;
    TextView activity_progress_order_profile_textview_factoryName;
    TextView activity_progress_order_profile_textview_phone;
    TextView activity_progress_order_profile_textview_serviceRange;
    TextView activity_progress_order_profile_textview_amount;
    TextView activity_progress_order_profile_textview_workingTime;
    TextView activity_progress_order_profile_textview_updatedAt;
    RelativeLayout activity_progress_order_profile_layout_factoryprofile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_order_profile);

        Intent intent = getIntent();
        oid = intent.getStringExtra("order_id");
        uid = intent.getStringExtra("user_id");
        // init must come before getData, whose callback writes to the text views. initOrderPhoto
        // builds the adapter before its own request adds paths.
        initSystemBar();
        initToolBar();
        init();
        getData();
        initOrderPhoto();
        iniAvatar();

    }

    private void initSystemBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
        }
    }

    private void initToolBar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_progressorderprofile_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        MaterialMenuDrawable materialMenuIconCompat = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenuIconCompat);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            AppManager.getInstance().finishActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the profile and fills each text view in turn. An exception from a missing key or an
     * unparsable date ends the filling, so later views keep their layout text.
     */
    public void getData() {
         OrderApi.getOrderProfile(this, Token.getLocalAccessToken(this), oid, new JsonHttpResponseHandler() {
             @Override
             public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                 super.onSuccess(statusCode, headers, response);
                 try {
                     String factoryName = response.getString("factoryName");
                    // org.json's getString turns a JSON null into the text "null", so that string
                    // marks an absent value here and in each field below.
                    if(factoryName.equals("null")){
                        activity_progress_order_profile_textview_factoryName.setText("未知");
                    }else{
                        log("factoryName" + factoryName);
                        activity_progress_order_profile_textview_factoryName.setText(factoryName);
                    }
                    String interest = response.getString("interest");
                    // A zero or null interest hides both the count and the label after it.
                    // Otherwise the count is shown with 家, e.g. "3" becomes "3家".
                    if(interest.equals("null") || interest.equals("0")){
                        activity_progress_order_profile_textview_interest.setVisibility(View.GONE);
                        activity_progress_order_profile_textview_interest_after.setVisibility(View.GONE);
                    }else {
                        activity_progress_order_profile_textview_interest.setText(interest + "家");
                    }
                     activity_progress_order_profile_textview_oid.setText(oid);
                     String name = response.getString("name");
                     if(name.equals("null")){
                         activity_progress_order_profile_textview_name.setText("未知");
                     }else{
                         activity_progress_order_profile_textview_name.setText(name);
                     }
                     String phone = response.getString("phone");
                     if(phone.equals("null")){
                         activity_progress_order_profile_textview_phone.setText("未知");
                     }else{
                         activity_progress_order_profile_textview_phone.setText(phone);
                     }
                     String serviceRange = response.getString("serviceRange");
                     if(serviceRange.equals("null")){
                         activity_progress_order_profile_textview_serviceRange.setText("未知");
                     }else{
                         activity_progress_order_profile_textview_serviceRange.setText(serviceRange);
                     }
                     String amount = response.getString("amount");

                     if(amount.equals("null")){
                         activity_progress_order_profile_textview_amount.setText("未知");
                     }else{
                         // An amount that already contains 件 is shown unchanged, and any other
                         // value gets 件 appended, so "500" is shown as "500件".
                         if(amount.contains("件")) {
                             activity_progress_order_profile_textview_amount.setText(amount);
                         }else {
                             activity_progress_order_profile_textview_amount.setText(amount + "件");
                         }
                     }
                     String workingTime = response.getString("workingTime");
                     if(workingTime.equals("null")){
                         activity_progress_order_profile_textview_workingTime.setText("未知");
                     }else{
                         // Working time is shown in days, e.g. "15" becomes "15天".
                         activity_progress_order_profile_textview_workingTime.setText(workingTime + "天");
                     }

                     String createdAt = response.getString("createdAt");
                     log("createdAt : "+createdAt);

                     if(createdAt.equals("null")){
                         activity_progress_order_profile_textview_updatedAt.setText("未知");
                     }else {
                         // The createdAt value is what fills the view named updatedAt.
                         activity_progress_order_profile_textview_updatedAt.setText(displayCreatedAt(createdAt));
                     }
                 }catch (Exception e) {
                     e.printStackTrace();
                 }
             }

             @Override
             public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                 super.onFailure(statusCode, headers, throwable, errorResponse);
                 // Only status 0 shows a message; other failure codes leave the screen as it is.
                 switch (statusCode) {
                     case 0:
                         Snackbar.make(activity_progress_order_profile_textview_interest, "网络异常", Snackbar.LENGTH_SHORT).show();
                         break;
                 }
             }
         });
    }

    private void init() {
        activity_progress_order_profile_textview_updatedAt=(TextView)findViewById(R.id.activity_progress_order_profile_textview_updatedAt);
        activity_progress_order_profile_textview_workingTime=(TextView)findViewById(R.id.activity_progress_order_profile_textview_workingTime);
        activity_progress_order_profile_textview_amount=(TextView)findViewById(R.id.activity_progress_order_profile_textview_amount);
        activity_progress_order_profile_textview_serviceRange=(TextView)findViewById(R.id.activity_progress_order_profile_textview_serviceRange);
        activity_progress_order_profile_textview_phone=(TextView)findViewById(R.id.activity_progress_order_profile_textview_phone);
        activity_progress_order_profile_textview_name=(TextView)findViewById(R.id.activity_progress_order_profile_textview_name);
        activity_progress_order_profile_textview_oid=(TextView)findViewById(R.id.activity_progress_order_profile_textview_oid);
        activity_progress_order_profile_textview_interest=(TextView)findViewById(R.id.activity_progress_order_profile_textview_interest);
        activity_progress_order_profile_textview_interest_after=(TextView)findViewById(R.id.activity_progress_order_profile_textview_interest_after);
        activity_progress_order_profile_textview_factoryName=(TextView)findViewById(R.id.activity_progress_order_profile_textview_factoryName);
        activity_progress_order_profile_layout_factoryprofile=(RelativeLayout)findViewById(R.id.activity_progress_order_profile_layout_factoryprofile);
        activity_progress_order_profile_layout_factoryprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the factory detail screen for uid, passing the factory type from
                // AppConfig.
                UIUtils.showFactoryDetailActivity(ProgressOrderProfileActivity.this,uid, AppConfig.getFactoryType(ProgressOrderProfileActivity.this));
            }
        });

        activity_progress_order_profile_button_down=(Button)findViewById(R.id.activity_progress_order_profile_button_down);
        activity_progress_order_profile_button_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIUtils.showBidmanageActivity(ProgressOrderProfileActivity.this,oid);
            }
        });
    }

    /**
     * Treats createdAt as whole seconds and multiplies by 1000 to get milliseconds, e.g. "1500"
     * gives 1500000 ms. A non-numeric value throws NumberFormatException, which getData's catch
     * absorbs. The date uses the device's default time zone and locale.
     */
    private String displayCreatedAt(String createdAt){
        Calendar calendar=Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(createdAt)*1000);

        SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy年MM月dd日");
        return displayFormat.format(calendar.getTime());
    }

    /**
     * init order photo
     */
    private void initOrderPhoto() {
        recyclerView = (RecyclerView) findViewById(R.id.activity_progress_order_profile_imageview_orderpic);
        adapter = new OrderPhotoListAdapter(this, pathList);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Horizontal orientation lays the photos out as one scrolling row.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        loadOrderPhoto();
    }

    /**
     * Makes its own profile request, separate from getData, and reads only the photo array. With
     * no network it shows a message and adds nothing.
     */
    private void loadOrderPhoto() {
        if (!DeviceUtils.isNetConnected(this)) {
            Snackbar.make(recyclerView, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
        }else {
            //获取accessToken
            String accessToken = Token.getLocalAccessToken(this);
            OrderApi.getOrderProfile(this, accessToken,oid, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try{
                        JSONArray photoArray = response.getJSONArray("photo");
                        for (int i = 0; i < photoArray.length(); i++) {
                            // Each array entry is joined straight onto Client.CDN_URL, with no
                            // separator added.
                            String path = Client.CDN_URL + photoArray.getString(i);
                            pathList.add(path);
                        }
                        // After the array's photos, one more path is added by putting the order id
                        // in place of "oid" in the template. For example, id 42 gives CDN_URL +
                        // "/order/42.png".
                        pathList.add(Client.CDN_URL + "/order/oid.png".replace("oid",oid));
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }
            });
        }
    }

    private void iniAvatar() {
        ImageView avatarView = (ImageView) findViewById(R.id.activity_progress_order_profile_imageview_avatar);
        //加载头像
        final String path = Client.CDN_URL + "/factory/" + uid + ".png!avatar";
        Picasso.with(this).load(path)
                .placeholder(R.drawable.icon_default_avatar)
                .error(R.drawable.icon_default_avatar)
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        Bitmap circleBitmap = BitmapUtils.createCricleBitmap(source);
                        if (circleBitmap != source && !source.isRecycled()) {
                            source.recycle();
                            System.gc();
                        }
                        return circleBitmap;
                    }

                    @Override
                    public String key() {
                        // Picasso keys its cache on this string, so including the path keeps the
                        // circle crops of different avatars apart.
                        return "circle photo" + path;
                    }
                })
                .into(avatarView);
    }
}
