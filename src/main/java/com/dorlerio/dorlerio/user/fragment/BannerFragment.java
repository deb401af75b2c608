/*
 * Shows an auto-rotating home banner of four drawable images in a pager that reports
 * Integer.MAX_VALUE pages, so the user can swipe either way almost without end. The page index
 * modulo the image count picks the image, the indicator dot and the click target. onCreateView
 * builds the dots, starts the pager at a middle multiple of the image count and starts a Timer.
 * Every DISPLAY_TIME ms the Timer thread posts a message to a main-thread Handler, which advances
 * one page. isAutoScroll, shared by the Timer, the lifecycle callbacks and the page listener,
 * gates that advance: onPause and dragging clear it, and onResume or DISPLAY_TIME ms of pager
 * idleness set it again.
 */
package com.dorlerio.dorlerio.user.fragment;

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
import com.dorlerio.dorlerio.utils.UIUtils;
import com.dorlerio.custom.view.WrapContentViewPager;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页滚动图
 */
public class BannerFragment extends Fragment {
    private static final String TAG = BannerFragment.class.getSimpleName();
    /**
     * Page count reported by the adapter; real content repeats every bannerIds.length pages.
     */
    private int pagerSize = Integer.MAX_VALUE;

    private LinearLayout indicator;
    private PagerAdapter adapter;
    private int[] bannerIds = new int[]
            {
                    R.drawable.icon_home_banner_0,
                    R.drawable.icon_home_banner_1,
                    R.drawable.icon_home_banner_2,
                    R.drawable.icon_home_banner_3
            };

    private WrapContentViewPager pager;
    private int currentItem;
    private int previewItem;
    /**
     * Written on the main thread and read by the Timer thread to decide whether to post a page
     * change.
     */
    private boolean isAutoScroll = true;

    private Timer timer;

    private int CHANG_MSG = 1;
    private int DISPLAY_TIME = 5000;// 持续显示时间

    /**
     * Returns the one shared instance, created by the holder class the first time this is called.
     */
    public static BannerFragment getInstance() {
        return BannerFragmentHolder.INSTANCE;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Built in onAttach so it already exists when onCreateView calls setUpPager.
        adapter = new PagerAdapter() { // 适配器
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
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
                // A fresh ImageView is built per page; for example, position 5 gives index 1,
                // which shows the second banner and opens the fashion info screen.
                ImageView pageItemView = new ImageView(getActivity());
                pageItemView.setLayoutParams(layoutParams);
                pageItemView.setScaleType(ImageView.ScaleType.FIT_CENTER); // 位图按比例缩放并居中
                pageItemView.setAdjustViewBounds(true); // 图片可以自动进行适应

                Picasso.with(getActivity())
                        .load(bannerIds[position % bannerIds.length])
                        .tag(bannerIds[position % bannerIds.length])
                        .into(pageItemView);
                switch (position % bannerIds.length) { // 点击事件
                    case 0: pageItemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIUtils.showOrderManagerFromProgress(getActivity());
                                }
                            });
                        break;
                    case 1: pageItemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIUtils.showFashionInfoActivity(getActivity());
                                }
                            });
                        break;
                    case 2: pageItemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIUtils.showSaleManageActivity(getActivity());
                                }
                            });
                        break;
                    case 3: pageItemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UIUtils.showPartyWebViewActivity(getActivity());
                                }
                            });
                        break;
                }
                container.addView(pageItemView);
                return pageItemView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes exactly the view that instantiateItem added and returned for this
                // position.
                container.removeView((ImageView) object);
                System.gc();
            }

        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_banner_fashion, container, false);

        setUpIndicator(view);
        setUpPager(view);
        // onCreateView runs before onStart, so the null check in onStart does not create a second
        // Timer on first start.
        setUpTimer();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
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
        // A cancelled Timer cannot be rescheduled. setUpTimer creates a new one each time the view
        // is created and in onStart after onStop.
        timer.cancel();
        timer = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing pager makes later Handler messages no-ops, because handleMessage checks pager
        // != null.
        pager.setAdapter(null);
        pager = null;
        indicator = null;
    }


    private void setUpIndicator(View view) {
        indicator = (LinearLayout) view.findViewById(R.id.fragment_banner_indicator);
        // 创建指示标
        for (int banner : bannerIds) {
            ImageView indicatorItem = new ImageView(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Padding values are raw pixels and separate the dots.
            indicatorItem.setPadding(10, 10, 10, 10);
            indicatorItem.setLayoutParams(layoutParams);
            indicatorItem.setImageResource(R.drawable.fragment_banner_indicator);
            indicatorItem.setSelected(false);
            indicator.addView(indicatorItem);
        }
        // With MAX_VALUE and four images: 2147483647 / 4 = 536870911, / 2 = 268435455, * 4 =
        // 1073741820. This is a multiple of 4, so it shows the first image, with about a billion
        // pages on either side.
        currentItem = (pagerSize / bannerIds.length / 2) * bannerIds.length; // 产生滚动图第一次出现的时候
        previewItem = currentItem;

    }

    private void setUpPager(View view) {
        pager = (WrapContentViewPager) view.findViewById(R.id.fragment_banner_pager);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private final Handler idleHandler = new Handler();

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Remembers the previous page so its dot can be cleared; for example, going from
                // 1073741823 to 1073741824 moves the highlight from dot 3 to dot 0.
                previewItem = currentItem;
                currentItem = position;
                indicator.getChildAt(previewItem % bannerIds.length).setSelected(false);
                indicator.getChildAt(currentItem % bannerIds.length).setSelected(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once a swipe settles, auto-scroll resumes only after a full DISPLAY_TIME, giving
                // the user time to view the chosen page.
                if (state == ViewPager.SCROLL_STATE_IDLE ) {//空闲状态
                    idleHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isAutoScroll = true;
                        }
                    }, DISPLAY_TIME);

                }
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {// 拖动状态
                    // A new drag cancels any pending resume from an earlier idle state, so
                    // auto-scroll cannot restart in the middle of the drag.
                    idleHandler.removeCallbacksAndMessages(null);
                    isAutoScroll = false;
                }
            }
        });
        // Jumps to the middle index computed in setUpIndicator.
        pager.setCurrentItem(currentItem);
    }

    private void setUpTimer() {
        // Created on the main thread, so it runs page changes there; the Timer thread must not
        // touch views directly.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == CHANG_MSG && pager != null) {
                    // Moves forward one page; the dots are updated here by modulo in the same way
                    // as in onPageSelected.
                    currentItem++;
                    pager.setCurrentItem(currentItem);
                    previewItem = currentItem - 1;
                    indicator.getChildAt(previewItem % bannerIds.length).setSelected(false);
                    indicator.getChildAt(currentItem % bannerIds.length).setSelected(true);
                }
            }
        };
        timer = new Timer();
        // The first tick comes after DISPLAY_TIME and then repeats every DISPLAY_TIME, but a
        // message is posted only while isAutoScroll is true.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isAutoScroll) {
                    handler.sendEmptyMessage(CHANG_MSG);
                }
            }
        }, DISPLAY_TIME, DISPLAY_TIME);
    }

    /**
     * The nested class is initialized only on first access to INSTANCE, so the shared fragment is
     * created lazily.
     */
    private static class BannerFragmentHolder {
        private static BannerFragment INSTANCE = new BannerFragment();
    }

}
