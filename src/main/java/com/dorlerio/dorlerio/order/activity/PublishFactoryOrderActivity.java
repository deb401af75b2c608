/*
 * Hosts two order-publishing fragments in a two-page ViewPager, with two tab labels and a sliding
 * indicator image beneath them. onCreate binds the views and tab clicks, builds the fragments and
 * the pager adapter, then sizes the indicator to half the screen width. Swiping moves the
 * indicator and recolours the selected label, and tapping a tab layout jumps the pager to that
 * page. Picture-selection results for request codes 3 and 4 are forwarded to the fragment that
 * owns each code, so the activity keeps a reference to both fragment instances.
 */
package com.dorlerio.dorlerio.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.order.fragment.PubLimFactoryOrderFragment;
import com.dorlerio.dorlerio.order.fragment.PubNomFactoryOrderFragment;

import java.util.ArrayList;
import java.util.List;

public class PublishFactoryOrderActivity extends BaseActivity {

    /**
     * Request codes matched in onActivityResult: a result with 3 goes to the page-0 fragment and a
     * result with 4 goes to the page-1 fragment, each passed along with its own code.
     */
    private static final int REQUEST_COM = 3;
    private static final int REQUEST_LIM = 4;

    /**
     * Pager contents in page order: index 0 is the Nom fragment and index 1 is the Lim fragment.
     * The adapter reads this list, so its order must match the tag positions looked up in
     * initFragment and the tab clicks set in init.
     */
    private List<Fragment> mDatas = new ArrayList<Fragment>();
    private ViewPager publish_factory_order_viewpager;
    TextView publish_factory_order_progress, publish_factory_order_history;
    ImageView publish_factory_order_tab;
    /**
     * Page last reported by onPageSelected. It starts at 0 and tells onPageScrolled which page a
     * swipe started from.
     */
    private int mCurrentPageIndex;
    /**
     * Half the display width in pixels, set in setTabSwipe. It is both the indicator's width and
     * the distance the indicator travels between the two pages.
     */
    private int half_screen;
    private FragmentPagerAdapter fragmentPagerAdapter;

    PubLimFactoryOrderFragment pubLimFactoryOrderFragment;
    PubNomFactoryOrderFragment pubNomFactoryOrderFragment;

    LinearLayout publish_factory_order_layout_progress, publish_factory_order_layout_history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_factory_order);

        // init must run first, because initFragment uses the pager and tab labels that init looks
        // up. setTabSwipe can run last because the indicator and half_screen are read only inside
        // page callbacks, which fire later.
        init();
        initToolbar();
        initFragment();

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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item goes through AppManager before the default handling, while the toolbar's
        // navigation click above calls finish() directly.
        if (item.getItemId() == android.R.id.home) {
            AppManager.getInstance().finishActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are forwarded. The path list under the "select_result" extra
        // goes to the fragment together with the request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_COM:
                    pubNomFactoryOrderFragment.setPicPath(data.getStringArrayListExtra("select_result"), REQUEST_COM);
                    break;
                case REQUEST_LIM:
                    pubLimFactoryOrderFragment.setPicPath(data.getStringArrayListExtra("select_result"), REQUEST_LIM);
                    break;
            }

        }

    }


    private void initFragment() {
        // After recreation the pager reuses the fragments restored by the FragmentManager, so
        // those instances are kept here instead of new ones.
        Fragment restoredNom = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.publish_factory_order_viewpager + ":" + 0);
        Fragment restoredLim = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.publish_factory_order_viewpager + ":" + 1);
        pubLimFactoryOrderFragment = restoredLim instanceof PubLimFactoryOrderFragment
                ? (PubLimFactoryOrderFragment) restoredLim : new PubLimFactoryOrderFragment();
        pubNomFactoryOrderFragment = restoredNom instanceof PubNomFactoryOrderFragment
                ? (PubNomFactoryOrderFragment) restoredNom : new PubNomFactoryOrderFragment();

        mDatas.add(pubNomFactoryOrderFragment);
        mDatas.add(pubLimFactoryOrderFragment);
        // getItem hands back the existing instances instead of creating new ones.
        // FragmentPagerAdapter asks for an item only when no fragment with that tag is attached,
        // so the restored fragments and these fields stay the same objects.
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

        publish_factory_order_viewpager.setAdapter(fragmentPagerAdapter);
        publish_factory_order_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // move the tab indicator along with the swipe
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) publish_factory_order_tab.getLayoutParams();
                // Only position 0 is handled, because with two pages every in-between scroll state
                // reports position 0 with an offset from 0 to 1. Both branches come down to
                // positionOffset * half_screen. With half_screen 540 and offset 0.5, a swipe from
                // page 0 gives 0.5*540 + 0 = 270, and a swipe back from page 1 gives 540 +
                // (0.5-1)*540 = 270.
                if (mCurrentPageIndex == 0 && position == 0) {
                    lp.leftMargin = (int) (positionOffset * half_screen + mCurrentPageIndex * half_screen);
                } else if (mCurrentPageIndex == 1 && position == 0) {
                    lp.leftMargin = (int) (mCurrentPageIndex * half_screen + (positionOffset - 1) * half_screen);
                }
                publish_factory_order_tab.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                // Both labels are greyed first and then the selected one turns blue, so exactly
                // one label is highlighted after each selection.
                resetTextView();
                switch (position) {
                    case 0:
                        publish_factory_order_progress.setTextColor(0xff5893d9);
                        break;
                    case 1:
                        publish_factory_order_history.setTextColor(0xff5893d9);
                        break;
                }
                mCurrentPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    private void resetTextView() {
        publish_factory_order_progress.setTextColor(0xff999999);
        publish_factory_order_history.setTextColor(0xff999999);
    }


    private void setTabSwipe() {
        publish_factory_order_tab = (ImageView) findViewById(R.id.publish_factory_order_tab);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Integer division: a 1080-pixel-wide display gives 540, and an odd width such as 1081
        // also gives 540.
        half_screen = outMetrics.widthPixels / 2;
        // Only the width is set here. The left margin that onPageScrolled moves starts at whatever
        // the layout file gives it.
        ViewGroup.LayoutParams lp = publish_factory_order_tab.getLayoutParams();
        lp.width = half_screen;
        publish_factory_order_tab.setLayoutParams(lp);

    }

    private void init() {
        publish_factory_order_viewpager = (ViewPager) findViewById(R.id.publish_factory_order_viewpager);
        publish_factory_order_progress = (TextView) findViewById(R.id.publish_factory_order_progress);
        publish_factory_order_history = (TextView) findViewById(R.id.publish_factory_order_history);
        publish_factory_order_layout_progress = (LinearLayout) findViewById(R.id.publish_factory_order_layout_progress);
        // Tapping either tab layout only changes the pager page. The recolouring and the indicator
        // movement then come from the page-change listener.
        publish_factory_order_layout_progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish_factory_order_viewpager.setCurrentItem(0);
            }
        });
        publish_factory_order_layout_history = (LinearLayout) findViewById(R.id.publish_factory_order_layout_history);
        publish_factory_order_layout_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish_factory_order_viewpager.setCurrentItem(1);
            }
        });

    }


}
