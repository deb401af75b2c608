/*
 * Shows the trade history as a ViewPager of TradeRecordFragment pages, chosen by the role in the
 * locally stored profile. The roles "clothing" and "processing" get one buy page with the tab bar
 * hidden. Every other role gets a buy page and a sell page with titled tabs. The toolbar's
 * navigation button finishes the activity.
 */
package com.dorlerio.dorlerio.market.record;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.model.user.Profile;

public class TradeRecordActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_record);

        initToolbar();
        initView();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("交易历史");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        final TabLayout pagerTitle = (TabLayout) findViewById(R.id.trade_record_tab);
        final ViewPager pagerContainer = (ViewPager) findViewById(R.id.trade_record_pager);

        // Clothing and processing roles only have a purchase history
        String role = Profile.getLocal(this).getRole();
        if (role.equals("clothing") || role.equals("processing")) {
            pagerTitle.setVisibility(View.GONE);
            // Every position maps to the buy fragment, and the count of 1 keeps the pager to that
            // single page.
            pagerContainer.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return TradeRecordFragment.getInstance(TradeRecordFragment.TYPE_BUY);
                }

                @Override
                public int getCount() {
                    return 1;
                }
            });
        } else {
            pagerTitle.setVisibility(View.VISIBLE);
            pagerContainer.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // Position 0 is the buy page, and any other position is the sell page. The
                    // count of 2 limits positions to 0 and 1.
                    if (position == 0) {
                        return TradeRecordFragment.getInstance(TradeRecordFragment.TYPE_BUY);
                    } else {
                        return TradeRecordFragment.getInstance(TradeRecordFragment.TYPE_SELL);
                    }
                }

                @Override
                public int getCount() {
                    return 2;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    if (position == 0) {
                        return "购买记录";
                    } else {
                        return "出售记录";
                    }
                }
            });
            // The tabs are linked after the adapter is set, so their titles come from getPageTitle
            // above.
            pagerTitle.setupWithViewPager(pagerContainer);
        }
    }
}
