/*
 * Draws one filled circle per page in a row, with the selected page's circle at maxRadius and the
 * others at minRadius, and blends two radii while a scroll is in progress. onCreate builds the
 * circles with fixed centers and requests layout, onMeasure sizes the view exactly to fit them,
 * onScroll and onSelect change radii and redraw, and onDestroy clears them. Color, radii and
 * spacing come from the LoopView styleable attributes or defaults.
 */
package com.dorlerio.loopview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * 自带的简单指示器，使用方法为在代码中加入：
 * pager.setIndicator(new SimpleIndicator(context));
 * 也可以使用其他实现了 Indicator 接口的指示器。
 */
public class SimpleIndicator extends View implements Indicator {

    private Paint paint;
    /**
     * One entry per page in page order; centers are fixed at creation and only the radius changes.
     */
    private ArrayList<Circle> circles = new ArrayList<SimpleIndicator.Circle>();
    
    private int DEFAULT_COLOR;
    /**
     * Defaults in pixels, used unconverted both without attributes and as getDimension fallbacks.
     */
    private int DEFAULT_MAX_RADIUS = 16;
    private int DEFAULT_MIN_RADIUS = 8;
    private int DEFAULT_SPACE = 10;

    private int color;
    private float maxRadius;
    private float minRadius;
    private float space;

    public SimpleIndicator(Context context) {
        super(context);
        init(null);
    }

    public SimpleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SimpleIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        DEFAULT_COLOR = Color.parseColor("#5893D9");
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LoopView);
            color = typedArray.getColor(R.styleable.LoopView_circleColor, DEFAULT_COLOR);
            paint = new Paint();
            paint.setColor(color);
            paint.setAntiAlias(true);

            // getDimension converts the XML unit to pixels; the fallbacks are used as given.
            minRadius = typedArray.getDimension(R.styleable.LoopView_minRadius, DEFAULT_MIN_RADIUS);
            maxRadius = typedArray.getDimension(R.styleable.LoopView_maxRadius, DEFAULT_MAX_RADIUS);
            space = typedArray.getDimension(R.styleable.LoopView_circleSpace, DEFAULT_SPACE);
            typedArray.recycle();
        } else {
            color = DEFAULT_COLOR;
            paint = new Paint();
            paint.setColor(color);
            paint.setAntiAlias(true);

            minRadius = DEFAULT_MIN_RADIUS;
            maxRadius = DEFAULT_MAX_RADIUS;
            space = DEFAULT_SPACE;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pageCount = circles.size();
        // Ignores the parent's specs: width is pageCount * (2 * maxRadius + space), including a
        // trailing space, and height is 2 * maxRadius. With the defaults and 4 pages this is 168
        // by 32.
        super.onMeasure(MeasureSpec.makeMeasureSpec((int) (pageCount * maxRadius * 2 + pageCount * space), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                (int) (2 * maxRadius), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Circle circle : circles) {
            canvas.drawCircle(circle.pointX, circle.pointY, circle.radius, paint);
        }
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onCreate(int pageCount) {
        for (int i = 0; i < pageCount; i++) {
            // Center x is maxRadius + i * (2 * maxRadius + space), e.g. 100 for i = 2 with the
            // defaults; y = maxRadius centers it vertically. Circles are appended without
            // clearing, so a rebuild needs onDestroy first, as LoopView's data-change path does.
            Circle circle = new Circle(maxRadius + i * 2 * maxRadius + space * i, maxRadius, minRadius);
            circles.add(circle);
        }

        requestLayout();
    }

    @Override
    public void onScroll(int position, int direction, float offset) {
        // Positions beyond the circle count are ignored.
        if (position < circles.size()) {
            if (direction == DIRECTION_RIGHT) {
                // For a positive offset the circle at position shrinks and the next one grows,
                // wrapping from the last to the first: with the defaults and offset 0.25, they
                // become 14 and 10.
                circles.get(offset > 0 ? position : (position == 0 ? circles.size() - 1 : position - 1)).radius = maxRadius - (maxRadius - minRadius) * offset;
                circles.get(position == circles.size() - 1 ? 0 : position + 1).radius = minRadius + (maxRadius - minRadius) * offset;
            } else if (direction == DIRECTION_LEFT) {
                // Example with the defaults and offset 0.25: the circle at position becomes 10 and
                // the previous one, wrapping from the first to the last, becomes 14.
                circles.get(position).radius = maxRadius - (maxRadius - minRadius) * (1 - offset);
                circles.get(position == 0 ? circles.size() - 1 : position - 1).radius = minRadius + (maxRadius - minRadius) * (1 - offset);
            }
            
            invalidate();
        }
    }

    @Override
    public void onSelect(int position) {
    	// Resets every radius, which settles any partly blended circles from onScroll.
    	for (int i = 0; i < circles.size(); i++) {
            if (i == position) {
                circles.get(i).radius = maxRadius;
            } else {
                circles.get(i).radius = minRadius;
            }
        }
        invalidate();
    }

    @Override
    public void onDestroy() {
        // No layout is requested here, so the measured size stays until the next onCreate calls
        // requestLayout.
        circles.clear();
        invalidate();
    }

    private class Circle {
        public float pointX;
        public float pointY;
        public float radius;

        public Circle(float x, float y, float radius) {
            this.pointX = x;
            this.pointY = y;
            this.radius = radius;
        }
    }
    @Override
    public void onDetach() {
    }
}
