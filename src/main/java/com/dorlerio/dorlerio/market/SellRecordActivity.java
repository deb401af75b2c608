/*
 * Shows seller-side trade records as five swipeable tabs, each a SellRecordFragment for one
 * status, under a toolbar whose navigation button closes the screen. The TYPE intent extra chooses
 * which tab opens first.
 */
package com.dorlerio.dorlerio.market;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SellRecordActivity extends BaseActivity {
    /**
     * Tab positions: each value is the index of its title and fragment in initView, so these
     * constants and both lists must keep the same order.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_WAIT_PAY = 1;
    public static final int TYPE_WAIT_SEND = 2;
    public static final int TYPE_WAIT_RECEIVE = 3;
    public static final int TYPE_WAIT_COMMENT = 4;

    public static final String TYPE = "TYPE";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_trade_record);

        initToolbar();
        // If the extra is missing, the value is TYPE_ALL, position 0.
        int tabIndex = getIntent().getIntExtra(TYPE, TYPE_ALL);

        initView(tabIndex);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("出售交易");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView(int tabIndex) {
        TabLayout tab = (TabLayout) findViewById(R.id.mall_trade_record_tab);
        ViewPager pager = (ViewPager) findViewById(R.id.mall_trade_record_pager);
        pager.setOffscreenPageLimit(0);

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            // Titles and fragments are paired by index. getCount uses the smaller list size, so an
            // entry added to only one list is never shown.
            List<String> titles = new ArrayList<String>() {
                {
                    add("全部");
                    add("待付款");
                    add("待发货");
                    add("待收货");
                    add("待评价");
                }
            };

            // All five fragments are created when the adapter is built, and getItem returns these
            // same instances.
            List<Fragment> fragments = new ArrayList<Fragment>() {
                {
                    // A null status is the unfiltered tab. The other values match
                    // PurchaseRecordFragment's STATUS_ constants, and no tab uses finish.
                    add(SellRecordFragment.newInstance(null));
                    add(SellRecordFragment.newInstance("wait_buyer_pay"));
                    add(SellRecordFragment.newInstance("wait_seller_send"));
                    add(SellRecordFragment.newInstance("wait_buyer_receive"));
                    add(SellRecordFragment.newInstance("wait_comment"));
                }
            };

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return Math.min(fragments.size(), titles.size());
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        };

        pager.setAdapter(adapter);
        tab.setupWithViewPager(pager);
        // Runs after setupWithViewPager so the tab strip follows the selection. ViewPager clamps
        // an index outside 0 to 4 to the nearest tab.
        pager.setCurrentItem(tabIndex);
    }
}
