/*
 * Collects a supplier request (title, amount, unit, optional description) with optional pictures,
 * publishes the order, then uploads the pictures. The supplier kind arrives as an intent extra; it
 * picks the toolbar title and is sent with the order. Picked image paths go into a list that is
 * also handed to the horizontal picture adapter, and onActivityResult appends to it. After the
 * order is accepted, each path is shrunk into a cached PNG and uploaded with the policy and
 * signature from the order response. The shared counters index and failed track the upload
 * callbacks, and the screen is finished when index reaches the file count.
 */
package com.dorlerio.dorlerio.order.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.api.UploadApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.order.adapter.PubOrderChoosePicAdapter;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.custom.utils.LogUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishSupplierOrderActivity extends BaseActivity {
    /**
     * Intent extra key for the supplier kind; initToolbar handles the values "fabric", "accessory"
     * and "machine".
     */
    public static String SUPPLIER_TYPE = "supplier_type";
    public String supplier_type;
    /**
     * Selected image paths; the same list instance is given to the adapter's constructor, and
     * every append is followed by notifyDataSetChanged so the strip shows it.
     */
    List<String> path = new ArrayList<>();
    /**
     * Cached PNG files to upload; createPhoto rebuilds it from path before each upload run.
     */
    ArrayList<File> photoFile = new ArrayList<>();
    public String name;
    public String amount;
    public String unit;
    public String description;
    /**
     * Request code given to the adapter and checked in onActivityResult before picker results are
     * read.
     */
    private static int REQUEST_IMAGE = 3;
    /**
     * One-based upload progress counter shared by all upload callbacks; it starts at 1 and is not
     * reset between publishes.
     */
    private int index = 1;
    /**
     * Counts failed uploads; it only decides whether the final success toast is shown.
     */
    private int failed = 0;
    EditText publish_supplier_order_edittext_title;
    EditText publish_supplier_order_edittext_amount;
    EditText publish_supplier_order_edittext_description;
    EditText publish_supplier_order_edittext_unit;
    Button publish_supplier_order_button_publish;
    RecyclerView activity_publish_supplier_order_recyleview;
    PubOrderChoosePicAdapter pubOrderChoosePicAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_supplier_order);
        // initToolbar switches on this value, so it must be read before that call.
        supplier_type = getIntent().getStringExtra(SUPPLIER_TYPE);
        initToolbar();
        init();
        // Creates the adapter that onActivityResult notifies, so a picker result can only be
        // handled after this has run.
        setChoosepic();

    }


    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A type other than the three cases keeps whatever title the layout gives the toolbar.
        switch (supplier_type) {
            case "fabric":
                toolbar.setTitle("找面料");
                break;
            case "accessory":
                toolbar.setTitle("找辅料");
                break;
            case "machine":
                toolbar.setTitle("找机械设备");
                break;
        }
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // Results are appended, so picking twice accumulates paths rather than replacing them.
            path.addAll(data.getStringArrayListExtra("select_result"));
            pubOrderChoosePicAdapter.notifyDataSetChanged();
        }


    }

    private void createPhoto() {
        Bitmap bitmap;
        // A fresh list each call keeps a second run from uploading files left over from the first.
        photoFile = new ArrayList<>();
        for (int i = 0; i < path.size(); i++) {
            bitmap = BitmapUtils.createThumbnailBitmap(path.get(i), 200, 400);
            // Named by the current millisecond and index in the external cache directory.
            File file = new File(getExternalCacheDir(), new Date().getTime() + "_" + i + ".png");// 将要保存图片的路径
            // The FileNotFoundException caught in publishSupplierOrder cannot come from here,
            // since createPhoto declares no checked exception; it comes from the upload call.
            BitmapUtils.compressBmpToFile(bitmap, file);
            photoFile.add(file);
            // Recycling right after the file is written frees each thumbnail's pixels before the
            // next one is decoded.
            if (bitmap.isRecycled() != true) {
                bitmap.recycle(); // 回收图片所占的内存
                System.gc();
            }

        }
    }

    private void setChoosepic() {
        activity_publish_supplier_order_recyleview = (RecyclerView) findViewById(R.id.activity_publish_supplier_order_recyleview);
        LinearLayoutManager mManger = new LinearLayoutManager(this);
        mManger.setOrientation(LinearLayoutManager.HORIZONTAL);
        activity_publish_supplier_order_recyleview.setLayoutManager(mManger);
        // The adapter receives the shared path list and the request code that onActivityResult
        // matches.
        pubOrderChoosePicAdapter = new PubOrderChoosePicAdapter(this, path, REQUEST_IMAGE);
        activity_publish_supplier_order_recyleview.setAdapter(pubOrderChoosePicAdapter);
    }

    public void init() {
        publish_supplier_order_edittext_title = (EditText) findViewById(R.id.publish_supplier_order_edittext_title);
        publish_supplier_order_edittext_amount = (EditText) findViewById(R.id.publish_supplier_order_edittext_amount);
        publish_supplier_order_edittext_description = (EditText) findViewById(R.id.publish_supplier_order_edittext_description);
        publish_supplier_order_edittext_unit = (EditText) findViewById(R.id.publish_supplier_order_edittext_unit);

        publish_supplier_order_button_publish = (Button) findViewById(R.id.publish_supplier_order_button_publish);
        publish_supplier_order_button_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are trimmed, so a field holding only spaces counts as empty.
                name = publish_supplier_order_edittext_title.getText().toString().trim();
                amount = publish_supplier_order_edittext_amount.getText().toString().trim();
                unit = publish_supplier_order_edittext_unit.getText().toString().trim();
                description = publish_supplier_order_edittext_description.getText().toString().trim();


                if (name == null || name.equals("")) {
                    Toast.makeText(PublishSupplierOrderActivity.this, "请填写标题", Toast.LENGTH_SHORT).show();

                } else {
                    if (amount == null || amount.equals("")) {
                        Toast.makeText(PublishSupplierOrderActivity.this, "请填写数量", Toast.LENGTH_SHORT).show();
                    } else if (amount.equals("0")) {
                        Toast.makeText(PublishSupplierOrderActivity.this, "数量不能为0", Toast.LENGTH_SHORT).show();
                    } else {

                        // The description is not validated and may be sent empty.
                        if (unit == null || unit.equals("")) {
                            Toast.makeText(PublishSupplierOrderActivity.this, "请填写单位", Toast.LENGTH_SHORT).show();
                        } else {
                            publishSupplierOrder();
                        }

                    }


                }


            }
        });
    }

    private void publishSupplierOrder() {
        // The fields read in the click handler are sent as they are, together with the locally
        // stored access token.
        OrderApi.publishSupplierOrder(this, Token.getLocalAccessToken(this), supplier_type, name, amount, unit, description, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();

                publish_supplier_order_button_publish.setText("订单发布中···");
                // The button stays disabled while the request runs; only the order failure path
                // re-enables it.
                publish_supplier_order_button_publish.setClickable(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // With no pictures the order is complete and the screen finishes at once.
                if (path.size() != 0) {
                    try {
                        // The upload policy and signature come from the order response; if either
                        // key is missing, a JSONException reaches the catch below.
                        JSONObject data = response.getJSONObject("data");
                        String policy = data.getString("policy");
                        String signature = data.getString("signature");

                        createPhoto();
                        // All uploads are started in this loop without waiting, so their callbacks
                        // can arrive in any order, and index counts finished callbacks rather than
                        // naming a file.
                        for (int i = 0; i < photoFile.size(); i++) {
                            // One-based position captured per iteration so each failure toast
                            // names its own picture.
                            final int picNo = i + 1;
                            UploadApi.upLoadPhoto(PublishSupplierOrderActivity.this, Token.getLocalAccessToken(PublishSupplierOrderActivity.this), photoFile.get(i), policy, signature, new AsyncHttpResponseHandler() {
                                @Override
                                public void onProgress(long bytesWritten, long totalSize) {
                                    super.onProgress(bytesWritten, totalSize);
                                    // With 3 files and one upload finished, index is 2 and the
                                    // label reads "(2/3)".
                                    publish_supplier_order_button_publish.setText("上传图片(" + index + "/" + photoFile.size() + ")");
                                    publish_supplier_order_button_publish.setClickable(false);
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                    // Only status 200 advances the counter or finishes the screen.
                                    if (statusCode == 200) {
                                        LogUtil.log("上传" + index + "成功");
                                        // With 3 files, successes move the counter from 1 to 2 and
                                        // then to 3. The success that finds it equal to 3 finishes,
                                        // with the success message only if no upload failed.
                                        if (index != photoFile.size()) {
                                            index++;
                                        } else if (index == photoFile.size()) {
                                            if (failed == 0) {
                                                Toast.makeText(PublishSupplierOrderActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                                            }
                                            AppManager.getInstance().finishActivity();
                                        }

                                    }
                                }


                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // A failure also advances the counter, so later successes can
                                    // still reach the total. A failure that finds the counter at
                                    // the total finishes the activity.
                                    failed++;
                                    // picNo is the picture's one-based position in photoFile, not
                                    // the value of index.
                                    Toast.makeText(PublishSupplierOrderActivity.this, "图片" + picNo + "上传失败", Toast.LENGTH_SHORT).show();
                                    if (index != photoFile.size()) {
                                        index++;
                                    } else {
                                        AppManager.getInstance().finishActivity();
                                    }


                                }
                            });

                        }
                    } catch (JSONException | FileNotFoundException e) {
                        // Covers a malformed order response and a file the upload call cannot
                        // open; uploads already started before the exception keep running.
                        e.printStackTrace();
                        Toast.makeText(PublishSupplierOrderActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                        AppManager.getInstance().finishActivity();
                    }
                } else {
                    // The no-picture path always reports success, because the order request itself
                    // succeeded.
                    Toast.makeText(PublishSupplierOrderActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                    AppManager.getInstance().finishActivity();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Restoring the label and re-enabling the button lets the user retry with the same
                // field values.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(PublishSupplierOrderActivity.this, "订单发布失败", Toast.LENGTH_SHORT).show();
                publish_supplier_order_button_publish.setText("发布订单");
                publish_supplier_order_button_publish.setClickable(true);

            }
        });


    }


}
