/*
 * Places every adapter view side by side, each exactly as wide as the FlowView, and shows one page
 * at a time by scrolling horizontally. setAdapter and every data change rebuild all children by
 * calling getView for each position, with no recycling, then jump to a page through setSelection.
 * onInterceptTouchEvent claims a gesture once it moves sideways past touchSlop. onTouchEvent then
 * drags the scroll position, and on release picks a neighbour by fling speed, or else the nearest
 * page, animated by the Scroller. When that animation ends, computeScroll commits nextScreen into
 * currentScreen and tells the indicator and the listener; the indicator also hears every scroll
 * change.
 */
package cn.com.minovio.child.widget.flowview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * 横向翻页的视图流：适配器的每一项占满一屏，手指左右滑动切换，
 * 切换完成时通知 {@link ViewSwitchListener}，滚动时通知 {@link FlowIndicator}
 */
public class FlowView extends AdapterView<Adapter> {

	/**
	 * In pixels per second; a release faster than this moves one page in the fling's direction,
	 * however little was dragged.
	 */
	private static final int SNAP_VELOCITY = 1000;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private Adapter adapter;
	private int currentScreen = 0;
	/**
	 * Target of a running snap, or INVALID_POSITION when there is none; only computeScroll moves
	 * it into currentScreen.
	 */
	private int nextScreen = INVALID_POSITION;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchState = TOUCH_STATE_REST;
	private float lastMotionX;
	private int touchSlop;
	private int maximumVelocity;
	private FlowIndicator indicator;
	private ViewSwitchListener viewSwitchListener;
	private DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Rebuilds at the current page; setSelection clamps it if the list shrank.
			resetViews(currentScreen);
		}

		@Override
		public void onInvalidated() {
			resetViews(currentScreen);
		}
	};

	/**
	 * 切换到新的一页时回调
	 */
	public interface ViewSwitchListener {
		/**
		 * @param view 当前显示的View
		 * @param position 它在适配器中的位置
		 */
		void onSwitched(View view, int position);
	}

	public FlowView(Context context) {
		super(context);
		init();
	}

	public FlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		scroller = new Scroller(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		resetViews(0);
	}

	@Override
	public View getSelectedView() {
		// With no adapter, or an empty one, there are no children, so this is null.
		return currentScreen < getChildCount() ? getChildAt(currentScreen) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return currentScreen;
	}

	@Override
	public void setSelection(int position) {
		// Nothing changes and no one is notified when there are no items.
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		// Clamped into range: with 3 items, 5 becomes 2 and -1 becomes 0.
		position = Math.max(0, Math.min(position, adapter.getCount() - 1));
		// Stopping the snap and clearing nextScreen keeps computeScroll from later overriding this
		// jump.
		scroller.forceFinished(true);
		nextScreen = INVALID_POSITION;
		currentScreen = position;
		scrollTo(currentScreen * getWidth(), 0);
		notifySwitched();
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		viewSwitchListener = listener;
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		indicator.setViewFlow(this);
	}

	private void resetViews(int position) {
		removeAllViewsInLayout();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				// A null convertView makes the adapter build a fresh view for every position on
				// each rebuild.
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		requestLayout();
		setSelection(position);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Each child is given exactly this view's width, which the page arithmetic of index times
		// getWidth() depends on.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		// With an unspecified height, children measure freely and this view takes the tallest of
		// them; otherwise each child fills the given height.
		int childHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		int maxChildHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = maxChildHeight;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
			childLeft += childWidth;
		}
		if (changed) {
			// After a size change the scroll is reapplied so the current page stays aligned; this
			// also corrects a setSelection made while the width was still 0.
			scrollTo(currentScreen * (r - l), 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			// A touch that lands on a page that is still moving is taken at once.
			touchState = scroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - lastMotionX) > touchSlop) {
				touchState = TOUCH_STATE_SCROLLING;
				lastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchState = TOUCH_STATE_REST;
			break;
		}
		return touchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionX = x;
			touchState = TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves left: going from lastMotionX 300 to x 280, scrollX
			// grows by 20 toward the next page.
			int deltaX = (int) (lastMotionX - x);
			lastMotionX = x;
			// Clamped to the first and last pages: 3 pages at width 480 allow scrollX from 0 to
			// 960.
			int maxScrollX = (getChildCount() - 1) * getWidth();
			int newScrollX = Math.max(0, Math.min(getScrollX() + deltaX, maxScrollX));
			scrollTo(newScrollX, 0);
			break;
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
			int velocityX = (int) velocityTracker.getXVelocity();
			// Positive velocity means the finger moved right, towards the previous page. The step
			// counts from the committed page, not from where the drag stopped.
			if (velocityX > SNAP_VELOCITY && currentScreen > 0) {
				snapToScreen(currentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
				snapToScreen(currentScreen + 1);
			} else {
				snapToDestination();
			}
			velocityTracker.recycle();
			velocityTracker = null;
			touchState = TOUCH_STATE_REST;
			break;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			touchState = TOUCH_STATE_REST;
			break;
		}
		return true;
	}

	private void snapToDestination() {
		int screenWidth = getWidth();
		// Before layout the width is 0, which would otherwise divide by zero below.
		if (screenWidth == 0) {
			return;
		}
		// Rounds to the nearest page: at width 480, scrollX 250 gives (250 + 240) / 480 = 1, and
		// scrollX 230 gives 0.
		snapToScreen((getScrollX() + screenWidth / 2) / screenWidth);
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		nextScreen = whichScreen;
		int delta = whichScreen * getWidth() - getScrollX();
		// Lasts 2 ms per pixel, so 240 pixels take 480 ms; a zero distance ends at once and still
		// commits nextScreen.
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else if (nextScreen != INVALID_POSITION) {
			currentScreen = nextScreen;
			// Reset so that later draws with no animation running do not notify again.
			nextScreen = INVALID_POSITION;
			notifySwitched();
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (indicator != null) {
			indicator.onScrolled(h, v, oldh, oldv);
		}
	}

	private void notifySwitched() {
		View view = getSelectedView();
		if (view == null) {
			return;
		}
		if (indicator != null) {
			indicator.onSwitched(view, currentScreen);
		}
		if (viewSwitchListener != null) {
			viewSwitchListener.onSwitched(view, currentScreen);
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}
}
