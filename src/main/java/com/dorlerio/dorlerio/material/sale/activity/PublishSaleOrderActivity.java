/*
 * Lets the user fill in a material supply listing, attach picked images and publish it through a
 * chain of asynchronous requests. onCreate reads the material type from the launching intent,
 * binds the views, adapts the form to that type and attaches the image list adapter to the shared
 * path list. Publishing first creates the order. If images are attached, it then fetches an upload
 * policy and signature for the new order id, compresses every picked image into the external cache
 * and uploads each file. The created order is kept, so a retry after a failed image step starts
 * again at the image stage. The cache directory is emptied when the activity is destroyed.
 */
package com.dorlerio.dorlerio.material.sale.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.MaterialApi;
import com.dorlerio.dorlerio.api.UploadApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.material.sale.adapter.PublishSaleOrderListPicAdapter;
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

public class PublishSaleOrderActivity extends BaseActivity {

    /**
     * Intent extra key whose string value onCreate stores in type; it selects the form layout and
     * the validation rules.
     */
    public static String TYPE = "type";

    /**
     * Request code that onActivityResult matches before it appends returned image paths.
     */
    private int REQUEST_IMAGE = 3;

    /**
     * Counter of finished photo upload callbacks. It is reset to 1 before each upload batch and
     * compared with photoFile.size() to decide when to close the page.
     */
    private int index = 1;

    /**
     * Set by any failed photo upload in the current batch. It stops the final success callback
     * from closing the page, and it is cleared before the next batch starts.
     */
    private boolean photoFailed;
    /**
     * Response of a successful order creation, stored only when images are attached. Once set,
     * later publish taps replay it instead of creating a second order.
     */
    private JSONObject publishedOrder;
    /**
     * Assigned inside the publishSaleOrder call, before any response can arrive. Because of this
     * it is non-null whenever publishedOrder is non-null, which the replay in upLoadInfo depends
     * on.
     */
    private JsonHttpResponseHandler publishHandler;

    public EditText activity_publish_sale_order_edittext_name;
    public EditText activity_publish_sale_order_edittext_remark;
    public EditText activity_publish_sale_order_edittext_usage;
    public EditText activity_publish_sale_order_edittext_price;
    public EditText activity_publish_sale_order_edittext_width;
    public Button activity_publish_sale_order_button_publish;

    public LinearLayout activity_publish_sale_order_layout_usage;
    public LinearLayout activity_publish_sale_order_layout_width;

    public RecyclerView activity_publish_sale_order_recyleview;

    public TextView activity_publish_sale_order_title;
    public TextView activity_publish_sale_order_textview_one;
    public TextView activity_publish_sale_order_textview_two;

    public String type;
    public String name;
    public String usage;
    public String width;
    public String price;
    public String description;

