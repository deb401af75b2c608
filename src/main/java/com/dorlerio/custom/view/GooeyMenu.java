/*
 * Draws a round orange button near the bottom centre and three labelled circles whose distance
 * from it and opacity follow fraction. Two 300 ms animators move fraction up to 1 or back down to
 * 0, invalidating on every step, and tell the listener when opening or closing has finished.
 * Touches act only when the finger lifts while neither animator is running. When the menu is fully
 * open, a lift inside an item's 24dp circle reports that item; any other lift toggles the menu.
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
import android.view.MotionEvent;
import android.view.View;

/**
 * 弹出菜单: a round button at the bottom centre whose three items fly out on an arc above it.
 * start() opens the menu; a tap on an item reports its number (1 to 3, left to right), and a tap
 * anywhere else closes the menu again.
 */
public class GooeyMenu extends View {
    private static final String[] MENU_TEXTS = {"发布", "查询", "管理"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator showAnimator = ValueAnimator.ofFloat(0f, 1f);
    private final ValueAnimator hideAnimator = ValueAnimator.ofFloat(1f, 0f);
    /**
     * 0 closed, 1 open.
     */
    private float fraction;
    private GooeyMenuInterface listener;

    public interface GooeyMenuInterface {
        void menuOpen();

        void menuClose();

        void menuItemClicked(int menuNumber);
    }

    public GooeyMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(13));
        paint.setStrokeWidth(dp(3));
        // Both animators share the same update step, so drawing depends only on fraction,
        // whichever animator is running.
        for (ValueAnimator animator : new ValueAnimator[]{showAnimator, hideAnimator}) {
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fraction = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.menuOpen();
                }
            }
        });
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.menuClose();
                }
            }
        });
    }

    public void setOnMenuListener(GooeyMenuInterface listener) {
        this.listener = listener;
    }

    public void start() {
        showAnimator.start();
    }

    public boolean isShowAnimationRunning() {
        return showAnimator.isRunning();
    }

    public boolean isHideAnimationRunning() {
        return hideAnimator.isRunning();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !isShowAnimationRunning() && !isHideAnimationRunning()) {
            // Items are hit-tested only when fraction is exactly 1, the value the show animation
            // ends on; on a half-open menu a lift just toggles it.
            for (int i = 0; fraction == 1 && i < MENU_TEXTS.length; i++) {
                if (Math.hypot(event.getX() - x(i), event.getY() - y(i)) < dp(24)) {
                    if (listener != null) {
                        listener.menuItemClicked(i + 1);
                    }
                    return true;
                }
            }
            if (fraction == 1) {
                hideAnimator.start();
            } else {
                start();
            }
        }
        // Every event is consumed, including the down event, and that is what lets the view
        // receive the matching up event.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < MENU_TEXTS.length; i++) {
            paint.setColor(Color.parseColor("#FF5722"));
            // setAlpha comes after setColor each time because setColor replaces the alpha with the
            // colour's own.
            paint.setAlpha((int) (255 * fraction));
            canvas.drawCircle(x(i), y(i), dp(24), paint);
            paint.setColor(Color.WHITE);
            paint.setAlpha((int) (255 * fraction));
            canvas.drawText(MENU_TEXTS[i], x(i), y(i) + dp(5), paint);
        }
        float cx = getWidth() / 2f, cy = getHeight() - dp(40), arm = dp(12);
        // Setting the colour again restores full opacity, so the button stays solid however far
        // the items were faded.
        paint.setColor(Color.parseColor("#FF5722"));
        canvas.drawCircle(cx, cy, dp(28), paint);
        paint.setColor(Color.WHITE);
        canvas.save();
        // The plus sign turns by up to 45 degrees and ends as a cross when the menu is open. save
        // and restore keep the rotation from affecting later drawing.
        canvas.rotate(45 * fraction, cx, cy);
        canvas.drawLine(cx - arm, cy, cx + arm, cy, paint);
        canvas.drawLine(cx, cy - arm, cx, cy + arm, paint);
        canvas.restore();
    }

    /**
     * The items share the upper half circle round the button evenly, from the left; their
     * distance from it grows with the opening fraction.
     */
    private float x(int i) {
        // Angles are π·(i+1)/4, that is 45°, 90° and 135°. Cosine falls from positive to negative
        // across them, so item 0 lands left of centre. Fully open at density 2, item 1 sits 220 px
        // straight above the button's centre.
        return getWidth() / 2f - (float) Math.cos(Math.PI * (i + 1) / (MENU_TEXTS.length + 1)) * dp(110) * fraction;
    }

    private float y(int i) {
        return getHeight() - dp(40) - (float) Math.sin(Math.PI * (i + 1) / (MENU_TEXTS.length + 1)) * dp(110) * fraction;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
