/*
 * Shows one factory's profile for the user id passed in the starting intent, and adjusts the
 * layout by the factory type that comes with it. onCreate reads both extras, registers a receiver
 * for a private action, builds the views, then sends two separate HTTP requests: one fills the
 * factory fields and badges, the other fills the user header and stores the phone number. Touches
 * on the scroll view stretch the header image when the user pulls down at the top, and setT
 * animates it back on release. The call button needs the stored phone; it broadcasts the action so
 * the receiver opens a partner dialog, then starts the call.
 */
package com.dorlerio.dorlerio.factory;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.FactoryApi;
import com.dorlerio.dorlerio.api.PartnerApi;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.dorlerio.utils.LogUtils;
import com.dorlerio.dorlerio.utils.TimeUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.dorlerio.dorlerio.widget.BaseScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FactoryDetailActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {


    /**
     * Intent extra keys. The FACTORY_TYPE value is compared as the strings "0" to "3" and "5", and
     * it is also parsed as an int when the size is formatted.
     */
    public static final String FACTORY_TYPE = "factory_type";
    public static final String USER_ID = "user_id";
    /**
     * The same action string is sent by the call button and matched by broadcastReceiver, which is
     * registered in onCreate and unregistered in onDestroy.
     */
    protected static final String ACTION = "com.dorlerio.dorlerio.PHONE_CALL_LISTENER";

    private String factoryType;
    private String userId;

    private BaseScrollView rootView;
    private ImageView headerBackgroundView;
    private ImageView userAvatarContent;
    private TextView userHeaderContent;

    private TextView factoryNameContent;
    private TextView factoryServiceRangeContent;
    private TextView factorySizeContent;
    private TextView factoryAddressContent;
    private TextView factoryTagContent;
    private TextView factoryDescriptionContent;
    private View verifyHonorView;
    private View freeHonorView;
    private View truckHonorView;

    /**
     * Y position of the first move event in the current gesture once the list is at the top; each
     * pull distance is measured from here.
     */
    private float startY = 0;
    /**
     * Set once a pull has stretched the header, so ACTION_UP animates it back only after a real
     * stretch.
     */
    private boolean isBig;
    /**
     * Tells whether startY and the base height have already been captured for the current gesture;
     * it is cleared on ACTION_UP so the next pull captures them again.
     */
    private boolean isTouchOne = false;
    /**
     * Height that setT adds the stretch to. It is first read from the layout in initView and read
     * again at the start of each pull.
     */
    private int headerBackgroundHeight;
    private boolean isTouchOneUp = false;
    private float distance = 0;
    /**
     * Kept so that reset does not start a second return animation while one is still running.
     */
    private ObjectAnimator animator;
    /**
     * Stays null until the user profile response arrives, and until then the call button does
     * nothing.
     */
    private String phone;
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the private action is handled, and it opens the partner dialog.
            if (intent.getAction().equals(ACTION)) {
                LogUtils.log("CALL_STATE_IDLE");
                showAddAsPartnerDialog();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factory_detail);
        Intent intent = getIntent();
        // The extras are read before initView because the type switch there uses factoryType and
        // the avatar URL uses userId.
        factoryType = intent.getStringExtra(FACTORY_TYPE);
        userId = intent.getStringExtra(USER_ID);
        //注册广播
        FactoryDetailActivity.this.registerReceiver(broadcastReceiver, new IntentFilter(ACTION));
        initToolBar();
        initView();
        // The two loads run independently, and each one fills only its own views when its response
        // arrives.
        loadFactoryData();
        loadUserData();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    private void initToolBar() {
        ImageView navigationView = (ImageView) this.findViewById(R.id.activity_factory_detail_tool_bar_navigation);
        navigationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon hands the closing of this screen to AppManager.
                AppManager.getInstance().finishActivity();
            }
        });
    }

    private void initView() {
        rootView = (BaseScrollView) this.findViewById(R.id.activity_factory_detail_root);
        rootView.setOnTouchListener(this);
        // Turns off the platform overscroll effect, so that pulling past the top only stretches
        // the header.
        rootView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        headerBackgroundView = (ImageView) this.findViewById(R.id.activity_factory_detail_header_background);
        headerBackgroundView.setImageResource(getHeaderBackgroundResId());
        // Base height taken from the layout params; every stretch is added to this value.
        headerBackgroundHeight = headerBackgroundView.getLayoutParams().height;

        userAvatarContent = (ImageView) this.findViewById(R.id.activity_factory_detail_header_avatar);
        userHeaderContent = (TextView) this.findViewById(R.id.activity_factory_detail_header_text);

        // The avatar URL depends only on userId, so it can load before either network response.
        setUserAvatarContent();

        View factoryServiceRangeButton = this.findViewById(R.id.activity_factory_detail_factory_service_range_button);
        View factoryTagButton = this.findViewById(R.id.activity_factory_detail_factory_tag_button);
        // Type "0" shows the service range only, "1" shows both rows, and "2" and "3" show the tag
        // only. Any other value keeps the visibility set in the layout.
        switch (factoryType) {
            case "0":
                factoryServiceRangeButton.setVisibility(View.VISIBLE);
                factoryTagButton.setVisibility(View.GONE);
                break;
            case "1":
                factoryServiceRangeButton.setVisibility(View.VISIBLE);
                factoryTagButton.setVisibility(View.VISIBLE);
                break;
            case "2":
                factoryServiceRangeButton.setVisibility(View.GONE);
                factoryTagButton.setVisibility(View.VISIBLE);
                break;
            case "3":
                factoryServiceRangeButton.setVisibility(View.GONE);
                factoryTagButton.setVisibility(View.VISIBLE);
                break;
        }

        View factoryAlbumButton = this.findViewById(R.id.activity_factory_detail_factory_album_button);
        factoryAlbumButton.setOnClickListener(this);


        factoryNameContent = (TextView) this.findViewById(R.id.activity_factory_detail_factory_name_content);
        factoryServiceRangeContent = (TextView) this.findViewById(R.id.activity_factory_detail_factory_service_range_content);
        factorySizeContent = (TextView) this.findViewById(R.id.activity_factory_detail_factory_size_content);
        factoryAddressContent = (TextView) this.findViewById(R.id.activity_factory_detail_factory_address_content);
        factoryTagContent = (TextView) this.findViewById(R.id.activity_factory_detail_factory_tag_content);
        factoryDescriptionContent = (TextView) this.findViewById(R.id.activity_factory_detail_factory_description_content);

        verifyHonorView = this.findViewById(R.id.activity_factory_detail_honor_verify);
        freeHonorView = this.findViewById(R.id.activity_factory_detail_honor_free);
        truckHonorView = this.findViewById(R.id.activity_factory_detail_honor_truck);

        // All three badges start hidden. Their setters can only make them visible, and only when
        // the profile response qualifies.
        verifyHonorView.setVisibility(View.GONE);
        freeHonorView.setVisibility(View.GONE);
        truckHonorView.setVisibility(View.GONE);

        View callView = this.findViewById(R.id.activity_factory_detail_button_call);
        View saveView = this.findViewById(R.id.activity_factory_detail_button_save);

        callView.setOnClickListener(this);
        saveView.setOnClickListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns false, so the scroll view still receives every event and keeps scrolling
        // normally.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (isBig) {
                    // On release the final distance is applied once, then reset animates the
                    // stretch back to zero.
                    distance = event.getY() - startY;    //移动的距离
                    setT((int) (-distance * 0.5 * 0.5));
                    reset();
                    isBig = false;
                }
                isTouchOne = false;
                isTouchOneUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                //滚动到顶部后继续下拉时放大头部背景
                if (rootView.getCurrentOffset() <= 0) {
                    if (!isTouchOne) {
                        // On the first move at the top, record the current header height and the
                        // finger position as the starting point of the stretch.
                        headerBackgroundHeight = headerBackgroundView.getLayoutParams().height;
                        startY = event.getY();
                        isTouchOne = true;
                    }
                    // The stretch is a quarter of the finger travel. For example, moving 200 px
                    // down gives t = (int)(-200 * 0.25) = -50, so the header grows by 50 px. An
                    // upward move is ignored.
                    distance = event.getY() - startY;    //移动的距离
                    if (distance > 0) {
                        isBig = true;
                        setT((int) (-distance * 0.5 * 0.5));
                    }
                }
                break;
        }
        return false;
    }

    /**
     * Must stay public and keep this name, because the ObjectAnimator in reset drives the property
     * "t" by calling setT through reflection. It also pins the scroll position at 0, and a t of
     * zero or more leaves the height unchanged.
     */
    public void setT(int t) {
        rootView.scrollTo(0, 0);
        if (t < 0) {
            headerBackgroundView.getLayoutParams().height = headerBackgroundHeight - t;
            headerBackgroundView.requestLayout();
        }
    }

    private void reset() {
        if (this.animator == null || !this.animator.isRunning()) {
            // Animates t from the current stretch, for example -50, back to 0 over 300 ms, slowing
            // down near the end.
            this.animator = ObjectAnimator.ofInt(this, "t", (int) (-distance * 0.5 * 0.5), 0);
            this.animator.setInterpolator(new DecelerateInterpolator());
            this.animator.setDuration(300);
            this.animator.start();
        }
    }

    private int getHeaderBackgroundResId() {
        // Hours 6 to 9 give sunrise, 10 to 15 noon, 16 to 18 sundown, and anything else (19 to 5)
        // night. For example, 17 gives the sundown image.
        int hour = TimeUtils.getCurrentHour();
        log("hour : " + hour);
        if (hour >= 6 && hour < 10) {
            return R.drawable.factory_info_header_background_sunrise;
        } else if (hour >= 10 && hour < 16) {
            return R.drawable.factory_info_header_background_noon;
        } else if (hour >= 16 && hour < 19) {
            return R.drawable.factory_info_header_background_sundown;
        } else {
            return R.drawable.factory_info_header_background_night;
        }
    }

    public void setUserAvatarContent() {
        // Replaces the "uid" token in the path with the user id and prefixes the CDN base URL.
        String avatarUrl = Client.CDN_URL + "/factory/uid.png!avatar".replace("uid", userId);
        log("avatarUrl : " + avatarUrl);
        Picasso.with(this)
                .load(avatarUrl)
                .placeholder(R.drawable.icon_default_avatar)
                .error(R.drawable.icon_default_avatar)
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        Bitmap circleBitmap = BitmapUtils.createCricleBitmap(source);
                        if (circleBitmap != source) {
                            source.recycle();
                            System.gc();
                        }
                        return circleBitmap;
                    }

                    @Override
                    public String key() {
                        // A constant key lets Picasso's cache tell this circular result apart from
                        // other transforms of the same URL.
                        return "circle_avatar";
                    }
                })
                .into(userAvatarContent);
    }

    /**
     * Fills the two placeholders of user_header_text. A missing name or degree is each replaced by
     * the same fixed placeholder text.
     */
    public void setUserHeaderContent(String userName, String finishedDegree) {
        if (isContentValid(userName)) {
            if (isContentValid(finishedDegree)) {
                userHeaderContent.setText(String.format(getResources().getString(R.string.user_header_text), userName, finishedDegree));
            } else {
                userHeaderContent.setText(getResources().getString(R.string.user_header_text, userName, "无"));
            }
        } else {
            if (isContentValid(finishedDegree)) {
                userHeaderContent.setText(getResources().getString(R.string.user_header_text, "无", finishedDegree));
            } else {
                userHeaderContent.setText(getResources().getString(R.string.user_header_text, "无", "无"));
            }
        }
    }

    /**
     * These single-field setters show the value when isContentValid accepts it, and no_content_set
     * otherwise.
     */
    public void setFactoryNameContent(String factoryName) {
        if (isContentValid(factoryName)) {
            factoryNameContent.setText(factoryName);
        } else {
            factoryNameContent.setText(R.string.no_content_set);
        }
    }

    public void setFactoryServiceRangeContent(String factoryServiceRange) {
        if (isContentValid(factoryServiceRange)) {
            factoryServiceRangeContent.setText(factoryServiceRange);
        } else {
            factoryServiceRangeContent.setText(R.string.no_content_set);
        }
    }

    /**
     * Needs two valid bounds, or the field shows no_content_set. parseInt throws on text that is
     * not a number.
     */
    public void setFactorySizeContent(String factorySizeMin, String factorySizeMax) {
        if (isContentValid(factorySizeMin) && isContentValid(factorySizeMax)) {
            String suffix ;
            // Type 0 divides by 10000 with its own unit suffix, and the other types divide by 1
            // with a headcount suffix.
            if (Integer.parseInt(factoryType) == 0) {
                suffix= "万件";
            } else {
                suffix = "人";
            }

            int i;
            if(Integer.parseInt(factoryType) == 0){
                i = 10000;
            } else {
                i = 1;
            }

            // Integer division truncates. For example, type "0" with "100000" and "500000" gives
            // "10-50" plus the suffix, and 15000 would become 1.
            String factorySize = String.format("%d-%d", Integer.parseInt(factorySizeMin) / i, Integer.parseInt(factorySizeMax) / i) + suffix;

            // The top bracket of each type (2000000 for type 0, 20 for type 1, 4 for types 2 and
            // 3) is replaced by an open-ended label instead of a range.
            if(Integer.parseInt(factoryType) == 0 && Integer.parseInt(factorySizeMin) == 2000000){
                factorySize = "200万件以上";
            }else if(Integer.parseInt(factoryType) == 1 &&  Integer.parseInt(factorySizeMin) == 20){
                factorySize = "20人以上";
            }else if((Integer.parseInt(factoryType) == 2 || Integer.parseInt(factoryType) == 3) &&  Integer.parseInt(factorySizeMin) == 4){
                factorySize = "4人以上";
            }
            factorySizeContent.setText(factorySize);

        } else {
            factorySizeContent.setText(R.string.no_content_set);
        }
    }

    public void setFactoryAddressContent(String factoryAddress) {
        if (isContentValid(factoryAddress)) {
            factoryAddressContent.setText(factoryAddress);
        } else {
            factoryAddressContent.setText(R.string.no_content_set);
        }
    }

    public void setFactoryTagContent(String factoryTag) {
        // A tag of "0" counts as no tag.
        if (isContentValid(factoryTag) && !factoryTag.equals("0")) {
            factoryTagContent.setText(factoryTag);
        } else {
            factoryTagContent.setText(R.string.no_content_set);
        }
    }

    public void setFactoryDescriptionContent(String factoryDescription) {
        if (isContentValid(factoryDescription)) {
            factoryDescriptionContent.setText(factoryDescription);
        } else {
            factoryDescriptionContent.setText(R.string.no_content_set);
        }
    }

    private void setVerifyHonorView(String verifyStatus) {
        // Only the status "2" shows the verified badge.
        if (verifyStatus.equals("2")) {
            verifyHonorView.setVisibility(View.VISIBLE);
        }
    }

    private void setFreeHonorView(String freeStatus) {
        // The free badge never shows for type "0" factories, and otherwise shows only for one
        // exact status text.
        if (!factoryType.equals("0") && freeStatus.equals("空闲")) {
            freeHonorView.setVisibility(View.VISIBLE);
        }
    }

    private void setTruckHonorView(String hasTruck) {
        // The truck badge shows only for type "1" when the server sends the text "true".
        if (factoryType.equals("1") && hasTruck.equals("true")) {
            truckHonorView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isContentValid(String content) {
        // The literal "null" counts as empty, because org.json getString returns "null" for a JSON
        // null value.
        if (content == null || content.trim().isEmpty() || content.trim().equals("null")) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.activity_factory_detail_factory_album_button:
                // Opens the album for the same user id that this screen shows.
                UIUtils.showFactoryAlbumActivity(this, userId);
                break;
            case R.id.activity_factory_detail_button_call:
                setUpCallButton();
                break;
            case R.id.activity_factory_detail_button_save:
                setUpSaveButton();
                break;
        }
    }

    private void loadFactoryData() {
        // Checks the network before sending the request. All messages are anchored to the avatar
        // view.
        if (!DeviceUtils.isNetConnected(this)) {
            Snackbar.make(userAvatarContent, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
        } else {
            String accessToken = Token.getLocalAccessToken(this);
            FactoryApi.getProfile(this, accessToken, userId, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // A missing key throws JSONException and skips every setter after it, while
                    // fields already set keep their values.
                    try {
                        setFactoryNameContent(response.getString("factoryName"));
                        setFactoryServiceRangeContent(response.getString("factoryServiceRange"));
                        //类型为 5 时不设置规模
                        if (!factoryType.equals("5")) {
                            JSONArray sizeArray = response.getJSONArray("factorySize");
                            // Only a two-element array is used as min and max; any other length
                            // shows no_content_set.
                            if (sizeArray != null && sizeArray.length() == 2) {
                                setFactorySizeContent(sizeArray.getString(0), sizeArray.getString(1));
                            } else {
                                setFactorySizeContent(null, null);
                            }
                        }
                        setFactoryAddressContent(response.getString("factoryAddress"));
                        setFactoryDescriptionContent(response.getString("factoryDescription"));
                        setFactoryTagContent(response.getString("tag"));
                        JSONObject verify = response.getJSONObject("verify");
                        setVerifyHonorView(verify.getString("status"));
                        setFreeHonorView(response.getString("factoryFreeStatus"));
                        setTruckHonorView(response.getString("hasTruck"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Snackbar.make(userAvatarContent, "工厂数据解析失败", Snackbar.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    switch (statusCode) {
                        // Status 0 is what the library reports when no HTTP response arrived, so
                        // it gets a separate network message.
                        case 0:
                            Snackbar.make(userAvatarContent, "网络异常", Snackbar.LENGTH_SHORT).show();
                            break;
                        default:
                            Snackbar.make(userAvatarContent, "状态码：" + statusCode + " 工厂数据加载失败", Snackbar.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        }
    }

    private void loadUserData() {
        if (!DeviceUtils.isNetConnected(this)) {
            Snackbar.make(userAvatarContent, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
        } else {
            String accessToken = Token.getLocalAccessToken(this);
            UserApi.getUserProfile(this, accessToken, userId, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        setUserHeaderContent(response.getString("name"), response.getString("factoryFinishedDegree"));
                        // Storing the phone enables the call button.
                        phone = response.getString("phone");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Snackbar.make(userAvatarContent, "用户数据解析失败", Snackbar.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    switch (statusCode) {
                        case 0:
                            Snackbar.make(userAvatarContent, "网络异常", Snackbar.LENGTH_SHORT).show();
                            break;
                        default:
                            Snackbar.make(userAvatarContent, "状态码：" + statusCode + " 用户数据加载失败", Snackbar.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        }
    }


    private void setUpCallButton() {
        //发送广播，弹出是否加入合作商的对话框，然后拨打电话
        if (phone == null) {
            return;
        }
        Intent calintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        Intent sendintent = new Intent();
        sendintent.setAction(ACTION);
        // The broadcast is sent before the call starts, so the partner dialog is already open
        // under the dialer. ACTION_CALL dials directly and needs the CALL_PHONE permission.
        sendBroadcast(sendintent);
        startActivity(calintent);
    }

    private void setUpSaveButton() {
        if (!DeviceUtils.isNetConnected(this)) {
            Snackbar.make(userAvatarContent, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
        } else {
            String accessToken = Token.getLocalAccessToken(this);
            // Adds the shown user to favourites. Success shows a message and failure reports the
            // status code, with 0 meaning no response.
            UserApi.addFavorite(this, accessToken, userId, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Snackbar.make(userAvatarContent, "收藏成功", Snackbar.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    switch (statusCode) {
                        case 0:
                            Snackbar.make(userAvatarContent, "网络异常", Snackbar.LENGTH_SHORT).show();
                            break;
                        default:
                            Snackbar.make(userAvatarContent, "状态码：" + statusCode + " 收藏失败", Snackbar.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        }
    }

    private void showAddAsPartnerDialog() {
        // Two buttons: cancel only dismisses the dialog, and confirm posts a partner request for
        // userId.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  // 先得到构造器
        builder.setTitle("通知"); //设置标题
        builder.setMessage("是否加入合作商"); //设置内容
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PartnerApi.addPartnerItem(FactoryDetailActivity.this, Token.getLocalAccessToken(FactoryDetailActivity.this), userId, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Only status 201 confirms the partner was added; other success codes show
                        // nothing.
                        if (statusCode == 201) Toast.makeText(FactoryDetailActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Only 400 and 401 produce a toast, with two different login messages;
                        // other failures are silent.
                        if (statusCode == 400) Toast.makeText(FactoryDetailActivity.this, "您未登录", Toast.LENGTH_SHORT).show();
                        if (statusCode == 401) Toast.makeText(FactoryDetailActivity.this, "您长时间未登陆，请返回登录", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
        builder.create().show();

    }

}
