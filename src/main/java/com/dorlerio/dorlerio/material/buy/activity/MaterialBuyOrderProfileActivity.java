/*
 * Shows one material purchase order: its fields, its photos, the factory that owns it, that
 * factory's avatar, and a call button. onCreate reads the order id, type, creator and factory uid
 * from the launching Intent, then binds views and starts two asynchronous JSON requests. The order
 * request fills the text views and the shared photopath list. The factory request stores the phone
 * and factory type that the call button and the factory row read when tapped. setProfilePhoto must
 * run before setOrderInfo, because the order callback writes into the RecyclerView and adapter
 * that setProfilePhoto creates.
 */
package com.dorlerio.dorlerio.material.buy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.FactoryApi;
import com.dorlerio.dorlerio.api.MaterialApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.material.buy.adapter.OrderProfileShowPicAdapter;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.dorlerio.utils.LogUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class MaterialBuyOrderProfileActivity extends BaseActivity {

    public TextView activity_material_buy_order_profile_textview_remark;
    public TextView activity_material_buy_order_profile_textview_type;
    public TextView activity_material_buy_order_profile_textline_usage;
    public TextView activity_material_buy_order_profile_textview_prodectname;
    public TextView activity_material_buy_order_profile_textview_usage;
    public TextView activity_material_buy_order_profile_textview_size;
    public TextView activity_material_buy_order_profile_textview_price;
    public LinearLayout activity_material_buy_order_profile_layout_usage;
    public LinearLayout activity_material_buy_order_profile_layout_size;
    public RecyclerView activity_material_buy_order_profile_recyleview;
    public TextView activity_material_buy_order_profile_textview_factoryname;
    public RelativeLayout activity_material_buy_order_profile_relativelayout_factoryprofile;
    public ImageView activity_material_buy_order_profile_imageview_avator;
    public ImageView material_order_profile_nopic;
    private ImageView material_order_profile_back;
    public Button activity_material_buy_order_profile_button_call;
    /**
     * Keys for the Intent extras read in onCreate. The launching screen must use the same keys, or
     * the matching fields stay null.
     */
    public static String OID = "oid";
    public static String TYPE = "type";

    public static String FACTORYUID = "factoryuid";
    public static String CREATOR = "creator";
    public Button activity_material_buy_publish_order_profile_button_bidmanage;
    /**
     * Copied from the Intent extras once in onCreate and read later by the request callbacks and
     * click listeners.
     */
    public String oid;
    public String type;
    public String factoryUid;
    /**
     * Filled only by the factory profile callback. It stays null until that request succeeds, so a
     * tap on the factory row before then passes null along.
     */
    public String factorytype;
    /**
     * Filled by the factory profile callback and read when the call button is tapped.
     */
    public String phone;
    /**
     * The same list instance is handed to OrderProfileShowPicAdapter, so entries added in the
     * order callback show up after notifyDataSetChanged. It is never cleared here, so each
     * successful response appends to it.
     */
    public List<String> photopath = new ArrayList<>();
    public OrderProfileShowPicAdapter orderProfileShowPicAdapter;
    public String creator;

    /**
     * Action used both to send the broadcast before a call and to filter the receiver registered
     * in onCreate.
     */
    protected static final String ACTION = "com.dorlerio.dorlerio.PHONE_CALL_LISTENER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_buy_order_profile);

        oid = getIntent().getStringExtra(OID);
        type = getIntent().getStringExtra(TYPE);
        creator = getIntent().getStringExtra(CREATOR);
        factoryUid = getIntent().getStringExtra(FACTORYUID);

        // Registered here and unregistered in onDestroy, so the receiver is live for exactly the
        // activity's lifetime.
        registerReceiver(broadcastReceiver, new IntentFilter(ACTION));

        // Order matters: init binds most views, and setProfilePhoto creates the RecyclerView and
        // adapter that the setOrderInfo callback writes to. setIfCall reads creator, which is set
        // above.
        init();
        setProfilePhoto();
        setOrderInfo();
        setFactoryInfo();
        setAvator();
        setIfCall();
    }

    @Override
    protected void onDestroy() {
        // Balances the registerReceiver in onCreate. Unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    public void init(){
        material_order_profile_back = (ImageView) findViewById(R.id.material_order_profile_back);
        material_order_profile_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the current activity through the app-wide AppManager rather than calling
                // finish() directly.
                AppManager.getInstance().finishActivity();
            }
        });
        activity_material_buy_order_profile_button_call = (Button) findViewById(R.id.activity_material_buy_order_profile_button_call);
        activity_material_buy_order_profile_layout_usage = (LinearLayout) findViewById(R.id.activity_material_buy_order_profile_layout_usage);
        activity_material_buy_order_profile_textview_type = (TextView) findViewById(R.id.activity_material_buy_order_profile_textview_type);
        activity_material_buy_order_profile_textview_remark = (TextView) findViewById(R.id.activity_material_buy_order_profile_textview_remark);
        activity_material_buy_order_profile_textview_prodectname = (TextView) findViewById(R.id.activity_material_buy_order_profile_textview_prodectname);
        activity_material_buy_order_profile_textview_usage = (TextView) findViewById(R.id.activity_material_buy_order_profile_textview_usage);
        activity_material_buy_order_profile_textview_price = (TextView) findViewById(R.id.activity_material_buy_order_profile_textview_price);
        activity_material_buy_order_profile_textview_size = (TextView) findViewById(R.id.activity_material_buy_order_profile_textview_size);
        activity_material_buy_order_profile_layout_size = (LinearLayout) findViewById(R.id.activity_material_buy_order_profile_layout_size);
        activity_material_buy_order_profile_textview_factoryname = (TextView) findViewById(R.id.activity_material_buy_order_profile_textview_factoryname);
        activity_material_buy_order_profile_imageview_avator = (ImageView) findViewById(R.id.activity_material_buy_order_profile_imageview_avator);
        activity_material_buy_order_profile_textline_usage = (TextView) findViewById(R.id.activity_material_buy_order_profile_textline_usage);
        material_order_profile_nopic = (ImageView) findViewById(R.id.material_order_profile_nopic);
        activity_material_buy_order_profile_relativelayout_factoryprofile = (RelativeLayout) findViewById(R.id.activity_material_buy_order_profile_relativelayout_factoryprofile);
        activity_material_buy_order_profile_relativelayout_factoryprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // factoryUid comes from the Intent, while factorytype comes from the factory
                // response and may still be null at tap time.
                UIUtils.showFactoryDetailActivity(MaterialBuyOrderProfileActivity.this,factoryUid,factorytype);
            }
        });
    }


    public void setOrderInfo(){
        MaterialApi.getMaterialBuyOrderProfile(this, Token.getLocalAccessToken(this), oid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Any JSONException below, including a missing key, jumps to the catch. Views not
                // yet set keep their layout defaults.
                super.onSuccess(statusCode, headers, response);
                try {

                    // For a JSON null, org.json's getString returns the literal text "null". That
                    // is why each value below is compared against "null" as well as checked for
                    // empty.
                    String productname = response.getString("name");
                    String usage = response.getString("usage");
                    String price = response.getString("price");
                    String remark = response.getString("description");

                    // A non-empty photo array hides the no-picture image, shows the list and
                    // appends every URL. An empty array does the reverse. A missing array throws
                    // into the catch.
                    if(response.getJSONArray("photo").length() != 0){
                        material_order_profile_nopic.setVisibility(View.GONE);
                        activity_material_buy_order_profile_recyleview.setVisibility(View.VISIBLE);
                        for (int j = 0;j<response.getJSONArray("photo").length();j++){
                            photopath.add(response.getJSONArray("photo").getString(j));
                        }
                        // Needed because the adapter holds the same list object and would not
                        // otherwise redraw the new entries.
                        orderProfileShowPicAdapter.notifyDataSetChanged();
                    }else if(response.getJSONArray("photo").length() == 0){
                        activity_material_buy_order_profile_recyleview.setVisibility(View.GONE);
                        material_order_profile_nopic.setVisibility(View.VISIBLE);
                    }

                    activity_material_buy_order_profile_textview_type.setText(type);
                    // Each of the four text fields uses the same fallback: the real value, or the
                    // placeholder text when the value is the string "null" or empty. For example,
                    // name "null" shows the placeholder, and name "Cotton" shows Cotton.
                    if(!productname.equals("null") && productname.length()!=0){
                        activity_material_buy_order_profile_textview_prodectname.setText(productname);
                    }else{
                        activity_material_buy_order_profile_textview_prodectname.setText("未知");
                    }
                    if(!usage.equals("null") && usage.length() != 0){
                        activity_material_buy_order_profile_textview_usage.setText(usage);
                    }else{
                        activity_material_buy_order_profile_textview_usage.setText("未知");
                    }
                    if(!price.equals("null") && price.length()!=0){
                        activity_material_buy_order_profile_textview_price.setText(price);
                    }else{
                        activity_material_buy_order_profile_textview_price.setText("未知");
                    }
                    if(!remark.equals("null") && remark.length()!=0){
                        activity_material_buy_order_profile_textview_remark.setText(remark);
                    }else{
                        activity_material_buy_order_profile_textview_remark.setText("未知");
                    }

                    // Only for this one type value are the size and usage rows made visible and
                    // the width read. For any other type those rows keep their layout default. If
                    // type is null, equals throws into the catch.
                    if(type.equals("面料")){
                        String size = response.getString("width");
                        activity_material_buy_order_profile_layout_size.setVisibility(View.VISIBLE);
                        activity_material_buy_order_profile_layout_usage.setVisibility(View.VISIBLE);
                        activity_material_buy_order_profile_textline_usage.setVisibility(View.VISIBLE);
                        activity_material_buy_order_profile_textview_size.setText(size);
                    }

                }catch (Exception e){e.printStackTrace();}

            }

            // Only delegates to the library, so nothing on screen changes when the order request
            // fails.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });
    }

    public void setFactoryInfo(){
        FactoryApi.getProfile(this, Token.getLocalAccessToken(this), factoryUid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // All three keys must be present. If one is missing, the catch skips the later
                    // assignments and the factory name is not shown.
                    String factoryname = response.getString("factoryName");
                    phone = response.getString("phone");
                    factorytype = response.getString("factoryType");
                    activity_material_buy_order_profile_textview_factoryname.setText(factoryname);
                }catch (Exception e){e.printStackTrace();}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

        });
    }

    private void setAvator(){
        // replace is applied to the literal before concatenation. With factoryUid "42" the path is
        // Client.CDN_URL + "/factory/42.png!avatar".
        final String path = Client.CDN_URL + "/factory/uid.png!avatar".replace("uid", factoryUid);
        Picasso.with(this)
                .load(path)
                .placeholder(R.drawable.layout_factory_list_item_avatar_error)
                .error(R.drawable.layout_factory_list_item_avatar_error)
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        // createSquareBitmap may return the source itself. The source is recycled
                        // only when a new bitmap was made, so the returned bitmap is never
                        // recycled.
                        Bitmap result = BitmapUtils.createSquareBitmap(source);
                        if (result != source) {
                            source.recycle();
                            System.gc();
                        }
                        return result;
                    }

                    @Override
                    public String key() {
                        // Picasso caches transformed images under this key. Including the path
                        // keeps avatars of different factories apart.
                        return "square_avatar" + path;
                    }
                })
                .tag(path)
                .into(activity_material_buy_order_profile_imageview_avator);
    }

    private void setProfilePhoto(){
        activity_material_buy_order_profile_recyleview= (RecyclerView) findViewById(R.id.activity_material_buy_order_profile_recyleview);
        LinearLayoutManager mManager   =   new   LinearLayoutManager(this);
        // Photos scroll sideways in a single row.
        mManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        activity_material_buy_order_profile_recyleview.setLayoutManager(mManager);
        // The adapter keeps a reference to photopath, which the order callback fills later.
        orderProfileShowPicAdapter = new OrderProfileShowPicAdapter(this,photopath);
        activity_material_buy_order_profile_recyleview.setAdapter(orderProfileShowPicAdapter);
    }

    private void setIfCall(){
        // A creator of "buy" wires the call button, "sale" hides it, and any other value leaves
        // the button visible but without a listener.
        if (creator.equals("buy")){
            activity_material_buy_order_profile_button_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_CALL places the call directly and needs the CALL_PHONE permission.
                    // phone is read at tap time, so a tap before the factory profile loads does
                    // nothing.
                    if (phone == null) {
                        return;
                    }
                    Intent calintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
                    // The broadcast is sent before the call starts, so the receiver below runs
                    // while the dialer opens.
                    Intent sendintent = new Intent();
                    sendintent.setAction(ACTION);
                    sendBroadcast(sendintent);
                    startActivity(calintent);
                }
            });
        } else if(creator.equals("sale")){
            // GONE rather than INVISIBLE, so the button also gives up its layout space.
            activity_material_buy_order_profile_button_call.setVisibility(View.GONE);
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits deliveries to ACTION. The check only guards against other
            // actions, and the receiver only writes a log line.
            if(intent.getAction().equals(ACTION)){
                LogUtils.log("CALL_STATE_IDLE");
            }
        }
    };
}
