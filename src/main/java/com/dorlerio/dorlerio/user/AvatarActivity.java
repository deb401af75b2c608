/*
 * Shows a chosen local image as the new avatar and, when the confirm text is tapped, uploads it in
 * two chained requests. The image path arrives as an intent extra under AVATAR_FLAG. The first
 * request returns a policy and a signature, and these go with a downscaled PNG copy of the image
 * to the second, upload request. The confirm view doubles as a status line, and its text is
 * replaced at each stage. After a successful upload the cached avatar images are evicted and the
 * screen closes itself a second later, while the temporary copy is deleted when the upload request
 * finishes.
 */
package com.dorlerio.dorlerio.user;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.Client;
import com.dorlerio.dorlerio.api.UploadApi;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.user.Profile;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarActivity extends BaseActivity implements View.OnClickListener {

    private ImageView imgView;
    private TextView sureView;

    public static final String AVATAR_FLAG = "avatar_flag";

    /**
     * Path of the source image read from the launching intent; both the preview in onCreate and
     * createPhoto read this file directly.
     */
    private String avatarFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar);

        avatarFilePath = getIntent().getStringExtra(AVATAR_FLAG);

        initToolbar();

        imgView = (ImageView) findViewById(R.id.activity_avatar_img);
        sureView = (TextView) findViewById(R.id.activity_avatar_sure);

        sureView.setOnClickListener(this);
        // The preview shows the full original file; only the copy that is uploaded gets
        // downscaled.
        imgView.setImageURI(Uri.fromFile(new File(avatarFilePath)));
    }

    private void initToolbar()
    {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AvatarActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.activity_avatar_sure:
                // First step: asks the server for the policy and signature the upload needs.
                // Nothing is uploaded unless this request succeeds and its response carries both
                // keys.
                UserApi.upLoadAvatar(this, Token.getLocalAccessToken(this), new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        sureView.setText("开始上传");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        //get signature and policy
                        try {
                            // getString throws JSONException when a key is missing, which lands in
                            // the catch below and shows the failure text plus a toast.
                            String policy = response.getString("policy");
                            String signature = response.getString("signature");

                            // The copy is made only after both values were read, so a response
                            // missing either key never writes a temporary file.
                            final File photo = createPhoto(avatarFilePath);
                            // This upload call declares FileNotFoundException, which is the second
                            // case the catch below handles.
                            UploadApi.upLoadPhoto(AvatarActivity.this, Token.getLocalAccessToken(AvatarActivity.this),photo, policy, signature, new AsyncHttpResponseHandler() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    sureView.setText("图片上传中，请稍后...");
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    sureView.setText("上传成功,即将跳转");

                                    //清除旧头像的缓存
                                    ImagePipeline imagePipeline = Fresco.getImagePipeline();

                                    // Both cache keys are the CDN avatar URL for the current user,
                                    // and the second adds the "!avatar" suffix; for uid 42 they
                                    // end in "/factory/42.png" and "/factory/42.png!avatar".
                                    // Evicting both makes Fresco fetch the new file instead of
                                    // serving the old avatar from its cache.
                                    Uri ori_uri = Uri.parse(Client.getCDNHostName()+"/factory/"+Profile.getLocal(AvatarActivity.this).getUid()+".png");
                                    Uri low_uri = Uri.parse(Client.getCDNHostName()+"/factory/"+Profile.getLocal(AvatarActivity.this).getUid()+".png"+"!avatar");

                                    imagePipeline.evictFromCache(ori_uri);
                                    imagePipeline.evictFromCache(low_uri);

                                    Handler handler = new Handler();
                                    Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            // start to jump!
                                            AppManager.getInstance().finishActivity(AvatarActivity.this);
                                        }
                                    };
                                    // The one-second delay leaves the success text on screen
                                    // before AppManager closes the activity.
                                    handler.postDelayed(runnable, 1000);//1s jump
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                    sureView.setText("上传失败");
                                }

                                @Override
                                public void onFinish() {
                                    // Runs after success and after failure alike, so the temporary
                                    // copy in the cache directory is removed either way; the
                                    // original file is left untouched.
                                    photo.delete();
                                }
                            });

                        } catch (JSONException | FileNotFoundException e) {
                            e.printStackTrace();
                            sureView.setText("上传失败");
                            Toast.makeText(AvatarActivity.this, "文件未找到或签名解析错误",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        sureView.setText("上传失败");
                    }
                });
                break;
        }
    }

    private File createPhoto(String filePath)
    {
        // Decodes a downscaled bitmap from the original through BitmapUtils; this bitmap is what
        // gets written to the upload file.
        Bitmap bitmap = BitmapUtils.createThumbnailBitmap(filePath,400,800);
        // The name is the current time in milliseconds, so each tap writes its own file in the
        // app's external cache directory; a time of 1234 gives "1234.png".
        File file = new File(getExternalCacheDir(), new Date().getTime()+".png");
        BitmapUtils.compressBmpToFile(bitmap,file);
        // The bitmap is not needed once it has been written, so its pixel memory is released at
        // once instead of waiting for collection.
        if(!bitmap.isRecycled())
        {
            // 回收
            bitmap.recycle();
            System.gc();
        }
        return file;
    }
}
