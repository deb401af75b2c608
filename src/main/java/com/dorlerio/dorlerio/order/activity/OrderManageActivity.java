/*
 * Shows two order lists, in production and history, as pages of a ViewPager with a two-tab bar
 * above it. onCreate sets up the toolbar, finds the tab views and makes each tab row jump the
 * pager, then builds the adapter and page listener, and last sizes the sliding indicator image to
 * half the screen width. The page listener shares half_screen and mCurrentPageIndex with
 * setTabSwipe and onPageSelected. Scrolling moves the indicator through its left margin, and a
 * settled page recolors the tab labels.
 */
package com.dorlerio.dorlerio.order.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.order.fragment.OrderManageHistoryFragment;
import com.dorlerio.dorlerio.order.fragment.OrderManageProgressFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderManageActivity extends BaseActivity {

    private ViewPager order_manager_viewpager;
    TextView order_manage_progress; // 生产中
    TextView order_manage_history;  // 历史订单
    LinearLayout order_manage_layout_progress;
    LinearLayout order_manage_layout_history;
    ImageView order_manage_tab;

    /**
     * Width in pixels of one tab, which is half the display width. It is set in setTabSwipe and
     * used both as the indicator width and as the distance the indicator moves per page.
     */
    private int half_screen;
    /**
     * Page last reported by onPageSelected. It starts at 0 to match the pager's first page and
     * tells onPageScrolled which page a swipe started from.
     */
    private int mCurrentPageIndex;
    /**
     * Fragments in page order: index 0 is the progress list and index 1 the history list. The
     * adapter hands out these same instances instead of creating new ones.
     */
    private List<Fragment> mDatas = new ArrayList<Fragment>();

    private FragmentPagerAdapter fragmentPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_manage);
        initToolbar();
        init();
        initFragment();
        // Runs last, so order_manage_tab and half_screen are assigned only after the page listener
        // is registered; the listener reads them only from scroll callbacks that come once layout
        // starts.
        setTabSwipe();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {
        order_manager_viewpager = (ViewPager) findViewById(R.id.order_manager_viewpager);
        order_manage_progress = (TextView) findViewById(R.id.order_manage_progress);
        order_manage_history = (TextView) findViewById(R.id.order_manage_history);
        order_manage_layout_progress = (LinearLayout) findViewById(R.id.order_manage_layout_progress);
        order_manage_layout_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tab row click only changes the pager page; the label colors and indicator then
                // follow from the page listener.
                order_manager_viewpager.setCurrentItem(0);
            }
        });
        order_manage_layout_history = (LinearLayout) findViewById(R.id.order_manage_layout_history);
        order_manage_layout_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                order_manager_viewpager.setCurrentItem(1);
            }
        });
    }

    private void initFragment() {
        OrderManageProgressFragment progressFragment = new OrderManageProgressFragment();
        OrderManageHistoryFragment historyFragment = new OrderManageHistoryFragment();

        mDatas.add(progressFragment);
        mDatas.add(historyFragment);

        // getItem returns the prepared instance by position and getCount follows the list size.
        // Adding a page therefore needs an entry in mDatas, a matching tab and a case in
        // onPageSelected.
        fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mDatas.get(position);
            }

            @Override
            public int getCount() {
                return mDatas.size();
            }
        };
        order_manager_viewpager.setAdapter(fragmentPagerAdapter);

        order_manager_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) order_manage_tab.getLayoutParams();
                // Swiping from page 0 toward page 1, ViewPager reports position 0 with
                // positionOffset rising from 0 to 1. With half_screen 540, an offset of 0.3 gives
                // a leftMargin of 162.
                if (mCurrentPageIndex == 0 && position == 0){
                    mLayoutParams.leftMargin = (int) (mCurrentPageIndex*half_screen +half_screen*positionOffset);
                } else if(mCurrentPageIndex == 1 &&  position == 0){
                    mLayoutParams.leftMargin = (int) (mCurrentPageIndex*half_screen +half_screen*(positionOffset-1));
                }
                // In any other combination, the margin read above is written back unchanged.
                order_manage_tab.setLayoutParams(mLayoutParams);
            }

            @Override
            public void onPageSelected(int position) {
                // Both labels return to the unselected color first, so only the new page's label
                // keeps the highlight.
                resetTextView();
                switch (position) {
                    case 0:
                        order_manage_progress.setTextColor(0xFF5893D9);
                        break;
                    case 1:
                        order_manage_history.setTextColor(0xFF5893D9);
                        break;
                }
                // Stored after recoloring so the next onPageScrolled knows which page the swipe
                // starts on.
                mCurrentPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void resetTextView() {
        order_manage_progress.setTextColor(0xFF999999);
        order_manage_history.setTextColor(0xFF999999);
    }


    private void setTabSwipe() {
        order_manage_tab = (ImageView) findViewById(R.id.order_manage_tab);
        WindowManager mWindowManager = getWindow().getWindowManager();
        Display display = mWindowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Integer division drops an odd pixel; a width of 1081 gives 540.
        half_screen = (outMetrics.widthPixels )/2;
        ViewGroup.LayoutParams lp = order_manage_tab.getLayoutParams();
        // The indicator spans one tab, and its left margin, changed in onPageScrolled, slides it
        // between 0 and half_screen.
        lp.width = half_screen;
        order_manage_tab.setLayoutParams(lp);
    }
}
