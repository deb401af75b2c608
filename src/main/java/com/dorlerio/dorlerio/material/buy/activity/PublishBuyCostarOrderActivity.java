/*
 * Collects a product name, amount, unit, remark and picked photos for an auxiliary-material
 * purchase request, then publishes it in up to three network stages. A click validates the form
 * and posts the order. If photos were picked, it then fetches a policy and signature for the new
 * order id, writes a thumbnail of each photo to the external cache and starts every upload at
 * once. The shared counter index and the flag photoFailed decide which upload response ends the
 * flow. The first order response is kept so that a retry after a failed photo stage skips posting
 * the order again, and the cache directory is emptied when the screen is destroyed.
 */
package com.dorlerio.dorlerio.material.buy.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.MaterialApi;
import com.dorlerio.dorlerio.api.UploadApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.material.buy.adapter.PublishBuyCostarpicAdapter;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cz.msebera.android.httpclient.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布辅料求购订单Activity
 */

public class PublishBuyCostarOrderActivity extends BaseActivity{
    private static String TYPE = "面料";

    Button activity_publish_buy_costar_order_button_publish;
    RecyclerView activity_publish_buy_costar_recyleview;
    /**
     * Built over the same list object as path, so appending to path and notifying this adapter is
     * enough to refresh the horizontal preview strip.
     */
    PublishBuyCostarpicAdapter publishBuyCostarpicAdapter;
    RadioGroup activity_publish_buy_costar_order_radiogroup_unit;
    EditText activity_publish_buy_costar_order_edittext_remarks;
    EditText activity_publish_buy_costar_order_edittext_amount;
    EditText activity_publish_buy_costar_order_edittext_productname;

    /**
     * Request code that onActivityResult accepts for picked images; results carrying any other
     * code are ignored.
     */
    private int REQUEST_IMAGE = 3;
    /**
     * 1-based count of upload responses received in the current batch; reset to 1 before each
     * batch and compared with photoFile.size() to find the last response.
     */
    private int index = 1;
    private String remark; //备注
    private String amount;//数量
    private String productname; //名称
    /**
     * Text of the checked unit radio button; stays null until the user picks one, and the publish
     * click refuses to continue while it is null.
     */
    private String sunit;
    /**
     * Set by any failed photo upload in the current batch so the last response reports failure
     * instead of success.
     */
    private boolean photoFailed;
    /**
     * Button label and colours captured just before the button is greyed out, so onPublishFailed
     * can put them back.
     */
    private CharSequence publishButtonText;
    private ColorStateList publishButtonColors;
    /**
     * Order-creation response kept once photos need uploading; while it is set, a new publish
     * attempt replays it instead of creating a second order.
     */
    private JSONObject publishedOrder;
    /**
     * The handler passed to the order request, kept so a retry can call its onSuccess directly
     * with publishedOrder.
     */
    private JsonHttpResponseHandler publishHandler;

