/*
 * Collects an amount, a deadline stepped with plus and minus buttons, a description and optional
 * pictures, then publishes an order and uploads the pictures. Picked picture paths collect in a
 * list that is shared with the horizontal RecyclerView's adapter. The publish button checks the
 * fields and, when the network is connected, posts the order. The server's reply carries an upload
 * policy and signature that all the picture uploads reuse. Each picture is first shrunk into a
 * cache file, the uploads are started together with a shared counter and failure flag, and the
 * screen closes once the counted uploads succeed without a failure.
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.OrderApi;
import com.dorlerio.dorlerio.api.UploadApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.order.adapter.PubOrderChoosePicAdapter;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.custom.utils.DeviceUtils;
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

public class PublishOtherFactoryOrderActivity extends BaseActivity {

    public static String FACTORY_TYPE = "factory_type";

    /**
     * Request code handed to the picture adapter. onActivityResult accepts selections only when
     * they come back with this code and RESULT_OK.
     */
    private static int REQUEST_IMAGE = 3;

    RecyclerView activity_publish_other_factory_order_recyleview;
    EditText publish_other_factory_order_edittext_amount, publish_other_factory_order_edittext_description;
    EditText publish_other_factory_order_edittext_deadline;
    TextView publish_other_factory_order_type_under;
    Button publish_other_factory_order_button_publish;
    ImageButton publish_other_factory_order_button_sub, publish_other_factory_order_button_add;
    /**
     * Deadline value shared by the stepper buttons and the publish click. The buttons change this
     * value and write it into the text field, while publish parses the text back into it, so
     * typing in the field reaches this value only on publish.
     */
    public int deadline = 0;


    PubOrderChoosePicAdapter pubOrderChoosePicAdapter;

    public String factory_type, amount, edeadline, description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_other_factory_order);
        initToolbar();
        init();
        numberPicker();

        setChoosepic();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Selected picture paths. The adapter is built over this same list object, so the list must be
     * appended to in place and never reassigned, or the RecyclerView would stop showing it.
     */
    List<String> path = new ArrayList<String>();
    /**
     * Thumbnail files to upload, rebuilt from path by createPhoto after each successful publish
     * reply that has pictures.
     */
    ArrayList<File> photoFile = new ArrayList<>();

    // compress the chosen pictures into thumbnail files in the external cache
    private void createPhoto() {
        // A fresh list each time, so files from an earlier attempt are not uploaded again.
        photoFile = new ArrayList<File>();
        for (int i = 0; i < path.size(); i++) {
            Bitmap bitmap = BitmapUtils.createThumbnailBitmap(path.get(i), 200, 400);
            // The name joins the current millisecond and the loop index, so files made in the same
            // millisecond, such as <millis>_0.png and <millis>_1.png, still differ.
            File file = new File(getExternalCacheDir(), new Date().getTime() + "_" + i + ".png");
            BitmapUtils.compressBmpToFile(bitmap, file);
            photoFile.add(file);
            // Each bitmap is recycled once its file is written, so the loop holds at most one
            // thumbnail bitmap at a time.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
                System.gc();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            // Repeated picks append to the list, so earlier selections are kept.
            path.addAll(data.getStringArrayListExtra("select_result"));
            pubOrderChoosePicAdapter.notifyDataSetChanged();
        }


    }

    private void setChoosepic() {
        activity_publish_other_factory_order_recyleview = (RecyclerView) findViewById(R.id.activity_publish_other_factory_order_recyleview);
        LinearLayoutManager mManger = new LinearLayoutManager(this);
        mManger.setOrientation(LinearLayoutManager.HORIZONTAL);
        activity_publish_other_factory_order_recyleview.setLayoutManager(mManger);
        // The adapter gets the live path list and REQUEST_IMAGE, which is the code checked in
        // onActivityResult.
        pubOrderChoosePicAdapter = new PubOrderChoosePicAdapter(this, path, REQUEST_IMAGE);
        activity_publish_other_factory_order_recyleview.setAdapter(pubOrderChoosePicAdapter);
    }

    public void init() {
        activity_publish_other_factory_order_recyleview = (RecyclerView) findViewById(R.id.activity_publish_other_factory_order_recyleview);
        publish_other_factory_order_edittext_deadline = (EditText) findViewById(R.id.publish_other_factory_order_edittext_deadline);
        publish_other_factory_order_edittext_amount = (EditText) findViewById(R.id.publish_other_factory_order_edittext_amount);
        publish_other_factory_order_edittext_description = (EditText) findViewById(R.id.publish_other_factory_order_edittext_description);
        publish_other_factory_order_button_publish = (Button) findViewById(R.id.publish_other_factory_order_button_publish);
        publish_other_factory_order_button_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amount = publish_other_factory_order_edittext_amount.getText().toString().trim();
                edeadline = publish_other_factory_order_edittext_deadline.getText().toString().trim();
                if (edeadline.equals("")) {
                    Toast.makeText(PublishOtherFactoryOrderActivity.this, "请填写完成期限", Toast.LENGTH_SHORT).show();
                } else {
                    // deadline is refreshed from the field only when the field is non-empty.
                    // Otherwise it keeps its last value.
                    deadline = Integer.parseInt(edeadline);
                }
                description = publish_other_factory_order_edittext_description.getText().toString().trim();

                // Checks run in this order: amount empty, amount "0", deadline empty, deadline
                // "0". The zero checks compare the trimmed text with "0" as strings. Example:
                // amount "10" and deadline "7" pass all four checks, and publishOtherOrder runs
                // with deadline 7.
                if (amount == null || amount.equals("")) {
                    Toast.makeText(PublishOtherFactoryOrderActivity.this, "请填写数量", Toast.LENGTH_SHORT).show();

                } else {
                    if (amount.equals("0")) {
                        Toast.makeText(PublishOtherFactoryOrderActivity.this, "数量不能为0", Toast.LENGTH_SHORT).show();

                    } else {
                        if (edeadline == null || edeadline.equals("")) {
                            Toast.makeText(PublishOtherFactoryOrderActivity.this, "请填写完成期限", Toast.LENGTH_SHORT).show();
                        } else {
                            if (edeadline.equals("0")) {
                                Toast.makeText(PublishOtherFactoryOrderActivity.this, "完成期限不能为0", Toast.LENGTH_SHORT).show();
                            } else {
                                publishOtherOrder();
                            }
                        }
                    }

                }


            }
        });
    }


    private void numberPicker() {
        publish_other_factory_order_button_sub = (ImageButton) findViewById(R.id.publish_other_factory_order_button_sub);
        publish_other_factory_order_button_add = (ImageButton) findViewById(R.id.publish_other_factory_order_button_add);
        publish_other_factory_order_button_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrement stops at 0: pressing minus at 0 leaves 0 and rewrites the field as
                // "0".
                if (deadline > 0) {
                    deadline--;
                }
                publish_other_factory_order_edittext_deadline.setText(String.valueOf(deadline));
            }
        });
        publish_other_factory_order_button_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increment has no upper bound.
                deadline++;
                publish_other_factory_order_edittext_deadline.setText(String.valueOf(deadline));
            }
        });
    }


    private void publishOtherOrder() {
        // With no connection nothing is sent and only a toast is shown.
        if (DeviceUtils.isNetConnected(this)) {
            // The order is sent with a fixed type string, the amount as text, and the deadline as
            // the int parsed on the publish click.
            OrderApi.publishOtherOrder(this, Token.getLocalAccessToken(this), "其他", amount, deadline, description, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    // The button is made unclickable while the request runs. The order-failure
                    // callback below restores it.
                    super.onStart();
                    publish_other_factory_order_button_publish.setText("订单发布中···");
                    publish_other_factory_order_button_publish.setClickable(false);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Without pictures, this reply completes the order. With pictures, the screen
                    // stays open until the upload callbacks reach the total.
                    if (path.size() != 0) {
                        try {
                            // The reply's data object supplies the policy and signature, and every
                            // upload below reuses this one pair.
                            JSONObject data = response.getJSONObject("data");
                            String policy = data.getString("policy");
                            String signature = data.getString("signature");
                            createPhoto();
                            // The counter and the flag are reset before the batch, so a later
                            // publish attempt counts from 1 with no earlier failure.
                            index = 1;
                            uploadFailed = false;
                            for (int i = 0; i < photoFile.size(); i++) {
                                UploadApi.upLoadPhoto(PublishOtherFactoryOrderActivity.this, Token.getLocalAccessToken(PublishOtherFactoryOrderActivity.this), photoFile.get(i), policy, signature, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onProgress(long bytesWritten, long totalSize) {
                                        super.onProgress(bytesWritten, totalSize);
                                        // The progress text shows the shared counter rather than
                                        // this file's own position. With three files it reads
                                        // (2/3) after the first counted response.
                                        publish_other_factory_order_button_publish.setText("上传图片(" + index + "/" + photoFile.size() + ")");
                                        publish_other_factory_order_button_publish.setClickable(false);
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        // Only a 200 status is counted. Any other success status
                                        // leaves the counter unchanged.
                                        if (statusCode == 200) {
                                            LogUtil.log("上传" + index + "成功");
                                            // The callback that finds the counter at the total
                                            // decides the outcome: an earlier failure makes the
                                            // button clickable again, and otherwise the order is
                                            // reported published and the activity finishes.
                                            if (index != photoFile.size()) {
                                                index++;
                                            } else {
                                                if (index == photoFile.size()) {
                                                    if (uploadFailed) {
                                                        publish_other_factory_order_button_publish.setText("发布订单");
                                                        publish_other_factory_order_button_publish.setClickable(true);
                                                    } else {
                                                        Toast.makeText(PublishOtherFactoryOrderActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                                                        AppManager.getInstance().finishActivity();
                                                    }
                                                }
                                            }


                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        // A failure marks the batch as failed and still advances
                                        // the counter, so a later success that reaches the total
                                        // sees the flag. A failure that itself reaches the total
                                        // restores the button. Example with 2 files: a failure
                                        // moves 1→2, then the second success finds 2 == 2 and
                                        // restores the button.
                                        uploadFailed = true;
                                        Toast.makeText(PublishOtherFactoryOrderActivity.this, "图片" + index + "上传失败", Toast.LENGTH_SHORT).show();
                                        if (index != photoFile.size()) {
                                            index++;
                                        } else {
                                            publish_other_factory_order_button_publish.setText("发布订单");
                                            publish_other_factory_order_button_publish.setClickable(true);
                                        }
                                    }
                                });

                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(PublishOtherFactoryOrderActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                        AppManager.getInstance().finishActivity();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    publish_other_factory_order_button_publish.setText("发布订单");
                    publish_other_factory_order_button_publish.setClickable(true);
                }
            });
        } else {
            Toast.makeText(this, "网络异常，请检查网络连接", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 1-based upload counter shared by every upload callback. It drives the "(index/total)" button
     * text. Each success below the total moves it up by one, and the success that finds it equal
     * to the total finishes the activity unless a picture failed. For example, with 3 files,
     * successes take it 1→2→3, and the third one closes the screen. A failure also moves it up.
     */
    private int index = 1;

    /**
     * Set by any upload failure and cleared before each batch. It is read only when a success
     * finds the counter at the total.
     */
    private boolean uploadFailed = false;
}
