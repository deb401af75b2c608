/*
 * A ViewPager that loops by wrapping the caller's adapter in PagerAdapterWrapper, which adds one
 * extra page at each end when there are two or more pages; when scrolling settles on an extra
 * page, the listener jumps without animation to the matching real page. Positions are translated
 * both ways, so the public current-item methods use adapter positions. A DataSetObserver on the
 * caller's adapter refreshes the wrapper, rebuilds the indicator, restarts the timer and returns
 * to page 0. setAdapter must come before setIndicator and the current-item methods, and
 * setScrollTime before setAutoScroll, since the interval reads scrollTime.
 */
package com.dorlerio.loopview;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.lang.reflect.Field;

/**
 * 轮播
 * 使用示例：
 *
 * LoopView pager = (LoopView) findViewById(R.id.viewPagerLoop);
 * pager.setAdapter(adapter);
 *
 * // 设置页面切换的滚动时长（毫秒），插值器可不设，默认为 LinearInterpolator
 * pager.setScrollTime(SCROLL_TIME, interpolator);
 *
 * // 设置指示器，需在 setAdapter 之后调用
 * pager.setIndicator(new SimpleIndicator(this));
 *
 * // 设置自动滚动时间间隔（毫秒）
 * pager.setAutoScroll(INTERVAL);
 */
public class LoopView extends ViewPager {
    /**
     * Page change duration in milliseconds used for the auto-scroll interval when setScrollTime
     * was never called.
     */
    public static final int DEFAULT_SCROLL_TIME = 250; // 250ms

    /**
     * Updated only once the scroller has been installed; setAutoScroll adds it to its interval.
     */
    private int scrollTime = DEFAULT_SCROLL_TIME;

    private PagerAdapter adapter;
    private PagerAdapterWrapper wrapper;
    private Indicator indicator;

    /**
     * Null until setAutoScroll; every start and cancel below checks for null first.
     */
    private AutoScrollTimer timer;

    private final Interpolator DEFAULT_INTERPOLATOR = new LinearInterpolator();

    private FixedSpeedScroller scroller;

    private LoopPagerObserver observer;
    private CompoundPageChangeListener pageChangeListener;

