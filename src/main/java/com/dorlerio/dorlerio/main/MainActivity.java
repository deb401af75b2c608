/*
 * Hosts the main screen: a bottom tab bar that swaps the home, wallet, message and user fragments
 * into one container, plus a center button that opens a gooey menu dialog for order actions. On
 * creation it starts Fresco, records that the first login is past, runs the Umeng update checks,
 * wires the tabs, shows the home fragment and begins the RongCloud connection. That connection is
 * a chain: fetch an IM token from the server, connect with it, and only after connecting register
 * the current user's info and a portrait click handler. Leaving the app takes two back presses
 * within two seconds.
 */
package com.dorlerio.dorlerio.main;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.dorlerio.custom.utils.LogUtil;
import com.dorlerio.custom.view.GooeyMenu;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.update.UmengUpdateAgent;

import cz.msebera.android.httpclient.Header;

import io.rong.imkit.RongCloudEvent;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, GooeyMenu.GooeyMenuInterface {

    /**
     * Id of the gooey menu dialog, passed to showDialog, onCreateDialog and removeDialog.
     */
    private static final int DIALOG_GOOEY = 1;

    private TextView tv_tab_home;
    private TextView tv_tab_wallet;
    private TextView tv_tab_message;
    private TextView tv_tab_user;
    /**
     * Center tab button; it opens the gooey menu dialog instead of switching fragments.
     */
    private SimpleDraweeView bt_tab_order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be initialized before setContentView, because the layout inflates a
        // SimpleDraweeView, which needs Fresco to be ready.
        Fresco.initialize(getApplicationContext());
        setContentView(R.layout.activity_main);

        // 设置不是第一次登陆
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // commit writes the flag synchronously, so it is saved before the rest of start-up runs.
        preferences.edit().putBoolean("is_first_login", false).commit();

        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(getApplicationContext());
        UmengUpdateAgent.silentUpdate(getApplicationContext());
        initViews();
        setDefaultFragment();
        connectRongCloud();
    }

    /**
     * 用户融云云管家连接
     */
    public void connectRongCloud() {
        // Asks the server for an IM token using the stored access token; everything after this
        // runs in the response callbacks.
        UserApi.getIMToken(this, Token.getLocalAccessToken(this), new JsonHttpResponseHandler() {
            // 获取IMToken成功
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtil.log("=====获取用户融云Token成功=====\n" + response.toString());
                try {
                    // Only a response whose code is 0 is treated as success; any other code ends
                    // the chain silently, with no connect attempt.
                    if (response.getInt("code") == 0) {
                        String IMToken = response.getJSONObject("data").getString("token");

                        // IM连接
                        RongIM.connect(IMToken, new RongIMClient.ConnectCallback() {
                            @Override
                            public void onTokenIncorrect() {
                                // Token 失效的状态处理，需要重新获取 Token
                                LogUtil.log("失效的状态处理，需要重新获取 Token");
                            }

                            @Override
                            public void onSuccess(String arg0) {
                                LogUtil.log("IM连接成功！");
                                // User info and the portrait click handler are registered only
                                // once the IM connection succeeds; if the token is rejected or the
                                // connection fails, nothing is registered and the failure is only
                                // logged.
                                setProviders();
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode arg0) {
                                LogUtil.log("IM连接失败：");
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 获取IMToken失败
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LogUtil.log("=====获取用户融云Token失败=====");
            }
        });
    }

    /**
     * 设置头像点击监听器
     */
    public void setProviders() {
        Profile profile = Profile.getLocal(this);
        int uid = profile.getUid();
        // A uid of -1 means no usable local profile, so no IM user info or click handler is set
        // up.
        if (-1 != uid) {
            String currentUserId = String.valueOf(uid);
            String currentUserName = profile.getName();
            UserInfo userInfo = new UserInfo(currentUserId,
                    currentUserName,
                    Uri.parse(Client.getCDNHostName() + "/factory/" + currentUserId + ".png"));
            RongCloudEvent.init(this, userInfo, new RongIM.ConversationBehaviorListener() {
                @Override
                public boolean onUserPortraitClick(final Context context, Conversation.ConversationType conversationType, UserInfo user) {
                    // Public-service conversations and clicks with no user are not handled here
                    // and return false at once.
                    if (null == user || conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE)
                            || conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {
                        return false;
                    }

                    final String uidString = user.getUserId();
                    // The IM user id is the numeric uid as a string, so it is parsed back to an
                    // int for the profile screen.
                    final int uid = Integer.valueOf(uidString);

                    /**
                     * 获取用户 Profile
                     */
                    UserApi.getUserProfile(MainActivity.this, Token.getLocalAccessToken(MainActivity.this), uidString, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);

                            try {
                                // Reads the role from the top level of the profile response and
                                // opens the profile screen with that uid and role.
                                String role = response.getString("role");
                                UIUtils.showSellerProfileActivity(context, uid, role);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            // A failed profile fetch only shows a toast; the profile screen is not
                            // opened.
                            Toast.makeText(MainActivity.this, "信息获取失败，请重新登录或检查网络连接", Toast.LENGTH_SHORT).show();
                        }
                    });

                    // Returns false immediately; the profile request finishes later and opens the
                    // screen from its own callback.
                    return false;
                }

                @Override
                public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
                    return false;
                }

                @Override
                public boolean onMessageClick(Context context, View view, Message message) {
                    return false;
                }

                @Override
                public boolean onMessageLinkClick(Context context, String s) {
                    return false;
                }

                @Override
                public boolean onMessageLongClick(Context context, View view, Message message) {
                    return false;
                }
            });
        }
    }

    /**
     * Time of the last back press that showed the exit hint; it starts at 0, so the first back
     * press always shows the hint.
     */
    private long mExitTime;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second press within 2000 ms exits. For example, a press at t=10000 shows the hint
            // and stores 10000; a press at 11500 (difference 1500) exits the app, while a press at
            // 12500 (difference 2500) only shows the hint again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                AppManager.getInstance().appExit(this);
            }
            // Returning true consumes every back press, so the activity is never closed by the
            // default back handling; the app exits only through appExit.
            return true;
        }
        // Keys other than back go to the default key handling.
        return super.onKeyDown(keyCode, event);

    }

    @Nullable
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_GOOEY:
                // The activity registers itself as the menu listener, so item clicks and open or
                // close events come back to menuItemClicked, menuOpen and menuClose.
                return new GooeyMenuDialog(this)
                        .setOnMenuListener(this);
        }

        // Any id other than DIALOG_GOOEY has no dialog.
        return null;
    }

    /**
     * Shows the home fragment at start-up; initViews has already marked the home tab as selected.
     */
    private void setDefaultFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment homeFragment = HomeFragment.getInstance();
        transaction.replace(R.id.fragment_content, homeFragment);
        transaction.commit();
    }

    private void initViews() {
        tv_tab_home = (TextView) findViewById(R.id.tv_tab_home);
        tv_tab_wallet = (TextView) findViewById(R.id.tv_tab_wallet);
        tv_tab_message = (TextView) findViewById(R.id.tv_tab_message);
        tv_tab_user = (TextView) findViewById(R.id.tv_tab_user);
        bt_tab_order = (SimpleDraweeView) findViewById(R.id.bt_tab_order);

        // Home is marked selected here to match the fragment that setDefaultFragment shows.
        tv_tab_home.setSelected(true);
        tv_tab_home.setOnClickListener(this);
        tv_tab_wallet.setOnClickListener(this);
        tv_tab_message.setOnClickListener(this);
        tv_tab_user.setOnClickListener(this);
        bt_tab_order.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_home:
                setHomeFragment();
                break;
            case R.id.tv_tab_wallet:
                setWalletFragment();
                break;
            case R.id.tv_tab_message:
                setMessageFragment();
                break;
            case R.id.tv_tab_user:
                setUserFragment();
                break;

            // showDialog reuses a cached dialog if one exists, so the menu code removes the dialog
            // after use to force a fresh one on the next tap.
            case R.id.bt_tab_order:
                showDialog(DIALOG_GOOEY);
                break;
        }
        // Garbage collection is requested after every tab or button click, including clicks that
        // switch nothing.
        System.gc();
    }

    /**
     * Each tab setter replaces the container's fragment without adding to the back stack, then
     * marks only its own tab as selected. The four setters differ only in the fragment and the
     * selected tab, so a new tab needs the same pattern in all of them.
     */
    public void setHomeFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment homeFragment = HomeFragment.getInstance();
        transaction.replace(R.id.fragment_content, homeFragment);
        transaction.commit();

        tv_tab_home.setSelected(true);
        tv_tab_wallet.setSelected(false);
        tv_tab_message.setSelected(false);
        tv_tab_user.setSelected(false);
    }


    public void setWalletFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment walletFragment = WalletFragment.getInstance();
        transaction.replace(R.id.fragment_content, walletFragment);
        transaction.commit();

        tv_tab_home.setSelected(false);
        tv_tab_wallet.setSelected(true);
        tv_tab_message.setSelected(false);
        tv_tab_user.setSelected(false);
    }

    public void setMessageFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment messageFragment = MessageFragment.getInstance();
        transaction.replace(R.id.fragment_content, messageFragment);
        transaction.commit();

        tv_tab_home.setSelected(false);
        tv_tab_wallet.setSelected(false);
        tv_tab_message.setSelected(true);
        tv_tab_user.setSelected(false);
    }

    public void setUserFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment userFragment = UserFragment.getInstance();
        transaction.replace(R.id.fragment_content, userFragment);
        transaction.commit();

        tv_tab_home.setSelected(false);
        tv_tab_wallet.setSelected(false);
        tv_tab_message.setSelected(false);
        tv_tab_user.setSelected(true);
    }

    @Override
    public void menuOpen() {

    }

    @Override
    public void menuClose() {
        // A Handler created here posts to the main thread, so removeDialog runs on the UI thread
        // 500 ms after the menu closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Removing the dialog drops the cached instance, so the next showDialog call
                // creates a new menu through onCreateDialog.
                removeDialog(DIALOG_GOOEY);
                System.gc();
            }
        }, 500);
    }

    @Override
    public void menuItemClicked(int menuNumber) {
        // Menu items: 1 opens the order type chooser, 2 opens the order search for the user's
        // role, and 3 opens order management; any other number does nothing.
        switch (menuNumber) {
            case 1:
                UIUtils.showChoosePubOrderTypeActivity(this);
                break;
            case 2:
                showSearchOrder();
                break;
            case 3:
                UIUtils.showOrderManageActivity(this);
                break;
            default:
                break;
        }
        // The dialog is removed after every item click, whichever item it was.
        removeDialog(DIALOG_GOOEY);
    }

    /**
     * 查询接单跳转
     */
    private void showSearchOrder(){
        Profile profile =  Profile.getLocal(this);
        // The search screen depends on the stored role: designer, processing and supplier each
        // open their own search, clothing and facilitator show a "not yet available" toast, and
        // any other role does nothing.
        switch (profile.getRole()) {
            case "clothing":
                Toast.makeText(this,"此功能暂未开通",Toast.LENGTH_SHORT).show();
                break;
            case "designer":
                UIUtils.showSearchDesignOrderActivity(this);
                break;
            case "facilitator":
                Toast.makeText(this,"此功能暂未开通",Toast.LENGTH_SHORT).show();
                break;
            case "processing":
                UIUtils.showSearchFactoryOrderActivity(this);
                break;
            case "supplier":
                UIUtils.showSearchSupplyOrderActivity(this);
                break;
        }
    }
}
