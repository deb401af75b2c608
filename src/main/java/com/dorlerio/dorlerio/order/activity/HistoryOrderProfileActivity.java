/*
 * Shows the details of one order, whose id arrives in the launching Intent under ORDER_ID, plus a
 * horizontal strip of its photos. onCreate finds the views first, then getData fetches the order
 * profile and fills each TextView, showing 未知 for fields the server returns as null.
 * initOrderPhoto sets up the photo list, and loadOrderPhoto issues another getOrderProfile request
 * for the same oid, turning its photo array into CDN URLs. The uid and type fields are filled by
 * getData's response and read when the factory row is tapped.
 */
package com.dorlerio.dorlerio.order.activity;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.order.adapter.OrderPhotoListAdapter;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryOrderProfileActivity extends BaseActivity
{
    RelativeLayout activity_history_order_profile_layout_factoryprofile;

    TextView activity_history_order_profile_textview_updatedAt;
    TextView activity_history_order_profile_textview_workingTime;
    TextView activity_history_order_profile_textview_amount;
    TextView activity_history_order_profile_textview_serviceRange;
    TextView  activity_history_order_profile_textview_phone;
    TextView activity_history_order_profile_textview_name;
    TextView  activity_history_order_profile_textview_oid;
    TextView  activity_history_order_profile_textview_interest;
    TextView activity_history_order_profile_textview_interest_after;
    TextView activity_history_order_profile_textview_factoryName;
    Button activity_history_order_profile_button_down;

    /**
     * Intent extra key under which callers pass the order id that onCreate reads into oid.
     */
    public final static String ORDER_ID = "order_id";
    public String oid;
    /**
     * uid and type come from the profile response and stay null until it arrives, so a tap on the
     * factory row before then passes null to showFactoryDetailActivity.
     */
    public String uid;
    public String type;
    private OrderPhotoListAdapter adapter;
    private RecyclerView recyclerView;
    // 处理图片资源
    private ArrayList<String> pathList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_order_profile);
        initToolBar();
        initSystemBar();
        // oid must be read before getData and initOrderPhoto, since both send it with their
        // requests.
        oid = getIntent().getStringExtra(ORDER_ID);
        // init runs before getData because the success callback writes straight into the TextViews
        // that init looks up.
        init();
        getData();
        initOrderPhoto();
    }

    /***********************************************
     *
     *              初始化
     *
     ***********************************************
     */

    private void initSystemBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
        }
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_historyorderprofile_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            AppManager.getInstance().finishActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    public void getData()
    {

        OrderApi.getOrderProfile(this, Token.getLocalAccessToken(this), oid, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                // One try covers every field, and getString throws on a missing key, so the first
                // absent field stops all later updates and the remaining views keep their layout
                // text; e.g. a response with no "type" key leaves every view from the factory name
                // on unchanged.
                try {
                    uid = response.getString("uid");
                    type = response.getString("type");
                    String factoryName = response.getString("factoryName");
                    log("           //////         " + factoryName);
                    // A JSON null reaches getString as the text "null", so each field is compared
                    // against that string to show 未知 instead.
                    if(factoryName.equals("null")){
                        activity_history_order_profile_textview_factoryName.setText("未知");
                    }else{
                        log("factoryname" + factoryName);
                        activity_history_order_profile_textview_factoryName.setText(factoryName);
                    }

                    String interest = response.getString("interest");
                    // An interest of "null" or "0" hides both the count and its trailing label;
                    // any other value is shown with 家 appended, e.g. "3" becomes "3家".
                    if(interest.equals("null") || interest.equals("0")){
                        activity_history_order_profile_textview_interest.setVisibility(View.GONE);
                        activity_history_order_profile_textview_interest_after.setVisibility(View.GONE);
                    }else {
                        activity_history_order_profile_textview_interest.setText(interest+"家");
                    }
                    activity_history_order_profile_textview_oid.setText(oid);

                    String name = response.getString("name");
                    if(name.equals("null")){
                        activity_history_order_profile_textview_name.setText("未知");
                    }else {
                        activity_history_order_profile_textview_name.setText(name);
                    }



                    String phone = response.getString("phone");
                    if(phone.equals("null")){
                        activity_history_order_profile_textview_phone.setText("未知");
                    }else{
                        activity_history_order_profile_textview_phone.setText(phone);
                    }

                    String serviceRange = response.getString("serviceRange");
                    if(serviceRange.equals("null")){
                        activity_history_order_profile_textview_serviceRange.setText("未知");
                    }else {
                        activity_history_order_profile_textview_serviceRange.setText(serviceRange);
                    }

                    String amount = response.getString("amount");
                    if(amount.equals("null")){
                        activity_history_order_profile_textview_amount.setText("未知");
                    }else {
                        activity_history_order_profile_textview_amount.setText(amount);
                    }

                    String workingTime = response.getString("workingTime");
                    if(workingTime.equals("null")){
                        activity_history_order_profile_textview_workingTime.setText("未知");
                    }else{
                        // Working time is shown with 天 appended, e.g. "30" becomes "30天".
                        activity_history_order_profile_textview_workingTime.setText(workingTime+"天");
                    }

                    String createdAt = response.getString("createdAt");
                    log("createdAt : " + createdAt);
                    if(createdAt.equals("null")){
                        activity_history_order_profile_textview_updatedAt.setText("未知");
                    }else{
                        // createdAt is a count of seconds; a non-numeric value makes parseLong
                        // throw, which the catch below absorbs after all earlier fields were
                        // already set.
                        activity_history_order_profile_textview_updatedAt.setText(displayCreatedAt(createdAt));
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });

    }

    // 初始化控件和点击事件
    private void init()
    {
        activity_history_order_profile_layout_factoryprofile = (RelativeLayout) findViewById(R.id.activity_history_order_profile_layout_factoryprofile);
        activity_history_order_profile_layout_factoryprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes uid and type as last set by the profile response.
                UIUtils.showFactoryDetailActivity(HistoryOrderProfileActivity.this,uid,type);
            }
        });

        activity_history_order_profile_textview_updatedAt = (TextView) findViewById(R.id.activity_history_order_profile_textview_updatedAt);

        activity_history_order_profile_textview_workingTime = (TextView) findViewById(R.id.activity_history_order_profile_textview_workingTime);
        activity_history_order_profile_textview_amount = (TextView) findViewById(R.id.activity_history_order_profile_textview_amount);
        activity_history_order_profile_textview_serviceRange = (TextView) findViewById(R.id.activity_history_order_profile_textview_serviceRange);
        activity_history_order_profile_textview_phone = (TextView) findViewById(R.id.activity_history_order_profile_textview_phone);
        activity_history_order_profile_textview_name = (TextView) findViewById(R.id.activity_history_order_profile_textview_name);
        activity_history_order_profile_textview_oid = (TextView) findViewById(R.id.activity_history_order_profile_textview_oid);
        activity_history_order_profile_textview_interest = (TextView) findViewById(R.id.activity_history_order_profile_textview_interest);
        activity_history_order_profile_textview_interest_after = (TextView) findViewById(R.id.activity_history_order_profile_textview_interest_after);
        activity_history_order_profile_textview_factoryName = (TextView) findViewById(R.id.activity_history_order_profile_textview_factoryName);
        activity_history_order_profile_button_down = (Button) findViewById(R.id.activity_history_order_profile_button_down);
        activity_history_order_profile_button_down.setOnClickListener(null);

    }

    /**
     * Converts a Unix timestamp in seconds to a date string: the value is multiplied by 1000 to
     * get milliseconds and formatted as year年month月day日 in the device's default time zone; e.g.
     * "86400" becomes 86,400,000 ms, one day after the epoch.
     */
    private String displayCreatedAt(String createdAt){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.parseLong(createdAt) * 1000);
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
        return  format.format(calendar.getTime());
    }

    /**
     * The view and adapter must be assigned before loadOrderPhoto, whose offline Snackbar anchors
     * on recyclerView and whose callback notifies adapter.
     */
    private void initOrderPhoto(){
        recyclerView = (RecyclerView) findViewById(R.id.activity_history_order_profile_imageview_orderpic);
        adapter = new OrderPhotoListAdapter(this,pathList);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Horizontal orientation shows the photos in one scrolling row.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        loadOrderPhoto();
    }

    /**
     * Fetches the same order profile again and uses only its "photo" array.
     */
    private void loadOrderPhoto(){
        if(!DeviceUtils.isNetConnected(this)){
            Snackbar.make(recyclerView,"没有可用的网络连接",Snackbar.LENGTH_SHORT).show();
        }else {
            String accessToken = Token.getLocalAccessToken(this);
            OrderApi.getOrderProfile(this, accessToken, oid, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    JSONArray photoArray = null;
                    try {
                        // getJSONArray throws if "photo" is missing or not an array, in which case
                        // nothing is added, not even the extra image below.
                        photoArray = response.getJSONArray("photo");
                        String path;
                        for (int i = 0; i < photoArray.length(); i++) {
                            // Each entry is a path that is appended to Client.CDN_URL to form a
                            // full URL.
                            path = Client.CDN_URL + photoArray.getString(i);
                            pathList.add(path);
                        }
                        // Adds one extra image per order after the photos, built by substituting
                        // the order id into the template; e.g. oid "A12" gives Client.CDN_URL +
                        // "/order/A12.png".
                        pathList.add(Client.CDN_URL + ("/order/oid.png".replace("oid", oid)));
                        // The adapter is notified once, after all URLs have been added.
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


}
