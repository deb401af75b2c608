/*
 * A settings screen that sends taps on its rows to password reset, feedback, about, a share dialog
 * and a forced update check, and that manages the user's invite code. On start it reads the local
 * profile: if an invite code is already stored, the input field and submit button are hidden and
 * the code is shown as text instead. Otherwise, a tap on submit first runs isInputLegal, which
 * trims the input into the invitecode field. Only then does submitInviteCode run; it sends that
 * value and, on code 0, switches to the read-only view and saves the code into the local profile.
 * Sharing goes through a managed dialog built in onCreateDialog, and onActivityResult passes
 * results on to UMShareAPI.
 */
package com.dorlerio.dorlerio.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.login.activity.ResetPasswordActivity;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.custom.utils.LogUtil;
import com.dorlerio.custom.utils.StringUtil;
import com.melrovia.dorlerio.share.ShareDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.umeng.update.UmengUpdateAgent;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Shares fixed text to the chosen platform and reports the outcome through umShareListener.
     * That field is declared further down, but it is read only when a platform is clicked, after
     * construction has finished.
     */
    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            new ShareAction(SettingActivity.this).setPlatform(share_media).setCallback(umShareListener).withText("多平台分享").share();
        }
    };

    /**
     * Dialog id passed to showDialog and matched in onCreateDialog.
     */
    private final int DIALOG_SHARE = 1;

    private TextView display_setting_inviteCode;
    private EditText edit_setting_invitecode;
    private Button btn_setting_submite;
    private LinearLayout item_setting_resetpass;
    private LinearLayout item_setting_share;
    private LinearLayout item_setting_bugreport;
    private LinearLayout btnUpdate;
    private LinearLayout btnAbout;

    /**
     * Holds the trimmed input from the last isInputLegal call. submitInviteCode reads this field,
     * so the check must run first to refresh it.
     */
    private String invitecode = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initToolbar();
        initViews();
    }

    /**
     * The framework calls this for managed dialogs: showDialog builds the dialog here the first
     * time an id is shown and reuses it afterwards. Ids other than DIALOG_SHARE fall through to
     * the superclass.
     */
    protected Dialog onCreateDialog(int id){
        Dialog dialog;

        switch (id){
           case DIALOG_SHARE:
                ShareDialog shareDialog = new ShareDialog(SettingActivity.this,"推荐一款非常好用的APP","大家快来试一试","http://app.example/download/wechat");
                dialog = shareDialog;
                // Lets a touch outside the dialog dismiss it.
                shareDialog.setCanceledOnTouchOutside(true);
               break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        };
        return dialog;
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingActivity.this.finish();
            }
        });
    }

    private void initViews(){
        display_setting_inviteCode = (TextView) findViewById(R.id.display_setting_invitecode);
        edit_setting_invitecode = (EditText) findViewById(R.id.edit_setting_invitecode);
        btn_setting_submite = (Button) findViewById(R.id.btn_setting_submite);

        item_setting_resetpass = (LinearLayout) findViewById(R.id.item_setting_resetpass);
        item_setting_share = (LinearLayout) findViewById(R.id.item_setting_share);
        item_setting_bugreport = (LinearLayout) findViewById(R.id.item_setting_bugreport);

        btnUpdate = (LinearLayout)findViewById(R.id.item_setting_update);

        btnAbout = (LinearLayout)findViewById(R.id.item_setting_about);

        btn_setting_submite.setOnClickListener(this);
        item_setting_bugreport.setOnClickListener(this);
        item_setting_resetpass.setOnClickListener(this);
        item_setting_share.setOnClickListener(this);

        btnUpdate.setOnClickListener(this);

        btnAbout.setOnClickListener(this);

        // Chooses the starting mode of the invite-code section from the stored profile. When no
        // valid code is stored, the layout's own visibility settings stay as they are.
        if (StringUtil.isDataValid(Profile.getLocal(this).getInviteCode())){
            edit_setting_invitecode.setVisibility(View.GONE);
            btn_setting_submite.setVisibility(View.GONE);
            display_setting_inviteCode.setVisibility(View.VISIBLE);
            display_setting_inviteCode.setText(Profile.getLocal(SettingActivity.this).getInviteCode());
        }



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.item_setting_resetpass:
                Intent intent_resetpwd = new Intent(SettingActivity.this, ResetPasswordActivity.class);
                startActivity(intent_resetpwd);
                break;

            case R.id.item_setting_bugreport:
                Intent intent_feedback = new Intent(SettingActivity.this,FeedbackActivity.class);
                startActivity(intent_feedback);
                break;

            case R.id.item_setting_share:
                showDialog(DIALOG_SHARE);
               break;

            case R.id.item_setting_about:
                Intent intent_about = new Intent(SettingActivity.this,AboutActivity.class);
                startActivity(intent_about);
               break;

            case R.id.item_setting_update:
                // Starts the update agent's forced check for a new version.
                UmengUpdateAgent.forceUpdate(SettingActivity.this);
                break;

            case R.id.btn_setting_submite:
               // A submit happens only after the input check, which also copies the current field
               // text into invitecode.
               if(isInputLegal())
               {
                    submitInviteCode();
               }
               break;

        }
    }


    /**
     * Returns false and shows a toast when the trimmed input is empty, so "   " is rejected just
     * like ""; any other text passes, since no format is checked here.
     */
    private boolean isInputLegal() {
        boolean flag = false;
        invitecode = edit_setting_invitecode.getText().toString().trim();
        if (invitecode.isEmpty()) {
            Toast.makeText(SettingActivity.this,"验证码不可为空", Toast.LENGTH_SHORT).show();
        }else {
            flag = true;
        }
        return flag;
    }


    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(SettingActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(SettingActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(SettingActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };


    private void submitInviteCode(){
        // The callbacks use the code captured here when the request is sent, so a second tap in
        // the meantime does not change the code shown and saved.
        final String sentCode = invitecode;
        UserApi.sentInviteCode(SettingActivity.this, Token.getLocalAccessToken(SettingActivity.this), sentCode, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                LogUtil.log("提交邀请码成功"+ response.toString());
                try {
                    // On code 0 the section switches to the same display mode initViews uses for a
                    // stored code. The code is also saved with Profile.saveLocal, so that a later
                    // initViews, reading Profile.getLocal, can find it.
                    if (response.getInt("code") == 0){
                        Toast.makeText(SettingActivity.this,"验证码提交成功",Toast.LENGTH_SHORT).show();
                        edit_setting_invitecode.setVisibility(View.GONE);
                        btn_setting_submite.setVisibility(View.GONE);
                        display_setting_inviteCode.setVisibility(View.VISIBLE);
                        display_setting_inviteCode.setText(sentCode);
                        Profile profile = Profile.getLocal(SettingActivity.this);
                        profile.setInviteCode(sentCode);
                        Profile.saveLocal(SettingActivity.this,profile);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SettingActivity.this,"验证码提交失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                LogUtil.log("提交邀请码失败"+errorResponse);
                // no JSON body, e.g. when the network is down
                if (errorResponse == null) {
                    return;
                }
                try {
                    // Code -1 is split by the "status" field: 400 and 409 get their own toasts,
                    // and other status values show nothing. Code -100 asks the user to log in
                    // again, other codes are silent, and a missing key is only logged.
                    if (-1 == errorResponse.getInt("code")) {
                        if (400 == errorResponse.getInt("status")){
                            Toast.makeText(SettingActivity.this, "该验证码不存在", Toast.LENGTH_SHORT).show();
                        }else if (409 ==errorResponse.getInt("status")){
                            Toast.makeText(SettingActivity.this, "您已拥有验证码", Toast.LENGTH_SHORT).show();
                        }
                    }else if (-100 == errorResponse.getInt("code")) {
                        Toast.makeText(SettingActivity.this, "请重新登录后提交验证码", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to UMShareAPI after the superclass has handled it, so
        // share flows that come back through another activity can report their outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