    PublishSaleOrderListPicAdapter publishSaleOrderListPicAdapter;
    /**
     * Picked image paths, handed to the list adapter in setChoosepic; onActivityResult appends to
     * this same instance and then notifies the adapter.
     */
    List<String> path = new ArrayList<>();
    /**
     * Compressed copies of the images in path, rebuilt from scratch on each createPhoto call and
     * uploaded one request per file.
     */
    ArrayList<File> photoFile = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_sale_order);
        // type must be read before setActivityShowInfo switches on it and before the publish
        // listener compares against it.
        type = getIntent().getStringExtra(TYPE);
        initSystemBar();
        initToolBar();
        // init binds the views that setActivityShowInfo and the publish listener use, so it has to
        // run before them.
        init();
        setActivityShowInfo();
        setChoosepic();

    }

    private void initSystemBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(Color.parseColor("#467EDC"));
        }
    }


    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_publish_sale_order_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        MaterialMenuDrawable materialMenuIconCompat = new MaterialMenuDrawable(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
        materialMenuIconCompat.setIconState(MaterialMenuDrawable.IconState.ARROW);
        toolbar.setNavigationIcon(materialMenuIconCompat);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow closes the screen through AppManager; the item is still passed on to
            // the superclass afterwards.
            AppManager.getInstance().finishActivity();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**接收选择之后返回的值**/
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // The "select_result" extra is a string list of chosen file paths, added after any
            // paths picked earlier, so repeated picks accumulate.
            path.addAll(data.getStringArrayListExtra("select_result"));
            publishSaleOrderListPicAdapter.notifyDataSetChanged();
        }
    }

    public void init() {
        activity_publish_sale_order_title = (TextView) findViewById(R.id.activity_publish_sale_order_title);
        activity_publish_sale_order_textview_one = (TextView) findViewById(R.id.activity_publish_sale_order_textview_one);
        activity_publish_sale_order_textview_two = (TextView) findViewById(R.id.activity_publish_sale_order_textview_two);

        activity_publish_sale_order_edittext_name = (EditText) findViewById(R.id.activity_publish_sale_order_edittext_name);
        activity_publish_sale_order_edittext_usage = (EditText) findViewById(R.id.activity_publish_sale_order_edittext_usage);
        activity_publish_sale_order_edittext_price = (EditText) findViewById(R.id.activity_publish_sale_order_edittext_price);
        activity_publish_sale_order_edittext_width = (EditText) findViewById(R.id.activity_publish_sale_order_edittext_width);
        activity_publish_sale_order_edittext_remark = (EditText) findViewById(R.id.activity_publish_sale_order_edittext_remark);

        activity_publish_sale_order_layout_usage = (LinearLayout) findViewById(R.id.activity_publish_sale_order_layout_usage);
        activity_publish_sale_order_layout_width = (LinearLayout) findViewById(R.id.activity_publish_sale_order_layout_width);

        activity_publish_sale_order_recyleview = (RecyclerView) findViewById(R.id.activity_publish_sale_order_recyleview);
        activity_publish_sale_order_button_publish = (Button) findViewById(R.id.activity_publish_sale_order_button_publish);

        // The single entry point for publishing; the listener validates the fields and then calls
        // upLoadInfo.
        activity_publish_sale_order_button_publish.setOnClickListener(new OnPublishListener());

    }

    public void setActivityShowInfo() {
        // Compares type against three fixed values. The first keeps every field visible. The other
        // two hide the usage and width rows and two text views, so those fields reach the server
        // as empty strings. Any other value leaves the layout title unchanged.
        switch (type) {
            case "面料":
                activity_publish_sale_order_title.setText("发布面料供应");
                break;
            case "辅料":
                activity_publish_sale_order_title.setText("发布辅料供应");
                activity_publish_sale_order_layout_usage.setVisibility(View.GONE);
                activity_publish_sale_order_layout_width.setVisibility(View.GONE);
                activity_publish_sale_order_textview_one.setVisibility(View.GONE);
                activity_publish_sale_order_textview_two.setVisibility(View.GONE);
                break;
            case "坯布":
                activity_publish_sale_order_title.setText("发布坯布供应");
                activity_publish_sale_order_layout_usage.setVisibility(View.GONE);
                activity_publish_sale_order_layout_width.setVisibility(View.GONE);
                activity_publish_sale_order_textview_one.setVisibility(View.GONE);
                activity_publish_sale_order_textview_two.setVisibility(View.GONE);
                break;
        }
    }

    private class OnPublishListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // All five fields are read and trimmed on every tap, so input made only of spaces
            // counts as empty.
            name = activity_publish_sale_order_edittext_name.getText().toString().trim();
            usage = activity_publish_sale_order_edittext_usage.getText().toString().trim();
            width = activity_publish_sale_order_edittext_width.getText().toString().trim();
            price = activity_publish_sale_order_edittext_price.getText().toString().trim();
            description = activity_publish_sale_order_edittext_remark.getText().toString().trim();

            // Checks run in a fixed order: usage and width only for the first material type, then
            // name, then price. Only the first missing field is reported. For the second type with
            // empty usage, the first two checks are skipped and name is tested next. The
            // description is never required.
            if (type.equals("面料") && usage.length() == 0) {
                Toast.makeText(PublishSaleOrderActivity.this, "您尚未填写用途，请返回填写", Toast.LENGTH_SHORT).show();
            } else if (type.equals("面料") && width.length() == 0) {
                Toast.makeText(PublishSaleOrderActivity.this, "您尚未填写门幅，请返回填写", Toast.LENGTH_SHORT).show();
            } else if (name.length() == 0) {
                Toast.makeText(PublishSaleOrderActivity.this, "您尚未填写品名，请返回填写", Toast.LENGTH_SHORT).show();
            } else if (price.length() == 0) {
                Toast.makeText(PublishSaleOrderActivity.this, "您尚未填写价格，请返回填写", Toast.LENGTH_SHORT).show();
            } else {
                // Only a fully valid form reaches the network step.
                upLoadInfo();
            }
        }
    }

    //压缩图片
    private void createPhoto() {
        // A fresh list replaces the previous one, so a retry does not upload files from an earlier
        // batch twice.
        photoFile = new ArrayList<>();
        for (int i = 0; i < path.size(); i++) {
            // Each picked image is decoded through BitmapUtils with bounds 200 and 400 before it
            // is written out.
            Bitmap bitmap = BitmapUtils.createThumbnailBitmap(path.get(i), 200, 400);
            // The millisecond timestamp alone can repeat within one loop, so the loop index is
            // appended. Two images give names such as <millis>_0.png and <millis>_1.png.
            File file = new File(getExternalCacheDir(), new Date().getTime() + "_" + i + ".png");
            BitmapUtils.compressBmpToFile(bitmap, file);
            photoFile.add(file);
            // The thumbnail is recycled once its file is written, because the file is what gets
            // uploaded.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
        }
    }


    //设置图片列表显示
    private void setChoosepic() {
        activity_publish_sale_order_recyleview = (RecyclerView) findViewById(R.id.activity_publish_sale_order_recyleview);
        LinearLayoutManager mManger = new LinearLayoutManager(this);
        mManger.setOrientation(LinearLayoutManager.HORIZONTAL);
        activity_publish_sale_order_recyleview.setLayoutManager(mManger);
        // The adapter receives the path list itself, the same list onActivityResult adds to.
        publishSaleOrderListPicAdapter = new PublishSaleOrderListPicAdapter(this, path);
        activity_publish_sale_order_recyleview.setAdapter(publishSaleOrderListPicAdapter);
    }

    //上传信息
    private void upLoadInfo() {

        // The button is disabled before any request is sent, so repeated taps cannot start a
        // second publish while one is in flight. Every failure path restores its text, color and
        // clickability.
        activity_publish_sale_order_button_publish.setText("发布中···");
        activity_publish_sale_order_button_publish.setTextColor(Color.LTGRAY);
        activity_publish_sale_order_button_publish.setClickable(false);

        // A retry after the order already exists replays the stored creation response through the
        // same handler with status 200. It goes straight to fetching upload credentials for the
        // stored id.
        if (publishedOrder != null) {
            publishHandler.onSuccess(200, null, publishedOrder);
            return;
        }
        MaterialApi.publishSaleOrder(PublishSaleOrderActivity.this, Token.getLocalAccessToken(PublishSaleOrderActivity.this)
                , type, name, usage, width, price, description, publishHandler = new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            //如果没有传入图片，则在此处发布成功
                            if (path == null || path.size() == 0) {
                                Toast.makeText(PublishSaleOrderActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                                AppManager.getInstance().finishActivity();
                            } else {//有图片则调取图片上传接口
                                String id = response.getString("id");
                                // The response is kept before the image step starts, so if that
                                // step fails the next tap skips order creation.
                                publishedOrder = response;
                                // Asks for upload credentials tied to the new order id with the
                                // "sell" tag; its response must carry policy and signature fields.
                                UploadApi.upLoadMaterialPhoto(PublishSaleOrderActivity.this
                                        , Token.getLocalAccessToken(PublishSaleOrderActivity.this), id, "sell"
                                        , new JsonHttpResponseHandler() {
                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                super.onSuccess(statusCode, headers, response);
                                                String policy;
                                                String signature;
                                                try {
                                                    policy = response.getString("policy");
                                                    signature = response.getString("signature");
                                                    log(policy);
                                                    // Compression runs only after the credentials
                                                    // arrive, and it runs on the thread that delivers
                                                    // this callback.
                                                    createPhoto();
                                                    // Both counters are reset here rather than in
                                                    // upLoadInfo, so a retry starts a clean count for
                                                    // the new batch.
                                                    index = 1;
                                                    photoFailed = false;
                                                    for (int i = 0; i < photoFile.size(); i++) {
                                                        // One request is started per file without waiting
                                                        // for the previous one. Completion is tracked only
                                                        // by the shared index and photoFailed fields, not by
                                                        // the order of the callbacks.
                                                        UploadApi.upLoadPhoto(PublishSaleOrderActivity.this, Token.getLocalAccessToken(PublishSaleOrderActivity.this), photoFile.get(i), policy, signature, new AsyncHttpResponseHandler() {
                                                            @Override
                                                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                                                log("success upload photo " + index);
                                                                if (statusCode == 200) {
                                                                    log("photo number " + index);
                                                                    // index starts at 1 and advances on each 200 upload
                                                                    // callback until it equals photoFile.size(); the
                                                                    // callback that finds them equal closes the page
                                                                    // unless an upload failed.
                                                                    // With 3 photos, the callbacks step 1→2, then 2→3,
                                                                    // and the third sees 3 == 3 and finishes. A failed
                                                                    // upload also advances index, so the count can still
                                                                    // reach the size.
                                                                    if (index != photoFile.size()) {
                                                                        index++;
                                                                    } else if (index == photoFile.size() && !photoFailed) {
                                                                        Toast.makeText(PublishSaleOrderActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                                                                        AppManager.getInstance().finishActivity();
                                                                    }
                                                                }
                                                            }

                                                            @Override
                                                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                                                // A failure still advances the count, so the batch
                                                                // can reach photoFile.size(). photoFailed then keeps
                                                                // a later success from closing the page.
                                                                index++;
                                                                photoFailed = true;
                                                                Toast.makeText(PublishSaleOrderActivity.this, "上传失败，请尝试重新登录后重试", Toast.LENGTH_SHORT).show();
                                                                // The button is enabled again so the user can retry;
                                                                // the retry reuses publishedOrder and uploads every
                                                                // image again.
                                                                activity_publish_sale_order_button_publish.setText("发布");
                                                                activity_publish_sale_order_button_publish.setTextColor(0xff4671dc);
                                                                activity_publish_sale_order_button_publish.setClickable(true);
                                                            }
                                                        });

                                                    }

                                                } catch (JSONException | FileNotFoundException e) {
                                                    e.printStackTrace();
                                                }
                                            }


                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                                // Failing to get credentials leaves publishedOrder
                                                // set, so the next tap asks for credentials again
                                                // without creating a new order.
                                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                                Toast.makeText(PublishSaleOrderActivity.this, "上传失败，请尝试重新登录后重试", Toast.LENGTH_SHORT).show();
                                                activity_publish_sale_order_button_publish.setText("发布");
                                                activity_publish_sale_order_button_publish.setTextColor(0xff4671dc);
                                                activity_publish_sale_order_button_publish.setClickable(true);
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        // 403 shows its own message; every other failure shows the retry message.
                        // Both re-enable the button.
                        if (statusCode == 403) {
                            Toast.makeText(PublishSaleOrderActivity.this, "您不是面辅料商无法发布", Toast.LENGTH_SHORT).show();
                            activity_publish_sale_order_button_publish.setText("发布");
                            activity_publish_sale_order_button_publish.setTextColor(0xff4671dc);
                            activity_publish_sale_order_button_publish.setClickable(true);
                        } else {
                            Toast.makeText(PublishSaleOrderActivity.this, "上传失败，请尝试重新登录后重试", Toast.LENGTH_SHORT).show();
                            activity_publish_sale_order_button_publish.setText("发布");
                            activity_publish_sale_order_button_publish.setTextColor(0xff4671dc);
                            activity_publish_sale_order_button_publish.setClickable(true);
                        }
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the whole external cache directory, which removes the compressed images written
        // by createPhoto along with anything else stored there.
        clearDir(getExternalCacheDir());
    }

    private void clearDir(File root) {
        // listFiles gives null for a plain file or an unreadable directory, and that null ends the
        // recursion.
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // A directory's contents are removed first, because File.delete does not
                    // remove a directory that still has entries.
                    clearDir(f);
                    try {
                        f.delete();
                    } catch (Exception e) {

                    }
                } else {
                    if (f.exists()) {
                        // Here f is a plain file, so this call finds no listing and returns at
                        // once; the delete below then removes the file.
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
    }

}
