/*
 * Runs a four-step registration wizard in one container: a phone and password step, a factory-info
 * step, an address step and a map step, each a fragment got from a getInstance() call and switched
 * with show and hide transactions. Each fragment reports back through the listener callbacks here,
 * which copy its input into this activity's fields and then open the next step; doAction moves
 * between steps without new input. Confirming on the map step calls register(), which sends every
 * collected field in one request, stores the profile in AppConfig on success, then logs in with
 * the same phone and password to get tokens before showing a closing dialog.
 */
package com.dorlerio.dorlerio.login.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.dorlerio.dorlerio.AppConfig;
import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.login.fragment.RegisterFactoryAddressFragment;
import com.dorlerio.dorlerio.login.fragment.RegisterFactoryInfoFragment;
import com.dorlerio.dorlerio.login.fragment.RegisterFactoryMapFragment;
import com.dorlerio.dorlerio.login.fragment.RegisterPhoneFragment;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements RegisterPhoneFragment.OnRegisterActionClickListener,RegisterFactoryInfoFragment.OnRegisterActionClickListener,RegisterFactoryAddressFragment.OnRegisterActionClickListener,RegisterFactoryMapFragment.OnRegisterActionClickListener{
    //当前最新的注册碎片是已经被添加进FragmentManager
    int factoryinfostatus=0;
    /**
     * Like factoryinfostatus above, each flag is 0 until its fragment has been added to the
     * container and 1 afterwards. The show methods read it to choose between add and re-show,
     * because adding the same fragment instance twice throws an IllegalStateException.
     */
    int factoryAddressStatus=0;
    int factoryMapStatus=0;
    /**
     * Values collected across the steps. Each stays null until its step's callback sets it, and
     * register() passes them on as they stand.
     */
    String phone,password, invitedCode, checkCode, factoryName,factoryServiceRange,address;
    /**
     * The factory type chosen in the phone step. It is forwarded to the info fragment and sent as
     * a string in register().
     */
    int type;
    /**
     * The size range from the info step. onSuccess stores it as a minimum and maximum only when it
     * has exactly two entries.
     */
    String[] factorySize;
    /**
     * The coordinates are kept as strings because register() sends them that way. doAction parses
     * them back to double for the map step, so doCompleteAddress or doSureAction must have set
     * them first.
     */
    String latitude,longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The phone fragment is added here unconditionally. No status flag tracks it, so later
        // methods only show or hide it.
        addFragment();
        showRegisterPhoneFragment();
    }


    //添加第1个注册Fragment

    public void addFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .add(R.id.activity_register_container, RegisterPhoneFragment.getInstance())
                .commit();
        System.gc();
    }


    //展示第1个Fragment
    public void showRegisterPhoneFragment(){
            // Only the info fragment is hidden here. The address and map fragments, if they were
            // added, keep their current visibility.
            FragmentManager fragmentManager=getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .show(RegisterPhoneFragment.getInstance())
                    .hide(RegisterFactoryInfoFragment.getInstance())
                    .commit();
            System.gc();
    }

    //展示第2个Fragment

    public void showRegisterFactoryInfoFragment(int factorytype){
        FragmentManager fragmentManager=getSupportFragmentManager();
        // The type is set on the shared instance before either branch, so both the first add and a
        // later re-show see the current type.
        RegisterFactoryInfoFragment.getInstance().setFactorytype(factorytype);
        // On the first visit the fragment is added and shown, and factoryinfostatus becomes 1 so
        // that later visits take the detach/attach branch.
        if(factoryinfostatus==0){
            fragmentManager.beginTransaction()
                    .add(R.id.activity_register_container,RegisterFactoryInfoFragment.getInstance())
                    .show(RegisterFactoryInfoFragment.getInstance())
                    .hide(RegisterPhoneFragment.getInstance())
                    .commit();
            System.gc();
            factoryinfostatus=1;
        }else if(factoryinfostatus==1){
            // Detaching and reattaching the same instance rebuilds its view, so it redraws with
            // the type set above. The address fragment is hidden as well because a return can come
            // from that step.
            fragmentManager.beginTransaction()
                    .detach(RegisterFactoryInfoFragment.getInstance())
                    .attach(RegisterFactoryInfoFragment.getInstance())
                    .show(RegisterFactoryInfoFragment.getInstance())
                    .hide(RegisterPhoneFragment.getInstance())
                    .hide(RegisterFactoryAddressFragment.getInstance())
                    .commit();
            System.gc();
        }
    }


    //展示第3个Fragment
    public void showFactoryAddressFragment(){
        FragmentManager fragmentManager=getSupportFragmentManager();
        // Unlike the info and map steps, a repeat visit here only re-shows the fragment without
        // detach/attach, so it keeps its existing view.
        if (factoryAddressStatus==0){
            fragmentManager.beginTransaction()
                    .add(R.id.activity_register_container,RegisterFactoryAddressFragment.getInstance())
                    .show(RegisterFactoryAddressFragment.getInstance())
                    .hide(RegisterPhoneFragment.getInstance())
                    .hide(RegisterFactoryInfoFragment.getInstance())
                    .commit();
            factoryAddressStatus=1;
        }else if(factoryAddressStatus==1){
            fragmentManager.beginTransaction()
                    .show(RegisterFactoryAddressFragment.getInstance())
                    .hide(RegisterPhoneFragment.getInstance())
                    .hide(RegisterFactoryInfoFragment.getInstance())
                    .commit();
        }
    }

    /**
     * Reached through doAction("backFactoryAddress"). Unlike showFactoryAddressFragment it also
     * hides the map fragment and never adds, so the address fragment must already be in the
     * container.
     */
    private void showBackFactoryAddressFragment(){
        FragmentManager fragmentManager=getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .show(RegisterFactoryAddressFragment.getInstance())
                .hide(RegisterFactoryInfoFragment.getInstance())
                .hide(RegisterPhoneFragment.getInstance())
                .hide(RegisterFactoryMapFragment.getInstance())
                .commit();
    }



    //展示第4个Fragment
    public void showFactoryMapFragment(double longitude,double latitude){
        FragmentManager fragmentManager=getSupportFragmentManager();
        // The location is set before the transaction, so it is in place when the fragment's view
        // is built, or rebuilt by the detach/attach below.
        RegisterFactoryMapFragment.getInstance().setLocation(longitude,latitude);
        if(factoryMapStatus==0){
            fragmentManager.beginTransaction()
                    .add(R.id.activity_register_container,RegisterFactoryMapFragment.getInstance())
                    .show(RegisterFactoryMapFragment.getInstance())
                    .hide(RegisterFactoryAddressFragment.getInstance())
                    .hide(RegisterFactoryInfoFragment.getInstance())
                    .hide(RegisterPhoneFragment.getInstance())
                    .commit();
            factoryMapStatus=1;
        }else if(factoryMapStatus==1){
            fragmentManager.beginTransaction()
                    .detach(RegisterFactoryMapFragment.getInstance())
                    .attach(RegisterFactoryMapFragment.getInstance())
                    .show(RegisterFactoryMapFragment.getInstance())
                    .hide(RegisterFactoryAddressFragment.getInstance())
                    .hide(RegisterFactoryInfoFragment.getInstance())
                    .hide(RegisterPhoneFragment.getInstance())
                    .commit();
        }
    }

    //根据Fragment传来的位置切换页面
    @Override
    public  void doAction(String position) {
        // position names the target step, and an unknown string matches no case and does nothing.
        // "factoryinfo" reuses the type stored by doCompletePhone, and "factoryMap" parses the
        // stored coordinates, for example "30.5" to 30.5.
        switch (position){
            case "phone":
                showRegisterPhoneFragment();
                break;
            case "factoryinfo":
                showRegisterFactoryInfoFragment(type);
                break;
            case "factoryAddress":
                showFactoryAddressFragment();
                break;
            case "backFactoryAddress":
                showBackFactoryAddressFragment();
                break;
            case "factoryMap":
                showFactoryMapFragment(Double.parseDouble(longitude), Double.parseDouble(latitude));
                break;
        }
    }

    @Override
    public void doSureAction(double longitude,double latitude) {
        // Overwrites the coordinates from the address step with the ones confirmed on the map,
        // then submits. This is the only path into register().
        this.longitude=String.valueOf(longitude);
        this.latitude=String.valueOf(latitude);
        register();
    }
    //接受加工厂的地址定位信息
    @Override
    public void doCompleteAddress(String position, String address, double longitude, double latitude) {
        this.address=address;
        this.longitude = String.valueOf(longitude);
        this.latitude = String.valueOf(latitude);
        // The fields are stored whatever position holds, but only "factoryMap" also advances; any
        // other value leaves the current step on screen.
        if(position.equals("factoryMap")){
            showFactoryMapFragment(longitude,latitude);
        }
    }

    //输入加工厂的名字、大小和服务
    @Override
    public void doCompleteFactoryInfo(String position,String factoryName, String factoryServiceRange,String[] factorySize) {
        this.factoryName = factoryName;
        this.factoryServiceRange = factoryServiceRange;
        this.factorySize =factorySize;
        // As in the other callbacks, the input is saved first and the next step opens only for the
        // expected position string.
        if(position.equals("factoryAddress")){
            showFactoryAddressFragment();
        }
    }


    //完成输入手机和密码等信息的页面
    @Override
    public void doCompletePhone(String position, String phone, String password, String invitedcode, int type, String checkcode) {
        this.phone=phone;
        this.password=password;
        this.invitedCode=invitedcode;
        this.type=type;
        this.checkCode=checkcode;
        // The type is passed on directly here, while doAction("factoryinfo") later reuses the
        // stored copy.
        if(position.equals("factoryinfo")){
            showRegisterFactoryInfoFragment(type);
        }
    }

    private void register() {
        // Without a network only a toast is shown. The collected fields stay, so confirming again
        // retries.
        if (!DeviceUtils.isNetConnected(this)) {
            Toast.makeText(this, "没有可用的网络连接", Toast.LENGTH_SHORT).show();
            return;
        }
        // All fields go in one request, and type is sent as its decimal string, for example 2
        // becomes "2".
        UserApi.register(this, invitedCode, phone, checkCode, password,String.valueOf(type), factoryName, factorySize, factoryServiceRange, address, longitude, latitude,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        AppConfig.setPhone(RegisterActivity.this, phone);
                        // The phone number is also stored as the initial display name.
                        AppConfig.setName(RegisterActivity.this, phone);
                        AppConfig.setFactoryType(RegisterActivity.this, String.valueOf(type));
                        AppConfig.setFactoryName(RegisterActivity.this, factoryName);
                        // Only a two-element size array is split, for example {"10","50"} stores a
                        // minimum of 10 and a maximum of 50. Null or any other length clears both.
                        if(factorySize!=null&&factorySize.length==2){
                            AppConfig.setFactorySizeMin(RegisterActivity.this, String.valueOf(factorySize[0]));
                            AppConfig.setFactorySizeMax(RegisterActivity.this, String.valueOf(factorySize[1]));
                        }else{
                            AppConfig.setFactorySizeMin(RegisterActivity.this,null);
                            AppConfig.setFactorySizeMax(RegisterActivity.this,null);
                        }
                        // A fixed completion degree of 49 is stored for a new registration, and
                        // the dialog later mentions reaching 100%.
                        AppConfig.setFactoryFinishedDegree(RegisterActivity.this,String.valueOf(49));
                        AppConfig.setFactoryAddress(RegisterActivity.this, address);
                        // If data.uid is missing, the exception is only printed and no user id is
                        // stored here. The login below still runs.
                        try {
                            String uid = response.getJSONObject("data").getString("uid");
                            AppConfig.setUserId(RegisterActivity.this, uid);
                            log("uid   " + uid);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    // The login runs only after registration succeeds and uses the same phone and
                    // password to get tokens. It runs even if reading the uid failed.
                    UserApi.loginByPassword(RegisterActivity.this, phone, password, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            try {
                                // Both tokens must be present. If either is missing, getString
                                // throws before any token is stored, and the catch opens the login
                                // screen instead of the dialog.
                                String accesstotken = response.getString("access_token");
                                String refreshtoken = response.getString("refresh_token");
                                AppConfig.setAccessToken(RegisterActivity.this, accesstotken);
                                AppConfig.setRefreshToken(RegisterActivity.this, refreshtoken);
                                //弹出提醒完善信息
                                showFinishedProfileDialog();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                AppManager.getInstance().finishAllActivity();
                                UIUtils.showLoginActivity(RegisterActivity.this);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            // When the login fails after a successful registration, the activity
                            // stack is cleared and the login screen opens.
                            AppManager.getInstance().finishAllActivity();
                            UIUtils.showLoginActivity(RegisterActivity.this);
                        }
                    });
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // statusCode 0 means no HTTP response arrived. 409 and 401 get their own
                        // messages, and 401 is narrowed further by the text of the error body.
                        if (statusCode == 0) {
                            Toast.makeText(RegisterActivity.this, "网络异常,注册失败", Toast.LENGTH_SHORT).show();
                        } else if (statusCode == 409) {
                            Toast.makeText(RegisterActivity.this, "手机已经被注册", Toast.LENGTH_SHORT).show();
                        } else if (statusCode == 401) {
                            String message = null;
                            try {
                                message = errorResponse.getString("message");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The match uses contains on the server message, so the phrase may
                            // appear anywhere in it. An unmatched or missing message falls back to
                            // the generic toast, for example "401 : 注册失败".
                            if (message != null && message.contains("code mismatch")) {
                                Toast.makeText(RegisterActivity.this, "验证码无效，你的注册过程可能时间较长", Toast.LENGTH_SHORT).show();
                            } else if (message != null && message.contains("invalid invite code")) {
                                Toast.makeText(RegisterActivity.this, "邀请码无效", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(RegisterActivity.this, statusCode + " : 注册失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(RegisterActivity.this, statusCode + " : 注册失败", Toast.LENGTH_SHORT).show();
                        }
                    }


                });
    }

    //弹窗并完善信息
    private void showFinishedProfileDialog() {
        // Both buttons do the same thing: they clear the activity stack and open the main screen.
        // The dialog only informs and leads to no different path.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("注册成功，谢谢您的使用。聚工厂提醒您，当信息完整度为100%时，可参加抽奖，是否去完善个人信息。")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppManager.getInstance().finishAllActivity();
                        UIUtils.showMainActivity(RegisterActivity.this);
                    }
                })
                .setNegativeButton("不，谢谢", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppManager.getInstance().finishAllActivity();
                        UIUtils.showMainActivity(RegisterActivity.this);
                    }
                })
                .create();
        dialog.show();
    }


}
