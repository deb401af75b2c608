package com.dorlerio.dorlerio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its vertical scroll offset, so a pull-down at the top can stretch the
 * header above its content.
 */
public class BaseScrollView extends ScrollView {

    public BaseScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * How far the content is scrolled, in pixels; 0 (or less while over-scrolling) at the top.
     */
    public int getCurrentOffset() {
        return getScrollY();
    }
}
