package com.dorlerio.custom.view;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a PagerAdapter of two or more pages with a copy of the last page before the first and a
 * copy of the first after the last, so LoopViewPager can swipe past either end.
 */
public class LoopPagerAdapterWrapper extends PagerAdapter {
    private final PagerAdapter adapter;

    public LoopPagerAdapterWrapper(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    public int getRealCount() {
        return adapter.getCount();
    }

    @Override
    public int getCount() {
        return getRealCount() > 1 ? getRealCount() + 2 : getRealCount();
    }

    /**
     * With 3 pages, wrapper positions 0..4 are pages 2, 0, 1, 2, 0.
     */
    public int toRealPosition(int position) {
        int count = getRealCount();
        return count > 1 ? ((position - 1) % count + count) % count : 0;
    }

    public int toInnerPosition(int realPosition) {
        return getRealCount() > 1 ? realPosition + 1 : realPosition;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return adapter.instantiateItem(container, toRealPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        adapter.destroyItem(container, toRealPosition(position), object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }
}
