/*
 * Resets a forgotten password in two server calls. SendcodeListener checks the phone number,
 * requests a check code and then counts down 60 seconds on the send button.
 * DoResetPasswordListener checks the phone, code and new password before submitting the reset.
 * Both listeners read the EditTexts on each click into the shared phone, code and password fields.
 * The timer is held in a field so onDestroy can cancel it, and the toolbar home item and the back
 * button leave this screen in different ways.
 */
package com.dorlerio.dorlerio.login.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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

public class ResetPasswordActivity extends BaseActivity {
    EditText activity_resetpassword_edittext_phone,activity_resetpassword_edittext_code,activity_resetpassword_edittext_password;
    Button activity_resetpassword_button_back,activity_resetpassword_button_sendcode,activity_resetpassword_button_reset;
    String phone,code,password;
    /**
     * A new timer is created on each send-code click but started only when the server accepts the
     * request. onDestroy cancels whichever timer was last assigned.
     */
    CountDownTimer countDownTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        initToolBar();
        initSystemBar();
        init();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick calls, which would otherwise keep updating the button
        // after the activity is destroyed.
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar navigation icon reports android.R.id.home. It closes this screen through
        // AppManager.finishActivity(), while the back button opens the login activity instead.
        if(item.getItemId() == android.R.id.home) {
            AppManager.getInstance().finishActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initSystemBar() {
        // Status bar tinting applies only on KitKat and above; older versions keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager=new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
        }
    }
    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_forget_password_toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // The drawable is fixed in its arrow state, so the navigation icon shows a back arrow
        // rather than a menu icon.
        MaterialMenuDrawable materialMenu = new MaterialMenuDrawable(this,
                Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);

        toolbar.setNavigationIcon(materialMenu);
    }

    public void init(){
        activity_resetpassword_edittext_phone=(EditText)findViewById(R.id.activity_resetpassword_edittext_phone);
        activity_resetpassword_edittext_code=(EditText)findViewById(R.id.activity_resetpassword_edittext_code);
        activity_resetpassword_edittext_password=(EditText)findViewById(R.id.activity_resetpassword_edittext_password);
        activity_resetpassword_button_back=(Button)findViewById(R.id.activity_resetpassword_button_back);
        activity_resetpassword_button_sendcode=(Button)findViewById(R.id.activity_resetpassword_button_sendcode);
        activity_resetpassword_button_reset=(Button)findViewById(R.id.activity_resetpassword_button_reset);
        activity_resetpassword_button_sendcode.setOnClickListener(new SendcodeListener());
        activity_resetpassword_button_reset.setOnClickListener(new DoResetPasswordListener());
        activity_resetpassword_button_back.setOnClickListener(new DoBackListener());
    }

    private class DoBackListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Starts the login activity; this listener itself does not finish the current one.
            UIUtils.showLoginActivity(ResetPasswordActivity.this);
        }
    }

    //执行修改密码
    private class DoResetPasswordListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            phone=activity_resetpassword_edittext_phone.getText().toString().trim();
            code=activity_resetpassword_edittext_code.getText().toString().trim();
            password=activity_resetpassword_edittext_password.getText().toString().trim();
            if(phone.length()==0||phone==null){
                Toast.makeText(ResetPasswordActivity.this,"请输入手机号",Toast.LENGTH_SHORT).show();
                return;
            }
            // Only a minimum length is checked. For example, the 10-digit "1380013800" is
            // rejected, while 12 or more characters, or non-digit input, pass.
            if(phone.length()<11){
                Toast.makeText(ResetPasswordActivity.this,"您输入的手机号不足11位，请重新输入",Toast.LENGTH_SHORT).show();
                return;
            }
            if(code.length()==0||code==null){
                Toast.makeText(ResetPasswordActivity.this,"请输入验证码",Toast.LENGTH_SHORT).show();
                return;
            }
            // The code must be at least six characters long, so a five-character entry such as
            // "12345" stops here.
            if(code.length()<6){
                Toast.makeText(ResetPasswordActivity.this,"您输入的验证码不足六位，请重新输入",Toast.LENGTH_SHORT).show();
                return;
            }
            if(password.length()<6){
                Toast.makeText(ResetPasswordActivity.this,"您输入密码不足6位，请重新输入",Toast.LENGTH_SHORT).show();
                return;
            }
            if(password.length()==0){
                Toast.makeText(ResetPasswordActivity.this,"请输入新密码",Toast.LENGTH_SHORT).show();
                return;
            }
            UserApi.resetPassword(ResetPasswordActivity.this, code, phone, password, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Only a 200 response counts as success. Any other status that reaches
                    // onSuccess shows nothing and keeps the screen open.
                    if (statusCode == 200) {
                        Toast.makeText(ResetPasswordActivity.this,"重置成功，请返回登录",Toast.LENGTH_SHORT).show();
                        AppManager.getInstance().finishActivity();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // 400 means no such user and 403 means a wrong code. Any other failure status
                    // shows a general failure message.
                    if(statusCode==400){
                        Toast.makeText(ResetPasswordActivity.this,"没有这个用户",Toast.LENGTH_SHORT).show();
                    }else if(statusCode==403){
                        Toast.makeText(ResetPasswordActivity.this,"验证码错误",Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(ResetPasswordActivity.this,"重置失败",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    private class SendcodeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            phone=activity_resetpassword_edittext_phone.getText().toString().trim();
            if(phone.length()==0||phone==null){
                Toast.makeText(ResetPasswordActivity.this,"请输入手机号",Toast.LENGTH_SHORT).show();
                return;
            }
            if(phone.length()<11){
                Toast.makeText(ResetPasswordActivity.this,"您输入的手机号不足11位，请重新输入",Toast.LENGTH_SHORT).show();
                return;
            }
            // The timer runs for 60000 ms in 1000 ms ticks. It is built before the network check
            // but only started in onSuccess, so an offline click or a failed request never runs
            // it.
            countDownTimer=new CountDownTimer(60000,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows whole seconds left, so 59400 ms remaining displays "59秒".
                    activity_resetpassword_button_sendcode.setText(millisUntilFinished/1000 + "秒");
                }

                @Override
                public void onFinish() {
                    // When the countdown ends, the button is re-enabled with a resend label; until
                    // then it stays disabled by the click below.
                    activity_resetpassword_button_sendcode.setText("重新发送");
                    activity_resetpassword_button_sendcode.setEnabled(true);
                }
            };
            if(!DeviceUtils.isNetConnected(ResetPasswordActivity.this)){
                Toast.makeText(ResetPasswordActivity.this,"没有可用的网络连接",Toast.LENGTH_SHORT).show();
                return;
            }
            // The button is disabled before the request so repeated taps cannot send several
            // codes. onFailure re-enables it at once, while after success it waits for the timer's
            // onFinish.
            activity_resetpassword_button_sendcode.setEnabled(false);
            UserApi.getCheckCode(ResetPasswordActivity.this, phone,new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    countDownTimer.start();
                    Toast.makeText(ResetPasswordActivity.this,"验证码发送成功",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    activity_resetpassword_button_sendcode.setEnabled(true);
                    // 0 means no HTTP response arrived, and 409 is treated as requesting too
                    // often; every other status gets the general failure message.
                    if(statusCode==0){
                        Toast.makeText(ResetPasswordActivity.this,"网络连接异常",Toast.LENGTH_SHORT).show();
                    }else if(statusCode==409){
                        Toast.makeText(ResetPasswordActivity.this,"请求太频繁,稍等片刻",Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(ResetPasswordActivity.this,"验证码发送失败",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
