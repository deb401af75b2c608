/*
 * Draws a solid dot with a ring around it. The ring's size and opacity follow a one-second
 * repeating animator that starts on attach and is cancelled on detach.
 */
package com.dorlerio.custom.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载中: a dot with a ring that swells and fades once a second, for as long as the view is
 * attached.
 */
public class PulsateLoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
    private float fraction;

    public PulsateLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#FF5722"));
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops the endless animator from invalidating a view that is no
        // longer attached.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring grows from 0.4 to 1.0 of half the shorter side while its alpha falls from 255
        // to 0. At fraction 0.5 it is 0.7 of that radius, with alpha 127.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        paint.setAlpha((int) (255 * (1 - fraction)));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * (0.4f + 0.6f * fraction), paint);
        // Alpha is reset so that the inner dot, at 0.3 of the radius, is always drawn opaque.
        paint.setAlpha(255);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * 0.3f, paint);
    }
}
