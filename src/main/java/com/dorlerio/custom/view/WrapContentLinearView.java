/*
 * Lays out a growing list of strings as TextViews in wrapping rows. Each setCategory call appends
 * strings, and each new string is placed in the last row child if it fits the width recorded by
 * onSizeChanged; otherwise a new row is added. Fit is tested by measuring the text and the row at
 * their natural widths against that width minus this view's horizontal padding. The created
 * TextViews are also kept in a flat list in insertion order for lookup by index. Calls made before
 * the first size change compare against a width of 0.
 */
package com.dorlerio.custom.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlerio.custom.utils.LogUtil;

import java.util.ArrayList;

public class WrapContentLinearView extends LinearLayout {
    /**
     * Every string ever passed to setCategory, in order; index i holds the text of the i-th
     * TextView created.
     */
    private ArrayList<String> categoryList = new ArrayList<>();
    /**
     * TextViews in the same order as categoryList; getChildTextViews hands out this list itself,
     * not a copy.
     */
    private ArrayList<TextView> categoryViews = new ArrayList<>();

    /**
     * Size from the last onSizeChanged; width is the full row width before padding is subtracted.
     */
    private int width, height;
    /**
     * Gap in pixels, applied as a right margin to a text that still leaves room for it in its row.
     */
    private int withSpace = 10;
    /**
     * Top margin in pixels given to every row container.
     */
    private int heightSpace = 10;
    /**
     * Background resource for new TextViews; 0 means none, and a change only affects views created
     * afterwards.
     */
    private int childResId = 0;

    public WrapContentLinearView(Context context) {
        super(context);
    }

    public WrapContentLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapContentLinearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    public WrapContentLinearView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    /**
     * Appends rather than replaces, so only the new entries get views: with 3 existing and 2 new
     * strings, views are built for indices 3 and 4.
     */
    public void setCategory(ArrayList<String> categoryList) {
        int start = this.categoryList.size();
        this.categoryList.addAll(categoryList);

        for (int i = start; i < this.categoryList.size(); i++) {
            addCategoryView(this, i);
        }
    }

    /**
     * Builds the TextView for categoryList[category] and places it in the last row or a new one,
     * choosing between a right margin of withSpace or no margin.
     */
    private void addCategoryView(LinearLayout container, int category) {
        // Row params: wrap content with heightSpace above each row.
        LayoutParams lastRomParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lastRomParams.setMargins(0, heightSpace, 0, 0);

        LayoutParams textNoPacingParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutParams textHavePacingParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textHavePacingParams.setMargins(0, 0, withSpace, 0);

        TextView textView = new TextView(container.getContext());
        textView.setLayoutParams(textNoPacingParams);
        if (childResId!=0){
            textView.setBackgroundResource(childResId);
        }
        textView.setText(categoryList.get(category));
        textView.setTextColor(Color.BLACK);
        textView.setGravity(Gravity.CENTER);
        if (childResId!=0){
            textView.setBackgroundResource(childResId);
        }

        // getChildAt returns null for index -1 when there are no children yet; the cast requires
        // every child of this view to be a LinearLayout row.
        LinearLayout lastRow = (LinearLayout) container.getChildAt(container.getChildCount() - 1);
        if (lastRow == null) {
            lastRow = new LinearLayout(container.getContext());
            lastRow.setOrientation(LinearLayout.HORIZONTAL);
            lastRow.setLayoutParams(lastRomParams);
            container.addView(lastRow);
        }

        // Tries the roomiest option first: with the gap, then without it, then a new row. Example:
        // available 300, row 250, text 45, gap 10 gives 305 > 300, but 295 without the gap fits,
        // so the text is added with no margin and the row becomes 295 wide.
        if (!isNewLineWithSpacing(textView, lastRow)) {
            textView.setLayoutParams(textHavePacingParams);
            lastRow.addView(textView);
        } else {
            if (!isNewLineNoSpacing(textView, lastRow)) {
                textView.setLayoutParams(textNoPacingParams);
                lastRow.addView(textView);
            } else {
                // A fresh row takes the text even if it is wider than the available width; only
                // the margin depends on the fit.
                lastRow = new LinearLayout(container.getContext());
                lastRow.setOrientation(LinearLayout.HORIZONTAL);
                lastRow.setLayoutParams(lastRomParams);
                container.addView(lastRow);

                if (!isNewLineWithSpacing(textView, lastRow)) {
                    textView.setLayoutParams(textHavePacingParams);
                    lastRow.addView(textView);
                } else {
                    textView.setLayoutParams(textNoPacingParams);
                    lastRow.addView(textView);
                }

            }
        }

        // Recorded whichever row received the view.
        categoryViews.add(textView);
    }

    /**
     * True when the text does not fit even with no gap. Both views are measured UNSPECIFIED, so
     * these are natural widths, and the row width includes its children's margins. The test is
     * strictly greater, so an exact fit still fits.
     */
    private boolean isNewLineNoSpacing(TextView textView, View lastRow) {
        textView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        lastRow.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        LogUtil.log("textView :" + textView.getMeasuredWidth());
        LogUtil.log("paddingLeft :" + getPaddingLeft());
        LogUtil.log("paddingRight :" + getPaddingRight());
        LogUtil.log("lastRow :" + lastRow.getMeasuredWidth());
        LogUtil.log("width :" + width);

        return (textView.getMeasuredWidth() + lastRow.getMeasuredWidth())
                > (width - getPaddingLeft() - getPaddingRight());
    }

    /**
     * Same test as isNewLineNoSpacing but also reserving withSpace for the gap after the new text.
     */
    private boolean isNewLineWithSpacing(TextView textView, View lastRow) {
        textView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        lastRow.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        LogUtil.log("textView :" + textView.getMeasuredWidth());
        LogUtil.log("paddingLeft :" + getPaddingLeft());
        LogUtil.log("paddingRight :" + getPaddingRight());
        LogUtil.log("lastRow :" + lastRow.getMeasuredWidth());
        LogUtil.log("width :" + width);

        return (textView.getMeasuredWidth() + withSpace + lastRow.getMeasuredWidth()) > (width - getPaddingLeft() - getPaddingRight());
    }

    /**
     * Returns null when there are no rows yet; otherwise the most recently added row.
     */
    public LinearLayout getLastRow() {
        if (getChildCount() == 0) {
            return null;
        } else {
            return (LinearLayout) getChildAt(getChildCount() - 1);
        }
    }

    public ArrayList<TextView> getChildTextViews() {
        return categoryViews;
    }

    public int getChildTextViewCount() {
        return categoryViews.size();
    }

    /**
     * Index follows insertion order across all rows; an out-of-range index throws
     * IndexOutOfBoundsException.
     */
    public TextView getChildTextViewAt(int index) {
        return categoryViews.get(index);
    }

    /**
     * Must be called before setCategory to affect the views it creates.
     */
    public void setChildResId(int childResId) {
        this.childResId = childResId;
    }
}
