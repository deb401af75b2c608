/*
 * Lets the user enter a product name, amount, unit and remarks for a material purchase request,
 * attach photos, and publish it. A publish tap checks the fields, then chains the server calls:
 * create the order, fetch an upload policy and signature for its id, then upload one compressed
 * file per selected path. The order response and its handler are kept in fields, so a retry after
 * a photo failure reuses the created order instead of creating another. The publish button stays
 * disabled for the whole chain and is restored by publishFailed. Full success shows a toast and
 * finishes through AppManager, and onDestroy empties the external cache that holds the compressed
 * files.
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
import com.dorlerio.dorlerio.material.buy.adapter.PublishBuyTextilepicAdapter;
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

public class PublishBuyTextileOrderActivity extends BaseActivity {

    /**
     * Shows the chosen photos, and also serves as the anchor view for every Snackbar on this
     * screen.
     */
    RecyclerView activity_publish_buy_textile_recyleview;

    EditText activity_publish_buy_textile_order_edittext_productname;
    EditText activity_publish_buy_textile_order_edittext_remarks;
    EditText activity_publish_buy_textile_order_edittext_amount;
    RadioGroup activity_publish_buy_textile_order_radiogroup_unit;
    Button activity_publish_buy_textile_order_button_publish;

    PublishBuyTextilepicAdapter publishBuyTextilepicAdapter;

    /**
     * Request code checked in onActivityResult; only a result with this code and RESULT_OK adds
     * photos.
     */
    private int REQUEST_IMAGE = 3;
    /**
     * Counts finished photo uploads starting at 1, so it equals photoFile.size() when the last
     * expected response arrives. For example, with 3 photos it steps 1, 2, 3, and the screen
     * closes at 3 if every upload succeeded.
     */
    private int index = 1;
    /**
     * Set by any non-200 or failed photo upload in the current batch, and cleared by upLoadPhoto.
     * onPhotoFinished reads it only when the last response arrives.
     */
    private boolean photoFailed = false;
    /**
     * The label and colors below are saved before publishing so that publishFailed can put them
     * back.
     */
    private CharSequence publishText;
    private ColorStateList publishTextColors;
    /**
     * Response of the order creation call, stored only when photos are attached and its id was
     * read. While it is set, a later publish replays it instead of creating the order again.
     */
    private JSONObject publishedOrder;
    /**
     * Handler given to the order creation call, kept so that upLoadPhoto can call its onSuccess
     * directly on a retry.
     */
    private JsonHttpResponseHandler publishHandler;

    /**
     * Selected image paths, passed to the adapter and read by createPhoto; this activity only
     * appends to it, so repeated picks accumulate.
     */
    List<String> path = new ArrayList<>();

    /**
     * Compressed files for the current upload batch, rebuilt by createPhoto; its size is the count
     * onPhotoFinished waits for.
     */
    ArrayList<File> photoFile = new ArrayList<>();

    private String productname;
    /**
     * Stays null until a unit radio button is checked, and the publish click refuses to continue
     * while it is null.
     */
    private String sunit;
    private String remark;
    private String amount;
    /**
     * Sent as the type argument of every order creation call.
     */
    private static String TYPE = "面料";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_buy_textile_order);
        initToolBar();
        initSystemBar();
        init();
        // Creates the adapter, which onActivityResult notifies after adding paths.
        setChoosepic();
    }

    //设置状态栏颜色
    private void initSystemBar() {
        // The status bar is tinted only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
        }
    }

    private void initToolBar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.activity_publish_buy_textile_order_toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // The white arrow's taps reach onOptionsItemSelected as android.R.id.home.
        MaterialMenuDrawable materialMenuIconCompat = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);
        mToolbar.setNavigationIcon(materialMenuIconCompat);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick fails the RESULT_OK check, so path is left untouched.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // Appends to earlier picks; for example, picking 2 photos and then 3 gives a path size
            // of 5.
            path.addAll(data.getStringArrayListExtra("select_result"));
            publishBuyTextilepicAdapter.notifyDataSetChanged();
            log("path length is  " + path.size());
        }
    }

    //压缩图片
    private void createPhoto() {
        // A fresh list on each call, so a retry compresses every path again into new files rather
        // than adding to the last batch.
        photoFile = new ArrayList<>();
        for (int i = 0; i < path.size(); i++) {
            Bitmap bitmap = BitmapUtils.createThumbnailBitmap(path.get(i), 200, 400);
            // Each file is named after the current time in milliseconds and its index, and written
            // to the external cache, which onDestroy empties.
            File file = new File(getExternalCacheDir(), new Date().getTime() + "_" + i + ".png");
            BitmapUtils.compressBmpToFile(bitmap, file);
            photoFile.add(file);
            // The bitmap is no longer needed once written to the file, so it is recycled and a
            // collection is requested before the next image is decoded.
            if (bitmap.isRecycled() != true) {
                bitmap.recycle();
                System.gc();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The item is still passed to the superclass afterwards.
            AppManager.getInstance().finishActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    private void init() {
        activity_publish_buy_textile_recyleview = (RecyclerView) findViewById(R.id.activity_publish_buy_textile_recyleview);
        activity_publish_buy_textile_order_edittext_productname = (EditText) findViewById(R.id.activity_publish_buy_textile_order_edittext_productname);
        activity_publish_buy_textile_order_edittext_remarks = (EditText) findViewById(R.id.activity_publish_buy_textile_order_edittext_remarks);
        activity_publish_buy_textile_order_edittext_amount = (EditText) findViewById(R.id.activity_publish_buy_textile_order_edittext_amount);
        activity_publish_buy_textile_order_radiogroup_unit = (RadioGroup) findViewById(R.id.activity_publish_buy_textile_order_radiogroup_unit);
        activity_publish_buy_textile_order_radiogroup_unit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Stores the checked button's label as the unit text sent with the order.
                int unitid = group.getCheckedRadioButtonId();
                RadioButton unitradiobutton = (RadioButton) findViewById(unitid);
                sunit = unitradiobutton.getText().toString();

            }
        });
        activity_publish_buy_textile_order_button_publish = (Button) findViewById(R.id.activity_publish_buy_textile_order_button_publish);
        activity_publish_buy_textile_order_button_publish.setOnClickListener(new OnpublishListener());
    }


    private void setChoosepic() {
        // Looks the view up again, so this method does not depend on init having run first.
        activity_publish_buy_textile_recyleview = (RecyclerView) findViewById(R.id.activity_publish_buy_textile_recyleview);
        LinearLayoutManager mManger = new LinearLayoutManager(this);
        mManger.setOrientation(LinearLayoutManager.HORIZONTAL);
        activity_publish_buy_textile_recyleview.setLayoutManager(mManger);

        publishBuyTextilepicAdapter = new PublishBuyTextilepicAdapter(this, path);
        activity_publish_buy_textile_recyleview.setAdapter(publishBuyTextilepicAdapter);

    }


    private class OnpublishListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            productname = activity_publish_buy_textile_order_edittext_productname.getText().toString().trim();

            remark = activity_publish_buy_textile_order_edittext_remarks.getText().toString().trim();
            amount = activity_publish_buy_textile_order_edittext_amount.getText().toString().trim();

            // Checks run in order and only the first gap is reported: name, then amount, then
            // unit. Both fields are trimmed, so whitespace-only input counts as empty, while
            // remarks may stay empty.
            if(productname.length()==0) {
                Snackbar.make(activity_publish_buy_textile_recyleview, "请输入产品名称", Snackbar.LENGTH_SHORT).show();
            }else if(amount.equals("")){
                Snackbar.make(activity_publish_buy_textile_recyleview, "请输入数量", Snackbar.LENGTH_SHORT).show();
            }else if(sunit==null) {
                Snackbar.make(activity_publish_buy_textile_recyleview, "请选择单位", Snackbar.LENGTH_SHORT).show();
            }else {
                upLoadPhoto();
            }
        }
    }

    private void upLoadPhoto() {

        // Disables the button before sending so repeated taps cannot publish the same request
        // twice. It is enabled again only if publishing fails.
        index = 1;
        photoFailed = false;
        publishText = activity_publish_buy_textile_order_button_publish.getText();
        publishTextColors = activity_publish_buy_textile_order_button_publish.getTextColors();
        activity_publish_buy_textile_order_button_publish.setText("发布中···");
        activity_publish_buy_textile_order_button_publish.setTextColor(Color.LTGRAY);
        activity_publish_buy_textile_order_button_publish.setClickable(false);

        // On a retry after the order exists, the create call is skipped and the saved response
        // goes through the same handler, which asks for fresh upload credentials for the same id.
        // Field edits made since then are not sent.
        if (publishedOrder != null) {
            publishHandler.onSuccess(200, null, publishedOrder);
            return;
        }
        // publishHandler is assigned inside the argument list, so it is set before any response
        // can arrive.
        MaterialApi.publishMaterialBuyInfo(PublishBuyTextileOrderActivity.this, Token.getLocalAccessToken(PublishBuyTextileOrderActivity.this), TYPE, productname, remark, amount, sunit, publishHandler = new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // With no photos, creating the order is the whole result and publishedOrder
                    // stays null.
                    if (path == null || path.size() == 0) {
                        Toast.makeText(PublishBuyTextileOrderActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                        AppManager.getInstance().finishActivity();
                    } else {
                        // A response without an id throws here, before publishedOrder is set, and
                        // ends in publishFailed with the order message.
                        String id = response.getString("id");
                        publishedOrder = response;
                        // The policy and signature read from this response are sent with every
                        // photo file.
                        UploadApi.upLoadMaterialPhoto(PublishBuyTextileOrderActivity.this, Token.getLocalAccessToken(PublishBuyTextileOrderActivity.this), id, "buy", new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                try {
                                    String policy = response.getString("policy");
                                    String signature = response.getString("signature");
                                    log(policy);
                                    // All files are written before the loop, then every upload is
                                    // started without waiting for the others. Responses are not
                                    // matched to i, so onPhotoFinished only counts them.
                                    createPhoto();
                                    for (int i = 0; i < photoFile.size(); i++) {
                                        UploadApi.upLoadPhoto(PublishBuyTextileOrderActivity.this, Token.getLocalAccessToken(PublishBuyTextileOrderActivity.this), photoFile.get(i), policy, signature, new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                // Only a 200 response counts as a published photo.
                                                onPhotoFinished(statusCode == 200);
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                // A failed upload still advances the count, so the
                                                // last response always settles the result.
                                                onPhotoFinished(false);
                                            }
                                        });
                                    }
                                } catch (JSONException | FileNotFoundException e1) {
                                    // A missing policy or signature, or a file error, ends with
                                    // the photo failure message, and publishedOrder stays set for
                                    // a retry.
                                    e1.printStackTrace();
                                    publishFailed("图片上传失败");
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                // Failure to get upload credentials also restores the button, and
                                // the order stays created.
                                publishFailed("图片上传失败");
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    publishFailed("发布失败");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The order was not created, so publishedOrder stays null and the next tap sends
                // the create call again.
                publishFailed("发布失败");
            }
        });

    }

    private void onPhotoFinished(boolean success) {
        // Decides only at the last response. With 3 files where the second fails: index goes 1 to
        // 2, then 2 to 3 with photoFailed true, and at 3 it equals the size, so publishFailed
        // runs.
        if (!success) {
            photoFailed = true;
        }
        log("photo number " + index);
        if (index != photoFile.size()) {
            index++;
        } else if (photoFailed) {
            publishFailed("图片上传失败");
        } else {
            Toast.makeText(PublishBuyTextileOrderActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
            AppManager.getInstance().finishActivity();
        }
    }

    private void publishFailed(String message) {
        // Restores the label, color and clickability saved by upLoadPhoto, and leaves
        // publishedOrder as it is.
        Snackbar.make(activity_publish_buy_textile_recyleview, message, Snackbar.LENGTH_SHORT).show();
        activity_publish_buy_textile_order_button_publish.setText(publishText);
        activity_publish_buy_textile_order_button_publish.setTextColor(publishTextColors);
        activity_publish_buy_textile_order_button_publish.setClickable(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes everything in the external cache directory, including the compressed photos
        // written by createPhoto.
        clearDir(getExternalCacheDir());
    }

    private void clearDir(File root) {
        // listFiles returns null for a path that is not a directory or on an I/O error, and then
        // nothing is deleted.
        File[] files = root.listFiles();
        if(files!=null){
        for (File f : files) {
            if (f.isDirectory()) {
                // Subdirectories are emptied first because File.delete removes a directory only
                // when it is empty.
                clearDir(f);
                try {
                    f.delete();
                }catch (Exception e){

                }

            }   else { // 文件，则删除
                if (f.exists()) { // 判断是否存在
                    // For a plain file, listFiles returns null, so this call does nothing and the
                    // delete below does the work.
                    clearDir(f);
                    try {
                        f.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }}
}
