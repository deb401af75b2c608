/*
 * An auto-scrolling banner: a RelativeLayout holding a LoopViewPager that fills the width and a
 * row of indicator dots centered along the bottom. setAdapter starts a Timer whose background
 * thread posts a message every DISPLAY_TIME milliseconds, and AutoScrollHandler, on the
 * constructing thread's looper, then moves the pager one page past currentItem. The page listener
 * keeps currentItem and the selected dot in step, and it pauses auto scroll while the user drags,
 * with isAutoScroll shared between the timer threads and the UI thread. getWrapper,
 * notifyDataSetChanged and cancel rely on fields that setAdapter fills, so it must come first.
 */
package com.dorlerio.custom.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorlerio.custom.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 描述:广告栏
 */

public class BannerView extends RelativeLayout {

	private static final String TAG = "BannerView";
	private LoopViewPager pager;
	private LinearLayout indicator;
	private PagerAdapter adapter;
	private LoopPagerAdapterWrapper wrapper;
	private Context context;
	private boolean isAutoScroll = true;
	/**
	 * In milliseconds. setDisplayTime only affects timers scheduled after it, so set it before
	 * setAdapter.
	 */
	private long DISPLAY_TIME = 5000;
	private Timer timer;
	/**
	 * Index of the page last reported by onPageSelected; both the auto-scroll step and the
	 * selected dot start from it.
	 */
	private int currentItem = 0;
	/**
	 * Created during construction, so its messages run on the looper of the thread that builds the
	 * view.
	 */
	private AutoScrollHandler handler = new AutoScrollHandler();
	private static int HANDLER_FLAG = 0x0001;
	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
			// A drag pauses auto scroll. On idle, a one-shot timer turns it back on after
			// DISPLAY_TIME, because the timer cancels itself, and ends its thread, on its first run.
			if (state == ViewPager.SCROLL_STATE_DRAGGING) { // 手动滑动开始
				isAutoScroll = false;
			} else if (state == ViewPager.SCROLL_STATE_IDLE) {
				// 间隔一定时间继续自动滚动
				final Timer resumeTimer = new Timer();
				resumeTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						isAutoScroll = true;
						resumeTimer.cancel();
					}
				}, DISPLAY_TIME, DISPLAY_TIME);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// getChildAt returns null for an index outside the dots, so a position beyond the dot
			// count changes no dot.
			if (indicator != null) {
				if (indicator.getChildAt(currentItem) != null)
					indicator.getChildAt(currentItem).setSelected(false);
				if (indicator.getChildAt(position) != null)
					indicator.getChildAt(position).setSelected(true);
			}
			currentItem = position;
		}
	};

	public BannerView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	//如果是 自动滚动的布局 设置是否自动滚动（防止滑动页面时的逻辑错误）
	public void setAutoScroll(boolean isAutoScroll) {
		this.isAutoScroll = isAutoScroll;
	}

	//如果是 自动滚动的布局 间隔时间（默认为5秒）
	public void setDisplayTime(long DISPLAY_TIME) {
		this.DISPLAY_TIME = DISPLAY_TIME;
	}

	private void init() {
		RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pager = new LoopViewPager(getContext());
		pager.setId(R.id.banner_loop_view_pager);
		pager.setLayoutParams(pagerParams);
		pager.setOffscreenPageLimit(0);
		RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		indicator = new LinearLayout(getContext());
		indicator.setGravity(Gravity.CENTER);
		indicator.setOrientation(LinearLayout.HORIZONTAL);
		indicator.setLayoutParams(indicatorParams);
		addView(pager);
		addView(indicator);
	}

	/**
	 * 设置适配器
	 *
	 * @param adapter
	 */
	public void setAdapter(PagerAdapter adapter) {
		pager.setAdapter(adapter);
		this.adapter = adapter;
		wrapper = pager.getWrapper();
		// init makes the indicator horizontal and nothing here changes that, so this branch runs
		// on every call.
		if (indicator.getChildCount() <= 0 || indicator.getOrientation() == LinearLayout.HORIZONTAL) {
			// A second adapter replaces the first one's timer and keeps the one listener.
			if (timer != null) {
				timer.cancel();
			} else {
				pager.addOnPageChangeListener(listener);
			}
			// The first run waits one full interval; with the default of 5000, the first auto step
			// comes 5 seconds after setAdapter.
			timer = new Timer();
			handler.setReference(new WeakReference<BannerView>(BannerView.this));
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (isAutoScroll) {
						handler.sendEmptyMessage(HANDLER_FLAG);
					}
				}
			}, DISPLAY_TIME, DISPLAY_TIME);
			notifyDataSetChanged();
		}
	}

	//通过它可以方便的添加和删除广告view
	public LoopPagerAdapterWrapper getWrapper() {
		return wrapper;
	}

	//添加删除view时 ，必须调用此方法刷下布局 否则看不到效果
	public void notifyDataSetChanged() {
		wrapper.notifyDataSetChanged();
		indicator.removeAllViews();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			ImageView imgView = new ImageView(context);
			imgView.setBackgroundResource(R.drawable.ic_banner_indicator);
			indicator.addView(imgView);
		}
		if (wrapper.getRealCount() > 0) {
			// Clamps the old index when the item count shrinks: with currentItem 4 and three
			// items, the dot at index 2 is selected.
			currentItem = Math.min(currentItem, count - 1);
			indicator.getChildAt(currentItem).setSelected(true);
		}
	}

	public void cancel() {
		this.timer.cancel();
	}

	private static class AutoScrollHandler extends Handler {
		/**
		 * Held weakly so that queued messages do not keep the banner reachable; setAdapter sets it
		 * before the timer can send anything.
		 */
		private WeakReference<BannerView> reference;

		public void setReference(WeakReference<BannerView> reference) {
			this.reference = reference;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_FLAG) {
				if (reference.get().isAutoScroll) {
					reference.get().pager.setCurrentItem(reference.get().currentItem + 1);
				}
			}
			super.handleMessage(msg);
		}
	}
}
