/*
 * Turns a TextView into a dropdown chooser: it shows the current title with a filled triangle
 * drawn in its bottom-right corner, and a click opens a popup list of the strings handed to
 * attachDataSource. The popup is built once, on the first click, from the shared dataSet list and
 * the windowWidth at that moment. Picking a row sets the text, notifies the selected listener and
 * closes the popup. onSizeChanged makes the view's width the default popup width.
 */
package com.dorlerio.custom.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlerio.custom.R;

import java.util.ArrayList;
import java.util.List;

public class NiceSpinner extends TextView implements View.OnClickListener, AdapterView.OnItemClickListener {

    private PopupWindow window;
    private ListView listView;

    /**
     * The title of current tag.
     */
    private String title;

    private int titleViewWidth;
    private int titleViewHeight;

    private int arrowWidth;

    /* Paint and color */
    private int arrowColor;
    private Paint paint;
    private int titleColor;

    private List<String> dataSet = new ArrayList<>();

    private AdapterView.OnItemSelectedListener onItemSelectedListener;

    /**
     * -1 until the first size change; onSizeChanged then sets it to the view width.
     */
    private int windowWidth = -1;

    public NiceSpinner(Context context) {
        super(context);

        init(null); // for explicit view create.
    }

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public NiceSpinner(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init(attrs);
    }

    /**
     * From API 21, support for attributes declared in style file.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NiceSpinner(Context context, AttributeSet attrs, int defaultStyle, int defaultRes) {
        super(context, attrs, defaultStyle, defaultRes);

        init(attrs);
    }


    /**
     * 初始化.
     *
     * @param attrs 属性集
     */
    private void init(AttributeSet attrs) {
        // parse the attribute set.
        if (attrs != null) {
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.NiceSpinner, 0, 0);
            title = typedArray.getString(R.styleable.NiceSpinner_title_text);
            // The arrow takes the title colour, which defaults to #666666. Without attributes the
            // arrow is black and the text colour is left as the TextView's own.
            titleColor = typedArray.getColor(R.styleable.NiceSpinner_title_color, Color.parseColor("#666666"));
            setText(title);
            setTextColor(titleColor);
            arrowColor = titleColor;
            arrowWidth = (int) typedArray.getDimension(R.styleable.NiceSpinner_arrow_width, 10);

            typedArray.recycle();
        } else {
            title = null;
            arrowColor = Color.BLACK;
            arrowWidth = 10;
        }

        // init the content.
        paint = new Paint();
        paint.setColor(arrowColor);
        paint.setStyle(Paint.Style.FILL);

        setOnClickListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        titleViewWidth = w;
        titleViewHeight = h;
        // Runs on every size change, so it replaces any width set earlier through setWindowWidth.
        windowWidth = titleViewWidth; //set default window length
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        paint.setAntiAlias(true);

        // Right-angled triangle with legs of arrowWidth at the bottom-right corner; for a 200x50
        // view and arrowWidth 10 the points are (200,50), (190,50) and (200,40).
        Path path = new Path();
        path.moveTo(titleViewWidth, titleViewHeight);
        path.lineTo(titleViewWidth - arrowWidth, titleViewHeight);
        path.lineTo(titleViewWidth, titleViewHeight - arrowWidth);
        path.close();

        canvas.drawPath(path, paint);
    }

    @Override
    public void onClick(View v) {
        // Built only once, so later setWindowWidth calls do not resize an existing popup.
        if (window == null) {
            window = new ChooserWindow(getContext(), dataSet, windowWidth);
        }

        window.showAsDropDown(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes dataSet, the same list object the popup's adapter was given.
        setText(dataSet.get(position));
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(parent, view, position, id);
        }

        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    /**
     * Takes effect only before the first click creates the popup, and is overwritten by the next
     * onSizeChanged.
     */
    public void setWindowWidth(int width) {
        this.windowWidth = width;
    }

    /**
     * Attach the data set to view.
     *
     * @param dataSet data set.
     */
    public void attachDataSource(List<String> dataSet) {
        // A title read from attributes wins; otherwise the first item becomes the text, e.g.
        // ["A","B"] with no title shows "A". An empty list with no title sets null text.
        if (title == null && !dataSet.isEmpty()) {
            title = dataSet.get(0); // default
        }

        setText(title);

        // Refilled in place rather than replaced, so an already built adapter keeps pointing at
        // this list.
        this.dataSet.clear();
        this.dataSet.addAll(dataSet);
    }

    /**
     * Set the item selected listener.
     */
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    /**
     * Window for choose.
     */
    private class ChooserWindow extends PopupWindow {

        public ChooserWindow(Context context, List<String> data, int width) {
            super(context);

            // Assigns the outer listView field, and the click callback goes to
            // NiceSpinner.onItemClick.
            listView = new ListView(context);
            listView.setBackgroundColor(Color.WHITE);
            listView.setDividerHeight(1);

            listView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.list_item_chooser_pop, R.id.list_item_chooser_pop_text, data));

            listView.setOnItemClickListener(NiceSpinner.this);

            setContentView(listView);

            setWidth(width);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            // 设置动画
            setAnimationStyle(R.style.PopWindowAnimStyle);

            // 设置可以获得焦点
            setFocusable(true);

            // 设置弹窗内可点击
            setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }
}
