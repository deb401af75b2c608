/*
 * Shows a five-page onboarding pager with a circle indicator. It is left either by the start
 * button or by dragging past the last page. Leaving it stores a true flag in the "guide"
 * preferences. It then opens the login screen or the main screen, depending on whether a cached
 * "token" string exists. The page listener tracks whether a drag actually moved the pager, so a
 * drag against the end of the last page can be told apart from an ordinary page turn.
 */
package com.dorlerio.dorlerio.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorlerio.dorlerio.AppManager;
import com.dorlerio.dorlerio.R;
import com.dorlerio.dorlerio.base.BaseActivity;
import com.dorlerio.dorlerio.main.MainActivity;
import com.dorlerio.custom.cache.Cache;
import com.dorlerio.custom.view.CircleIndicator;

import java.util.ArrayList;

/**
 * 引导Activity
 *      存储信息完成后直接进入
 */

public class GuideActivity extends BaseActivity {

    /**
     * Preference file name and boolean key; enter() sets the key to true whenever the guide is
     * left.
     */
    public static String NAME = "guide";
    public static String FLAG = "isGuide";

    private ViewPager viewPager;
    private CircleIndicator indicator;

    private ViewPagerAdapter vpAdapter;
    /**
     * Set false when a drag starts and true once the pager settles or returns to idle. enter()
     * fires only from idle while it is still false on the last page.
     */
    private Boolean isScrolled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The order of this list is the swipe order, and its size decides which index the listener
        // treats as the last page.
        vpAdapter = new ViewPagerAdapter(this, new ArrayList<Integer>() {{
            add(R.layout.guide_page1);
            add(R.layout.guide_page2);
            add(R.layout.guide_page3);
            add(R.layout.guide_page4);
            add(R.layout.guide_page5);
        }});
        viewPager.setAdapter(vpAdapter);
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enter();
            }
        });
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
    }

    private void enter() {
        // 只显示一次
        SharedPreferences sp = getSharedPreferences(NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(FLAG, true);
        // commit() writes synchronously, so the flag is stored before the next screen is started.
        editor.commit();

        // Only whether a cached string exists is checked, not what it contains.
        String token = Cache.get(this).getAsString("token");
        if (token == null) {
            // 登录
            startActivity(new Intent(GuideActivity.this, LoginActivity.class));
        } else {
            startActivity(new Intent(GuideActivity.this, MainActivity.class));
        }

        AppManager.getInstance().finishActivity();
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE: // ViewPager已经滑动到最后一页，再向左滑动，才触发enter()
                    // A swipe that really turns a page passes through settling and sets isScrolled
                    // to true. A drag on the last page that cannot move goes from dragging to idle
                    // with isScrolled still false, which triggers enter().
                    if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isScrolled) {
                        enter();
                    }
                    // After any idle the flag is true again, so a repeated idle without a new drag
                    // cannot call enter() a second time.
                    isScrolled = true;
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    // Example with five pages: on index 4 a drag sets this to false. The pager
                    // cannot move, so the next state is idle, 4 == 5 - 1 holds, and enter() runs.
                    isScrolled = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    isScrolled = true;
                    break;
            }
        }
    }

}
