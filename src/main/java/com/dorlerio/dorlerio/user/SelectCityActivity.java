/*
 * Lets the user pick a province, city and county with a CityPicker, type the street-level part,
 * and save the whole address to the server. The confirm button reads all four parts, joins them
 * into one string, and sends both the separate parts and the joined string. When the server
 * answers with code 0, the joined address is written into the local profile and stored in Cache, a
 * UserProfileEvent is posted, and the screen closes. Error codes from the server are mapped to
 * toasts.
 */
package com.dorlerio.dorlerio.user;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.event.UserProfileEvent;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.custom.cache.Cache;
import com.dorlerio.custom.citypicker.CityPicker;
import com.dorlerio.custom.utils.LogUtil;
import com.dorlerio.custom.utils.StringUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCityActivity extends BaseActivity {
    private CityPicker cityPicker;
    private EditText edit_userprofile_address_specific;
    private Button btn_address_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        initToolbar();
        initViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectCityActivity.this.finish();
            }
        });
    }

    /**
     * Binds the picker, the street-level input and the confirm button, and wires the button to the
     * save request.
     */
    private void initViews(){
        cityPicker = (CityPicker) findViewById(R.id.citypicker);
        edit_userprofile_address_specific = (EditText) findViewById(R.id.edit_userprofile_address_specific);
        btn_address_confirm = (Button) findViewById(R.id.btn_address_confirm);

        btn_address_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String address_specific = edit_userprofile_address_specific.getText().toString().trim();
                String address_province = cityPicker.getProvinceName();
                String address_city = cityPicker.getCityName();
                String address_couny = cityPicker.getCounyName();
                // Plain concatenation with no separators: province "A", city "B", county "C" and
                // detail "Room 5" give "ABCRoom 5". This joined string is the one stored in the
                // profile.
                final String total_address = address_province + address_city +address_couny +address_specific;

                // Only the typed part is checked. If StringUtil.isDataValid rejects it, the tap
                // sends nothing and shows no message.
                if (StringUtil.isDataValid(address_specific)){
                    UserApi.setAddress(SelectCityActivity.this, Token.getLocalAccessToken(SelectCityActivity.this), address_province, address_city, address_couny, total_address, new JsonHttpResponseHandler(){
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            LogUtil.log("修改成功" + response.toString());
                            try {
                                // A success response whose code is not 0 is ignored and the form
                                // stays open; a body without "code" goes to the catch and asks the
                                // user to retry.
                                if (response.getInt("code") == 0) {
                                    Toast.makeText(SelectCityActivity.this,"修改地址成功", Toast.LENGTH_SHORT).show();
                                    // The new address is set on the profile read from local
                                    // storage, so the rest of that profile is kept as it was.
                                    Profile profile = Profile.getLocal(SelectCityActivity.this);
                                    profile.setAddress(total_address);
                                    // Persists the changed profile as Gson JSON in Cache under the
                                    // key "profile".
                                    Cache.get(SelectCityActivity.this).put("profile", new Gson().toJson(profile));
                                   // The event is posted with four empty strings, so it carries no
                                   // address itself; the new value exists only in the saved
                                   // profile.
                                   EventBus.getDefault().post(new UserProfileEvent("", "", "", ""));
                                    // The screen closes only on code 0; any other outcome leaves
                                    // the form open for another try.
                                    SelectCityActivity.this.finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(SelectCityActivity.this,"修改失败，请重试",Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            LogUtil.log("修改失败"+errorResponse);
                            // no JSON body, e.g. when the network is down
                            if (errorResponse == null) {
                                return;
                            }
                            try {
                                // Codes -1 and -100 each get their own toast; any other code shows
                                // nothing, while a body without "code" shows the retry toast.
                                if (-1 == errorResponse.getInt("code")){
                                    Toast.makeText(SelectCityActivity.this,"密码错误，请重新登录后修改",Toast.LENGTH_SHORT).show();
                                }else if (-100 == errorResponse.getInt("code")){
                                    Toast.makeText(SelectCityActivity.this, "请重新登录后修改", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(SelectCityActivity.this, "修改失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }


}
