/*
 * Turns each order into one line of text and draws the current line with the next one a view
 * height below it. The next Runnable starts a 500 ms animator that moves both lines up by offset.
 * When the animator ends, index advances, offset drops back to 0, and, if running is still set,
 * the next start is posted 3 s later. The start, resume, pause and stop methods only set running,
 * post or remove that Runnable, and reset index.
 */
package com.dorlerio.custom.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * 竖直跑马灯: shows one latest order a line, and every 3 s scrolls the next one up into view.
 */
public class VerticalMarqueeView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<String> texts = new ArrayList<>();
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(500);
    private int index;
    /**
     * How far the current line has moved up towards the next one, 0 to 1.
     */
    private float offset;
    private boolean running;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            animator.start();
        }
    };

    public VerticalMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The empty check keeps an emptied list from taking a modulo of zero.
                index = texts.isEmpty() ? 0 : (index + 1) % texts.size();
                offset = 0;
                invalidate();
                if (running) {
                    postDelayed(next, 3000);
                }
            }
        });
    }

    public void setMarqueeText(ArrayList<RecOrderBean> list) {
        texts.clear();
        for (RecOrderBean bean : list) {
            // Any type other than knit or woven leaves the type text empty.
            String type = "knit".equals(bean.getType()) ? "针织" : "woven".equals(bean.getType()) ? "梭织" : "";
            texts.add("最新订单  " + type + "  " + bean.getAmount() + "件  交期：" + bean.getDeadline());
        }
        index = 0;
        invalidate();
    }

    /**
     * Starts again from the first line.
     */
    public void startMarquee() {
        stopMarquee();
        resumeMarquee();
    }

    /**
     * Carries on from the line shown; with fewer than two lines nothing moves.
     */
    public void resumeMarquee() {
        if (!running && texts.size() > 1) {
            running = true;
            postDelayed(next, 3000);
        }
    }

    public void pauseMarquee() {
        // running is cleared before end(), because end() jumps the animation to its end and runs
        // the end listener, which would otherwise post the next step again.
        running = false;
        removeCallbacks(next);
        if (animator.isStarted()) {
            animator.end();
        }
    }

    public void stopMarquee() {
        pauseMarquee();
        // index is reset after the pause, because ending a running animation has just advanced it.
        index = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (texts.isEmpty()) {
            return;
        }
        // Centres the text vertically (ascent is negative), then lifts it by offset times the
        // height. With height 100 and offset 0.5, the current line is 50 px up and the next one is
        // 50 px below its resting place.
        float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2 - offset * getHeight();
        float left = getPaddingLeft() + 16 * getResources().getDisplayMetrics().density;
        canvas.drawText(texts.get(index), left, baseline, paint);
        canvas.drawText(texts.get((index + 1) % texts.size()), left, baseline + getHeight(), paint);
    }
}
