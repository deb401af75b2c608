/*
 * Runs the login screen for a phone number and password: it checks the input, asks UserApi for
 * tokens, then fetches the user profile and then the factory profile, and saves each value it
 * receives through AppConfig before opening the main screen. Control passes down a chain of
 * callbacks. LoginListener calls UserApi.loginByPassword, whose success handler calls
 * loadUserProfile, whose success handler calls loadFactoryProfile, whose success handler opens the
 * main activity. Each request starts only from the previous one's onSuccess, so a failure or JSON
 * error at any step shows a Snackbar and leaves the user on this screen. The view fields set in
 * init are shared by every handler.
 */
package com.dorlerio.dorlerio.login.activity;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.AppConfig;
import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.FactoryApi;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * init binds these from the activity_login layout. Every click handler and Snackbar below
     * reads them, so init must have run before any of them fires.
     */
    Button activity_login_button_login;
    EditText activity_login_edittext_username;
    EditText activity_login_edittext_password;
    TextView activity_login_button_doregister;
    TextView activity_login_button_forgetpassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // This must follow setContentView, because findViewById only finds views in the layout
        // that has already been inflated.
        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key logs the activity stack and calls AppManager.appExit. The event then still
        // goes on to super, as every other key does.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            log("onKeyDown");
            AppManager.logActivityStack();
            AppManager.getInstance().appExit(this);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void init() {
        activity_login_button_login = (Button) findViewById(R.id.activity_login_button_login);
        activity_login_edittext_username = (EditText) findViewById(R.id.activity_login_edittext_username);
        activity_login_edittext_password = (EditText) findViewById(R.id.activity_login_edittext_password);
        // Only this button starts the login request chain. The two text links below just open
        // other screens through UIUtils.
        activity_login_button_login.setOnClickListener(new LoginListener());
        activity_login_button_doregister = (TextView) findViewById(R.id.activity_login_button_doregister);
        activity_login_button_doregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIUtils.showRegisterActivity(LoginActivity.this);
            }
        });
        activity_login_button_forgetpassword = (TextView) findViewById(R.id.activity_login_button_forgetpassword);
        activity_login_button_forgetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.showResetPaawordActivity(LoginActivity.this);
            }
        });
    }

    /**
     * Checks the input and sends the login request. The handlers nested inside it start the rest
     * of the profile-loading chain.
     */
    private class LoginListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Both values are trimmed first, so spaces alone count as empty, and surrounding
            // spaces do not count toward the length check.
            String username = activity_login_edittext_username.getText().toString().trim();
            String password = activity_login_edittext_password.getText().toString().trim();
            // The checks run in order and stop at the first failure, which shows a Snackbar
            // anchored to the field at fault. For example, a 10-character username gets the length
            // message and the password is never checked.
            if(username.isEmpty()) {
                Snackbar.make(activity_login_edittext_username, "请输入手机号", Snackbar.LENGTH_SHORT).show();
            } else if(username.length() != 11) {
                Snackbar.make(activity_login_edittext_username, "您输入的手机号不足11位，请重新输入", Snackbar.LENGTH_SHORT).show();
            } else if(password.isEmpty()) {
                Snackbar.make(activity_login_edittext_password, "请输入密码", Snackbar.LENGTH_SHORT).show();
            } else {
                // Connectivity is checked only after the input is valid. With no network, a Toast
                // appears and no request is sent.
                if(!DeviceUtils.isNetConnected(LoginActivity.this)) {
                    Toast.makeText(LoginActivity.this, "没有可用的网络连接", Toast.LENGTH_SHORT).show();
                } else {
                    UserApi.loginByPassword(LoginActivity.this, username, password, new JsonHttpResponseHandler(){
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // getString throws when a key is missing, so both tokens must be
                            // present. The catch takes any Exception and shows the token-parse
                            // message instead of continuing.
                            try {
                                String access_token = response.getString("access_token");
                                String refresh_token = response.getString("refresh_token");
                                log("access_token received");
                                log("refresh_token received");
                                // The tokens are saved before the profile requests. They therefore
                                // stay saved even if a later step in the chain fails.
                                AppConfig.setAccessToken(LoginActivity.this, access_token);
                                AppConfig.setRefreshToken(LoginActivity.this, refresh_token);
                                // The fresh token is passed straight down the chain rather than
                                // read back from AppConfig.
                                loadUserProfile(access_token);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Snackbar.make(activity_login_button_login, "访问令牌解析失败，无法登陆", Snackbar.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            // A 400 status gives the wrong-credentials message. A status of 0,
                            // which the handler reports when no HTTP response arrived, gives the
                            // network message. Any other status, such as 500, gives the
                            // credentials message with the code in front of it.
                            switch(statusCode) {
                                case 400:
                                    Snackbar.make(activity_login_button_login, "用户名或密码错误", Snackbar.LENGTH_SHORT).show();
                                    break;
                                case 0:
                                    Snackbar.make(activity_login_button_login, "网络异常，登录失败", Snackbar.LENGTH_SHORT).show();
                                    break;
                                default:
                                    Snackbar.make(activity_login_button_login, "状态码：" + statusCode + " 用户名或密码错误", Snackbar.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    });
                }
            }
        }
    }

    private void loadUserProfile(String access_token) {
        // Requests the user profile with the new token. The null argument is handed to
        // UserApi.getProfile unchanged.
        UserApi.getProfile(LoginActivity.this, access_token, null, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try{
                    // Every profile key is optional. When a key is absent, its AppConfig setter is
                    // simply not called, and the remaining keys are still read.
                    if(response.has("uid")) {
                        String uid = response.getString("uid");
                        AppConfig.setUserId(LoginActivity.this, uid);
                        log("uid : " + uid);
                    }
                    if(response.has("factoryType")) {
                        String factoryType = response.getString("factoryType");
                        log("factoryType : " + factoryType);
                        AppConfig.setFactoryType(LoginActivity.this, factoryType);
                    }
                    if(response.has("phone")) {
                        String phone = response.getString("phone");
                        log("phone : " + phone);
                        AppConfig.setPhone(LoginActivity.this, phone);
                    }
                    if(response.has("name")) {
                        String name = response.getString("name");
                        log("name : " + name);
                        AppConfig.setName(LoginActivity.this, name);
                    }
                    if(response.has("job")) {
                        String job = response.getString("job");
                        log("job : " + job);
                        AppConfig.setJob(LoginActivity.this, job);
                    }
                    if(response.has("factoryName")) {
                        String factoryName = response.getString("factoryName");
                        log("factoryName : " + factoryName);
                        AppConfig.setFactoryName(LoginActivity.this, factoryName);
                    }
                    if(response.has("factorySize")) {
                        // getJSONArray throws if factorySize holds something other than an array.
                        // That jumps to the catch, which skips the keys after this one and the
                        // factory-profile request.
                        JSONArray factorySizeArray = response.getJSONArray("factorySize");
                        // The values are saved only when there are exactly two elements, as a
                        // minimum and a maximum. For example, ["50","200"] saves min "50" and max
                        // "200", while one or three elements save nothing.
                        if(factorySizeArray != null && factorySizeArray.length() == 2) {
                            String factorySizeMin = factorySizeArray.getString(0);
                            log("factorySizeMin : " + factorySizeMin);
                            String factorySizeMax = factorySizeArray.getString(1);
                            log("factorySizeMax : " + factorySizeMax);
                            AppConfig.setFactorySizeMin(LoginActivity.this, factorySizeMin);
                            AppConfig.setFactorySizeMax(LoginActivity.this, factorySizeMax);
                        }
                    }
                    if(response.has("factoryAddress")) {
                        String factoryAddress = response.getString("factoryAddress");
                        log("factoryAddress : " + factoryAddress);
                        AppConfig.setFactoryAddress(LoginActivity.this, factoryAddress);
                    }
                    if(response.has("factoryServiceRange")) {
                        String factoryServiceRange = response.getString("factoryServiceRange");
                        log("factoryServiceRange : " + factoryServiceRange);
                        AppConfig.setFactoryServiceRange(LoginActivity.this, factoryServiceRange);
                    }
                    if(response.has("factoryDescription")) {
                        String factoryDescription = response.getString("factoryDescription");
                        log("factoryDescription : " + factoryDescription);
                        AppConfig.setFactoryDescription(LoginActivity.this, factoryDescription);
                    }
                    if(response.has("factoryFinishedDegree")) {
                        String factoryFinishedDegree = response.getString("factoryFinishedDegree");
                        log("factoryFinishedDegree : " + factoryFinishedDegree);
                        AppConfig.setFactoryFinishedDegree(LoginActivity.this, factoryFinishedDegree);
                    }
                    // The chain continues only after every present key has been parsed without an
                    // exception.
                    loadFactoryProfile(access_token);
                } catch(JSONException e) {
                    e.printStackTrace();
                    Snackbar.make(activity_login_button_login, "用户数据解析失败", Snackbar.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                log("用户数据获取失败");
                // Unlike the login handler, this one has no 400 case. A code of 0 gives the
                // network message, and every other code is shown with the profile-failure text.
                switch(statusCode) {
                    case 0:
                        Snackbar.make(activity_login_button_login, "网络异常，登录失败", Snackbar.LENGTH_SHORT).show();
                        break;
                    default:
                        Snackbar.make(activity_login_button_login, "状态码 : " + statusCode + " 用户数据获取失败", Snackbar.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    private void loadFactoryProfile(String access_token) {
        // Third and last request in the chain. The null argument is passed to
        // FactoryApi.getProfile unchanged.
        FactoryApi.getProfile(LoginActivity.this, access_token, null, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try{
                    // As with the user profile, each key is optional and is saved only when
                    // present.
                    if(response.has("tag")) {
                        String tag = response.getString("tag");
                        log("factoryTag : " + tag);
                        AppConfig.setFactoryTag(LoginActivity.this, tag);
                    }
                    if(response.has("factoryFreeStatus")) {
                        String factoryStatus = response.getString("factoryFreeStatus");
                        log("factoryFreeStatus : " + factoryStatus);
                        AppConfig.setFactoryFreeStatus(LoginActivity.this, factoryStatus);
                    }
                    if(response.has("factoryFreeTime")) {
                        String factoryFreeTime = response.getString("factoryFreeTime");
                        log("factoryFreeTime : " + factoryFreeTime);
                        AppConfig.setFactoryFreeTime(LoginActivity.this, factoryFreeTime);
                    }
                    if(response.has("hasTruck")) {
                        String factoryHasTrunk = response.getString("hasTruck");
                        log("factoryHasTrunk : " + factoryHasTrunk);
                        AppConfig.setFactoryHasTruck(LoginActivity.this, factoryHasTrunk);
                    }
                    // verify must be a JSON object, or getJSONObject throws into the catch. Only
                    // its status field is read, and only if that field exists.
                    if(response.has("verify")) {
                        JSONObject obj = response.getJSONObject("verify");
                        if(obj.has("status")) {
                            String status = obj.getString("status");
                            log("verifyStatus : " + status);
                            AppConfig.setVerifyStatus(LoginActivity.this, status);
                        }
                    }
                    // This is reached only when every present field was parsed.
                    // AppManager.finishActivity is called first, and then UIUtils opens the main
                    // activity.
                    AppManager.getInstance().finishActivity();
                    UIUtils.showMainActivity(LoginActivity.this);
                } catch(JSONException e) {
                    // On a parse error, the tokens and any user-profile values saved earlier stay
                    // saved, and the main activity is not opened.
                    e.printStackTrace();
                    Snackbar.make(activity_login_button_login, "工厂数据解析失败", Snackbar.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Same status handling as the user-profile failure: 0 gives the network message,
                // and every other code is shown with the factory-failure text.
                switch(statusCode) {
                    case 0:
                        Snackbar.make(activity_login_button_login, "网络异常，登录失败", Snackbar.LENGTH_SHORT).show();
                        break;
                    default:
                        Snackbar.make(activity_login_button_login, "状态码 : " + statusCode + " 工厂数据获取失败", Snackbar.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }
}
