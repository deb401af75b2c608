/*
 * Displays one image, named by an Intent extra, with pinch and pan gestures. onCreate puts
 * DorlerioAPI.RELEASE_CDN in front of the address unless it starts with http, then hands it to
 * Glide, whose ready callback attaches PhotoViewAttacher to the loaded ImageView.
 */
package com.dorlerio.multi_image_preview;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.dorlerio.custom.utils.LogUtil;
import com.dorlerio.solib.DorlerioAPI;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 多图预览
 */
public class ImagePreviewActivity extends AppCompatActivity {
    public static final String EXTRA_URL = "extra_url";
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取图片url
        url = getIntent().getStringExtra(EXTRA_URL);
        setContentView(R.layout.activity_image_preview);
        ImageView imageView = (ImageView) findViewById(R.id.image_preview);
        //加载图片
        if (!isHasCDN(url)) {
            // For example, img/1.jpg becomes RELEASE_CDN immediately followed by img/1.jpg, and no
            // separator is added.
            url = DorlerioAPI.RELEASE_CDN + url;
        }
        LogUtil.log(url);
        // NONE means nothing is written to or read from Glide's disk cache for this image.
        Glide.with(this).load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new GlideDrawableImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        // The attacher is created only after super has set the drawable, so
                        // zooming works on the loaded image.
                        super.onResourceReady(resource, animation);
                        //支持手势
                        PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(view);
                    }
                });
    }

    //是否以http开头
    private boolean isHasCDN(String url) {
        // matches() must cover the whole string, so https addresses also return true, while a null
        // url throws NullPointerException here.
        Pattern pattern = Pattern.compile("^http.*");
        Matcher m = pattern.matcher(url);
        if (m.matches()) {
            return true;
        }
        return false;
    }
}
