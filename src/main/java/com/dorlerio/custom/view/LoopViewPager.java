/*
 * Extends ViewPager to loop over the pages of any adapter by placing it inside
 * LoopPagerAdapterWrapper and translating positions both ways through that wrapper. setAdapter
 * starts on the first real page. setCurrentItem(int) and listeners added through
 * addOnPageChangeListener take and receive real positions, while the internal jump uses inner
 * positions.
 */
package com.dorlerio.custom.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 循环ViewPager: pages, setCurrentItem(int) and the page listeners all speak in the adapter's own
 * positions; a scroll that stops on an end copy jumps to the page it copies.
 */
public class LoopViewPager extends ViewPager {
    private LoopPagerAdapterWrapper wrapper;

    public LoopViewPager(Context context) {
        this(context, null);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered through super so that it sees inner positions. Once scrolling stops on copy 0
        // or copy count + 1, it jumps without animation to the real page: with 3 pages, inner 4
        // goes to 1 and inner 0 goes to 3.
        super.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                int position = LoopViewPager.super.getCurrentItem();
                if (state == SCROLL_STATE_IDLE && wrapper != null
                        && position != wrapper.toInnerPosition(wrapper.toRealPosition(position))) {
                    setCurrentItem(wrapper.toInnerPosition(wrapper.toRealPosition(position)), false);
                }
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        wrapper = new LoopPagerAdapterWrapper(adapter);
        super.setAdapter(wrapper);
        setCurrentItem(wrapper.toInnerPosition(0), false);
    }

    public LoopPagerAdapterWrapper getWrapper() {
        return wrapper;
    }

    @Override
    public void setCurrentItem(int item) {
        // Only this one-argument form converts the position; setCurrentItem(int, boolean) still
        // takes inner positions.
        super.setCurrentItem(wrapper.toInnerPosition(item));
    }

    @Override
    public void addOnPageChangeListener(final OnPageChangeListener listener) {
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(wrapper.toRealPosition(position), positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(wrapper.toRealPosition(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }
}
