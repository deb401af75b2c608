package com.dorlerio.custom.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlerio.custom.R;

import java.util.ArrayList;

/**
 * Tab indicator: a row of titles with an outline drawn around the selected one.
 */
public class LineIndicator extends LinearLayout {

    /**
     * The tab row is built by setTitles; currentItem indexes views, and the outline is drawn over
     * the slot at position.
     */
    private static final String TAG = "LineIndicator";

    /* inner fields. */

    // ViewPager for coordinate with
    private ViewPager pager;

    /*
     * Item click listener.
     */
    private AdapterView.OnItemClickListener onItemClickListener;

    /* Attribute fields. */

    // Text size of the ui.
    private float mTextSize = 15;
    // Line color of the ui.
    private int mLineColor = 0xFF0000FF;
    // Text color of the ui.
    private int mTextColor = 0xFF000000;

    /* View fields. */

    private int currentItem = 0;

    // indicator line current position.
    private float position;

    private int width;
    private int height;
    private int childWidth = 0;

    // the paint for draw indicator line
    private Paint paint;

    private ArrayList<TextView> views = new ArrayList<TextView>();

    public LineIndicator(Context context) {
        super(context);

        init(null); //for View construct in java codes.
    }

    public LineIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public LineIndicator(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);

        init(attrs);
    }

    /**
     * From API 21, support for attributes declared in style file.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LineIndicator(Context context, AttributeSet attrs, int defaultStyle, int defaultRes) {
        super(context, attrs, defaultStyle, defaultRes);
        init(attrs);
    }


    /**
     * 初始化所需的画笔对象以及资源
     */
    private void init(AttributeSet attrs) {
        // Colors and text size are only read when attributes are supplied; otherwise defaults stay.
        if (attrs != null) {
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.LineIndicator, 0, 0);

            mLineColor = typedArray.getColor(R.styleable.LineIndicator_line_color, 0xFF0000FF);
            mTextColor = typedArray.getColor(R.styleable.LineIndicator_text_color, 0xFF000000);
            // getDimension returns pixels, and setTitles applies the size with COMPLEX_UNIT_PX, so
            // the default 15 is 15 raw pixels.
            mTextSize = typedArray.getDimension(R.styleable.LineIndicator_text_size, 15);

            // Recycle only after every attribute has been read.
            typedArray.recycle();
        }

        //设置画笔
        paint = new Paint();
        paint.setColor(mLineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0.5f);

        this.setOrientation(HORIZONTAL);
    }

    /**
     * 自范围发生改变时候的回掉
     *
     * @param w    新的宽
     * @param h    新的高
     * @param oldw 老的宽
     * @param oldh 老的高
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;

        // With no titles the one slot spans the whole width; childWidth is recalculated only here,
        // on a size change.
        if (views.size() == 0) {
            childWidth = width;
        } else {
            childWidth = w / views.size();
        }
        // Centre of the selected slot, e.g. width 300 with 3 titles gives childWidth 100, and item
        // 1 gives position 150.
        position = (currentItem + 0.5f) * childWidth; //计算指示器位置
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Save and restore keep any canvas state changes from reaching later drawing.
        canvas.save();

        //构造Path并作画：
        paint.setAntiAlias(true);
        canvas.drawPath(createPath(), paint);

        canvas.restore();
    }

    // 构造Path
    private Path createPath() {
        Path path = new Path();
        // The baseline runs from the left edge to the slot, up and across the top, down, then on
        // to the right edge. childWidth / 2 is integer division. With position 150 and childWidth
        // 100 the raised part spans x 110 to 190, inset 10 px on each side.
        path.moveTo(0, height - 1);
        path.lineTo(position - childWidth / 2 + 10, height - 1);
        path.lineTo(position - childWidth / 2 + 10, 1);
        path.lineTo(position + childWidth / 2 - 10, 1);
        path.lineTo(position + childWidth / 2 - 10, height - 1);
        path.lineTo(width, height - 1);

        return path;
    }

    /**
     * 设置并添加所有的菜单条目
     *
     * @param titles 所有的标题
     */
    public void setTitles(ArrayList<String> titles) {
        LinearLayout.LayoutParams params;
        params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        // Every title gets weight 1, so the width is shared equally among them; the same params
        // object is reused for each TextView.
        params.weight = 1;

        for (int i = 0; i < titles.size(); i++) {
            TextView textView = new TextView(getContext());
            textView.setLayoutParams(params);
            textView.setText(titles.get(i));
            textView.setTextColor(mTextColor);
            textView.setPadding(8, 8, 8, 8);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            textView.setGravity(Gravity.CENTER);

            // A final copy of i is needed for the click listener to capture it.
            final int temp = i;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Change text color
                    views.get(currentItem).setTextColor(mTextColor);
                    currentItem = temp;
                    position = (currentItem + 0.5f) * childWidth;
                    views.get(currentItem).setTextColor(mLineColor);
                    // Moving the pager also fires onPageSelected, which repeats the same update.
                    if (pager != null) {
                        pager.setCurrentItem(currentItem);
                    }
                    LineIndicator.this.invalidate();

                    if (onItemClickListener != null) {
                        // There is no AdapterView here, so parent is null and id is always 0.
                        onItemClickListener.onItemClick(null, v, temp, 0);
                    }
                }
            });

            views.add(textView);
            this.addView(textView);
        }

        // Titles are appended, not replaced, and the first one starts highlighted to match
        // currentItem 0.
        if (!views.isEmpty()) {
            views.get(0).setTextColor(mLineColor);
        }
    }

    /**
     * 若设置了ViewPager,则在ViewPager页面切换时改变指示器位置
     */
    public void setPager(ViewPager pager) {
        this.pager = pager;
        // A new listener is added on every call. The position parameter shadows the field, hence
        // LineIndicator.this.position below.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected: " + "position : " + position);

                // Page indices must be valid title indices, or views.get throws.
                views.get(currentItem).setTextColor(mTextColor);
                currentItem = position;
                LineIndicator.this.position = (currentItem + 0.5f) * childWidth; //计算指示器位置
                views.get(currentItem).setTextColor(mLineColor);

                LineIndicator.this.invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Item click listener for the tab layout.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