    /**
     * Local paths of every picked image, in pick order; shared with the preview adapter and read
     * again by createPhoto.
     */
    List<String> path = new ArrayList<>();
    /**
     * Thumbnail files for the current upload batch, rebuilt from path by createPhoto on every
     * attempt.
     */
    ArrayList<File> photoFile = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_buy_costar_order);
        // setChoosepic runs last and creates the adapter that onActivityResult notifies, so picked
        // images can only be shown once onCreate has finished.
        initToolBar();
        initSystemBar();
        init();
        setChoosepic();
    }

    private void initSystemBar() {
        // The tint is applied only from KitKat upward; older versions keep the default status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
        }
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_publish_buy_costar_order_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // Shows a white arrow as the navigation icon; a tap on it arrives as android.R.id.home in
        // onOptionsItemSelected.
        final MaterialMenuDrawable materialMenuIcon = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenuIcon.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenuIcon);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //设置预览图片
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // Each successful pick appends its list to path, so several picks accumulate and a
            // path chosen twice appears twice.
            path.addAll(data.getStringArrayListExtra("select_result"));
            publishBuyCostarpicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces photoFile with one scaled PNG per entry of path, in the same order, written to the
     * external cache directory; BitmapUtils.createThumbnailBitmap receives 200 and 400 as its size
     * arguments.
     */
    private void createPhoto() {
        photoFile = new ArrayList<>();
        for (int i = 0; i < path.size(); i++) {
            Bitmap photoBitmap = BitmapUtils.createThumbnailBitmap(path.get(i), 200, 400);
            // The loop index in the name keeps the files of one batch apart when several are
            // created within the same millisecond, for example 1700000000000_0.png and
            // 1700000000000_1.png.
            File photoCacheFile = new File(getExternalCacheDir(), new Date().getTime() + "_" + i + ".png");
            BitmapUtils.compressBmpToFile(photoBitmap, photoCacheFile);
            photoFile.add(photoCacheFile);
            // The bitmap is freed right after its file is written, so only one decoded image is
            // held at a time.
            if (!photoBitmap.isRecycled()) {
                photoBitmap.recycle();
                System.gc();
            }
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow closes this screen through AppManager; the call still falls through
            // to the superclass.
            AppManager.getInstance().finishActivity();
        }
        return super.onOptionsItemSelected(item);
    }


    private void init() {
        activity_publish_buy_costar_recyleview = (RecyclerView) findViewById(R.id.activity_publish_buy_costar_recyleview);
        activity_publish_buy_costar_order_edittext_productname = (EditText) findViewById(R.id.activity_publish_buy_costar_order_edittext_productname);
        activity_publish_buy_costar_order_edittext_remarks = (EditText) findViewById(R.id.activity_publish_buy_costar_order_edittext_remarks);
        activity_publish_buy_costar_order_edittext_amount = (EditText) findViewById(R.id.activity_publish_buy_costar_order_edittext_amount);

        activity_publish_buy_costar_order_radiogroup_unit = (RadioGroup) findViewById(R.id.activity_publish_buy_costar_order_radiogroup_unit);
        activity_publish_buy_costar_order_radiogroup_unit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The label of the checked button becomes the unit string sent with the order.
                    int unitid = group.getCheckedRadioButtonId();
                    RadioButton unitradiobutton = (RadioButton) findViewById(unitid);
                    sunit = unitradiobutton.getText().toString();
                }
        });
        activity_publish_buy_costar_order_button_publish = (Button) findViewById(R.id.activity_publish_buy_costar_order_button_publish);
        activity_publish_buy_costar_order_button_publish.setOnClickListener(new OnpublishListener());
    }

    private void setChoosepic() {
        activity_publish_buy_costar_recyleview = (RecyclerView)findViewById(R.id.activity_publish_buy_costar_recyleview);
        LinearLayoutManager mManger = new LinearLayoutManager(this);
        mManger.setOrientation(LinearLayoutManager.HORIZONTAL);
        activity_publish_buy_costar_recyleview.setLayoutManager(mManger);
        // The adapter is handed the path list itself, which is why onActivityResult only needs
        // notifyDataSetChanged.
        publishBuyCostarpicAdapter = new PublishBuyCostarpicAdapter(this,path);
        activity_publish_buy_costar_recyleview.setAdapter(publishBuyCostarpicAdapter);
    }

    private void upLoadPhoto() {
        // Saves the button's look before changing it, then disables the button so a second tap
        // cannot start a parallel publish while requests are pending.
        publishButtonText = activity_publish_buy_costar_order_button_publish.getText();
        publishButtonColors = activity_publish_buy_costar_order_button_publish.getTextColors();
        activity_publish_buy_costar_order_button_publish.setText("发布中···");
        activity_publish_buy_costar_order_button_publish.setTextColor(Color.LTGRAY);
        activity_publish_buy_costar_order_button_publish.setClickable(false);
        // A previous attempt already created the order and failed only in the photo stage, so its
        // stored response is fed back to the handler to retry the photos without posting a new
        // order.
        if (publishedOrder != null) {
            publishHandler.onSuccess(200, null, publishedOrder);
            return;
        }
        // The category is sent as the fixed string "辅料". The handler is assigned to publishHandler
        // inside the call so a later retry can reuse it.
        MaterialApi.publishMaterialBuyInfo(this, Token.getLocalAccessToken(this),"辅料",productname,remark,amount,sunit, publishHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Without picked photos the order alone is the whole publish, and the else
                    // branch finishes immediately.
                    if (path != null && path.size() != 0) {
                        String id = response.getString("id");
                        // Stored before the photo stage starts, so any failure from here on leads
                        // to a retry that reuses this order id.
                        publishedOrder = response;
                        // Asks the server for upload credentials bound to this order id and the
                        // "buy" kind; its response must carry policy and signature.
                        UploadApi.upLoadMaterialPhoto(PublishBuyCostarOrderActivity.this, Token.getLocalAccessToken(PublishBuyCostarOrderActivity.this), id, "buy", new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                try {
                                    String policy = response.getString("policy");
                                    String signature = response.getString("signature");
                                    log(policy);
                                    // Thumbnails are regenerated on every attempt, so a retry
                                    // uploads fresh files named with a new timestamp.
                                    createPhoto();
                                    // Both values are reset before any upload starts, because the
                                    // callbacks of this batch read and change them.
                                    index = 1;
                                    photoFailed = false;
                                    // Starts all uploads without waiting for each other; their
                                    // responses can arrive in any order, and only the count of
                                    // responses matters.
                                    for (int i = 0; i < photoFile.size(); i++) {
                                        UploadApi.upLoadPhoto(PublishBuyCostarOrderActivity.this, Token.getLocalAccessToken(PublishBuyCostarOrderActivity.this), photoFile.get(i), policy, signature, new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                log("success upload photo " + index);
                                                // The counter moves forward on each 200 response
                                                // until it equals the number of files. The success
                                                // response that arrives when it already equals that
                                                // number shows the toast and closes the screen, or
                                                // reports an error if an upload failed. With
                                                // 3 files, the first two go 1→2→3 and the third
                                                // closes.
                                                if (statusCode == 200) {
                                                    log("photo number " + index);
                                                    if (index != photoFile.size()) {
                                                        ++index;
                                                    } else if (photoFailed) {
                                                        onPublishFailed();
                                                    } else if (index == photoFile.size()) {
                                                        Toast.makeText(PublishBuyCostarOrderActivity.this,"发布成功",Toast.LENGTH_SHORT).show();
                                                        AppManager.getInstance().finishActivity();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                // Marks the batch as failed but, like a success,
                                                // advances the counter unless this is the last
                                                // response expected.
                                                photoFailed = true;
                                                if (index != photoFile.size()) {
                                                    ++index;
                                                } else {
                                                    // If the last response is itself a failure, the
                                                    // button is restored here instead of in onSuccess.
                                                    onPublishFailed();
                                                }
                                            }
                                        });
                                    }
                                } catch (JSONException | FileNotFoundException e1) {
                                    // JSONException covers a credentials response without policy
                                    // or signature; FileNotFoundException can come from
                                    // UploadApi.upLoadPhoto when starting an upload.
                                    e1.printStackTrace();
                                    onPublishFailed();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                onPublishFailed();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                onPublishFailed();
                            }
                        });
                    } else {
                        // No photos were picked, so the created order completes the publish and
                        // the screen closes.
                        Toast.makeText(PublishBuyCostarOrderActivity.this,"发布成功",Toast.LENGTH_SHORT).show();
                        AppManager.getInstance().finishActivity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A success response without an "id" field ends the attempt here, before
                    // publishedOrder is set, so the next attempt posts the order again.
                    onPublishFailed();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                onPublishFailed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onPublishFailed();
            }
        });
    }

    /**
     * Returns the button to its saved label, colours and clickability so the user can try again;
     * publishedOrder is left as it is, so a retry skips the order request.
     */
    private void onPublishFailed() {
        activity_publish_buy_costar_order_button_publish.setText(publishButtonText);
        activity_publish_buy_costar_order_button_publish.setTextColor(publishButtonColors);
        activity_publish_buy_costar_order_button_publish.setClickable(true);
        Snackbar.make(activity_publish_buy_costar_recyleview, "发布失败", Snackbar.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the whole external cache directory, which removes the thumbnails written by
        // createPhoto.
        clearDir(getExternalCacheDir());
    }

    private void clearDir(File root) {
        // listFiles gives null when root is not a directory or cannot be read, which also ends the
        // recursion for plain files.
        File[] fs = root.listFiles();
        if(fs == null) return;
        // clear children
        for (File f : fs) {
            // is directory
            if (f.isDirectory()) {
                // A directory is emptied first because File.delete only removes a directory that
                // has no entries left.
                clearDir(f);
                try {
                    f.delete();
                } catch (Exception e) {

                }
            } else {
                // is file
                if (f.exists()) {
                    // For a plain file this call returns at once, since listFiles gives null, and
                    // the file is then deleted.
                    clearDir(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private class OnpublishListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Inputs are trimmed first, so text made only of spaces counts as empty.
            productname = activity_publish_buy_costar_order_edittext_productname.getText().toString().trim();
            remark = activity_publish_buy_costar_order_edittext_remarks.getText().toString().trim();
            amount = activity_publish_buy_costar_order_edittext_amount.getText().toString().trim();
            // Checks run in the order name, amount, unit, and only the first missing one is
            // reported; the amount is sent as text and is not checked as a number.
            if (productname.length() == 0) {
                Snackbar.make(activity_publish_buy_costar_recyleview, "请输入产品名称", Snackbar.LENGTH_SHORT).show();
            }else if (amount.equals("")) {
                Snackbar.make(activity_publish_buy_costar_recyleview, "请输入数量", Snackbar.LENGTH_SHORT).show();
            }else if (sunit == null) {
                Snackbar.make(activity_publish_buy_costar_recyleview, "请选择单位", Snackbar.LENGTH_SHORT).show();
            }else {
                // Only a fully filled form reaches the network; publishing starts with the order
                // request, or with the photo stage if an order was already created.
                upLoadPhoto();
            }
        }
    }
}
