/*
 * Runs an auto-advancing image banner: a ViewPager with a very large page count cycles through
 * four drawables, and a row of indicator dots marks the one shown. A java.util.Timer ticks on its
 * own thread every DISPLAY_TIME milliseconds. While isAutoScroll is set, each tick sends a message
 * to a Handler that moves the pager one page forward and updates the dots. onResume and onPause
 * toggle isAutoScroll, onStop cancels the timer and onStart rebuilds it. A user drag pauses auto
 * scrolling until the pager has been idle for DISPLAY_TIME. currentItem and previewItem are shared
 * by the timer handler and the page listener to keep the dots in step.
 */
package com.dorlerio.dorlerio.fashion.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlerio.dorlerio.R;
import com.dorlerio.custom.view.WrapContentViewPager;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

public class BannerFragment extends Fragment {

    private static final String TAG = "BannerFragment";

    private Timer timer;
    /**
     * The virtual page index, far larger than the banner count. The banner and dot shown are
     * currentItem modulo bannerIds.length.
     */
    private int currentItem;
    private int previewItem;
    private boolean isAutoScroll;
    private PagerAdapter adapter;
    /**
     * Integer.MAX_VALUE pages let the banner scroll on in both directions, since each page maps
     * back to a drawable by modulo.
     */
    private int pagerSize = Integer.MAX_VALUE;
    private int[] bannerIds = {
            R.drawable.icon_fashion_banner_0,
            R.drawable.icon_fashion_banner_1,
            R.drawable.icon_fashion_banner_2,
            R.drawable.icon_fashion_banner_3};

    private int CHANG_MSG = 1;
    private int DISPLAY_TIME = 5000;
    private ViewPager pager;
    private LinearLayout indicator;

    /**
     * With the holder idiom, the single instance is created when getInstance first touches this
     * class, and every caller then shares that one fragment.
     */
    private static class BannerFragmentHolder {
        private static BannerFragment INSTANCE = new BannerFragment();
    }

    public static BannerFragment getInstance() {
        return BannerFragmentHolder.INSTANCE;
    }

    public BannerFragment() {
        this.isAutoScroll = true;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // Built on each attach and kept across view recreations. onDestroyView detaches it from
        // the old pager, and setUpPager attaches it to the new one.
        adapter = new PagerAdapter() {

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            @Override
            public int getCount() {
                return pagerSize;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                // Pages are created fresh each time. The position is reduced modulo the banner
                // count, so page 1073741821 shows the second drawable.
                ImageView pageItemView = new ImageView(getActivity());
                pageItemView.setLayoutParams(layoutParams);
                // 缩放图片也有多种选择，如[centerCrop,centerInside,fitCenter]
                pageItemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                pageItemView.setAdjustViewBounds(true);

                // The resource id also serves as the Picasso tag, so all requests for the same
                // banner share a tag.
                Picasso.with(getActivity())
                        .load(bannerIds[position % bannerIds.length])
                        .tag(bannerIds[position % bannerIds.length])
                        .into(pageItemView);

                container.addView(pageItemView);

                return pageItemView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // instantiateItem returns the view itself, so the object can be cast back and
                // removed from the container directly.
                container.removeView((ImageView) object);
                System.gc();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_banner_fashion, container, false);

        // The indicator is built first because setUpIndicator computes the starting currentItem
        // that setUpPager then applies.
        setUpIndicator(view);
        setUpPager(view);
        // A cancelled Timer cannot be reused, so a fresh one is made for each created view and in
        // onStart after onStop.
        setUpTimer();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreateView already made a timer for a new view, so this rebuilds one only after onStop
        // has cleared it. Without the null check, two timers would each send a tick every period.
        if (timer == null) {
            setUpTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isAutoScroll = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isAutoScroll = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling stops the tick thread, and nulling the field tells onStart that a new timer
        // is needed.
        timer.cancel();
        timer = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter lets the retained adapter let go of the old pages. A null pager
        // also makes later timer messages do nothing.
        pager.setAdapter(null);
        pager = null;
        indicator = null;
    }

    private void setUpIndicator(View view){

        indicator = (LinearLayout) view.findViewById(R.id.fragment_banner_indicator);

        for (int id : bannerIds) {

            ImageView indicatorItem = new ImageView(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            indicatorItem.setPadding(10, 10, 10, 10);
            indicatorItem.setLayoutParams(layoutParams);
            indicatorItem.setImageResource(R.drawable.fragment_banner_indicator);
            indicatorItem.setSelected(false);
            indicator.addView(indicatorItem);
        }

        // start in the middle of the virtual page range, aligned to the first banner
        currentItem = pagerSize / bannerIds.length / 2 * bannerIds.length;
        // With four banners the start index is 2147483647 / 4 / 2 * 4 = 1073741820, which is
        // divisible by four, so both indices point at the first banner and its dot.
        previewItem = currentItem;
    }

    private void setUpPager(View view) {

        pager = (WrapContentViewPager) view.findViewById(R.id.fragment_banner_pager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Delays re-enabling auto scroll. Its pending runnables are cleared when a new drag
            // begins.
            private final Handler idleHandler = new Handler();

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Both dots are found by modulo, so moving from page 1073741823 to 1073741824
                // clears dot 3 and selects dot 0.
                previewItem = currentItem;
                currentItem = (position);

                indicator.getChildAt(previewItem % bannerIds.length).setSelected(false);
                indicator.getChildAt(currentItem % bannerIds.length).setSelected(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any return to idle, including one after a timer-driven move, schedules auto
                // scroll to resume after DISPLAY_TIME.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    idleHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isAutoScroll = true;
                        }
                    }, DISPLAY_TIME);
                }
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    // A drag cancels every pending resume so the banner does not advance while the
                    // user is holding it.
                    idleHandler.removeCallbacksAndMessages(null);
                    isAutoScroll = false;
                }
            }
        });
        pager.setCurrentItem(currentItem);
    }

    private void setUpTimer() {

        // The Handler is bound to the thread that creates it, here the main thread in onCreateView
        // and onStart. This way, pager changes requested from the timer thread run where views may
        // be touched.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The pager check drops ticks that arrive after onDestroyView.
                if (msg.what == CHANG_MSG && pager != null) {
                    currentItem++;
                    pager.setCurrentItem(currentItem);

                    // 指示器
                    previewItem = currentItem -1;
                    // previewItem is set to one below the new index because a timer step always
                    // advances by exactly one page.
                    indicator.getChildAt((previewItem) % bannerIds.length).setSelected(false);
                    indicator.getChildAt((currentItem) % bannerIds.length).setSelected(true);
                }
            }
        };

        timer = new Timer();
        // The first tick comes one DISPLAY_TIME after scheduling, 5000 ms as set, and then one
        // every DISPLAY_TIME.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread and only posts a message. While
                // isAutoScroll is false, the tick is skipped rather than queued.
                if (isAutoScroll) {
                    handler.sendEmptyMessage(CHANG_MSG);
                }
            }
        }, DISPLAY_TIME, DISPLAY_TIME);
    }
}
