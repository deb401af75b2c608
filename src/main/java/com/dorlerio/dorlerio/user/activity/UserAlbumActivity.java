/*
 * Shows a user's three photo albums (factory environment, equipment and employees), each as a
 * button with a photo count and a cover image. onCreate builds the status bar, toolbar and views,
 * then downLoadPathData sends one request per album; each callback fills that album's path list,
 * count and cover, and only then makes its button visible. A click opens the album's current path
 * list in a multi-picture viewer, and any RESULT_OK coming back to onActivityResult reloads all
 * three albums. The three album groups share no state, so their requests may finish in any order.
 */
package com.dorlerio.dorlerio.user.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.FactoryApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.custom.utils.DeviceUtils;
import com.dorlerio.dorlerio.utils.UIUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户相册页
 * 包括工厂环境、设备相册、员工相册
 */
public class UserAlbumActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Relative photo paths for each album, replaced as a whole on each successful response. The
     * cover is loaded from Client.CDN_URL plus the first path, while onClick passes the relative
     * paths as they stand.
     */
    private ArrayList<String> environmentPathList = new ArrayList<>();
    private ArrayList<String> devicePathList = new ArrayList<>();
    private ArrayList<String> employeePathList = new ArrayList<>();

    private View environmentButtonView;
    private View equipmentButtonView;
    private View employeeButtonView;

    private TextView environmentCountView;
    private TextView equipmentCountView;
    private TextView employeeCountView;

    private ImageView environmentAvatarView;
    private ImageView equipmentAvatarView;
    private ImageView employeeAvatarView;

    /**
     * Each value is sent as the album type of its request and is also the JSON key of that album's
     * array inside the response's "factory" object.
     */
    public static final String EDIT_TYPE_ENVIRONMENT = "environment";
    public static final String EDIT_TYPE_EQUIPMENT = "equipment";
    public static final String EDIT_TYPE_EMPLOYEE = "employee";
    public static final String EDIT_TYPE = "edit_type";

    public static final int REQUEST_ADD_ENVIRONMENT = 1;
    public static final int REQUEST_ADD_EQUIPMENT = 2;
    public static final int REQUEST_ADD_EMPLOYEE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_album);
        initSystemBar();
        initToolBar();
        initView();

        // Views must already be looked up before this call, since the response callbacks write
        // straight into them.
        downLoadPathData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The home arrow closes the page through AppManager, yet the item still goes on to
                // the superclass handler.
                AppManager.getInstance().finishActivity();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The request code is not checked, so a RESULT_OK from any started activity reloads all
        // three albums, and other result codes change nothing.
        if (resultCode == RESULT_OK) {
            downLoadPathData();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {

        // Each button stays invisible until its own album has loaded, so a visible button always
        // has a list that was filled from a successful response, though that list may be empty.
        int id = v.getId();
        switch (id) {
            case R.id.activity_user_album_environment_button:
                UIUtils.showMulitPicZoom(UserAlbumActivity.this, environmentPathList);
                break;

            case R.id.activity_user_album_equipment_button:
                UIUtils.showMulitPicZoom(UserAlbumActivity.this, devicePathList);
                break;

            case R.id.activity_user_album_employee_button:
                UIUtils.showMulitPicZoom(UserAlbumActivity.this, employeePathList);
                break;
        }
    }

    private void initSystemBar() {

        // Status bar tinting through SystemBarTintManager is applied only on KitKat and later;
        // older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
        }
    }

    private void initToolBar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_user_album_tool_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The default title is hidden and the activity title is written into the layout's own
        // title TextView instead.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            TextView titleView = (TextView) findViewById(R.id.activity_user_album_tool_bar_title);
            titleView.setText(getTitle());
        }

        // Draws the navigation icon as a white, thin-stroke arrow that stands for the home item
        // handled in onOptionsItemSelected.
        MaterialMenuDrawable materialMenuIconCompat = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenuIconCompat);
    }

    private void initView() {

        environmentButtonView = findViewById(R.id.activity_user_album_environment_button);
        equipmentButtonView = findViewById(R.id.activity_user_album_equipment_button);
        employeeButtonView = findViewById(R.id.activity_user_album_employee_button);

        environmentButtonView.setOnClickListener(this);
        equipmentButtonView.setOnClickListener(this);
        employeeButtonView.setOnClickListener(this);

        // INVISIBLE rather than GONE keeps the layout space reserved while the albums load.
        environmentButtonView.setVisibility(View.INVISIBLE);
        equipmentButtonView.setVisibility(View.INVISIBLE);
        employeeButtonView.setVisibility(View.INVISIBLE);

        environmentAvatarView = (ImageView) findViewById(R.id.activity_user_album_environment_avatar);
        equipmentAvatarView = (ImageView) findViewById(R.id.activity_user_album_equipment_avatar);
        employeeAvatarView = (ImageView) findViewById(R.id.activity_user_album_employee_avatar);

        environmentCountView = (TextView) findViewById(R.id.activity_user_album_environment_count);
        equipmentCountView = (TextView) findViewById(R.id.activity_user_album_equipment_count);
        employeeCountView = (TextView) findViewById(R.id.activity_user_album_employee_count);
    }

    /**
     * Without a network connection nothing is requested and nothing changes, so on first load all
     * three buttons stay hidden.
     */
    private void downLoadPathData() {

        if (DeviceUtils.isNetConnected(this)) {
            // One access token is read here and shared by all three requests.
            String access_token = Token.getLocalAccessToken(this);
            // for environment
            FactoryApi.getPhotoPath(this,
                    access_token,
                    null,
                    EDIT_TYPE_ENVIRONMENT,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);

                            try {
                                // A response without a "factory" object or an "environment" array
                                // throws JSONException, which leaves the old list, count and
                                // hidden button unchanged.
                                JSONArray pathJsonArray = response.getJSONObject("factory").getJSONArray(EDIT_TYPE_ENVIRONMENT);
                                // Paths are collected in a temporary list first, so a bad element
                                // part way through the array cannot leave the kept list half
                                // cleared.
                                ArrayList<String> morePathList = new ArrayList<>();
                                for (int i = 0; i < pathJsonArray.length(); i++) {
                                    morePathList.add(pathJsonArray.getString(i));
                                }
                                environmentPathList.clear();
                                environmentPathList.addAll(morePathList);
                                // The list size is the format argument of the count string
                                // resource, so an array of three paths shows the string with 3
                                // filled in.
                                environmentCountView.setText(String.format(getString(R.string.activity_user_album_type_environment_count), environmentPathList.size()));

                                // With an empty array the count shows zero and the cover view
                                // keeps whatever image it already had.
                                if (environmentPathList.size() > 0) {
                                    Picasso.with(UserAlbumActivity.this)
                                            .load(Client.CDN_URL + environmentPathList.get(0))
                                            .placeholder(R.drawable.icon_default_album_avatar)
                                            .error(R.drawable.icon_default_album_avatar)
                                            .into(environmentAvatarView);
                                }
                                // The button is shown only after a full successful parse, which is
                                // what makes clicking it meaningful.
                                environmentButtonView.setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // A failed request only reaches the superclass handler, so this
                            // album's views and list keep their earlier state.
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }
                    });

            // for equipment
            FactoryApi.getPhotoPath(this,
                    access_token,
                    null,
                    EDIT_TYPE_EQUIPMENT,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);

                            try {
                                // Same parse as the environment album, reading the "equipment"
                                // array into devicePathList.
                                JSONArray pathJsonArray = response.getJSONObject("factory").getJSONArray(EDIT_TYPE_EQUIPMENT);
                                ArrayList<String> morePathList = new ArrayList<>();
                                for (int i = 0; i < pathJsonArray.length(); i++) {
                                    // Logs each equipment path through the inherited log method
                                    // before adding it.
                                    log(pathJsonArray.getString(i));
                                    morePathList.add(pathJsonArray.getString(i));
                                }
                                devicePathList.clear();
                                devicePathList.addAll(morePathList);
                                // The equipment count uses its own string resource with the list
                                // size as the argument.
                                equipmentCountView.setText(String.format(getString(R.string.activity_user_album_type_equipment_count), devicePathList.size()));

                                if (devicePathList.size() > 0) {
                                    Picasso.with(UserAlbumActivity.this)
                                            .load(Client.CDN_URL + devicePathList.get(0))
                                            .placeholder(R.drawable.icon_default_album_avatar)
                                            .error(R.drawable.icon_default_album_avatar)
                                            .into(equipmentAvatarView);
                                }
                                // Reached only when the whole equipment array parsed without
                                // error.
                                equipmentButtonView.setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // A failure leaves the equipment list, count, cover and button as they
                            // were.
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }
                    });

            // for employee
            FactoryApi.getPhotoPath(this,
                    access_token,
                    null,
                    EDIT_TYPE_EMPLOYEE,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);

                            try {
                                // Same parse as the other two albums, reading the "employee" array
                                // into employeePathList.
                                JSONArray pathJsonArray = response.getJSONObject("factory").getJSONArray(EDIT_TYPE_EMPLOYEE);
                                ArrayList<String> morePathList = new ArrayList<>();
                                for (int i = 0; i < pathJsonArray.length(); i++) {
                                    morePathList.add(pathJsonArray.getString(i));
                                }
                                employeePathList.clear();
                                employeePathList.addAll(morePathList);
                                // The employee count uses its own string resource with the list
                                // size as the argument.
                                employeeCountView.setText(String.format(getString(R.string.activity_user_album_type_employee_count), employeePathList.size()));

                                if (employeePathList.size() > 0) {
                                    // The placeholder shows while the cover loads, and the same
                                    // image is used if loading fails.
                                    Picasso.with(UserAlbumActivity.this)
                                            .load(Client.CDN_URL + employeePathList.get(0))
                                            .placeholder(R.drawable.icon_default_album_avatar)
                                            .error(R.drawable.icon_default_album_avatar)
                                            .into(employeeAvatarView);
                                }
                                // Reached only when the whole employee array parsed without error.
                                employeeButtonView.setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // A failure leaves the employee list, count, cover and button as they
                            // were.
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }
                    });
        }
    }
}
