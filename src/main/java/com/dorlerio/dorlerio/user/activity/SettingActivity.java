/*
 * Settings screen in which one click handler routes five buttons by view id. The buttons change
 * the password, sign in again, exit the app, open the about page or enter an invite code. Signing
 * in again resets the stored tokens and factory type to their defaults and clears the stored info
 * before returning to login. The invite code is asked for in a dialog and sent with UserApi, and a
 * successful send hides the invite-code button.
 */
package com.dorlerio.dorlerio.user.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.dorlerio.dorlerio.AppConfig;
import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import cz.msebera.android.httpclient.Header;

/**
 * The activity is itself the click listener for every button wired in initView.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept as a field because it anchors the Snackbars and is hidden once an invite code is
     * accepted.
     */
    private View setInviteCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initToolBar();
        initSystemBar();
        initView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the toolbar's arrow (home) closes the screen, and every item still reaches the
        // superclass.
        switch (id) {
            case android.R.id.home:
                AppManager.getInstance().finishActivity();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.activity_setting_button_change_password:
                UIUtils.showChangePasswordActivity(this);
                break;
            case R.id.activity_setting_button_relogin:
                reLoginButton();
                break;
            // Logout finishes every tracked activity and then exits the app. Unlike re-login, this
            // branch changes no stored token itself.
            case R.id.activity_setting_button_logout:
                AppManager.getInstance().finishAllActivity();
                AppManager.getInstance().appExit(this);
                break;
            case R.id.activity_setting_button_about_app:
                UIUtils.showAboutAppActivity(this);
                break;
            case R.id.activity_setting_button_set_invite_code:
                setInviteCode();
                break;
        }
    }

    private void initSystemBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
        }
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_setting_tool_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The custom title view is filled with the activity title only when an action bar exists.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            TextView titleView = (TextView) findViewById(R.id.activity_setting_tool_bar_title);
            titleView.setText(getTitle());
        }
        MaterialMenuDrawable materialMenuIconCompat = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenuIconCompat);
    }

    private void initView() {
        View changePasswordView = findViewById(R.id.activity_setting_button_change_password);
        View reLoginView = findViewById(R.id.activity_setting_button_relogin);
        View logout = findViewById(R.id.activity_setting_button_logout);
        View aboutAppView = findViewById(R.id.activity_setting_button_about_app);
        setInviteCodeView = findViewById(R.id.activity_setting_button_set_invite_code);

        changePasswordView.setOnClickListener(this);
        reLoginView.setOnClickListener(this);
        logout.setOnClickListener(this);
        aboutAppView.setOnClickListener(this);
        setInviteCodeView.setOnClickListener(this);
    }

    private void reLoginButton() {
        // The tokens and factory type go back to their AppConfig defaults before clearInfo runs.
        // Every activity is then finished and login opened; login starts last so it is not among
        // the activities just finished.
        AppConfig.setAccessToken(this, AppConfig.defaultAccessToken);
        AppConfig.setRefreshToken(this, AppConfig.defaultRefreshToken);
        AppConfig.setFactoryType(this, AppConfig.defaultFactoryType);
        AppConfig.clearInfo(this);
        AppManager.getInstance().finishAllActivity();
        UIUtils.showLoginActivity(this);
    }

    private void setInviteCode() {
        final EditText editText = new EditText(this);
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("请输入邀请码").setView(editText)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The network is checked when the user confirms, not when the dialog
                        // opens, so the typed code is dropped if the device is offline.
                        if (!DeviceUtils.isNetConnected(SettingActivity.this)) {
                            Snackbar.make(setInviteCodeView, "没有可用的网络连接", Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        // Surrounding spaces are trimmed, so a code made only of spaces counts as
                        // empty.
                        String inviteCode = editText.getText().toString().trim();
                        if (inviteCode.isEmpty()) {
                            Snackbar.make(setInviteCodeView, "内容不能为空", Snackbar.LENGTH_SHORT).show();
                            return;
                        }
                        // This screen reads the token from AppConfig.getAccessToken.
                        String accessToken = AppConfig.getAccessToken(SettingActivity.this);
                        UserApi.setInviteCode(SettingActivity.this, accessToken, inviteCode, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                // Any success callback hides the button without checking the
                                // status code, so this screen can send a code only once.
                                setInviteCodeView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                switch (statusCode) {
                                    // Status 0 means no HTTP response arrived, so it is reported
                                    // as a network error; any other code is shown in the message.
                                    case 0:
                                        Snackbar.make(setInviteCodeView, "网络异常", Snackbar.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        Snackbar.make(setInviteCodeView, "状态码：" + statusCode + " 邀请码输入失败", Snackbar.LENGTH_SHORT).show();
                                        break;
                                }
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog, and nothing is sent.
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }
}
