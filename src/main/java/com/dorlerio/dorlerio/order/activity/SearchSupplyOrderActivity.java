/*
 * Searches supply orders across four tabs of a ViewPager, and each tab is a
 * SearchSupplyOrderListFragment built with a type: "" for all, then fabric, accessory and machine.
 * Tapping a header TextView moves the pager. Each page change recolors the headers so that only
 * the selected one is highlighted. The search button reads the keyword, returns to the first tab
 * and calls reloadSearch on all four fragments. onCreate runs init before initFragment because
 * initFragment reads the EditText that init looks up.
 */
package com.dorlerio.dorlerio.order.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.order.fragment.SearchSupplyOrderListFragment;

import java.util.ArrayList;
import java.util.List;

public class SearchSupplyOrderActivity extends BaseActivity implements View.OnClickListener {

    SearchSupplyOrderListFragment all_list;
    SearchSupplyOrderListFragment fabric_list;
    SearchSupplyOrderListFragment accessory_list;
    SearchSupplyOrderListFragment machine_list;
    Button search_supply_order_button_search;
    EditText search_supply_order_edittext_search;
    TextView search_supply_order_all;
    TextView search_supply_order_fabric;
    TextView search_supply_order_accessory;
    TextView search_supply_order_machine;
    /**
     * Public and updated on each search, so other code can read the latest keyword.
     */
    public String keyword;
    /**
     * The order in which fragments are added defines the page positions 0 to 3 that onClick and
     * onPageSelected rely on.
     */
    private List<Fragment> mDatas = new ArrayList<Fragment>();
    private FragmentPagerAdapter fragmentPagerAdapter;
    private ViewPager search_supply_order_viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_supply_order);
        init();
        initToolbar();
        initFragment();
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

    private void initFragment() {
        // At creation the keyword is whatever the EditText holds then, and that value is passed to
        // all four fragments.
        keyword = search_supply_order_edittext_search.getText().toString().trim();
        search_supply_order_viewpager = (ViewPager) findViewById(R.id.search_supply_order_viewpager);

        all_list = SearchSupplyOrderListFragment.getNewInstance("", keyword);
        fabric_list = SearchSupplyOrderListFragment.getNewInstance("fabric", keyword);
        accessory_list = SearchSupplyOrderListFragment.getNewInstance("accessory", keyword);
        machine_list = SearchSupplyOrderListFragment.getNewInstance("machine", keyword);

        mDatas.add(all_list);
        mDatas.add(fabric_list);
        mDatas.add(accessory_list);
        mDatas.add(machine_list);
        fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt instances; instantiateItem below points all_list at the
                // fragment actually shown.
                return mDatas.get(position);
            }

            @Override
            public int getCount() {
                return mDatas.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The pager's fragment manager may hand back a fragment other than the one in
                // mDatas, so at position 0 the returned instance is kept in all_list.
                Object item = super.instantiateItem(container, position);
                if (position == 0) {
                    all_list = (SearchSupplyOrderListFragment) item;
                }
                return item;
            }
        };
        search_supply_order_viewpager.setAdapter(fragmentPagerAdapter);
        search_supply_order_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every header is first reset to blue text on white, and then the selected one is
                // set to white text on the 0xFF5893D9 background. This way exactly one header
                // shows as active.
                resetBackground();
                resetText();
                switch (position) {
                    case 0:
                        search_supply_order_all.setTextColor(Color.WHITE);
                        search_supply_order_all.setBackgroundColor(0xFF5893D9);
                        break;
                    case 1:
                        search_supply_order_fabric.setTextColor(Color.WHITE);
                        search_supply_order_fabric.setBackgroundColor(0xFF5893D9);
                        break;
                    case 2:
                        search_supply_order_accessory.setTextColor(Color.WHITE);
                        search_supply_order_accessory.setBackgroundColor(0xFF5893D9);
                        break;
                    case 3:
                        search_supply_order_machine.setTextColor(Color.WHITE);
                        search_supply_order_machine.setBackgroundColor(0xFF5893D9);
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void init() {
        search_supply_order_all = (TextView) findViewById(R.id.search_supply_order_all);
        search_supply_order_all.setOnClickListener(this);
        search_supply_order_fabric = (TextView) findViewById(R.id.search_supply_order_fabric);
        search_supply_order_fabric.setOnClickListener(this);
        search_supply_order_accessory = (TextView) findViewById(R.id.search_supply_order_accessory);
        search_supply_order_accessory.setOnClickListener(this);
        search_supply_order_machine = (TextView) findViewById(R.id.search_supply_order_machine);
        search_supply_order_machine.setOnClickListener(this);

        search_supply_order_edittext_search = (EditText) findViewById(R.id.search_supply_order_edittext_search);
        search_supply_order_button_search = (Button) findViewById(R.id.search_supply_order_button_search);
        search_supply_order_button_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyword = search_supply_order_edittext_search.getText().toString().trim();
                // Jumps to the "all" tab and reloads every tab with the new keyword and its own
                // type.
                search_supply_order_viewpager.setCurrentItem(0);
                // Each fragment gets the new keyword together with the same type it was created
                // with in initFragment.
                all_list.reloadSearch(keyword, "");
                fabric_list.reloadSearch(keyword, "fabric");
                accessory_list.reloadSearch(keyword, "accessory");
                machine_list.reloadSearch(keyword, "machine");
            }
        });
    }

    private void resetText() {
        search_supply_order_all.setTextColor(0xFF5893D9);
        search_supply_order_fabric.setTextColor(0xFF5893D9);
        search_supply_order_accessory.setTextColor(0xFF5893D9);
        search_supply_order_machine.setTextColor(0xFF5893D9);
    }

    private void resetBackground() {
        search_supply_order_all.setBackgroundColor(Color.WHITE);
        search_supply_order_fabric.setBackgroundColor(Color.WHITE);
        search_supply_order_accessory.setBackgroundColor(Color.WHITE);
        search_supply_order_machine.setBackgroundColor(Color.WHITE);
    }

    /**
     * Only changes the page, and the recoloring happens in onPageSelected when the page actually
     * changes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.search_supply_order_all:
                search_supply_order_viewpager.setCurrentItem(0);
                break;
            case R.id.search_supply_order_fabric:
                search_supply_order_viewpager.setCurrentItem(1);
                break;
            case R.id.search_supply_order_accessory:
                search_supply_order_viewpager.setCurrentItem(2);
                break;
            case R.id.search_supply_order_machine:
                search_supply_order_viewpager.setCurrentItem(3);
                break;
        }
    }
}
