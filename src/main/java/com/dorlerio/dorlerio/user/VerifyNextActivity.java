/*
 * Second verification step: the user picks three images (ID card front, ID card back and business
 * license), and submitting first posts the text fields received from the previous screen. The
 * server's reply carries a policy and signature per image, which are then used to upload each
 * image. Each pick is launched with its own request code, and onActivityResult stores the chosen
 * path in the matching field and shows a preview. uploadPhoto uploads a compressed copy, reports
 * progress on the matching ImageUploadView and deletes the copy when the request ends. The three
 * Boolean flags, shared by the upload callbacks, decide when every image is done and the button
 * switches to its final state.
 */
package com.dorlerio.dorlerio.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.api.UserApi;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.user.Token;
import com.dorlerio.custom.cache.Cache;
import com.dorlerio.dorlerio.utils.BitmapUtils;
import com.dorlerio.custom.utils.LogUtil;
import com.dorlerio.custom.view.ImageUploadView;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *
 * 填写完基本信息后，跳到该页面上传身份证正面、背面和营业执照的图片
 * */

public class VerifyNextActivity extends BaseActivity implements View.OnClickListener  {

    /**
     * Tapping any of these three previews opens the image picker for that slot.
     */
    private ImageView img_verify_idcard_front;
    private ImageView img_verify_idcard_opposite;
    private ImageView img_verify_license;
    /**
     * Progress overlays, one per image; they are made visible once submit passes its checks, and
     * each hides on its own when its upload reaches 100 percent.
     */
    private ImageUploadView imgupload_verify_idcard_front;
    private ImageUploadView imgupload_verify_idcard_opposite;
    private ImageUploadView imgupload_verify_license;

    /**
     * Absolute paths picked for each slot; null until onActivityResult stores a one-image result.
     * The upload callbacks compare against them with equals to tell which slot a callback belongs
     * to.
     */
    private String path_idcard_front;
    private String path_idcard_opposite;
    private String path_license;
    private Button btn_verify_submit;

    /**
     * Request codes passed to the picker and handed back in onActivityResult; they only need to
     * differ from each other.
     */
    private static final int REQUEST_IDCARD_FRONT = 1;
    private static final int REQUEST_IDCARD_OPPOSITE = 2;
    private static final int REQUEST_LICENSE = 3;

