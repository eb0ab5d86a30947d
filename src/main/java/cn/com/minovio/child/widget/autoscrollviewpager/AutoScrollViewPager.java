/*
 * A ViewPager that advances one page at a time, on a timer driven by a main-looper Handler. Each
 * handled message scrolls once and schedules the next, while isAutoScroll stays true.
 * sendScrollMessage clears any pending message first, so at most one is ever queued. Touch down
 * pauses the timer and release restarts it. Detaching from the window drops the pending message
 * but keeps isAutoScroll, so attaching again resumes.
 */
package cn.com.minovio.child.widget.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

/**
 * 自动轮播的ViewPager（广告栏）
 * <ul>
 * <li>{@link #startAutoScroll()} 开始轮播，{@link #stopAutoScroll()} 停止轮播</li>
 * <li>{@link #setInterval(long)} 轮播间隔，单位毫秒</li>
 * <li>{@link #setCycle(boolean)} 到最后一页后是否回到第一页</li>
 * <li>{@link #setStopScrollWhenTouch(boolean)} 手指按下时是否暂停轮播，抬起后继续</li>
 * <li>{@link #setBorderAnimation(boolean)} 从最后一页回到第一页时是否带滑动动画</li>
 * </ul>
 */
public class AutoScrollViewPager extends ViewPager {

	public static final int DEFAULT_INTERVAL = 1500;
	/**
	 * The single message code used. Removing it cancels the pending scroll.
	 */
	private static final int SCROLL_WHAT = 0;

	private long interval = DEFAULT_INTERVAL;
	private boolean isCycle = true;
	private boolean isStopScrollWhenTouch = true;
	private boolean isBorderAnimation = true;

	private boolean isAutoScroll = false;
	/**
	 * True only while a touch paused scrolling. A touch release then restarts scrolling only if
	 * the touch was what stopped it.
	 */
	private boolean isStopByTouch = false;
	/**
	 * Holds the pager only through a weak reference, so a queued message does not keep a discarded
	 * view alive.
	 */
	private Handler handler;

	public AutoScrollViewPager(Context context) {
		super(context);
		handler = new ScrollHandler(this);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new ScrollHandler(this);
	}

	/**
	 * 开始轮播，第一次翻页在interval之后
	 */
	public void startAutoScroll() {
		isAutoScroll = true;
		sendScrollMessage(interval);
	}

	/**
	 * 停止轮播
	 */
	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(SCROLL_WHAT);
	}

	private void sendScrollMessage(long delayTimeInMills) {
		// Clearing first keeps a single pending tick. A new interval takes effect when the next
		// message is scheduled.
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
	}

	/**
	 * 翻到下一页
	 */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int totalCount;
		// With no adapter, or with 0 or 1 pages, there is nothing to advance to. The timer keeps
		// ticking.
		if (adapter == null || (totalCount = adapter.getCount()) <= 1) {
			return;
		}
		int nextItem = getCurrentItem() + 1;
		// For example, with 3 pages, current page 2 gives next page 3, which is out of range. It
		// wraps to 0 when cycling, otherwise it stays on the last page.
		if (nextItem >= totalCount) {
			if (isCycle) {
				setCurrentItem(0, isBorderAnimation);
			}
		} else {
			setCurrentItem(nextItem, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isStopScrollWhenTouch) {
			int action = ev.getActionMasked();
			// Pausing on down stops the timer while the user drags.
			if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
				isStopByTouch = true;
				stopAutoScroll();
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
				isStopByTouch = false;
				startAutoScroll();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The pending tick is removed, but isAutoScroll is kept so onAttachedToWindow can restart.
		handler.removeMessages(SCROLL_WHAT);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts only if scrolling had been started and not stopped.
		if (isAutoScroll) {
			sendScrollMessage(interval);
		}
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public void setStopScrollWhenTouch(boolean isStopScrollWhenTouch) {
		this.isStopScrollWhenTouch = isStopScrollWhenTouch;
	}

	public void setBorderAnimation(boolean isBorderAnimation) {
		this.isBorderAnimation = isBorderAnimation;
	}

	private static class ScrollHandler extends Handler {
		private final WeakReference<AutoScrollViewPager> pagerRef;

		ScrollHandler(AutoScrollViewPager pager) {
			// Bound to the main looper, so scrolling always runs on the UI thread.
			super(Looper.getMainLooper());
			pagerRef = new WeakReference<AutoScrollViewPager>(pager);
		}

		@Override
		public void handleMessage(Message msg) {
			AutoScrollViewPager pager = pagerRef.get();
			// Checking isAutoScroll drops a tick that was delivered after stopAutoScroll.
			if (msg.what == SCROLL_WHAT && pager != null && pager.isAutoScroll) {
				pager.scrollOnce();
				pager.sendScrollMessage(pager.interval);
			}
		}
	}
}
