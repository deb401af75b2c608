/*
 * Draws a 24dp icon as plain lines for the current state (three bars, an arrow, an X or a check),
 * with stroke width 3, 2 or 1 dp by Stroke; setIconState switches the state at once and redraws.
 */
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the material-menu icon (the library is not served): draws the burger, arrow, X or
 * check it is asked for, in plain lines, without the animation.
 */
public class MaterialMenuDrawable extends Drawable {
    public enum Stroke { REGULAR, THIN, EXTRA_THIN }

    public enum IconState { BURGER, ARROW, X, CHECK }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState state = IconState.BURGER;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = (int) (24 * density);
        paint.setColor(color);
        paint.setStrokeWidth((stroke == Stroke.REGULAR ? 3 : stroke == Stroke.THIN ? 2 : 1) * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setIconState(IconState state) {
        this.state = state;
        invalidateSelf();
    }

    public IconState getIconState() {
        return state;
    }

    @Override
    public void draw(Canvas canvas) {
        float s = size, l = s * 0.2f, r = s * 0.8f, m = s / 2;
        switch (state) {
            case BURGER:
                for (float y : new float[]{s * 0.3f, m, s * 0.7f}) {
                    canvas.drawLine(l, y, r, y, paint);
                }
                break;
            case ARROW:
                canvas.drawLine(l, m, r, m, paint);
                canvas.drawLine(l, m, m, s * 0.2f, paint);
                canvas.drawLine(l, m, m, s * 0.8f, paint);
                break;
            case X:
                canvas.drawLine(l, l, r, r, paint);
                canvas.drawLine(l, r, r, l, paint);
                break;
            case CHECK:
                canvas.drawLine(l, m, s * 0.4f, s * 0.7f, paint);
                canvas.drawLine(s * 0.4f, s * 0.7f, r, s * 0.3f, paint);
                break;
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
