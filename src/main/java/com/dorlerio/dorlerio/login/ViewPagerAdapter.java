/*
 * Feeds a ViewPager one page per layout id in layouts. instantiateItem inflates the layout for the
 * position and returns the View itself as the page key. isViewFromObject compares views by
 * identity, and destroyItem removes the view. The page count is the current size of the held list.
 */
package com.dorlerio.dorlerio.login;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 引导页适配器: one page per layout id, inflated when the page is shown.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private Activity activity;
    private ArrayList<Integer> layouts;

    public ViewPagerAdapter(Activity activity, ArrayList<Integer> layouts) {
        this.activity = activity;
        this.layouts = layouts;
    }

    @Override
    public int getCount() {
        return layouts.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false and then added explicitly, so the view joins the
        // container exactly once.
        View view = activity.getLayoutInflater().inflate(layouts.get(position), container, false);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
