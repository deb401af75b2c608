package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.facebook.imagepipeline.core.ImagePipeline;

/**
 * Stand-in for Fresco's image view (see Fresco): a null URI clears it, "res:///id" shows that resource, any other URI
 * is loaded by Glide under the pipeline's signature for it (see ImagePipeline); an aspect ratio
 * sets the height from the width. Glide's request is kept in a field, not in the view's tag,
 * which stays the caller's (as Fresco leaves it).
 */
public class SimpleDraweeView extends ImageView {
    private float aspectRatio;
    private Request request;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURI(Uri uri) {
        if (uri == null) {
            if (request != null) request.clear();
            setImageDrawable(null);
        } else if ("res".equals(uri.getScheme())) {
            setImageResource(Integer.parseInt(uri.getLastPathSegment()));
        } else {
            Glide.with(getContext().getApplicationContext()).load(uri).signature(ImagePipeline.signature(uri)).into(new GlideDrawableImageViewTarget(this) {
                @Override
                public void setRequest(Request request) {
                    SimpleDraweeView.this.request = request;
                }

                @Override
                public Request getRequest() {
                    return request;
                }
            });
        }
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0) {
            setMeasuredDimension(getMeasuredWidth(), (int) (getMeasuredWidth() / aspectRatio));
        }
    }
}