    public LoopView(Context context) {
        super(context);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Unregisters the observer from the previous adapter so its changes no longer reset this
     * pager. A null adapter fails at registerDataSetObserver. The page listener is added only
     * once, so repeated calls do not stack listeners.
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null && observer != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        observer = new LoopPagerObserver();
        this.adapter.registerDataSetObserver(observer);
        
        wrapper = new PagerAdapterWrapper(adapter);
        super.setAdapter(wrapper);

        if (pageChangeListener == null) {
            pageChangeListener = new CompoundPageChangeListener();
            addOnPageChangeListener(pageChangeListener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer != null) {
            timer.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void setScrollTime(int scrollTime){
        setScrollTime(scrollTime, DEFAULT_INTERPOLATOR);
    }

    /**
     * Replaces ViewPager's private mScroller field through reflection with a FixedSpeedScroller of
     * the given duration. If the field is missing or cannot be set, the stack trace is printed and
     * scrollTime keeps its old value.
     */
    public void setScrollTime(int scrollTime, Interpolator interpolator) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = new FixedSpeedScroller(getContext(), interpolator);
            scroller.setScrollDuration(scrollTime);
            field.set(this, scroller);
            this.scrollTime = scrollTime;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
    /**
     * Requires setAdapter first; passes the real page count, not the wrapper's count with the
     * extra pages.
     */
    public void setIndicator(Indicator indicator) {
        this.indicator = indicator;
        indicator.onCreate(adapter.getCount());
    }

    /**
     * The timer is only created here; it starts on attach, on scroll idle or on a data change.
     * Example: default 250 ms plus 3000 fires every 3250 ms.
     */
    public void setAutoScroll(int interval) {
        timer = new AutoScrollTimer(scrollTime + interval);
    }

    /**
     * Adds one to skip the leading extra page: item 0 becomes wrapper position 1.
     */
    public void setCurrentItem(int item) {
        super.setCurrentItem(wrapper.toWrapperPosition(item));
    }
    
    public void setCurrentItem(int item, boolean smooth) {
        super.setCurrentItem(wrapper.toWrapperPosition(item), smooth);
    }

    /**
     * Example with 3 pages: wrapper position 4, the trailing extra page, maps to (4 - 1) % 3 = 0.
     */
    @Override
    public int getCurrentItem() {
        return wrapper.toAdapterPosition(super.getCurrentItem());
    }

    /**
     * Sizes the pager to its tallest currently attached child, measured with unspecified height,
     * and then forces that height exactly; with no children the height is 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int childCount = getChildCount();
        int height = 0;
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            final int h = child.getMeasuredHeight();
            if (h > height) {
                height = h;
            }
        }

        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The indicator is cleared and rebuilt for the new count, the timer countdown restarts, and
     * the pager returns to the first real page.
     */
    private void dataSetChanged() {
        // The wrapper is notified of every change, including an empty adapter.
        if (wrapper != null) {
            wrapper.notifyDataSetChanged();
        }
        
        if (indicator != null) {
            indicator.onDestroy();
            indicator.onCreate(adapter.getCount());
        }
        
        if (timer != null)
            timer.start();
        
        setCurrentItem(0);
    }

    /**
     * Countdown length and tick interval are equal, so only onFinish matters: it advances one
     * adapter position and restarts itself. Example with 3 pages: from real page 2 it asks for 3,
     * which is wrapper position 4, the trailing extra page; once idle the listener jumps to
     * wrapper position 1.
     */
    private class AutoScrollTimer extends CountDownTimer {

        public AutoScrollTimer(int interval) {
            super(interval, interval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            
        }

        @Override
        public void onFinish() {
            setCurrentItem(getCurrentItem() + 1);
            timer.start();
        }
    }
    
    /**
     * 页面改变监听
     * 根据方向调整viewpage 
     */
    private class CompoundPageChangeListener implements OnPageChangeListener {

        /**
         * Previous positionOffset, -1 before the first callback and set to 1 after a finished
         * rightward swipe, used to infer the direction.
         */
        private float lastValue = -1f;
        
        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
            if (indicator != null) {
                position = wrapper.toAdapterPosition(position);
                // 监听属性的改变， 在offset为一个整数，往全部推完的时候，总会丢掉左右滑动的状态，
                // 导致onScroll里面不知道该干什么，这样重新增加滑动状态的判断
                if (positionOffset == 0 && lastValue > 0.9) {
                    indicator.onScroll(position, Indicator.DIRECTION_RIGHT, positionOffset);
                    lastValue = 1;
                } else if (lastValue > positionOffset) {
                    indicator.onScroll(position, Indicator.DIRECTION_LEFT, 1 - positionOffset);
                    lastValue = positionOffset;
                } else if (lastValue < positionOffset && positionOffset > 0) {
                    indicator.onScroll(position, Indicator.DIRECTION_RIGHT, positionOffset);
                    lastValue = positionOffset;
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (indicator != null) {
                // Extra pages report the real page they mirror.
                indicator.onSelect(wrapper.toAdapterPosition(position));
            }
        }

        /**
         * Dragging cancels the timer and idle restarts it; settling leaves it running.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            if (timer != null) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    timer.start();
                } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    timer.cancel();
                }
            }
            int position = LoopView.super.getCurrentItem();
            if (state == SCROLL_STATE_IDLE) {
                // Example with 3 real pages and wrapper count 5: position 4 maps to real 0, shown
                // at wrapper 1; position 0 maps to real 2, shown at wrapper 3.
                if (position == 0 || position == wrapper.getCount() - 1) {
                    LoopView.this.setCurrentItem(wrapper.toAdapterPosition(position), false);
                }
            }
        }
    }

    /**
     * 与DataSetChanged关联 
     */
    private class LoopPagerObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            dataSetChanged();
            System.gc();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            dataSetChanged();
            System.gc();
        }
        
    }
    
    /**
     * pageview的适配器
     * 封装循环
     */
    private class PagerAdapterWrapper extends PagerAdapter {

        private PagerAdapter adapter;
        
        public PagerAdapterWrapper(PagerAdapter adapter) {
            if (adapter == null) {
                throw new NullPointerException("pager adapter is null");
            }
            this.adapter = adapter;
        }
        
        @Override
        public int getCount() {
            // With 0 or 1 pages no extra pages are added, so there is nothing to loop.
            int count = adapter.getCount();
            if (count > 1) {
                count += 2;
            }
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison: the caller's adapter must return the page View itself from
            // instantiateItem, since this is not delegated.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same adapter position can be loaded twice at once: with 2 pages, wrapper
            // positions 0 and 2 both map to adapter position 1 around wrapper position 1.
            return adapter.instantiateItem(container, toAdapterPosition(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            adapter.destroyItem(container, wrapper.toAdapterPosition(position), object);
            if (position == getCount() - 1) {
                System.gc();
            }
        }
        
        /**
         * Java's % can be negative, hence adding count. Example with count 3: 0 maps to 2, 1 to 0,
         * 3 to 2, 4 to 0. With one or no pages the result is always 0.
         */
        public int toAdapterPosition(int wrapperPosition) {
            int count = adapter.getCount();
            if (count <= 1) {
                return 0;
            } else {
                int position = (wrapperPosition - 1) % count;
                if (position < 0) {
                    position += count;
                }
                return position;
            }
        }

        /**
         * Maps real positions only; adding one skips the leading extra page.
         */
        public int toWrapperPosition(int position) {
            return position + 1;
        }
    }

}
