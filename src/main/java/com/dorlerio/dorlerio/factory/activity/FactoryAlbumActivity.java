/*
 * Shows a factory's photo album in three categories (environment, equipment and employee) and lets
 * the user open each category's photos in a zoom viewer. onCreate reads the id from the intent,
 * sets up the status bar and toolbar, finds the views with the category buttons hidden, then sends
 * one FactoryApi.getPhotoPath request per category. Each success handler parses that category's
 * path array into its own list, shows the count, loads the first photo as a cover from
 * Client.CDN_URL plus the path, and reveals the button. onClick hands the matching list to
 * UIUtils.showMulitPicZoom, so the lists are shared between the response handlers and the click
 * handler.
 */
package com.dorlerio.dorlerio.factory.activity;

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
 * 用户相册页面
 *
 */
public class FactoryAlbumActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the id that is sent unchanged with every photo request; if the extra is
     * missing, userId is null and null is what gets passed on.
     */
    public static final String USER_ID = "user_id";

    private String userId;

    private TextView employeeCountView;
    private TextView environmentCountView;
    private TextView equipmentCountView;

    private ImageView employeeAvatarView;
    private ImageView environmentAvatarView;
    private ImageView equipmentAvatarView;

    private View employeeButtonView;
    private View environmentButtonView;
    private View equipmentButtonView;

    /**
     * These list instances are handed to the zoom viewer on click and refilled in place by the
     * handlers, never replaced; they hold relative paths that only become image URLs when prefixed
     * with Client.CDN_URL.
     */
    private ArrayList<String> environmentPathList = new ArrayList<>();
    /**
     * Holds the paths returned for the "equipment" category.
     */
    private ArrayList<String> devicePathList = new ArrayList<>();
    private ArrayList<String> employeePathList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_album);

        userId = getIntent().getStringExtra(USER_ID);

        // The setup steps run before downLoadPathData, because the response handlers write into
        // the views that initView looks up.
        initSystemBar();
        initToolBar();
        initView();
        downLoadPathData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar's arrow icon arrives here as the home item, and the activity is closed
            // through AppManager before falling through to the default handling.
            case android.R.id.home: AppManager.getInstance().finishActivity(); break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            // Each button becomes visible only after its list has been filled, so a tap normally
            // passes the list from the latest successful response.
            case R.id.activity_user_album_environment_button: UIUtils.showMulitPicZoom(FactoryAlbumActivity.this, environmentPathList); break;
            case R.id.activity_user_album_equipment_button: UIUtils.showMulitPicZoom(FactoryAlbumActivity.this, devicePathList); break;
            case R.id.activity_user_album_employee_button: UIUtils.showMulitPicZoom(FactoryAlbumActivity.this, employeePathList); break;
        }

    }

    private void initSystemBar() {
        // The tint is applied only on KitKat and later; older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(FactoryAlbumActivity.this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
        }
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_user_album_tool_bar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // The built-in title is hidden and the activity's label is shown in the layout's own
            // title view instead, but only when an action bar was obtained.
            actionBar.setDisplayShowTitleEnabled(false);

            TextView titleView = (TextView) findViewById(R.id.activity_user_album_tool_bar_title);
            titleView.setText(getTitle());
        }

        // A white, thin-stroke arrow used as the navigation icon; taps on it reach
        // onOptionsItemSelected as android.R.id.home.
        MaterialMenuDrawable materialMenuIconCompat = new MaterialMenuDrawable(FactoryAlbumActivity.this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenuIconCompat);
    }

    private void initView() {
        environmentButtonView = findViewById(R.id.activity_user_album_environment_button);
        equipmentButtonView = findViewById(R.id.activity_user_album_equipment_button);
        employeeButtonView = findViewById(R.id.activity_user_album_employee_button);

        environmentButtonView.setOnClickListener(FactoryAlbumActivity.this);
        equipmentButtonView.setOnClickListener(FactoryAlbumActivity.this);
        employeeButtonView.setOnClickListener(FactoryAlbumActivity.this);

        // The buttons stay hidden until their category loads, so a request that fails or cannot be
        // parsed leaves that category unavailable.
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

    private void downLoadPathData() {

        // Without a connection nothing is requested, the buttons stay hidden and the count and
        // cover views keep their layout defaults.
        if (DeviceUtils.isNetConnected(FactoryAlbumActivity.this)) {
            // One locally stored token is read once and shared by all three requests.
            String accessToken = Token.getLocalAccessToken(FactoryAlbumActivity.this);

            // The category string picks the album; the handler expects a body shaped like
            // {"factory": {"environment": [path, ...]}}.
            FactoryApi.getPhotoPath(FactoryAlbumActivity.this, accessToken, userId, "environment", new
                    JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);

                            try {
                                JSONArray environmentJsonArray = response.getJSONObject("factory").getJSONArray("environment");
                                // The paths are collected into a new list first, so a
                                // JSONException partway through the array leaves the shared list
                                // as it was.
                                ArrayList<String> morePathList = new ArrayList<>();

                                for (int i = 0; i < environmentJsonArray.length(); i ++) {
                                    morePathList.add(environmentJsonArray.getString(i));
                                }

                                // Clearing and refilling keeps the same list instance that onClick
                                // passes to the viewer.
                                environmentPathList.clear();
                                environmentPathList.addAll(morePathList);

                                // The format string receives the path count; for example, three
                                // returned paths are formatted into the environment count string
                                // with the value 3.
                                environmentCountView.setText(String.format(getString(R.string.activity_user_album_type_environment_count), environmentPathList
                                        .size()));
                                // This guards get(0): for an empty array the count shows 0, no
                                // cover is loaded, and the button is still revealed.
                                if (environmentPathList.size() > 0) {
                                    // The first path becomes the cover; the default album icon is
                                    // shown while loading and again if the load fails.
                                    Picasso.with(FactoryAlbumActivity.this).load(Client.CDN_URL + environmentPathList.get(0))
                                            .placeholder(R.drawable.icon_default_album_avatar)
                                            .error(R.drawable.icon_default_album_avatar).into(environmentAvatarView);
                                }

                                // Reached only when the whole response parsed without error.
                                environmentButtonView.setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                // A missing "factory" object, a missing category array or a
                                // non-string entry ends up here; the error is only printed and the
                                // button stays hidden.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // Failure adds nothing to the base handling, so the category simply
                            // stays hidden, with no message and no retry.
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }
                    });

            // Same flow as the environment request, reading the "equipment" array and filling
            // devicePathList.
            FactoryApi.getPhotoPath(FactoryAlbumActivity.this, accessToken, userId, "equipment", new
                    JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);

                            try {
                                JSONArray equipmentJsonArray = response.getJSONObject("factory").getJSONArray("equipment");
                                ArrayList<String> morePathList = new ArrayList<>();

                                for (int i = 0; i < equipmentJsonArray.length(); i ++) {
                                    // Each equipment path is also written out through
                                    // BaseActivity's log before being collected.
                                    FactoryAlbumActivity.this.log(equipmentJsonArray.getString(i));
                                    morePathList.add(equipmentJsonArray.getString(i));
                                }

                                // devicePathList is the list for the "equipment" category, and the
                                // equipment button click opens it.
                                devicePathList.clear();
                                devicePathList.addAll(morePathList);


                                // The count uses the equipment format string with the list size,
                                // e.g. 0 when the array is empty.
                                equipmentCountView.setText(String.format(getString(R.string.activity_user_album_type_equipment_count), devicePathList.size()));
                                if (devicePathList.size() > 0) {
                                    Picasso.with(FactoryAlbumActivity.this).load(Client.CDN_URL + devicePathList.get(0))
                                            .placeholder(R.drawable.icon_default_album_avatar)
                                            .error(R.drawable.icon_default_album_avatar).into(equipmentAvatarView);
                                }

                                // Shown only after a successful parse, matching the environment
                                // branch.
                                equipmentButtonView.setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // As with the other categories, a failed equipment request leaves its
                            // button hidden.
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }
                    });

            // Same flow again for the "employee" array; the three requests are independent, and
            // each updates only its own list and views.
            FactoryApi.getPhotoPath(FactoryAlbumActivity.this, accessToken, userId, "employee", new
                    JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);

                            try {
                                // The array key matches the category string sent in the request,
                                // so the two must be changed together.
                                JSONArray employeeJsonArray = response.getJSONObject("factory").getJSONArray("employee");
                                ArrayList<String> morePathList = new ArrayList<>();

                                for (int i = 0; i < employeeJsonArray.length(); i ++) {
                                    morePathList.add(employeeJsonArray.getString(i));
                                }

                                employeePathList.clear();
                                employeePathList.addAll(morePathList);

                                // The employee count string is formatted with the list size, as in
                                // the other two categories.
                                employeeCountView.setText(String.format(getString(R.string.activity_user_album_type_employee_count), employeePathList.size()));
                                if (employeePathList.size() > 0) {
                                    Picasso.with(FactoryAlbumActivity.this).load(Client.CDN_URL + employeePathList.get(0))
                                            .placeholder(R.drawable.icon_default_album_avatar)
                                            .error(R.drawable.icon_default_album_avatar).into(employeeAvatarView);
                                }

                                // Shown only after a successful parse, like the other two
                                // categories.
                                employeeButtonView.setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // A failed employee request leaves that category hidden and its count
                            // at the layout default.
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                        }
                    });
        }
    }
}
