/*
 * Splash screen that sets up the local address database, waits two seconds, then decides where the
 * user goes. First-run users go to the guide, and users with no stored refresh token go to login.
 * Everyone else is signed in again through a chain of three asynchronous requests, each started
 * from the previous callback: refresh-token login, then user profile, then factory profile. Each
 * step copies what it parsed into AppConfig or Cache. Profile failures are logged and the chain
 * moves on, while a failed refresh-token login goes straight to the main screen.
 */
package com.dorlerio.dorlerio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.dorlerio.dorlerio.api.FactoryApi;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.login.GuideActivity;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.utils.AddressUtils;
import com.dorlerio.dorlerio.utils.LogUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.dorlerio.custom.cache.Cache;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends Activity {
    private static final String TAG = "LauncherActivity";
    /**
     * Delay in milliseconds between showing the launcher layout and running any routing check or
     * network request.
     */
    private final int DISPLAY_TIME = 2000;
    /**
     * Kept in a field so onDestroy can cancel the pending delayed routing task.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        // createAddressDB returns its result directly, so database setup finishes on the main
        // thread before routing is even scheduled.
        copyDB();
    }

    /**
     * Gate for the whole launch. On failure it shows a short toast, finishes every activity
     * AppManager tracks and exits, so no later screen opens.
     */
    private void copyDB() {
        if (AddressUtils.createAddressDB(this)) {
            enterApp();
        } else {
            Toast.makeText(this, "数据库安装失败", Toast.LENGTH_SHORT).show();
            AppManager.getInstance().finishAllActivity();
            AppManager.getInstance().appExit(this);
        }
    }

    /**
     * The no-argument Handler binds to the main thread's looper, so the runnable runs there after
     * DISPLAY_TIME. The handler only exists once the database step has succeeded.
     */
    private void enterApp() {
        handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 首次运行先看引导页，引导页读写的标记见 GuideActivity.NAME/FLAG
                if (!getSharedPreferences(GuideActivity.NAME, MODE_PRIVATE).getBoolean(GuideActivity.FLAG, false)) {
                    // The flag defaults to false, so a missing preference also counts as a first
                    // run. Finishing keeps the launcher out of the back stack.
                    startActivity(new Intent(LauncherActivity.this, GuideActivity.class));
                    LauncherActivity.this.finish();
                    return;
                }
                // Only a null token sends the user to login; any other stored value is tried
                // against the server.
                String refreshToken = AppConfig.getRefreshToken(LauncherActivity.this);
                if (refreshToken == null) {
                    UIUtils.showLoginActivity(LauncherActivity.this);
                    LauncherActivity.this.finish();
                } else {
                    // 使用refreshToken进行登陆，返回accessToken和refreshToken
                    UserApi.userLoginByRefreshToken(LauncherActivity.this, refreshToken, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // If access_token or expire is missing or has the wrong type, the
                            // JSONException skips caching. The catch then continues with the
                            // locally stored access token, so profile loading still runs.
                            try {
                                String accessToken = response.getString("access_token");
                                // The whole login response is cached as a JSON string under the
                                // key token, with its expire value passed as the expiry argument.
                                Cache.get(LauncherActivity.this).put("token", response.toString(), response.getLong("expire"));
                                /*
                                 * 登陆成功，获取uid factoryType phone name job
                                 *                        factoryName factorySize factoryAddress factoryServiceRange
                                 */
                                loadUserProfile(accessToken);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Fallback that keeps the chain going with the access token
                                // already on the device instead of stalling on the launcher.
                                loadUserProfile(Token.getLocalAccessToken(LauncherActivity.this));
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            // A failed refresh-token login opens the main screen, not the login
                            // screen, and skips both profile requests. AppConfig therefore keeps
                            // whatever profile values it held from earlier runs.
                            UIUtils.showMainActivity(LauncherActivity.this);
                            LauncherActivity.this.finish();
                        }
                    });
                }
            }
        }, DISPLAY_TIME);
    }

    /**
     * Second link of the sign-in chain. It copies each profile field that is present into
     * AppConfig; an absent field leaves the earlier stored value untouched. Success and failure
     * both continue to loadFactoryProfile with the same token.
     */
    private void loadUserProfile(final String accessToken) {
        UserApi.getUserProfile(this, accessToken, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Cached before parsing, so the full profile is kept even if a field below fails
                // to parse.
                Cache.get(LauncherActivity.this).put("profile", response.toString());
                // Fields are read in order inside one try. A JSONException on one field stops the
                // rest, while the fields already saved stay saved.
                try {
                    if (response.has("uid")) {
                        String userId = response.getString("uid");
                        AppConfig.setUserId(LauncherActivity.this, userId);
                        log("uid : " + userId);
                    }

                    if (response.has("factoryType")) {
                        String factoryType = response.getString("factoryType");
                        log("factoryType : " + factoryType);
                        AppConfig.setFactoryType(LauncherActivity.this, factoryType);
                    }

                    if (response.has("phone")) {
                        String phone = response.getString("phone");
                        log("phone : " + phone);
                        AppConfig.setPhone(LauncherActivity.this, phone);
                    }

                    if (response.has("name")) {
                        String name = response.getString("name");
                        log("name : " + name);
                        AppConfig.setName(LauncherActivity.this, name);
                    }

                    if (response.has("job")) {
                        String job = response.getString("job");
                        log("job : " + job);
                        AppConfig.setJob(LauncherActivity.this, job);
                    }

                    if (response.has("factoryName")) {
                        String factoryName = response.getString("factoryName");
                        log("factoryName : " + factoryName);
                        AppConfig.setFactoryName(LauncherActivity.this, factoryName);
                    }

                    if (response.has("factorySize")) {
                        // getJSONArray throws if factorySize is not an array, which ends parsing
                        // through the catch below.
                        JSONArray factorySizeArray = response.getJSONArray("factorySize");
                        // Only a two-element array is stored, as min then max: for ["50", "200"]
                        // min becomes 50 and max 200. Any other length leaves both stored bounds
                        // as they were.
                        if (factorySizeArray != null && factorySizeArray.length() == 2) {
                            String factorySizeMin = factorySizeArray.getString(0);
                            log("factorySizeMin : " + factorySizeMin);
                            String factorySizeMax = factorySizeArray.getString(1);
                            log("factorySizeMax : " + factorySizeMax);
                            AppConfig.setFactorySizeMin(LauncherActivity.this, factorySizeMin);
                            AppConfig.setFactorySizeMax(LauncherActivity.this, factorySizeMax);
                        }
                    }

                    if (response.has("factoryAddress")) {
                        String factoryAddress = response.getString("factoryAddress");
                        log("factoryAddress : " + factoryAddress);
                        AppConfig.setFactoryAddress(LauncherActivity.this, factoryAddress);
                    }

                    if (response.has("factoryServiceRange")) {
                        String factoryServiceRange = response.getString("factoryServiceRange");
                        log("factoryServiceRange : " + factoryServiceRange);
                        AppConfig.setFactoryServiceRange(LauncherActivity.this, factoryServiceRange);
                    }

                    if (response.has("factoryDescription")) {
                        String factoryDescription = response.getString("factoryDescription");
                        log("factoryDescription : " + factoryDescription);
                        AppConfig.setFactoryDescription(LauncherActivity.this, factoryDescription);
                    }

                    if (response.has("factoryFinishedDegree")) {
                        String factoryFinishedDegree = response.getString("factoryFinishedDegree");
                        log("factoryFinishedDegree : " + factoryFinishedDegree);
                        AppConfig.setFactoryFinishedDegree(LauncherActivity.this, factoryFinishedDegree);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    log("用户数据解析失败");
                }
                // Placed after the try, so the factory step runs whether or not parsing succeeded.
                loadFactoryProfile(accessToken);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                log("用户数据获取失败");
                loadFactoryProfile(accessToken);
            }
        });
    }

    /**
     * Last link of the chain. Passing null as userId keeps the request on the bare
     * /factory/profile path. Present fields go into AppConfig, and success and failure both end by
     * opening the main screen and finishing the launcher.
     */
    private void loadFactoryProfile(final String accessToken) {
        FactoryApi.getProfile(this, accessToken, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.has("tag")) {
                        String factoryTag = response.getString("tag");
                        log("factoryTag : " + factoryTag);
                        AppConfig.setFactoryTag(LauncherActivity.this, factoryTag);
                    }

                    if (response.has("factoryFreeStatus")) {
                        String factoryFreeStatus = response.getString("factoryFreeStatus");
                        log("factoryFreeStatus : " + factoryFreeStatus);
                        AppConfig.setFactoryFreeStatus(LauncherActivity.this, factoryFreeStatus);
                    }

                    if (response.has("factoryFreeTime")) {
                        String factoryFreeTime = response.getString("factoryFreeTime");
                        log("factoryFreeTime : " + factoryFreeTime);
                        AppConfig.setFactoryFreeTime(LauncherActivity.this, factoryFreeTime);
                    }

                    // TODO: 检查是否改为了hasTrunk?
                    if (response.has("hasTruck")) {
                        // hasTruck is the same key FactoryApi.changeHasTrunk sends when the value
                        // is edited.
                        String factoryHasTrunk = response.getString("hasTruck");
                        log("factoryHasTrunk : " + factoryHasTrunk);
                        AppConfig.setFactoryHasTruck(LauncherActivity.this, factoryHasTrunk);
                    }

                    if (response.has("verify")) {
                        // verify must be a JSON object, since any other value throws into the
                        // catch; its status is stored only when present.
                        JSONObject verify = response.getJSONObject("verify");
                        if (verify.has("status")) {
                            String verifyStatus = verify.getString("status");
                            log("verifyStatus : " + verifyStatus);
                            AppConfig.setVerifyStatus(LauncherActivity.this, verifyStatus);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    log("用户工厂数据解析失败");
                }

                // Placed after the try, so the main screen opens even if factory parsing stopped
                // part-way.
                UIUtils.showMainActivity(LauncherActivity.this);
                LauncherActivity.this.finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                log("用户工厂数据获取失败");
                UIUtils.showMainActivity(LauncherActivity.this);
                LauncherActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removing every callback and message cancels the delayed routing task if the launcher is
        // destroyed within DISPLAY_TIME, so it cannot start another activity afterwards. Requests
        // already sent are not cancelled here.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void log(String msg) {
        // The TAG and tab prefix lets launcher lines be picked out of the shared log.
        LogUtils.log(TAG + "\t" + msg);
    }
}
