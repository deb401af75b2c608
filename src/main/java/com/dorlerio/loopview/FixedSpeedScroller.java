/*
 * A Scroller that replaces the duration each caller asks for with its own, which starts at
 * LoopView.DEFAULT_SCROLL_TIME and can be changed through setScrollDuration.
 */
package com.dorlerio.loopview;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose every scroll takes the set duration, whatever the distance.
 */
public class FixedSpeedScroller extends Scroller {
    private int scrollDuration = LoopView.DEFAULT_SCROLL_TIME;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is discarded, so a short nudge and a long jump both take
        // scrollDuration milliseconds.
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
