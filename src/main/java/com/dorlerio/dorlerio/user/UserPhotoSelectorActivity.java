/*
 * Shows the image paths passed in through the intent in a three-column grid, and uploads them one
 * at a time once the user confirms. The confirm click calls postPolicy. That call fetches a policy
 * and signature and then starts postPhoto at index 0. postPhoto recurses through its own HTTP
 * callbacks: for each path it writes a scaled temporary PNG, uploads it and deletes it. It then
 * moves on to the next index, whether that upload succeeded or failed. The steps share
 * photoFilePathList and progressDialog, and the activity closes after the last index.
 */
package com.dorlerio.dorlerio.user;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.UploadApi;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPhotoSelectorActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set once in onCreate from the intent extra; postPhoto reads it by index from 0 up to
     * size()-1.
     */
    private ArrayList<String> photoFilePathList;

    public static final String USER_PHOTO_SELECTOR_FLAG = "user_photo_selector_flag";

    /**
     * Id passed to showDialog and removeDialog; onCreateDialog turns it into the progress dialog.
     */
    private static final int DIALOG_PROGRESS = 1;

    /**
     * Assigned only in onCreateDialog, so the upload callbacks check it for null and isShowing
     * before changing its message.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_photo_selector);

        Intent intent = getIntent();
        photoFilePathList = intent.getStringArrayListExtra(USER_PHOTO_SELECTOR_FLAG);
        // With a missing or empty list the method returns early, so no toolbar, grid or submit
        // listener is set up.
        if (photoFilePathList == null || photoFilePathList.size() == 0) {
            return;
        }
        initToolbar();

        // RecycleView
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.user_photo_selector_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new ImageAdapter(this, photoFilePathList));

        TextView submitView = (TextView) findViewById(R.id.user_photo_selector_sure);
        submitView.setOnClickListener(this);
    }

    /**
     * showDialog calls this only for an id it holds no dialog for. removeDialog discards the
     * dialog, so each postPolicy run builds a fresh, non-cancelable, indeterminate one.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_PROGRESS:
                progressDialog = ProgressDialog.show(this, null, "即将创建商品信息", true, false);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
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
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.user_photo_selector_sure:
                // 确定上传
                postPolicy();
                break;
            default:
                break;
        }
    }

    /**
     * One policy and signature request covers the whole batch; postPhoto reuses both values for
     * every image. A response without either field shows a toast and drops the dialog instead of
     * starting uploads.
     */
    private void postPolicy() {

        UserApi.upLoadPhoto(this, Token.getLocalAccessToken(this), new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showDialog(DIALOG_PROGRESS);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    String policy = response.getString("policy");
                    String signature = response.getString("signature");
                    postPhoto(policy, signature, 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(UserPhotoSelectorActivity.this, "获取图片签名失败", Toast.LENGTH_SHORT).show();
                    removeDialog(DIALOG_PROGRESS);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(UserPhotoSelectorActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                removeDialog(DIALOG_PROGRESS);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Routes failures that carry a text body into the JSON overload, so both failure
                // kinds show the same toast and remove the dialog.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Each callback path calls this again with index + 1, so the chain always ends. For example,
     * three paths upload indices 0, 1 and 2, and the call with index 3 closes the dialog and the
     * activity.
     */
    private void postPhoto(final String policy, final String signature, final int index) {

        if (index >= photoFilePathList.size()) {
            // 上传完毕
            removeDialog(DIALOG_PROGRESS);
            // Finishing through AppManager also closes the screen for the back stack it tracks.
            AppManager.getInstance().finishActivity(this);
        } else {
            // 创建缩略图
            final File temFile = createPhoto(photoFilePathList.get(index));
            try {
                UploadApi.upLoadPhoto(this, Token.getLocalAccessToken(this), temFile, policy, signature, new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.setMessage("正在上传第" + (index + 1) + "张图片");
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // A successful upload just advances; the response body is not inspected.
                        postPhoto(policy, signature, index + 1);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.setMessage("第" + (index + 1) + "张图片上传失败");
                        }
                        // A failed image is skipped, not retried; the message shows its 1-based
                        // position before the next upload starts.
                        postPhoto(policy, signature, index + 1);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish runs after either success or failure, so each temporary
                        // thumbnail is deleted whatever the outcome.
                        temFile.delete();
                    }
                });
            } catch (FileNotFoundException e) {
                // 文件不存在 上传失败跳过
                e.printStackTrace();
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setMessage("第" + (index + 1) + "张缩略图生成失败");
                }
                // If UploadApi cannot open the temp file, this image is skipped and the chain
                // continues without deleting anything.
                postPhoto(policy, signature, index + 1);
            }
        }
    }

    /**
     * Scales the source through BitmapUtils with the bounds 400 and 800, then writes it to the
     * external cache dir as "<current millis>.png". The bitmap is recycled after compressing, and
     * System.gc() is then requested as a hint to reclaim its memory.
     */
    private File createPhoto(String filePath) {
        // 图片缩放
        Bitmap sourceBitmap = BitmapUtils.createThumbnailBitmap(filePath, 400, 800);
        // 生成缩略图
        File tempFile = new File(getExternalCacheDir(), (new Date()).getTime() + ".png");
        BitmapUtils.compressBmpToFile(sourceBitmap, tempFile);
        if (!sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            System.gc();
        }
        return tempFile;
    }
}
