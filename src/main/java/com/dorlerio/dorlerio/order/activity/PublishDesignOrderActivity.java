/*
 * Publishes a design order with a title, a description and optional pictures. The picture adapter
 * and onActivityResult add picker results to path, which the adapter also displays. On publish,
 * the order request must succeed first. Its response supplies a policy and signature, which are
 * reused for one upload request per compressed picture. The upload callbacks share the index and
 * failed counters. finishUpload reads and resets them, then either closes the screen or re-enables
 * the publish button.
 */
package com.dorlerio.dorlerio.order.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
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

public class PublishDesignOrderActivity extends BaseActivity {

    RecyclerView activity_publish_design_order_recyleview;
    EditText publish_desgin_order_edittext_title;
    EditText publish_desgin_order_edittext_description;
    Button publish_desgin_order_button_publish;
    //存放选好图片的地方
    List<String> path = new ArrayList<>();
    //要上传的图片
    ArrayList<File> photoFile = new ArrayList<>();
    PubOrderChoosePicAdapter pubOrderChoosePicAdapter;
    /**
     * The request code given to the adapter and matched in onActivityResult; results with any
     * other code are ignored.
     */
    private static int REQUEST_IMAGE = 3;
    /**
     * A 1-based counter of upload callbacks received, advanced by both success and failure. failed
     * counts failures. finishUpload resets both to their start values.
     */
    private int index = 1;
    private int failed = 0;
    /**
     * Captured from the edit texts at click time and sent by publishDesginOrder.
     */
    public String tilte, description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_design_order);
        init();
        initToolbar();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the picker is used. Each result is appended, so choosing again
        // adds to the earlier pictures and can repeat a path.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            path.addAll(data.getStringArrayListExtra("select_result"));
            pubOrderChoosePicAdapter.notifyDataSetChanged();
        }
    }

    private void setChoosepic() {
        activity_publish_design_order_recyleview = (RecyclerView) findViewById(R.id.activity_publish_design_order_recyleview);
        LinearLayoutManager mManger = new LinearLayoutManager(this);
        mManger.setOrientation(LinearLayoutManager.HORIZONTAL);
        activity_publish_design_order_recyleview.setLayoutManager(mManger);
        // The adapter receives the shared path list and the request code.
        pubOrderChoosePicAdapter = new PubOrderChoosePicAdapter(this, path, REQUEST_IMAGE);
        activity_publish_design_order_recyleview.setAdapter(pubOrderChoosePicAdapter);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home item closes the screen through AppManager rather than calling finish
                // directly.
                AppManager.getInstance().finishActivity();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * 将Bitmap格式的图片 处理成最小200，400的文件 再转成Photo
     */
    private void createPhoto() {
        // Each call rebuilds the upload list from path. Every picture is shrunk with the bounds
        // 200 and 400 and written as a timestamp-and-index-named png in the external cache.
        photoFile = new ArrayList<>();
        for (int i = 0; i < path.size(); i++) {
            Bitmap bitmap = BitmapUtils.createThumbnailBitmap(path.get(i), 200, 400);
            // The name joins the current millisecond time and the loop index. Files made in one
            // pass therefore differ even within the same millisecond.
            File file = new File(getExternalCacheDir(), new Date().getTime() + "_" + i + ".png");
            BitmapUtils.compressBmpToFile(bitmap, file);
            photoFile.add(file);
            // Each bitmap is recycled right after it is written to its file, so only one decoded
            // picture is held at a time.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();   //回收图片所占的内存
                System.gc();  //提醒系统及时回收
            }
        }
    }

    /**
     * The screen closes only when no upload failed. Otherwise the button is restored so the user
     * can publish again. The counters are reset in either case, so a new batch counts from 1.
     */
    private void finishUpload() {
        if (failed == 0) {
            Toast.makeText(PublishDesignOrderActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
            AppManager.getInstance().finishActivity();
        } else {
            publish_desgin_order_button_publish.setText("发布订单");
            publish_desgin_order_button_publish.setClickable(true);
        }
        index = 1;
        failed = 0;
    }

    /**
     * 发布设计订单
     */
    public void publishDesginOrder() {
        // The order is created first; pictures are uploaded only after this call succeeds. onStart
        // disables the button, which blocks repeat taps while the request runs.
        OrderApi.publishDesignOrder(this, Token.getLocal(this).getAccessToken(), tilte, description, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                publish_desgin_order_button_publish.setText("订单发布中···");
                publish_desgin_order_button_publish.setClickable(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Without pictures the publish ends here. With pictures, the response must hold
                // data.policy and data.signature, which every upload reuses.
                if (path.size() != 0) {
                    try {
                        JSONObject data = response.getJSONObject("data");
                        String policy = data.getString("policy");
                        String signature = data.getString("signature");
                        //将图片转成文件，然后上传
                        createPhoto();
                        // All uploads start at once; the loop does not wait for earlier ones to
                        // finish.
                        for (int i = 0; i < photoFile.size(); i++) {
                            UploadApi.upLoadPhoto(PublishDesignOrderActivity.this, Token.getLocal(PublishDesignOrderActivity.this).getAccessToken(), photoFile.get(i), policy, signature, new AsyncHttpResponseHandler() {
                                //进度  图片上传进度
                                @Override
                                public void onProgress(long bytesWritten, long totalSize) {
                                    super.onProgress(bytesWritten, totalSize);
                                    // The label shows callbacks so far over the total, for example
                                    // "(2/3)" after one of three uploads has answered.
                                    publish_desgin_order_button_publish.setText("上传图片(" + index + "/" + photoFile.size() + ")");
                                    publish_desgin_order_button_publish.setClickable(false);
                                }

                                //成功
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    // A success with a status other than 200 advances neither
                                    // counter.
                                    if (statusCode == 200) {
                                        LogUtil.log("上传" + index + "成功");
                                        // Success callbacks may arrive in any order, so completion
                                        // is counted with index and not with i. With 3 photos,
                                        // successes move index 1→2→3, and the third one finishes
                                        // the screen. A failure also advances the counter, and
                                        // whichever callback comes last ends the publish.
                                        if (index != photoFile.size()) {
                                            index++;
                                        } else if (index == photoFile.size()) {
                                            //此时可以finsh
                                            finishUpload();
                                        }
                                    }
                                }

                                //失败
                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    // Any failure makes finishUpload keep the screen open. For
                                    // example, with 3 pictures and 1 failure, failed ends at 1 and
                                    // the button is restored.
                                    failed++;
                                    // The number in the message is the callback count at that
                                    // moment, not the position of the failed picture.
                                    Toast.makeText(PublishDesignOrderActivity.this, "图片" + index + "上传失败", Toast.LENGTH_SHORT).show();
                                    if (index != photoFile.size()) {
                                        index++;
                                    } else {
                                        finishUpload();
                                    }

                                }
                            });
                        }
                    } catch (JSONException | FileNotFoundException e) {
                        // The order already exists on the server at this point. Resetting the
                        // button lets the user try again.
                        e.printStackTrace();
                        publish_desgin_order_button_publish.setText("发布订单");
                        publish_desgin_order_button_publish.setClickable(true);
                        Toast.makeText(PublishDesignOrderActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //没选择图片  直接finish
                    Toast.makeText(PublishDesignOrderActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                    AppManager.getInstance().finishActivity();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failed order request only restores the button; no message is shown.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                publish_desgin_order_button_publish.setText("发布订单");
                publish_desgin_order_button_publish.setClickable(true);
            }
        });
    }

    public void init() {
        activity_publish_design_order_recyleview = (RecyclerView) findViewById(R.id.activity_publish_design_order_recyleview);
        publish_desgin_order_edittext_title = (EditText) findViewById(R.id.publish_desgin_order_edittext_title);
        publish_desgin_order_edittext_description = (EditText) findViewById(R.id.publish_desgin_order_edittext_description);
        publish_desgin_order_button_publish = (Button) findViewById(R.id.publish_desgin_order_button_publish);

        publish_desgin_order_button_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed. Only the title must be non-empty; an empty description
                // is sent as is.
                tilte = publish_desgin_order_edittext_title.getText().toString().trim();
                description = publish_desgin_order_edittext_description.getText().toString().trim();
                if (tilte == null || tilte.equals("")) {
                    Toast.makeText(PublishDesignOrderActivity.this, "请填写标题", Toast.LENGTH_SHORT).show();
                } else {
                    publishDesginOrder();
                }

            }
        });
    }
}
