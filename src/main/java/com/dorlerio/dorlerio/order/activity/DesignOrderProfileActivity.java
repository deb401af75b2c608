/*
 * Shows one design order's details and sets up its action rows according to how the screen was
 * opened. onCreate reads the order id and display codes from the intent, binds views, attaches the
 * photo strip adapter to photolist and applies a first layout with the intent's codes. setData
 * then requests the order from the server, fills the text, photos and contact action, replaces
 * status and subStatus with the server's status, and reapplies the layout through setShow. Last,
 * it requests the poster's profile for the name, address and profile link. The adapter and the
 * server callback share photolist, which is refilled in place.
 */
package com.dorlerio.dorlerio.order.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.dorlerio.dorlerio.order.adapter.DesignOrderPicAdapter;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.dorlerio.custom.utils.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DesignOrderProfileActivity extends BaseActivity {
    /**
     * Keys of the intent extras read in onCreate; callers must put their values under these names.
     */
    public static String STATUS="status";
    public static String OWNER ="owner";
    public static String OID ="oid";
    public static String SUBSTATUS ="subStatus";
    public static String ENTER="enter";
    public static String SUBCHECK="subcheck";

    /**
     * Display codes compared as strings. enter picks the manage or search layout, status "0"
     * versus any other value picks the branch, and subcheck and owner pick a case within it;
     * values no case matches leave the inflated layout untouched.
     */
    public String status;
    public String owner;
    public String oid;
    public String enter;
    public String subcheck;
    /**
     * Bit field read by setManageShow; it is 0 when the extra is absent, and setData replaces it
     * with the server's status parsed as an int.
     */
    public int subStatus;


    RecyclerView design_order_profile_recyclerview;
    DesignOrderPicAdapter designOrderPicAdapter;
    /**
     * Shared by reference with designOrderPicAdapter, so it must be changed in place with clear
     * and add rather than reassigned, or the strip stops seeing updates.
     */
    ArrayList<String> photolist =new ArrayList<>();

    TextView design_order_profile_date;
    TextView design_order_profile_factory_name;
    TextView design_order_profile_title;
    TextView design_order_profile_address;
    TextView design_order_profile_textview_bid;
    TextView design_order_profile_oid;
    TextView design_order_profile_description;
    TextView design_order_profile_bidnum;
    LinearLayout design_order_profile_layout_contact;
    LinearLayout design_order_profile_layout_bid;
    ImageView design_order_profile_order_picture;
    ImageView design_order_profile_imageview_bid;
    LinearLayout design_order_profile_layout_user_profile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_order_profile);

        status=getIntent().getStringExtra(STATUS);
        owner=getIntent().getStringExtra(OWNER);
        oid=getIntent().getStringExtra(OID);
        enter=getIntent().getStringExtra(ENTER);
        subcheck=getIntent().getStringExtra(SUBCHECK);
        subStatus=getIntent().getIntExtra(SUBSTATUS,0);

        // Order matters: init binds the views that setShow changes, and setPicZoom creates the
        // adapter that the setData callback notifies.
        initToolbar();
        init();
        setPicZoom();
        setShow();
        setData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-requests the order on each resume, the first time right after the onCreate request,
        // so data and layout are rebuilt from the server after returning from any screen opened
        // here.
        setData();
    }

    private void initToolbar() {
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DesignOrderProfileActivity.this.finish();
            }
        });
    }
    /**
     * Turns a timestamp of the form year-month-day hour:minute:second into a label with year,
     * month, day, hour and minute unit characters, dropping seconds; "Y-M-D h:m:s" becomes "Y年M月D日
     * h时m分". The input needs a space, then at least two colon parts, and a date with three dash
     * parts, or an array index goes out of range.
     */
    public String getDisplayDate(String date)
    {
        String[] atime=date.split(" ");
        String btime=atime[0];
        String dtime[]=atime[1].split(":");
        String ctime[]=btime.split("-");
        String year=ctime[0];
        String month=ctime[1];
        String day=ctime[2];
        String hour=dtime[0];
        String min=dtime[1];

        String display =year +"年"+month+"月"+day+"日"+" "+hour+"时"+min+"分";
        return display;
    }

    public void init(){
        design_order_profile_date=(TextView)findViewById(R.id.design_order_profile_date);
        design_order_profile_factory_name=(TextView)findViewById(R.id.design_order_profile_factory_name);
        design_order_profile_title=(TextView)findViewById(R.id.design_order_profile_title);
        design_order_profile_address=(TextView)findViewById(R.id.design_order_profile_address);
        design_order_profile_textview_bid =(TextView)findViewById(R.id.design_order_profile_textview_bid);
        design_order_profile_oid =(TextView)findViewById(R.id.design_order_profile_oid);
        // oid comes from the intent, so the order number shows before any server reply.
        design_order_profile_oid.setText("订单编号："+oid);
        design_order_profile_description =(TextView)findViewById(R.id.design_order_profile_description);
        design_order_profile_bidnum =(TextView)findViewById(R.id.design_order_profile_bidnum);
        design_order_profile_layout_contact =(LinearLayout)findViewById(R.id.design_order_profile_layout_contact);
        design_order_profile_imageview_bid =(ImageView)findViewById(R.id.design_order_profile_imageview_bid);
        design_order_profile_order_picture=(ImageView)findViewById(R.id.design_order_profile_order_picture);
        design_order_profile_layout_bid=(LinearLayout)findViewById(R.id.design_order_profile_layout_bid);
        design_order_profile_layout_user_profile=(LinearLayout)findViewById(R.id.design_order_profile_layout_user_profile);
    }

    public void setShow()
    {
        // enter must not be null, since a switch on a null String throws. Runs once from onCreate
        // with the intent's codes and again after each successful order fetch.
        switch(enter)
        {
            case "manage":
                setManageShow();
                break;
            case "search":
                setSearchShow();
                break;
        }

    }


    public void setManageShow()
    {
        // bit 1 of subStatus: own rating done; bit 2: the other party's rating done
        int ownRate=(subStatus>>1)&1;

        int otherRate=(subStatus>>2)&1;
        // Listeners set on an earlier pass are never removed, so a later pass can only add
        // listeners or turn clicks off.
        if(status.equals("0"))
        {
            // subcheck "1" hides the contact row and turns the action row into a bid management
            // link; "2" keeps both rows and opens the bid screen.
            switch (subcheck){
                case "1":
                    design_order_profile_layout_contact.setVisibility(View.GONE);
                    design_order_profile_textview_bid.setText("投标管理");
                    design_order_profile_layout_bid.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIUtils.showCompleteOrderActivity(DesignOrderProfileActivity.this,"design",oid);
                                }
                            }
                    );
                    break;
                case "2":
                    design_order_profile_layout_bid.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIUtils.showBidOrderActivity(DesignOrderProfileActivity.this,"design",oid);
                                }
                            }
                    );
                    break;
            }
        }
        else
        {
            switch (subcheck) {
                case "1":
                    design_order_profile_layout_contact.setVisibility(View.GONE);
                    design_order_profile_imageview_bid.setImageResource(R.drawable.icon_order_profile_star);
                    design_order_profile_textview_bid.setText("评分");
                    if(ownRate==1)
                    {
                        design_order_profile_textview_bid.setText("已评分");
                        // setOnClickListener on an earlier pass would have made the row clickable,
                        // so this turns click handling off again while the listener stays
                        // attached.
                        design_order_profile_layout_bid.setClickable(false);
                    }
                    else{
                        design_order_profile_layout_bid.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UIUtils.showOrderRateActivity(DesignOrderProfileActivity.this, "design", oid);
                                    }
                                }
                        );
                    }
                    break;
                // Checks the other party's rating bit instead of the own one, and leaves the
                // contact row visible.
                case "3":
                    design_order_profile_imageview_bid.setImageResource(R.drawable.icon_order_profile_star);
                    design_order_profile_textview_bid.setText("评分");
                    if(otherRate==1)
                    {
                        design_order_profile_textview_bid.setText("已评分");
                        design_order_profile_layout_bid.setClickable(false);
                    }
                    else {
                        design_order_profile_layout_bid.setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UIUtils.showOrderRateActivity(DesignOrderProfileActivity.this, "design", oid);
                                    }
                                }
                        );
                    }
                    break;
                case "4":
                    // Only the label changes; icon, listener and contact row stay as inflated or
                    // as an earlier pass left them.
                    design_order_profile_textview_bid.setText("您未中标");
                    break;
            }
        }
    }
    public void setSearchShow()
    {
        // owner "0" marks the viewer's own order in both branches: a toast points to the
        // management screen and both rows are hidden. Because setShow runs on create and after
        // every fetch, the toast can appear more than once.
        if(status.equals("0"))
        {
            switch (owner){
                case "0":
                    Toast.makeText(this,"此订单为本人发布的订单，如需管理请前往订单管理页面",Toast.LENGTH_SHORT).show();
                    design_order_profile_layout_bid.setVisibility(View.GONE);
                    design_order_profile_layout_contact.setVisibility(View.GONE);
                    break;
                case "1":
                    design_order_profile_layout_bid.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                     UIUtils.showBidOrderActivity(DesignOrderProfileActivity.this,"design",oid);
                                }
                            }
                    );
                    break;
            }
        }
        else {
            switch (owner){
                case "0":
                    Toast.makeText(this,"此订单为本人发布的订单，如需管理请前往订单管理页面",Toast.LENGTH_SHORT).show();
                    design_order_profile_layout_contact.setVisibility(View.GONE);
                    design_order_profile_layout_bid.setVisibility(View.GONE);
                    break;
                // Under any status other than "0", another user's order only loses the action row;
                // the contact row stays.
                case "1":
                    design_order_profile_layout_bid.setVisibility(View.GONE);
                    break;
            }
        }
    }


    public void setData(){
        OrderApi.getDesignOrderProfile(this, Token.getLocalAccessToken(this), oid, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // isDestroyed exists only from API 17, so on older devices the response is applied
                // even after the activity is gone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                    return;
                }
                try {

                    JSONArray photopath=response.getJSONArray("photo");
                    // An empty photo array leaves photolist, the strip and the cover listener as
                    // an earlier response set them; only the cover switches to the placeholder.
                    if(photopath.length()!=0) {
                        // Cleared first so a refetch on resume does not append the same paths
                        // again.
                        photolist.clear();
                        for (int i = 0; i < photopath.length(); i++) {
                            photolist.add(photopath.get(i).toString());
                            LogUtil.log("photo url "+photopath.get(i).toString());
                        }
                        // The adapter holds this same list, so notifying is enough to redraw the
                        // strip.
                        designOrderPicAdapter.notifyDataSetChanged();

                        // Entries are paths joined to the CDN host; the first becomes the cover,
                        // center-cropped, with an error image if the load fails.
                        String head_url= Client.getCDNHostName();
                        String photo_url=photolist.get(0);

                        Glide.with(DesignOrderProfileActivity.this)
                                .load(head_url+photo_url)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .error(R.drawable.icon_load_error)
                                .centerCrop()
                                .into(design_order_profile_order_picture);

                        design_order_profile_order_picture.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the whole list, not only the cover, to the zoom screen.
                                UIUtils.showMulitPicZoom(DesignOrderProfileActivity.this,photolist);
                            }
                        });
                    }
                    else{
                        design_order_profile_order_picture.setImageResource(R.drawable.icon_load_null);
                    }

                    // A missing key throws JSONException and skips the rest of this block: no
                    // labels, no setShow and no profile request.
                    String description=  response.getString("description");
                    String bidCount = response.getString("bidCount");
                    String date = response.getString("createdAt");
                    String title=  response.getString("name");
                    final String uid = response.getString("userUid");
                    // Overwritten before setShow below, so visibility follows the server's status
                    // and rating bits rather than the intent's.
                    status= response.getString("status");
                    // status must be a decimal integer string for parseInt. For example "6" is
                    // binary 110, so setManageShow sees ownRate 1 and otherRate 1; "2" gives
                    // ownRate 1 and otherRate 0.
                    subStatus=Integer.parseInt(status);

                    design_order_profile_layout_contact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The chat opens only when the messaging client returns an instance;
                            // otherwise the tap does nothing.
                            if(RongIM.getInstance()!=null)
                                RongIM.getInstance().startPrivateChat(DesignOrderProfileActivity.this, uid, "");
                        }
                    });
                    design_order_profile_description.setText(description);
                    design_order_profile_bidnum.setText(bidCount );
                    design_order_profile_title.setText(title);
                    design_order_profile_date.setText(getDisplayDate(date));
                    // Reapplies the layout with the server's status and rating bits.
                    setShow();

                    // Runs only after the order fetch succeeds, because it needs the order's
                    // userUid.
                    UserApi.getUserProfile(DesignOrderProfileActivity.this, Token.getLocalAccessToken(DesignOrderProfileActivity.this), uid, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            try {
                                String factory_name=
                                        response.getString("name");
                                design_order_profile_factory_name.setText(factory_name);
                                String address =
                                        response.getString("address");
                                // org.json gives the text "null" for a JSON null, so both that and
                                // an empty string give a label with no address.
                                if(address.equals("")||address.equals("null"))
                                {
                                    design_order_profile_address.setText("地址： ");
                                }
                                else {
                                    design_order_profile_address.setText("地址：" +address );
                                }
                                final String role=response.getString("role");
                                design_order_profile_layout_user_profile.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // uid must parse as an int here, or the tap throws
                                        // NumberFormatException.
                                        UIUtils.showSellerProfileActivity(DesignOrderProfileActivity.this,  Integer.parseInt(uid), role);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            Toast.makeText(DesignOrderProfileActivity.this, "信息获取失败，请重新登录或检查网络连接", Toast.LENGTH_SHORT).show();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Both requests show the same toast on failure; fields already filled keep their
                // values.
                Toast.makeText(DesignOrderProfileActivity.this, "信息获取失败，请重新登录或检查网络连接", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Builds the horizontal photo strip over photolist; it must run before setData, whose callback
     * calls notifyDataSetChanged on the adapter created here.
     */
    private void setPicZoom()
    {
        design_order_profile_recyclerview=(RecyclerView)findViewById(R.id.design_order_profile_recyclerview);
        LinearLayoutManager mManger=new LinearLayoutManager(this);
        mManger.setOrientation(mManger.HORIZONTAL);
        design_order_profile_recyclerview.setLayoutManager(mManger);
        designOrderPicAdapter=new DesignOrderPicAdapter(this,photolist);
        design_order_profile_recyclerview.setAdapter(designOrderPicAdapter);
    }
}
