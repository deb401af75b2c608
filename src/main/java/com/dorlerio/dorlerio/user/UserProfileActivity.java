/*
 * Shows the signed-in user's locally cached profile and lets the user change the avatar, address,
 * secondary role, description, scale and photos, or log out. onCreate registers with EventBus,
 * then sets up the toolbar, binds the views and fills them from Profile.getLocal through initData.
 * initData runs again whenever a UserProfileEvent arrives. Each edit dialog updates its label,
 * writes the changed profile back to Cache as JSON under "profile", and then sends the value
 * through UserApi; the server reply only chooses which toast to show. The three dialogs share the
 * alertDialog and button fields, and the stored role decides which rows and options appear.
 */
package com.dorlerio.dorlerio.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.AppConfig;
import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.event.UserProfileEvent;
import com.dorlerio.dorlerio.login.LoginActivity;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.custom.cache.Cache;
import com.dorlerio.custom.utils.LogUtil;
import com.dorlerio.custom.utils.StringUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles taps on every profile row because the activity registers itself as
 * their listener and dispatches on the view id.
 */
public class UserProfileActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the image picker started from the avatar row or image; onActivityResult
     * matches it to recognise the picker's result.
     */
    private final int REQUEST_AVATAR_SELECTOR = 1;
    private LinearLayout btnAvatar;
    private SimpleDraweeView img_userprofile_avatar;

    /**
     * Row that opens VerifyActivity when tapped; it has no matching text field because nothing is
     * written into it.
     */
    private LinearLayout item_user_identification;
    private TextView text_userprofile_phone;//注册手机号（显示）
    private TextView text_userprofile_name;//昵称（显示）
    private TextView text_userprofile_address;//公司地址（显示）
    private TextView text_userprofile_subrole;//第二身份（显示）
    private TextView text_userprofile_description;//备注（显示）
    private TextView text_userprofile_scale;//规模（显示）

    private LinearLayout item_userprofile_address;//地址（点击事件）
    private LinearLayout item_userprofile_subrole;//第二身份（点击事件）
    private LinearLayout item_userprofile_description;//备注（点击事件）
    private LinearLayout item_userprofile_scale;//规模（点击事件）
    private LinearLayout item_userprofile_pictures;//相册（点击事件）

    private Button btn_logout;

    /**
     * Shared by showDialogDescription, showDialogSubRole and showDialogScale: each one replaces it
     * and its buttons, and the button listeners dismiss it and set it to null.
     */
    private AlertDialog alertDialog;
    private Button btn_confirm;
    private Button btn_cancel;

    /**
     * Set by initData from the cached profile; the dialogs read it to pick their option lists, so
     * initData must have run before any dialog opens, as onCreate ensures.
     */
    private String role;
    /**
     * Options for the secondary-role dialog, rebuilt from role each time that dialog opens; a
     * choice's position in the list is its radio button id.
     */
    private ArrayList<String> subrole_list;
    /**
     * Points at one of the AppConfig size lists, the same ones initData uses, so an index chosen
     * here maps to the same text when the profile is shown again.
     */
    private ArrayList<String> scale_list;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // Registration lets onEventMainThread receive UserProfileEvent posts for as long as the
        // activity lives; onDestroy removes it.
        EventBus.getDefault().register(this);

        initToolbar();
        // initViews must come before initData, because initData writes into the view fields that
        // initViews looks up.
        initViews();
        initData();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Square aspect ratio for the avatar drawee.
        img_userprofile_avatar.setAspectRatio(1.0f);
        // The avatar URL is built as CDN host + "/factory/" + uid + ".png", so uid 42 gives
        // "<host>/factory/42.png". Setting it in onResume reloads the image each time the user
        // returns, for example from AvatarActivity.
        img_userprofile_avatar.setImageURI(Uri.parse(Client.getCDNHostName()+"/factory/"+ Profile.getLocal(UserProfileActivity.this).getUid()+".png"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a non-OK result and is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_AVATAR_SELECTOR) {
                // The picker is started with max_select_count 1, so only the first path is used.
                // It goes to AvatarActivity as "avatar_flag", and an empty list starts nothing.
                ArrayList<String> pathList = data.getStringArrayListExtra("select_result");
                if (pathList.size() > 0) {
                    Intent intent = new Intent(UserProfileActivity.this, AvatarActivity.class);
                    intent.putExtra("avatar_flag", pathList.get(0));
                    startActivity(intent);
                }
            }
        }
    }

    //init：toolbar
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The navigation arrow simply closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
    }

    //init：views
    private void initViews() {
        btnAvatar = (LinearLayout) findViewById(R.id.layout_userprofile_avatar);
        img_userprofile_avatar = (SimpleDraweeView)findViewById(R.id.img_userprofile_avatar);

        item_user_identification = (LinearLayout)findViewById(R.id.item_userprofile_user_identification);//企业认证
        text_userprofile_phone = (TextView)findViewById(R.id.text_userprofile_phone);//注册手机号（显示）
        text_userprofile_name = (TextView)findViewById(R.id.text_userprofile_name);//昵称（显示）
        text_userprofile_address = (TextView)findViewById(R.id.text_userprofile_address);//公司地址（显示）
        text_userprofile_subrole = (TextView)findViewById(R.id.text_userprofile_subrole);//第二身份（显示）
        text_userprofile_description = (TextView)findViewById(R.id.text_userprofile_description);//备注（显示）
        text_userprofile_scale = (TextView)findViewById(R.id.text_userprofile_scale);//规模（显示）

        item_userprofile_address = (LinearLayout)findViewById(R.id.item_userprofile_address);//地址（点击事件）
        item_userprofile_subrole = (LinearLayout)findViewById(R.id.item_userprofile_subrole);//第二身份（点击事件）
        item_userprofile_description = (LinearLayout)findViewById(R.id.item_userprofile_description);//备注（点击事件）
        item_userprofile_scale = (LinearLayout)findViewById(R.id.item_userprofile_scale);//规模（点击事件）
        item_userprofile_pictures = (LinearLayout)findViewById(R.id.item_userprofile_pictures);//相册（点击事件）

        btn_logout = (Button)findViewById(R.id.btn_logout);


        // All these rows and the logout button send their taps to this activity's onClick.
        item_user_identification.setOnClickListener(this);
        img_userprofile_avatar.setOnClickListener(this);
        btnAvatar.setOnClickListener(this);
        text_userprofile_name.setOnClickListener(this);
        item_userprofile_address.setOnClickListener(this);//修改地址
        item_userprofile_subrole.setOnClickListener(this);//添加二级身份
        item_userprofile_description.setOnClickListener(this);//修改备注
        item_userprofile_scale.setOnClickListener(this);//添加规模
        item_userprofile_pictures.setOnClickListener(this);//添加图片
        btn_logout.setOnClickListener(this);
    }

    //init：data
    private void initData() {
        // Reads the profile from local storage on every call, so rerunning this method after an
        // event shows the latest cached values.
        Profile profile = Profile.getLocal(this);
        role = profile.getRole();
        String name = profile.getName();
        String phone = profile.getPhone();
        String address = profile.getAddress();
        String subrole = profile.getSubRole();
        String description = profile.getDescription();
        String scale = profile.getScale();

        text_userprofile_phone.setText(phone);
        text_userprofile_name.setText(name);

        // Any address or description that StringUtil.isDataValid rejects is shown as the
        // placeholder text "尚未填写" instead.
        if(StringUtil.isDataValid(address)){
            text_userprofile_address.setText(address);
        }else{
          text_userprofile_address.setText("尚未填写");
        }

        if(StringUtil.isDataValid(description)){
            text_userprofile_description.setText(description);
        }else {
            text_userprofile_description.setText("尚未填写");
        }

        // The row is made visible first so that every call sets the visibility from the current
        // role, whatever an earlier call left.
        item_userprofile_subrole.setVisibility(View.VISIBLE);
        // designer, processing and supplier share the same display logic and match the roles that
        // showDialogSubRole has lists for. Every other role hides the row.
        if (role.equals("designer")) {
            if(StringUtil.isDataValid(subrole)){
                text_userprofile_subrole.setText(subrole);
            }else{
                text_userprofile_subrole.setText("尚未填写");
            }
        } else if (role.equals("processing")) {
            if(StringUtil.isDataValid(subrole)){
                text_userprofile_subrole.setText(subrole);
            }else{
                text_userprofile_subrole.setText("尚未填写");
            }
        } else if (role.equals("supplier")) {
            if(StringUtil.isDataValid(subrole)){
                text_userprofile_subrole.setText(subrole);
            }else{
                text_userprofile_subrole.setText("尚未填写");
            }
        } else {
            item_userprofile_subrole.setVisibility(View.GONE);
        }

        item_userprofile_scale.setVisibility(View.VISIBLE);
        // Scale is stored as a 1-based string code. For processing, codes 1 to 4 are accepted and
        // "3" shows SIZE_PROCESS.get(2). For clothing, codes 1 to 5 index SIZE_CLOTH the same way.
        // Codes outside the range show the placeholder.
        if(role.equals("processing")){
            if(StringUtil.isDataValid(scale)){
                if(Integer.valueOf(scale)>0&&Integer.valueOf(scale)<5){
                    text_userprofile_scale.setText(AppConfig.SIZE_PROCESS.get(Integer.valueOf(scale)-1));
                }else{
                    text_userprofile_scale.setText("尚未填写");
                }
            }else{
                text_userprofile_scale.setText("尚未填写");
            }
        }else if(role.equals("clothing")) {
            if(StringUtil.isDataValid(scale)){
                if(Integer.valueOf(scale)>0&&Integer.valueOf(scale)<6){
                    text_userprofile_scale.setText(AppConfig.SIZE_CLOTH.get(Integer.valueOf(scale)-1));
                }else{
                    text_userprofile_scale.setText("尚未填写");
                }
            }else{
                text_userprofile_scale.setText("尚未填写");
            }
        } else {
            // Only the processing and clothing roles have a scale, so the row is hidden for every
            // other role.
            item_userprofile_scale.setVisibility(View.GONE);
        }




    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The avatar row and the avatar image itself both open the same single-image picker
            // under REQUEST_AVATAR_SELECTOR.
            case R.id.layout_userprofile_avatar:
                Intent intent = new Intent(UserProfileActivity.this, MultiImageSelectorActivity.class);
                intent.putExtra("max_select_count", 1);
                startActivityForResult(intent, REQUEST_AVATAR_SELECTOR);
                break;
            case R.id.img_userprofile_avatar:
                Intent intentS = new Intent(UserProfileActivity.this, MultiImageSelectorActivity.class);
                intentS.putExtra("max_select_count", 1);
                startActivityForResult(intentS, REQUEST_AVATAR_SELECTOR);
                break;
            case R.id.item_userprofile_user_identification:
                 startActivity(new Intent(UserProfileActivity.this, VerifyActivity.class));
                break;
            case R.id.item_userprofile_address:
                // Address editing happens in SelectCityActivity; this screen does not read a
                // result back from it.
                startActivity(new Intent(UserProfileActivity.this, SelectCityActivity.class));
                break;

            case R.id.item_userprofile_subrole:
                showDialogSubRole();
                break;

            case R.id.item_userprofile_description:
                showDialogDescription();
                break;

            case R.id.item_userprofile_scale:
                showDialogScale();
                break;

            case R.id.item_userprofile_pictures:
                startActivity(new Intent(UserProfileActivity.this, UserPhotoActivity.class));
                break;

            case R.id.btn_logout:
                // Logging out clears the whole Cache, including the "profile" entry this class
                // reads and writes, closes every activity tracked by AppManager, and opens
                // LoginActivity.
                Cache.get(this).clear();
                AppManager.getInstance().finishAllActivity();
                startActivity(new Intent(UserProfileActivity.this, LoginActivity.class));
                break;

            default:
                break;
        }
    }

    //事件监听，刷新视图
    public void onEventMainThread(UserProfileEvent userProfileEvent) {
        LogUtil.log("=====修改个人中心的事件=====");
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching an activity that has been destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void showDialogDescription() {
        // The custom layout is set on the window after show(), and the buttons and field are then
        // looked up from that window.
        alertDialog = new AlertDialog.Builder(UserProfileActivity.this).create();
        alertDialog.show();
        alertDialog.getWindow().setContentView(R.layout.alert_dialog_description);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for the EditText inside
        // this custom dialog window.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        final EditText edit_dialog_description = (EditText) alertDialog.getWindow().findViewById(R.id.edit_dialog_description);
        btn_confirm = (Button) alertDialog.getWindow().findViewById(R.id.btn_confirm);
        btn_cancel = (Button) alertDialog.getWindow().findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View arg0) {
                   alertDialog.dismiss();
                   alertDialog = null;
                   System.gc();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The text is trimmed, so input made only of spaces counts as empty: a toast
                // appears and the dialog stays open.
                final String description = edit_dialog_description.getText().toString().trim();
                if (description.isEmpty()) {
                    Toast.makeText(UserProfileActivity.this, "备注信息不可为空", Toast.LENGTH_SHORT).show();
                } else {
                    // The label and the cached profile change before the request is sent. The
                    // response handlers only show toasts, so both keep the new value whatever the
                    // server answers.
                    text_userprofile_description.setText(description);

                    Profile profile = Profile.getLocal(UserProfileActivity.this);
                    profile.setDescription(description);
                    Cache.get(UserProfileActivity.this).put("profile",  new Gson().toJson(profile));

                    UserApi.changeUserProfileDescription(UserProfileActivity.this, Token.getLocalAccessToken(UserProfileActivity.this), description, new JsonHttpResponseHandler(){
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            LogUtil.log("信息修改成功"+response.toString());
                            try {
                                // A reply code of 0 shows the success toast; other codes show
                                // nothing, and a missing "code" field shows the failure toast.
                                if( response.getInt("code")==0){
                                  Toast.makeText(UserProfileActivity.this,"备注信息修改成功",Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(UserProfileActivity.this,"备注信息修改失败",Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            LogUtil.log("信息修改失败"+errorResponse);
                            try {
                                // Only an error body whose code is -100 shows the failure toast; a
                                // null body or any other code stays silent.
                                if(errorResponse != null && -100==errorResponse.getInt("code")){
                                    Toast.makeText(UserProfileActivity.this,"备注信息修改失败",Toast.LENGTH_SHORT).show();
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                                Toast.makeText(UserProfileActivity.this,"备注信息修改失败",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // The dialog closes right after the request is queued, without waiting for the
                    // response.
                    alertDialog.dismiss();
                    alertDialog = null;
                    System.gc();
                }
            }
        });
    }

    private void showDialogSubRole() {
        alertDialog = new AlertDialog.Builder(UserProfileActivity.this).create();
        alertDialog.show();
        alertDialog.getWindow().setContentView(R.layout.alert_dialog_subrole);
        // The secondary-role choices depend on the stored role; these three roles are the ones for
        // which initData shows the row.
        if (role.equals("designer")) {
            subrole_list = new ArrayList<String>() {{
                add("个人设计者");
                add("设计工作室");
            }};
        } else if (role.equals("processing")) {
            subrole_list = new ArrayList<String>() {{
                add("加工厂");
                add("锁眼钉扣");
                add("代裁");
                add("后整包装");
                add("砂洗水洗");
                add("印花厂");
                add("印染厂");
                add("绣花厂");
                add("其他特种工艺");
            }};
        } else if (role.equals("supplier")) {
            subrole_list = new ArrayList<String>() {{
                add("面料商");
                add("辅料商");
                add("机械设备商");
            }};
        }

        //动态添加radiobutton
        final RadioGroup radioGroup = (RadioGroup) alertDialog.getWindow().findViewById(R.id.radio_group_subrole);
        // Each button's id is set to its list index, so getCheckedRadioButtonId directly returns
        // the index of the choice, or -1 when nothing is checked.
        for (int i = 0; i < subrole_list.size(); i++) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(subrole_list.get(i));
            radioButton.setId(i);
            radioGroup.addView(radioButton);
        }

        //获取按钮
        btn_confirm = (Button) alertDialog.getWindow().findViewById(R.id.btn_confirm);
        btn_cancel = (Button) alertDialog.getWindow().findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                alertDialog.dismiss();
                alertDialog = null;
                System.gc();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int subrole = radioGroup.getCheckedRadioButtonId();
                // The range check rejects -1 (no choice). For a designer, picking the second
                // option gives id 1, so "设计工作室" is shown, cached and sent.
                if ((subrole > -1) && (subrole < subrole_list.size())) {
                    text_userprofile_subrole.setText(subrole_list.get(subrole));

                    //保存二级身份到云端
                    Profile profile = Profile.getLocal(UserProfileActivity.this);
                    profile.setSubRole(subrole_list.get(subrole));
                    Cache.get(UserProfileActivity.this).put("profile",  new Gson().toJson(profile));
                    UserApi.changeUserProfileSubRole(UserProfileActivity.this, Token.getLocalAccessToken(UserProfileActivity.this), subrole_list.get(subrole), new JsonHttpResponseHandler(){
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            LogUtil.log("第二身份信息修改成功"+response.toString());
                            try {
                                // Same reply handling as the description dialog: code 0 gives the
                                // success toast and a JSON error gives the failure toast.
                                if( response.getInt("code")==0){
                                    Toast.makeText(UserProfileActivity.this,"第二身份信息修改成功",Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(UserProfileActivity.this,"第二身份信息修改失败",Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            LogUtil.log("第二身份信息修改失败"+errorResponse);
                            try {
                                // As with the description, only a -100 error body produces a
                                // failure toast.
                                if(errorResponse != null && -100==errorResponse.getInt("code")){
                                    Toast.makeText(UserProfileActivity.this,"第二身份信息修改失败",Toast.LENGTH_SHORT).show();
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                                Toast.makeText(UserProfileActivity.this,"第二身份信息修改失败",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // The dialog closes as soon as the request is sent; a failed request leaves
                    // the label and the cache unchanged from the new choice.
                    alertDialog.dismiss();
                    alertDialog = null;
                    System.gc();
                } else {
                    // Without a selection the dialog stays open so the user can pick one.
                    Toast.makeText(UserProfileActivity.this, "请选择二级身份后再确定", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    private void showDialogScale() {
        alertDialog = new AlertDialog.Builder(UserProfileActivity.this).create();
        alertDialog.show();
        alertDialog.getWindow().setContentView(R.layout.alert_dialog_scale);

        // Only processing and clothing have scale lists, which matches initData showing the scale
        // row only for those roles.
        if (role.equals("processing")) {
            scale_list = AppConfig.SIZE_PROCESS;
        } else if (role.equals("clothing")) {
            scale_list = AppConfig.SIZE_CLOTH;
        }

        //动态添加radiobutton
        final RadioGroup radioGroup = (RadioGroup) alertDialog.getWindow().findViewById(R.id.radio_group_scale);
        // As in the secondary-role dialog, each radio id equals the list index, so the checked id
        // can index scale_list directly.
        for (int i = 0; i < scale_list.size(); i++) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(scale_list.get(i));
            radioButton.setId(i);
            radioGroup.addView(radioButton);
        }

        //获取按钮
        btn_confirm = (Button) alertDialog.getWindow().findViewById(R.id.btn_confirm);
        btn_cancel = (Button) alertDialog.getWindow().findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                alertDialog.dismiss();
                alertDialog = null;
                System.gc();
            }
        });


        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int scale = radioGroup.getCheckedRadioButtonId();
                if ((scale > -1) && (scale < scale_list.size())) {
                    text_userprofile_scale.setText(scale_list.get(scale));
                    //保存规模到云端
                    Profile profile = Profile.getLocal(UserProfileActivity.this);
                    // The stored and sent value is index + 1: the third option (id 2) is saved as
                    // "3", which initData maps back with get(3 - 1).
                    profile.setScale(String.valueOf(scale+1));
                    Cache.get(UserProfileActivity.this).put("profile",  new Gson().toJson(profile));
                    UserApi.changeUserProfileScale(UserProfileActivity.this, Token.getLocalAccessToken(UserProfileActivity.this), String.valueOf(scale+1), new JsonHttpResponseHandler(){
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            LogUtil.log("规模信息修改成功"+response.toString());
                            try {
                                // Code 0 in the reply triggers the success toast; a missing code
                                // field shows the failure toast.
                                if( response.getInt("code")==0){
                                    Toast.makeText(UserProfileActivity.this,"规模信息修改成功",Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(UserProfileActivity.this,"规模信息修改失败",Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            LogUtil.log("规模信息修改失败"+errorResponse);
                            try {
                                // A failure toast appears only for an error body carrying code
                                // -100.
                                if(errorResponse != null && -100==errorResponse.getInt("code")){
                                    Toast.makeText(UserProfileActivity.this,"规模信息修改失败",Toast.LENGTH_SHORT).show();
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                                Toast.makeText(UserProfileActivity.this,"规模信息修改失败",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // The dialog closes right after the request is queued; the response only
                    // decides the toast.
                    alertDialog.dismiss();
                    alertDialog = null;
                    System.gc();
                } else {
                    // Confirming with no option checked shows this hint and keeps the dialog open.
                    Toast.makeText(UserProfileActivity.this, "请选择规模后在确定", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

}