    //图片是否上传的标记
    private Boolean upload_img_idcard_front = false;
    /**
     * Set to true only by the upload success callback and never reset here, so a later submission
     * on the same screen still counts images that uploaded earlier.
     */
    private Boolean upload_img_idcard_opposite = false;
    private Boolean upload_img_license = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_next);

        initToolbar();

        initViews();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews(){
        img_verify_idcard_front = findViewById(R.id.img_verify_idcard_front);
        img_verify_idcard_opposite = findViewById(R.id.img_verify_idcard_opposite);
        img_verify_license = findViewById(R.id.img_verify_license);
        imgupload_verify_idcard_front = findViewById(R.id.imgupload_verify_idcard_front);
        imgupload_verify_idcard_opposite = findViewById(R.id.imgupload_verify_idcard_opposite);
        imgupload_verify_license = findViewById(R.id.imgupload_verify_license);
        btn_verify_submit = findViewById(R.id.btn_verify_submit);

        // Starts unselected; its look later changes through setBackgroundResource and setText
        // rather than through the selected state.
        btn_verify_submit.setSelected(false);

        img_verify_idcard_front.setOnClickListener(this);
        img_verify_idcard_opposite.setOnClickListener(this);
        img_verify_license.setOnClickListener(this);
        btn_verify_submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_verify_idcard_front:
                selectPicture(REQUEST_IDCARD_FRONT);
                break;

            case R.id.img_verify_idcard_opposite:
                selectPicture(REQUEST_IDCARD_OPPOSITE);
                break;

            case R.id.img_verify_license:
                selectPicture(REQUEST_LICENSE);
                break;

            case R.id.btn_verify_submit:
                uploadedVerify();
                break;

            default:
                break;
        }
    }

    //选择图片:正面照、反面照和营业执照
    private void selectPicture(int requestcode){
        // The picker receives its options as extras; the count limit of 1 matches the size check
        // in onActivityResult, which ignores any result with more or fewer paths.
        Intent intent = new Intent(VerifyNextActivity.this, MultiImageSelectorActivity.class);

        //是否显示调用相机拍照
        intent.putExtra("show_camera", true);

        //最大图片选择数量
        intent.putExtra("max_select_count", 1);

        //设置选择模式
        intent.putExtra("select_count_mode", 1);

        //打开图库
        startActivityForResult(intent, requestcode);
    }

    //判断完善的信息是否齐全，如果齐全，那么上传到服务器
    private void uploadedVerify() {
        // All three paths must be set and the files must still exist on disk; a file removed after
        // it was picked fails the check just like an empty slot.
        if((path_idcard_front != null && (new File(path_idcard_front)).exists()) &&
                (path_idcard_opposite != null && (new File(path_idcard_opposite)).exists()) &&
                (path_license != null && (new File(path_license)).exists())){
            // The progress overlays are shown before the request goes out, so they appear even if
            // the text submission later fails.
            imgupload_verify_idcard_front.setVisibility(View.VISIBLE);
            imgupload_verify_idcard_opposite.setVisibility(View.VISIBLE);
            imgupload_verify_license.setVisibility(View.VISIBLE);

            // Extras written by VerifyActivity; the reads use the same key strings it used, and a
            // mismatch would give null values here.
            Intent intent = getIntent();
            final String enterpriseName = intent.getStringExtra("facrotyName");
            final String personalName = intent.getStringExtra("personalName");
            final String address = intent.getStringExtra("address");
            final String idCard = intent.getStringExtra("idCard");
            LogUtil.log("工厂名："+enterpriseName+"\n个人姓名："+personalName+"\n地址："+address+"\n身份证："+idCard);

            Gson gson = new Gson();
            // The access token comes from the JSON string cached under the key "token", parsed
            // into a Token with Gson.
            Token token = gson.fromJson(Cache.get(VerifyNextActivity.this).getAsString("token"), Token.class);
            final String accessToken = token.getAccessToken();

            // Disabled before the request so repeated taps cannot send the text info twice; every
            // failure path below turns it back on.
            btn_verify_submit.setClickable(false);
            // The text fields go up first, because the reply carries the upload credentials that
            // the image uploads need.
            UserApi.uploadVerifyInfo(VerifyNextActivity.this, accessToken, enterpriseName, personalName, idCard, address, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    LogUtil.log("认证成功，准备上传图片："+response.toString());

                    btn_verify_submit.setBackgroundResource(R.drawable.shape_button_selected);
                    btn_verify_submit.setText("提交认证中，请等待...");
                    btn_verify_submit.setClickable(false);

                    //获得身份证正面照上传的权限
                    try {
                        // The reply is expected to hold data.idCard, data.idCardBack and
                        // data.license, each with a policy and a signature. Each upload starts as
                        // soon as its pair is read, so the three uploads are in flight at the same
                        // time.
                        String policy_idcard_front = response.getJSONObject("data").getJSONObject("idCard").getString("policy");
                        String signature_idcard_front = response.getJSONObject("data").getJSONObject("idCard").getString("signature");
                        uploadPhoto(path_idcard_front, accessToken, policy_idcard_front, signature_idcard_front);

                        //获得身份证反面照上传的权限
                        String policy_idcard_opposite = response.getJSONObject("data").getJSONObject("idCardBack").getString("policy");
                        String signature_idcard_opposite = response.getJSONObject("data").getJSONObject("idCardBack").getString("signature");
                        uploadPhoto(path_idcard_opposite, accessToken, policy_idcard_opposite, signature_idcard_opposite);

                        //获得营业执照上传的权限
                        String policy_license = response.getJSONObject("data").getJSONObject("license").getString("policy");
                        String signature_license = response.getJSONObject("data").getJSONObject("license").getString("signature");
                        uploadPhoto(path_license, accessToken, policy_license, signature_license);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        btn_verify_submit.setClickable(true);
                        btn_verify_submit.setBackgroundResource(R.drawable.shape_button_normal);
                        btn_verify_submit.setText("提交认证失败，请重新提交");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                    super.onFailure(statusCode, headers, throwable, errorResponse);

                    LogUtil.log("认证失败："+errorResponse);
                    // A status of 0 means no HTTP response arrived, so it is reported as a
                    // connection problem rather than a rejection.
                    if (statusCode == 0){
                        Toast.makeText(VerifyNextActivity.this, "网络连接异常，请重新认证", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(VerifyNextActivity.this, "认证失败，请重新认证", Toast.LENGTH_SHORT).show();
                    }
                    btn_verify_submit.setClickable(true);
                    btn_verify_submit.setBackgroundResource(R.drawable.shape_button_normal);
                    btn_verify_submit.setText("提交认证失败，请重新提交");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // Failures with a text body are routed to the JSON overload with a null body;
                    // the cast selects that overload instead of calling this method again.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }
            });

        }else {
            Toast.makeText(VerifyNextActivity.this, "请完善所有的图片认证信息", Toast.LENGTH_SHORT).show();
        }
    }

    //上传图片（压缩图片、获得上传权限和上传进度）
    private void uploadPhoto(final String photoPath,
                             String accessToken,
                             String policy,
                             String signature){

        try {
            // The upload sends a compressed copy rather than the picked file; onFinish deletes
            // that copy.
            final File photo = createPhoto(photoPath);
            UserApi.upLoadPhoto(this,
                    accessToken,
                    photo,
                    policy,
                    signature,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // The callback finds its slot by comparing its own path with each path
                            // field; the checks are separate ifs, not else-if.
                            if (photoPath.equals(path_idcard_front)){
                                upload_img_idcard_front = true;
                                LogUtil.log("身份证正面照上传成功");
                            }
                            if (photoPath.equals(path_idcard_opposite)){
                                upload_img_idcard_opposite = true;
                                LogUtil.log("身份证背面照上传成功");
                            }
                            if (photoPath.equals(path_license)){
                                upload_img_license = true;
                                LogUtil.log("营业执照上传成功");
                            }

                            //当三张照片都上传成功之后，提示成功认证，等待审核
                            if (upload_img_idcard_front && upload_img_idcard_opposite && upload_img_license){
                                Toast.makeText(VerifyNextActivity.this, "所有图片上传成功", Toast.LENGTH_SHORT).show();
                                btn_verify_submit.setBackgroundResource(R.drawable.shape_button_selected);
                                btn_verify_submit.setText("提交认证成功，请等待审核");
                                btn_verify_submit.setClickable(false);
                            }
                        }

                        @Override
                        public void onProgress(long bytesWritten, long totalSize) {
                            super.onProgress(bytesWritten, totalSize);

                            if (photoPath.equals(path_idcard_front)){
                                // Multiplying by 1.0 makes the division floating point. With long
                                // division, 512 bytes written of 2048 would give 0; here it gives
                                // 0.25, so progress is 25.
                                int progress = (int)((bytesWritten*1.0/totalSize)*100);
                                imgupload_verify_idcard_front.setProgress(progress);
                                LogUtil.log("身份证正面上传进度："+String.valueOf(progress));
                                // The cast yields exactly 100 only when bytesWritten equals
                                // totalSize; 2047 of 2048 still gives 99.
                                if (100 == progress){
                                    imgupload_verify_idcard_front.setVisibility(View.GONE);
                                }
                            }

                            if (photoPath.equals(path_idcard_opposite)){
                                int progress = (int)((bytesWritten*1.0/totalSize)*100);
                                imgupload_verify_idcard_opposite.setProgress(progress);
                                LogUtil.log("身份证背面上传进度："+String.valueOf(progress));
                                if (100 == progress){
                                    imgupload_verify_idcard_opposite.setVisibility(View.GONE);
                                }
                            }

                            if (photoPath.equals(path_license)){
                                int progress = (int)((bytesWritten*1.0/totalSize)*100);
                                imgupload_verify_license.setProgress(progress);
                                LogUtil.log("营业执照上传进度："+String.valueOf(progress));
                                if (100 == progress){
                                    imgupload_verify_license.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

                            // Whichever image failed, the button is re-enabled below, so the whole
                            // submission, including the text info, can be sent again.
                            if (statusCode == 0){
                                Toast.makeText(VerifyNextActivity.this, "网络连接异常，请重新认证", Toast.LENGTH_SHORT).show();
                            }else{
                                if (photoPath.equals(path_idcard_front)){
                                    Toast.makeText(VerifyNextActivity.this, "身份证正面照上传失败，请重新认证", Toast.LENGTH_SHORT).show();
                                    LogUtil.log("身份证正面照上传失败");
                                }
                                if (photoPath.equals(path_idcard_opposite)){
                                    Toast.makeText(VerifyNextActivity.this, "身份证背面照上传失败，请重新认证", Toast.LENGTH_SHORT).show();
                                    LogUtil.log("身份证背面照上传失败");
                                }
                                if (photoPath.equals(path_license)){
                                    Toast.makeText(VerifyNextActivity.this, "营业执照上传失败，请重新认证", Toast.LENGTH_SHORT).show();
                                    LogUtil.log("营业执照上传失败");
                                }
                            }
                            btn_verify_submit.setClickable(true);
                            btn_verify_submit.setBackgroundResource(R.drawable.shape_button_normal);
                            btn_verify_submit.setText("提交认证失败，请重新提交");
                        }

                        @Override
                        public void onFinish() {
                            // Runs after both success and failure, so the compressed copy does not
                            // stay in the cache directory once its request has ended.
                            photo.delete();
                        }
                    });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    //压缩图片，创建一个压缩后的图片文件返回
    private File createPhoto(String photoPath){
        // The picked image is decoded through BitmapUtils with 600 and 1000 as its size arguments,
        // then written to a new file.
        Bitmap bmp = BitmapUtils.createThumbnailBitmap(photoPath, 600, 1000);
        // The file is named after the current time in milliseconds and placed in the app's
        // external cache directory.
        File file = new File(getExternalCacheDir(), new Date().getTime() + ".png");
        BitmapUtils.compressBmpToFile(bmp, file);

        // The bitmap is no longer needed once written, so it is recycled at once and a garbage
        // collection is requested to free its memory sooner.
        if (!bmp.isRecycled()){
            bmp.recycle();
            System.gc();
        }

        return file;
    }

    //获取相册图片的路径
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 获取返回的图片列表
        if (resultCode == RESULT_OK) {
            ArrayList<String> cache_img_path;
            switch (requestCode){
                case REQUEST_IDCARD_FRONT:
                    cache_img_path = data.getStringArrayListExtra("select_result");
                    // Only a list of exactly one path is taken; anything else keeps the previous
                    // choice for this slot.
                    if (cache_img_path != null && cache_img_path.size() == 1){

                        //获取身份证正面照图片的路径
                        path_idcard_front = cache_img_path.get(0);

                        // Glide loads the file into the slot's preview, cropped to fill it, and
                        // shows the same default_error drawable while loading and on error.
                        Glide.with(VerifyNextActivity.this)
                                .load(new File(path_idcard_front))
                                .placeholder(R.drawable.default_error)
                                .error(R.drawable.default_error)
                                .centerCrop()
                                .into(img_verify_idcard_front);
                    }
                    break;

                case REQUEST_IDCARD_OPPOSITE:
                    cache_img_path = data.getStringArrayListExtra("select_result");
                    if (cache_img_path != null && cache_img_path.size() == 1){

                        //获取身份证反面照图片的路径
                        path_idcard_opposite = cache_img_path.get(0);

                        Glide.with(VerifyNextActivity.this)
                                .load(new File(path_idcard_opposite))
                                .placeholder(R.drawable.default_error)
                                .error(R.drawable.default_error)
                                .centerCrop()
                                .into(img_verify_idcard_opposite);
                    }
                    break;

                case REQUEST_LICENSE:
                    cache_img_path = data.getStringArrayListExtra("select_result");
                    if (cache_img_path != null && cache_img_path.size() == 1){

                        // Works like the other two slots: the license path is stored, then
                        // previewed.
                        path_license = cache_img_path.get(0);

                        Glide.with(VerifyNextActivity.this)
                                .load(new File(path_license))
                                .placeholder(R.drawable.default_error)
                                .error(R.drawable.default_error)
                                .centerCrop()
                                .into(img_verify_license);
                    }
                    break;
            }
        }
    }
}
