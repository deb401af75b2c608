/*
 * Shows the user's purchases in five tabs: all, awaiting payment, awaiting shipment, awaiting
 * receipt and awaiting review. Each tab holds a PurchaseRecordFragment built with the matching
 * status filter. The TYPE extra picks which tab opens first.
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

public class PurchaseRecordActivity extends BaseActivity{

    public static final String TYPE = "TYPE";

    /**
     * These values are tab positions, so they must keep the same order as the titles and fragments
     * lists in initView. For example, TYPE_WAIT_SEND = 2 opens the "待发货" tab with the
     * "wait_seller_send" fragment.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_WAIT_PAY = 1;
    public static final int TYPE_WAIT_SEND = 2;
    public static final int TYPE_WAIT_RECEIVE = 3;
    public static final int TYPE_WAIT_COMMENT = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_trade_record);

        initToolbar();
        initView(getIntent().getIntExtra(TYPE, TYPE_ALL));
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("购买交易");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView(int currentTab) {
        TabLayout tab = (TabLayout) findViewById(R.id.mall_trade_record_tab);
        ViewPager pager = (ViewPager) findViewById(R.id.mall_trade_record_pager);
        // ViewPager treats values below 1 as 1, so the tabs next to the current one are still
        // created.
        pager.setOffscreenPageLimit(0);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            List<String> titles = new ArrayList<String>(){{
                add("全部");
                add("待付款");
                add("待发货");
                add("待收货");
                add("待评价");
            }};
            List<Fragment> fragments = new ArrayList<Fragment>(){{
                // A null status gives the unfiltered "all" list; the other strings are the same
                // status values that PaymentActivity maps to labels.
                add(PurchaseRecordFragment.newInstance(null));
                add(PurchaseRecordFragment.newInstance("wait_buyer_pay"));
                add(PurchaseRecordFragment.newInstance("wait_seller_send"));
                add(PurchaseRecordFragment.newInstance("wait_buyer_receive"));
                add(PurchaseRecordFragment.newInstance("wait_comment"));
            }};
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                // Taking the smaller size keeps getItem and getPageTitle inside both lists if they
                // ever differ in length.
                return Math.min(fragments.size(),titles.size());
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        tab.setupWithViewPager(pager);

        // Runs after setupWithViewPager, so the selected tab follows the pager to the requested
        // position.
        pager.setCurrentItem(currentTab);
    }
}
