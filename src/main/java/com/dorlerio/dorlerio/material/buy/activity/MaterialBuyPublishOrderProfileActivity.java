/*
 * Shows the detail page of one material buy or sell order, using the order id, type label,
 * publisher uid, creator flag and status that the launching Intent carries. onCreate binds the
 * views and decides which action button to show. It sets up the horizontal photo list, then starts
 * two independent async requests. The order request fills the name, amount with unit, description
 * and photos. The factory request fills the factory name and stores the phone and factory type
 * that the contact button and the factory-profile tap read later. The avatar is fetched from the
 * CDN by publisher uid and cropped square, and on destroy the external cache directory is emptied.
 */
package com.dorlerio.dorlerio.material.buy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialBuyPublishOrderProfileActivity extends BaseActivity {
    /**
     * Extra keys read from the launching Intent in onCreate; callers must put String values under
     * them, and the creator key is the literal "CREATOR".
     */
    public static String TYPE = "type";
    public static String OID = "oid";
    public static String CREATOR = "CREATOR";
    public static String STATUS = "status";
    public static String FACTORYUID = "factoryuid";
    /**
     * Copied from the Intent extras in onCreate before any view setup, so init and the requests
     * can read them.
     */
    public String oid;
    public String type;
    public String factoryUid;
    public String creator;
    /**
     * Stays null until the factory profile response succeeds; the contact button does nothing
     * while it is null.
     */
    public String phone;
    public String status;
    /**
     * Set only by the factory profile response; a tap on the factory panel before that passes null
     * to the detail screen.
     */
    public String factorytype;


    private ImageView material_order_profile_back;
    private RecyclerView activity_material_buy_publish_order_profile_recyleview;
    private ImageView activity_material_buy_publish_order_profile_imageview_avator;
    private RelativeLayout activity_material_buy_publish_order_profile_factoryprofile;
    private TextView activity_material_buy_buy_publish_order_profile_textview_type;
    private TextView activity_material_buy_publish_order_profile_textview_productname;
    private TextView activity_material_buy_publish_order_profile_textview_factoryname;
    private TextView activity_material_buy_publish_order_profile_textview_amount;
    private TextView activity_material_buy_publish_order_profile_textview_remark;
    private Button activity_material_buy_publish_order_profile_button_bidmanage;
    private Button activity_material_buy_publish_order_profile_button_contact;
    private Button activity_material_buy_publish_order_profile_button_dowant;
    /**
     * The adapter is built over this list in setProfilePhoto, and setOrderInfo appends photo URLs
     * here before notifying the adapter.
     */
    public List<String> photopath = new ArrayList<>();
    public OrderProfileShowPicAdapter orderProfileShowPicAdapter;

    //通话监听的广播Action
    protected static final String ACTION = "com.dorlerio.dorlerio.PHONE_CALL_LISTENER";
    private ImageView material_buy_publish_order_profile_nopic;

    /**
     * Only logs when an intent with the call-listener action arrives; other actions are ignored.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION)) {
                LogUtils.log("CALL_STATE_IDLE");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_buy_publish_order_profile);
        //接收传递过来的订单id
        oid = getIntent().getStringExtra(OID);
        //接收传递过来的采购，出售数据
        type = getIntent().getStringExtra(TYPE);
        //获取订单发布者uid，用作跳转到某工厂画像
        factoryUid = getIntent().getStringExtra(FACTORYUID);
        //接收creator,判断是不是自己发的，决定显示我想要还是竞价管理
        creator = getIntent().getStringExtra(CREATOR);

        // Status "1" hides the want button for orders published by others, see init.
        status = getIntent().getStringExtra(STATUS);

        // init must run first so the view fields are bound, and setProfilePhoto must create the
        // adapter before the order response calls notifyDataSetChanged on it.
        init();
        setProfilePhoto();

        //设置订单信息（名字，描述，单位，数量）
        setOrderInfo();

        //设置工厂信息（名字，电话，类型）
        setFactoryInfo();

        //设置头像
        setAvator();

    }


    private void init() {

        //返回按钮
        material_order_profile_back = (ImageView) findViewById(R.id.material_order_profile_back);
        material_order_profile_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing is delegated to AppManager rather than calling finish here.
                AppManager.getInstance().finishActivity();
            }
        });

        //无图片
        material_buy_publish_order_profile_nopic = (ImageView) findViewById(R.id.material_buy_publish_order_profile_nopic);
        //图片列表
        activity_material_buy_publish_order_profile_recyleview = (RecyclerView) findViewById(R.id.activity_material_buy_publish_order_profile_recyleview);
        //头像
        activity_material_buy_publish_order_profile_imageview_avator = (ImageView) findViewById(R.id.activity_material_buy_publish_order_profile_imageview_avator);
        //工厂画像
        activity_material_buy_publish_order_profile_factoryprofile = (RelativeLayout) findViewById(R.id.activity_material_buy_publish_order_profile_factoryprofile);
        activity_material_buy_publish_order_profile_factoryprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // factorytype comes from the factory profile response, so it is null if tapped
                // before that response arrives.
                UIUtils.showFactoryDetailActivity(MaterialBuyPublishOrderProfileActivity.this, factoryUid, factorytype);
            }
        });
        //采购、出售
        activity_material_buy_buy_publish_order_profile_textview_type = (TextView) findViewById(R.id.activity_material_buy_buy_publish_order_profile_textview_type);
        //物品名称
        activity_material_buy_publish_order_profile_textview_productname = (TextView) findViewById(R.id.activity_material_buy_publish_order_profile_textview_productname);
        //工厂名称
        activity_material_buy_publish_order_profile_textview_factoryname = (TextView) findViewById(R.id.activity_material_buy_publish_order_profile_textview_factoryname);
        //采购数量（单位）
        activity_material_buy_publish_order_profile_textview_amount = (TextView) findViewById(R.id.activity_material_buy_publish_order_profile_textview_amount);
        //具体描述
        activity_material_buy_publish_order_profile_textview_remark = (TextView) findViewById(R.id.activity_material_buy_publish_order_profile_textview_remark);
        //联系他
        activity_material_buy_publish_order_profile_button_contact = (Button) findViewById(R.id.activity_material_buy_publish_order_profile_button_contact);
        //竞价管理按钮
        activity_material_buy_publish_order_profile_button_bidmanage = (Button) findViewById(R.id.activity_material_buy_publish_order_profile_button_bidmanage);
        activity_material_buy_publish_order_profile_button_bidmanage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到竞价管理页面
                UIUtils.showMaterialBidmanageActivity(MaterialBuyPublishOrderProfileActivity.this, oid);
            }
        });

        //点击联系他拨打号码
        activity_material_buy_publish_order_profile_button_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone number only exists after setFactoryInfo succeeds, so early taps are
                // dropped.
                if (phone == null) {
                    return;
                }
                // ACTION_CALL dials immediately without showing the dialer, which on Android needs
                // the CALL_PHONE permission.
                Intent calintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));//直接拨打
                Intent sendintent = new Intent();
                sendintent.setAction(ACTION);
                // The broadcast is sent before the call activity starts, so the listener fires
                // first.
                sendBroadcast(sendintent);  //发出广播
                startActivity(calintent);
            }
        });

        //我想要按钮
        activity_material_buy_publish_order_profile_button_dowant = (Button) findViewById(R.id.activity_material_buy_publish_order_profile_button_dowant);
        //点击我想要按钮
        activity_material_buy_publish_order_profile_button_dowant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转到我想要页面
                UIUtils.showSaleDoWantActivity(MaterialBuyPublishOrderProfileActivity.this,oid);
            }
        });
        // Creator "0" marks an order published by someone else, so the want button is shown; for
        // example creator "0" with status "1" first shows it and then hides it, while any other
        // creator value shows bid management instead.
        if (creator.equals("0")) {
            //如果是别人发的
            activity_material_buy_publish_order_profile_button_dowant.setVisibility(View.VISIBLE);
            if (status.equals("1")) {
                activity_material_buy_publish_order_profile_button_dowant.setVisibility(View.GONE);
            }
        } else {
            activity_material_buy_publish_order_profile_button_bidmanage.setVisibility(View.VISIBLE);
        }
    }

    private void setOrderInfo() {
        // Fetches the order by oid with the locally stored access token; the views are filled only
        // from the success callback.
        MaterialApi.getMaterialBuyPublishOrderProfile(this, Token.getLocalAccessToken(this), oid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Any of these keys missing makes getString throw JSONException, which skips
                    // all the text updates below it.
                    String productname = response.getString("name");
                    String unit = response.getString("unit");
                    String amount = response.getString("amount");
                    String description = response.getString("description");
                    activity_material_buy_publish_order_profile_textview_productname.setText(productname);
                    activity_material_buy_buy_publish_order_profile_textview_type.setText(type);
                    // Amount and unit are joined without a space, so amount "20" with unit "kg"
                    // shows "20kg".
                    activity_material_buy_publish_order_profile_textview_amount.setText(amount + unit);
                    activity_material_buy_publish_order_profile_textview_remark.setText(description);

                    // A missing "photo" key also throws JSONException and leaves the list and
                    // placeholder as they were.
                    if (response.getJSONArray("photo").length() != 0) {
                        material_buy_publish_order_profile_nopic.setVisibility(View.GONE);
                        activity_material_buy_publish_order_profile_recyleview.setVisibility(View.VISIBLE);
                        // Each URL is appended in response order and the adapter is refreshed once
                        // after the loop.
                        for (int j = 0; j < response.getJSONArray("photo").length(); j++) {
                            photopath.add(response.getJSONArray("photo").getString(j));
                        }
                        orderProfileShowPicAdapter.notifyDataSetChanged();
                    } else if (response.getJSONArray("photo").length() == 0) {
                        activity_material_buy_publish_order_profile_recyleview.setVisibility(View.GONE);
                        material_buy_publish_order_profile_nopic.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failure only calls the superclass, so the views keep their layout defaults.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });

    }


    public void setFactoryInfo() {
        // Loads the publisher's factory profile by factoryUid, independently of the order request,
        // so either may finish first.
        FactoryApi.getProfile(this, Token.getLocalAccessToken(this), factoryUid, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    String factoryname = response.getString("factoryName");
                    // Stored in fields rather than shown, for use by the contact and
                    // factory-profile click handlers.
                    phone = response.getString("phone");
                    factorytype = response.getString("factoryType");
                    activity_material_buy_publish_order_profile_textview_factoryname.setText(factoryname);
                } catch (Exception e) {
                    // A missing key stops here; fields assigned before the failing key keep their
                    // new values.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }

    private void setAvator() {
        // The literal "uid" in the template is replaced by factoryUid, so uid "123" gives CDN_URL
        // + "/factory/123.png!avatar".
        final String path = Client.CDN_URL + "/factory/uid.png!avatar".replace("uid", factoryUid);

        Picasso.with(this).
                load(path).
                placeholder(R.drawable.layout_factory_list_item_avatar_error).
                error(R.drawable.layout_factory_list_item_avatar_error).
                transform(new Transformation() {

                    @Override
                    public Bitmap transform(Bitmap source) {
                        // When the helper returns a new bitmap, the source is recycled, because
                        // Picasso expects a transformation to recycle the input whenever it
                        // returns a different bitmap.
                        Bitmap result = BitmapUtils.createSquareBitmap(source);

                        if (result != source) {
                            source.recycle();
                            // 手动GC
                            System.gc();
                        }
                        return result;
                    }

                    @Override
                    public String key() {
                        // Picasso uses this key to cache the transformed result, so including the
                        // path keeps each factory's square avatar separate.
                        return "square_avatar" + path;
                    }

                })
                .tag(path)
                .into(activity_material_buy_publish_order_profile_imageview_avator);
    }

    private void setProfilePhoto() {
        // The adapter is created here with the still-empty photo list; setOrderInfo fills it
        // later.
        final LinearLayoutManager mManager = new LinearLayoutManager(this);
        //设置recyclerview横向展示
        mManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        activity_material_buy_publish_order_profile_recyleview.setLayoutManager(mManager);
        orderProfileShowPicAdapter = new OrderProfileShowPicAdapter(this, photopath);
        activity_material_buy_publish_order_profile_recyleview.setAdapter(orderProfileShowPicAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清理缓存
        clearDir(getExternalCacheDir());
    }

    /**
     * Deletes depth-first: each subdirectory is emptied before it is deleted, and the root
     * directory itself is kept.
     */
    private void clearDir(File root) {
        // 外部存储不可用时缓存目录为空
        if (root == null) {
            return;
        }
        // listFiles returns null for a non-directory or on an I/O error, in which case nothing is
        // deleted.
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) { // 判断是否为文件夹
                    clearDir(f);
                    try {
                        // Exceptions from deleting a directory are swallowed so the loop moves on
                        // to the next entry.
                        f.delete();
                    } catch (Exception e) {
                    }
                } else {
                    if (f.exists()) { // 判断是否存在
                        // For a plain file, listFiles inside the recursive call returns null, so
                        // the call does nothing and the file is deleted just below.
                        clearDir(f);
                        try {
                            f.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
