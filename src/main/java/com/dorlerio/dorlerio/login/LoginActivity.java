/*
 * Signs a user in with phone and password through three chained network calls. The first exchanges
 * the credentials for a login code. The second exchanges that code for a token, which is cached
 * with its expiry. The third fetches the profile with the access token, caches it, and opens the
 * main screen. The login button is disabled with a progress label when the first request starts,
 * and the failure branches restore it. A global layout listener scrolls the root layout so the
 * login button stays above the soft keyboard.
 */
package com.dorlerio.dorlerio.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.login.activity.ResetPasswordActivity;
import com.dorlerio.dorlerio.main.MainActivity;
import com.dorlerio.dorlerio.model.Response;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.custom.cache.Cache;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.custom.utils.LogUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click handler serves the register link, the forgot-password link and the login button, told
 * apart by view id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText userPhoneEditText;
    private EditText userPwdEditText;
    private Button loginButton;

    private LinearLayout rootView; // 最外层布局

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Written on every creation of this screen, not only the first; commit() stores it
        // synchronously.
        preferences.edit().putBoolean("is_first_login", false).commit(); // 标记非首次登录，一定要提交！

        initViews();
    }

    private void initViews() {
        TextView registerTextView = (TextView) findViewById(R.id.login_register_text_view);
        TextView forgetPwdTextView = (TextView) findViewById(R.id.login_forget_pwd_text_view);

        userPhoneEditText = (EditText) findViewById(R.id.login_name_edit_text);
        userPwdEditText = (EditText) findViewById(R.id.login_pwd_edit_text);
        loginButton = (Button) findViewById(R.id.login_login_button);
        rootView = (LinearLayout) findViewById(R.id.activity_login_layout);

        registerTextView.setOnClickListener(this);
        forgetPwdTextView.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // 避免键盘遮挡控件
        controlKeyboardLayout(rootView, loginButton);
    }

    // 避免键盘遮挡控件
    private void controlKeyboardLayout(final View root, final View scrollToView) {
        // Registered once, the listener runs on every layout pass of the root, which includes the
        // keyboard opening and closing.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override public void onGlobalLayout() {
                Rect rect = new Rect();
                // 获取root在窗体的可视区域
                root.getWindowVisibleDisplayFrame(rect);
                // 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
                int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;
                // 若不可视区域高度大于100，则键盘显示
                if (rootInvisibleHeight > 100) {
                    int[] location = new int[2];
                    // 获取scrollToView在窗体的坐标
                    scrollToView.getLocationInWindow(location);
                    // 计算root滚动高度，使scrollToView在可见区域的可视位置
                    int srollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;
                    // Example: a button top at 1000 and height 120 with a frame bottom of 1100
                    // gives 1120 - 1100 = 20, so the content moves up 20 pixels and the button's
                    // bottom meets the frame edge.
                    root.scrollTo(0, srollHeight);
                } else {
                    // 键盘隐藏
                    root.scrollTo(0, 0);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_register_text_view:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                break;
            case R.id.login_login_button:

                judgePass();

                break;
            case R.id.login_forget_pwd_text_view:
                startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
                break;
        }
    }

    /**
     * 判断名字或者密码是否正确，如果不正确提示用户
     */
    private void judgePass() {
        // Checked before reading the fields, so with no connection nothing is validated or sent.
        if (!DeviceUtils.isNetConnected(this)) {
            Toast.makeText(LoginActivity.this, "没有可用的网络连接", Toast.LENGTH_SHORT).show();
        } else {
            // Inputs are trimmed. The checks run in order: empty phone, length other than 11
            // characters, empty password. Only the first problem is reported, and any 11
            // characters pass the length check.
            String userPhone = userPhoneEditText.getText().toString().trim();
            String userPass = userPwdEditText.getText().toString().trim();

            if (userPhone.isEmpty()) {
                Toast.makeText(LoginActivity.this, "请填写手机号", Toast.LENGTH_SHORT).show();
            } else if (userPhone.length() != 11) {
                Toast.makeText(LoginActivity.this, "手机号长度不足11位，请重新填写手机号", Toast.LENGTH_SHORT).show();
            } else if (userPass.isEmpty()) {
                Toast.makeText(LoginActivity.this, "请填写密码", Toast.LENGTH_SHORT).show();
            } else {
                // 获取登录码
                UserApi.userLoginAuth(this, userPhone, userPass, "no", new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // onStart runs before the request is sent. Making the button unclickable
                        // blocks repeat submissions while the chain of requests is in progress.
                        loginButton.setText("正在登录...");
                        loginButton.setClickable(false);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // A response without a "code" field throws JSONException and lands in
                            // the catch, which shows an error and restores the button.
                            String code = response.getString("code");
                            // 获取令牌
                            getToken(code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(LoginActivity.this, "获取登录码失败", Toast.LENGTH_SHORT).show();

                            loginButton.setText("登录");
                            loginButton.setClickable(true);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // Status 0 is reported when no HTTP response was received at all.
                        if (statusCode == 0) {
                            Toast.makeText(LoginActivity.this, "网络连接异常, code = 0", Toast.LENGTH_SHORT).show();

                        } else {
                            // A null error body becomes "", for which Gson returns null, so the
                            // null check below covers it. Only code -4 shows a message; other
                            // errors just reset the button.
                            String resp = errorResponse != null ? errorResponse.toString() : "";
                            Gson gson = new Gson();
                            Response errorBody = gson.fromJson(resp, Response.class);

                            if (errorBody != null && errorBody.getCode() == -4) {
                                Toast.makeText(LoginActivity.this, "账号或密码错误", Toast.LENGTH_SHORT).show();
                            }
                        }
                        loginButton.setText("登录");
                        loginButton.setClickable(true);
                    }
                });
            }
        }
    }

    /**
     * 获取令牌Token
     * @param code 登录码
     */
    private void getToken(String code) {
        if (!DeviceUtils.isNetConnected(this)) {
            Toast.makeText(LoginActivity.this, "没有可用的网络连接", Toast.LENGTH_SHORT).show();
            loginButton.setText("登录");
            loginButton.setClickable(true);
        } else {
            UserApi.userLoginByPassword(this, code, new AsyncHttpResponseHandler() {

                @Override public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (responseBody != null) {
                        // The token is cached as JSON, using its expiry value as the cache
                        // lifetime. Only its access token is passed on to the profile request.
                        Token token = new Gson().fromJson(new String(responseBody), Token.class);

                        // 存储token
                        Cache.get(LoginActivity.this).put("token", new Gson().toJson(token), token.getExpire());

                        // 获取用户信息
                        getProfile(token.getAccessToken());
                    }
                }

                @Override public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // 401 means the login code was rejected. Statuses other than 401 and 0 show no
                    // message but still restore the button.
                    if (statusCode == 401) {
                        Toast.makeText(LoginActivity.this, "登录码无效", Toast.LENGTH_SHORT).show();
                    } else if (statusCode == 0 ) {
                        Snackbar.make(userPhoneEditText, "网络连接异常，登录失败", Snackbar.LENGTH_SHORT).show();
                    }
                    loginButton.setText("登录");
                    loginButton.setClickable(true);
                }
            });
        }
    }

    /**
     * 获取用户信息，并将信息存缓存中
     * @param token access token string
     */
    private void getProfile(String token) {
        if (!DeviceUtils.isNetConnected(this)) {
            Toast.makeText(LoginActivity.this, "没有可用的网络连接", Toast.LENGTH_SHORT).show();
            loginButton.setText("登录");
            loginButton.setClickable(true);
        } else {
            UserApi.getUserProfile(this, token, new AsyncHttpResponseHandler() {

                @Override public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    // The profile is cached as JSON with no expiry, unlike the token, and the main
                    // screen opens only after this write.
                    Profile profile = new Gson().fromJson(new String(responseBody), Profile.class);

                    // 缓存用户信息
                    Cache.get(LoginActivity.this).put("profile", new Gson().toJson(profile));

                    // finish() removes the login screen, so pressing back from the main screen
                    // does not return here.
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                }

                @Override public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    LogUtil.log((responseBody != null ? new String(responseBody) : "") + "--" + error.getMessage());

                    // Only a missing response gets a message; other failures are logged above and
                    // just reset the button.
                    if (statusCode == 0) {
                        Snackbar.make(userPhoneEditText, "网络连接异常，登录失败", Snackbar.LENGTH_SHORT).show();
                    }
                    loginButton.setText("登录");
                    loginButton.setClickable(true);
                }
            });
        }
    }

}
