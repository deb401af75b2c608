/*
 * Shows one order's details for the order id, owner uid and type passed in the launching Intent.
 * onCreate binds every view in init first, then starts four independent loads: the text fields
 * from the order profile, the owner's circular avatar, a horizontal photo strip, and the bidder
 * list that greys out the bid button if the current user already bid. The contact button registers
 * interest in the order and, on success, sends the ACTION broadcast and starts a phone call. This
 * activity's own receiver catches that broadcast and offers to add the order owner as a partner.
 */
package com.dorlerio.dorlerio.order.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.dorlerio.dorlerio.AppConfig;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.api.PartnerApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.order.adapter.OrderPhotoListAdapter;
import com.dorlerio.dorlerio.order.bean.BidManageBean;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.dorlerio.utils.LogUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderProfileActivity extends BaseActivity{
    /**
     * The contact listener's sendBroadcast and the receiver registered in onCreate both use this
     * action string, so they must match for the partner dialog to appear.
     */
    protected static final String ACTION = "com.dorlerio.dorlerio.PHONE_CALL_LISTENER";
    RelativeLayout activity_order_profile_layout_factoryprofile;
    TextView activity_order_profile_textview_updatedAt;
    TextView activity_order_profile_textview_workingTime;
    TextView activity_order_profile_textview_amount;
    TextView activity_order_profile_textview_serviceRange;
    TextView activity_order_profile_textview_phone;
    TextView activity_order_profile_textview_name;
    TextView activity_order_profile_textview_oid;
    TextView activity_order_profile_textview_interest;
    TextView activity_order_profile_textview_interest_after;
    ImageView activity_order_profile_imageview_avatar;
    RecyclerView activity_order_profile_imageview_orderpic;
    TextView activity_order_profile_textview_factoryName;
    TextView activity_order_profile_textview_comment;
    TextView activity_order_profile_textview_serviceRange_after;
    Button activity_order_profile_button_down;
    TextView activity_order_profile_textview_wantnum;
    Button activity_order_profile_button_contact;
    OrderPhotoListAdapter adapter;
    /**
     * Image URLs behind the photo adapter; the adapter is built over this same list, and
     * loadOrderPhoto appends to it and then calls notifyDataSetChanged.
     */
    ArrayList<String> pathList =new ArrayList<>();
    /**
     * Intent extra keys read in onCreate with getStringExtra, so callers must put String values
     * under them.
     */
    public static String ORDER_ID ="order_id";
    public static String UID ="uid";
    public static String TYPE ="type";
    /**
     * Owner uid from the Intent; it is compared with the viewer's id and used for the avatar URL,
     * factory detail and partner request.
     */
    String orderuid;
    String orderoid;
    /**
     * Set only by getData's success callback, so it stays null until the profile arrives; the
     * contact listener checks for that.
     */
    String phone;
    String ownuid;
    /**
     * Order type from the Intent; "2" or "3" hides the service range views in getData.
     */
    String type;
    List<String> bidpath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_profile);
        initSystemBar();
        initToolBar();
        orderoid = getIntent().getStringExtra(ORDER_ID);
        orderuid = getIntent().getStringExtra(UID);
        type =getIntent().getStringExtra(TYPE);
        // Paired with unregisterReceiver in onDestroy, so the partner dialog can only be triggered
        // while this activity exists.
        registerReceiver(this.broadcastReceiver, new IntentFilter(ACTION));
        // Must run before the loads below, because setAvatar, initOrderPhoto and every async
        // callback write to the view fields that init assigns.
        init();//init最前面
        getData();
        setAvatar();
        initOrderPhoto();
        findDidBid();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver is detached while the activity is
        // still valid.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void initSystemBar(){
        // Status bar tinting through SystemBarTintManager is applied only on KitKat and later;
        // older versions keep the default bar.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
        }
    }
    /**
     * init toolbar
     */
    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_orderprofile_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false); // 隐藏默认的title
        }
        // Draws the navigation icon as a thin white arrow; tapping it reaches
        // onOptionsItemSelected as the home item.
        MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenu);
    }

    /**
     * options menu listener
     * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen through AppManager, then falls through to super so default
        // handling still runs.
        if (item.getItemId() == android.R.id.home) {
            AppManager.getInstance().finishActivity();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Requests the order profile and fills each text view from the JSON object; a JSON null comes
     * back from getString as the text "null", which each check below turns into a placeholder.
     */
    private void getData(){
        OrderApi.getOrderProfile(this, Token.getLocalAccessToken(this), orderoid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // The viewer's id is read when the response arrives; the contact and bid
                    // buttons are made visible only when the viewer is not the order owner.
                    ownuid= AppConfig.getUserId(OrderProfileActivity.this);
                    log("$$$$$$$$$$$$$$$$$$$$$$$$$$"+orderuid+"/"+orderoid+"/"+ownuid);
                    if (!orderuid.equals(ownuid)){
                    activity_order_profile_button_contact.setVisibility(View.VISIBLE);
                    activity_order_profile_button_down.setVisibility(View.VISIBLE);
                    }
                    String factoryName = response.getString("factoryName");
                    if (factoryName.equals("null"))
                        activity_order_profile_textview_factoryName.setText("未知");
                    else
                        activity_order_profile_textview_factoryName.setText(factoryName);
                    String interest = response.getString("interest");
                    // Both interest views are hidden when the value is null or "0"; otherwise the
                    // count is shown with a unit suffix.
                    if (interest.equals("null")||interest.equals("0")){
                        activity_order_profile_textview_interest.setVisibility(View.GONE);
                        activity_order_profile_textview_interest_after.setVisibility(View.GONE);
                    }
                    else
                        activity_order_profile_textview_interest.setText(interest+"家");
                    activity_order_profile_textview_oid.setText(orderoid);
                    String name= response.getString("name");
                    if(name.equals("null"))
                        activity_order_profile_textview_name.setText("未知");
                    else activity_order_profile_textview_name.setText(name);
                    phone = response.getString("phone");
                    if(phone.equals("null"))
                        activity_order_profile_textview_phone.setText("未知");
                    else activity_order_profile_textview_phone.setText(phone);
                    String serviceRange= response.getString("serviceRange");
                    // Types "2" and "3" only hide the service range views; their text is still set
                    // just below.
                    if(type.equals("2")||type.equals("3")) {
                        activity_order_profile_textview_serviceRange.setVisibility(View.GONE);
                        activity_order_profile_textview_serviceRange_after.setVisibility(View.GONE);
                    }
                    if(serviceRange.equals("null"))
                        activity_order_profile_textview_serviceRange.setText("未知");
                    else activity_order_profile_textview_serviceRange.setText(serviceRange);
                    String amount= response.getString("amount");
                    if(amount.equals("null"))
                        activity_order_profile_textview_amount.setText("未知");
                    else activity_order_profile_textview_amount.setText(amount);
                    String workingTime= response.getString("workingTime");
                    if(workingTime.equals("null"))
                        activity_order_profile_textview_workingTime.setText("未知");
                    else activity_order_profile_textview_workingTime.setText(workingTime+"天");
                    // createdAt is epoch seconds as text and is formatted by displayCreatedAt.
                    String createdAt= response.getString("createdAt");
                    log("createdAt : "+createdAt);
                    if(createdAt.equals("null"))
                        activity_order_profile_textview_updatedAt.setText("未知");
                    else activity_order_profile_textview_updatedAt.setText(displayCreatedAt(createdAt));
                    // A missing bidder count shows "0" rather than the unknown placeholder used
                    // for the other fields.
                    String wantnum= response.getString("bidderCount");
                    if(wantnum.equals("null"))
                        activity_order_profile_textview_wantnum.setText("0");
                    else activity_order_profile_textview_wantnum.setText(wantnum);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }
    private void init(){
        activity_order_profile_layout_factoryprofile = (RelativeLayout)findViewById(R.id.activity_order_profile_layout_factoryprofile);
        activity_order_profile_textview_updatedAt =(TextView)findViewById(R.id.activity_order_profile_textview_updatedAt);
        activity_order_profile_textview_workingTime = (TextView)findViewById(R.id.activity_order_profile_textview_workingTime);
        activity_order_profile_textview_amount = (TextView)findViewById(R.id.activity_order_profile_textview_amount);
        activity_order_profile_textview_serviceRange = (TextView)findViewById(R.id.activity_order_profile_textview_serviceRange);
        activity_order_profile_textview_phone = (TextView)findViewById(R.id.activity_order_profile_textview_phone);
        activity_order_profile_textview_name = (TextView)findViewById(R.id.activity_order_profile_textview_name);
        activity_order_profile_textview_oid = (TextView)findViewById(R.id.activity_order_profile_textview_oid);
        activity_order_profile_textview_interest = (TextView)findViewById(R.id.activity_order_profile_textview_interest);
        activity_order_profile_textview_interest_after = (TextView)findViewById(R.id.activity_order_profile_textview_interest_after);
        activity_order_profile_button_contact = (Button)findViewById(R.id.activity_order_profile_button_contact);
        activity_order_profile_button_contact.setOnClickListener(new OrderprofilecallListener());
        activity_order_profile_imageview_avatar = (ImageView)findViewById(R.id.activity_order_profile_imageview_avatar);
        activity_order_profile_imageview_orderpic =(RecyclerView)findViewById(R.id.activity_order_profile_imageview_orderpic);
        activity_order_profile_textview_factoryName =(TextView)findViewById(R.id.activity_order_profile_textview_factoryName);
        activity_order_profile_textview_comment = (TextView)findViewById(R.id.activity_order_profile_textview_comment);
        activity_order_profile_textview_serviceRange_after = (TextView)findViewById(R.id.activity_order_profile_textview_serviceRange_after);
        activity_order_profile_button_down = (Button)findViewById(R.id.activity_order_profile_button_down);
        activity_order_profile_button_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the bidding screen for this order, passing the current user's factory type
                // from AppConfig, not the order's type.
                UIUtils.showDoWantedActivity(OrderProfileActivity.this,orderoid, AppConfig.getFactoryType(OrderProfileActivity.this));
            }
        });
        activity_order_profile_textview_wantnum = (TextView)findViewById(R.id.activity_order_profile_textview_wantnum);

        //点击查看工厂详情
        activity_order_profile_layout_factoryprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the factory section opens the owner's detail screen with the same type
                // extra this screen received.
                UIUtils.showFactoryDetailActivity(OrderProfileActivity.this, orderuid,type);
            }
        });
    }

    private void setAvatar() {
        // replace binds to the literal before concatenation, so only the template changes and
        // CDN_URL is untouched; e.g. orderuid "42" gives CDN_URL + "/factory/42.png!avatar".
        final String path = Client.CDN_URL+"/factory/uid.png!avatar".
            replace("uid", orderuid);
        log(path);
        Picasso.with(this).
            load(path).
            placeholder(R.drawable.layout_factory_list_item_avatar_error).
            error(R.drawable.layout_factory_list_item_avatar_error).
            transform(new Transformation() {
                @Override
                public Bitmap transform(Bitmap source) {
                    // When a new circular bitmap is returned, the source is recycled here, because
                    // Picasso expects a transformation that returns a different bitmap to release
                    // its input.
                    Bitmap result = BitmapUtils.createCricleBitmap(source);
                    if (result != source && !source.isRecycled()) {
                        source.recycle();
                        System.gc();
                    }

                    return result;
                }

                @Override
                public String key() {
                    // The key includes the path so cached circular results are kept separate for
                    // each avatar URL.
                    return "circle avatar"+path;
                }
            }).
            into(activity_order_profile_imageview_avatar);
    }
    private String displayCreatedAt(String createdAt) {
        Calendar calendar = Calendar.getInstance();
        // Seconds are scaled to milliseconds; e.g. "86400" becomes 86,400,000 ms, one day after
        // the epoch, formatted in the device's default time zone. Non-numeric text throws
        // NumberFormatException, which getData's catch absorbs.
        calendar.setTimeInMillis(Long.parseLong(createdAt)*1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        String timeString = sdf.format(calendar.getTime());
        return timeString;
    }

    /**
     * Contact handler: it records interest on the server before dialing, and the call only starts
     * if that request succeeds.
     */
    public class OrderprofilecallListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Taps before getData has set phone do nothing.
            if (phone == null) {
                return;
            }
            // On failure nothing happens: no call, no broadcast and no message.
            OrderApi.interestOrder(OrderProfileActivity.this, Token.getLocalAccessToken(OrderProfileActivity.this),
                    orderoid, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            Intent calintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                            Intent sendintent = new Intent();
                            // The broadcast goes out just before the call activity starts, and
                            // this activity's receiver reacts to it by showing the partner dialog.
                            sendintent.setAction(ACTION);
                            sendBroadcast(sendintent);
                            startActivity(calintent);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                        }
                    });

        }

    }
    /**
     * Asks whether to add the order owner as a partner; cancel just dismisses, and confirm posts
     * orderuid through PartnerApi.
     */
    private void showAddAsPartnerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("通知");
        builder.setMessage("是否加入合作商");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss(); // 关闭dialog
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //添加合作商
                PartnerApi.addPartnerItem(OrderProfileActivity.this,
                        Token.getLocalAccessToken(OrderProfileActivity.this),
                        orderuid, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // Only 201 shows the success toast; any other success code stays
                                // silent.
                                if(statusCode==201){
                                    Toast.makeText(OrderProfileActivity.this,"添加成功",Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                // 400 and 401 each get their own login message; any other failure
                                // code is silent.
                                if(statusCode==400){
                                    Toast.makeText(OrderProfileActivity.this,"您未登录",Toast.LENGTH_SHORT).show();
                                }
                                if(statusCode==401)
                                    Toast.makeText(OrderProfileActivity.this,"您长时间未登陆，请返回登录",Toast.LENGTH_SHORT).show();

                            }
                        });
            }
        });

        builder.create().show();
    }
    /**
     * Despite the log text, it fires on the broadcast the contact listener sends when the interest
     * request succeeds, not on a phone state change.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ( action.equals(ACTION)){
                LogUtils.log("CALL_STATE_IDLE");
                showAddAsPartnerDialog();

            }
        }
    };
    /**
     * Fetches the factories that bid on this order and disables the bid button if the current user
     * is among them.
     */
    public void findDidBid(){
        OrderApi.getBidFactory(this, Token.getLocalAccessToken(this), orderoid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                List<BidManageBean> bidlist = new ArrayList<>();
                for (int i=0;i<response.length();i++){
                    // Each element has its own try, so an entry without a uid is skipped and the
                    // rest are still collected.
                    try {
                        JSONObject object =response.getJSONObject(i);
                        BidManageBean bidManageBean =new BidManageBean();
                        bidManageBean.setUid(object.getString("uid"));
                        bidlist.add(bidManageBean);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                for (int i=0;i<bidlist.size();i++){
                    // Because this runs asynchronously after init has attached the click listener,
                    // setClickable(false) here is not undone by setOnClickListener, and the button
                    // stays inert.
                    if (bidlist.get(i).getUid().equals(AppConfig.getUserId(OrderProfileActivity.this))){
                        activity_order_profile_button_down.setText("已投标");
                        activity_order_profile_button_down.setTextColor(Color.LTGRAY);
                        activity_order_profile_button_down.setClickable(false);
                    }


                }
            }




            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }
    /***************************
     * order photo list
     *****************************/
    private void initOrderPhoto() {
        // The adapter wraps pathList itself, so later appends show up after notifyDataSetChanged;
        // the layout scrolls horizontally.
        adapter = new OrderPhotoListAdapter(this, pathList);
        activity_order_profile_imageview_orderpic.setAdapter(adapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        activity_order_profile_imageview_orderpic.setLayoutManager(manager);

        loadOrderPhoto();
    }
    private void loadOrderPhoto() {
        // When offline it only shows a toast; the strip stays empty and there is no retry.
        if (!DeviceUtils.isNetConnected(this)) {
            Toast.makeText(this, "没有可用的网络连接", Toast.LENGTH_SHORT).show();
        }
        else {
            String accessToken = Token.getLocalAccessToken(this);
            // A second profile request, separate from getData's, from which only the "photo" array
            // is read.
            OrderApi.getOrderProfile(this, accessToken, orderoid, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    try {
                        JSONArray photoArray=response.getJSONArray("photo");
                        for (int i=0;i<photoArray.length();i++){
                            // Each entry is a path, so it is prefixed with CDN_URL to form the
                            // full URL.
                            final String path = Client.CDN_URL+photoArray.getString(i);
                            pathList.add(path);
                        }
                        // The order's own image goes last, after all photos; e.g. orderoid "7"
                        // gives CDN_URL + "/order/7.png". If "photo" is missing, the JSONException
                        // skips this image too.
                        final String logopath = Client.CDN_URL+"/order/oid.png".replace("oid",orderoid);
                        pathList.add(logopath);
                        // One notify after all appends refreshes the strip once with the full
                        // list.
                        adapter.notifyDataSetChanged();
                    }
                    catch (JSONException e){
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
    /*********************
     * end: order photo list
     *********************/
}
