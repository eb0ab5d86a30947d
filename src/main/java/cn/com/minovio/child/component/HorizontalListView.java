/*
 * Lays out adapter items side by side in a horizontally scrolling strip, creating views only for
 * visible positions and reusing views that scroll away. Touches reach a GestureDetector. A drag
 * moves nextX, while a fling or scrollTo starts the Scroller, and then a layout is requested.
 * onLayout turns the gap between currentX and nextX into dx, drops children that leave the screen,
 * adds new ones at either end and positions them from displayOffset. leftViewIndex, rightViewIndex
 * and displayOffset must stay in step with the child list, which changes only in onLayout and
 * reset. Taps and long presses are matched to a child by screen position and reported with its
 * adapter position.
 */
package cn.com.minovio.child.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 横向的ListView：子项从左到右排列，可以左右滑动/惯性滑动，只创建可见的子项并回收移出屏幕的View；
 * 支持 setOnItemClickListener / setOnItemLongClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Adapter position of the item just left of the first child; it is -1 while item 0 is the
	 * first child.
	 */
	private int leftViewIndex = -1;
	/**
	 * Adapter position of the next item to append on the right.
	 */
	private int rightViewIndex = 0;
	/**
	 * Scroll offset applied at the last layout; nextX is the offset the next layout should reach.
	 */
	private int currentX;
	private int nextX;
	/**
	 * Largest allowed scroll offset; it stays unbounded until fillListRight measures the last
	 * item.
	 */
	private int maxX = Integer.MAX_VALUE;
	/**
	 * Left coordinate of the first child; it goes negative as the strip scrolls left.
	 */
	private int displayOffset = 0;
	private Scroller scroller;
	private GestureDetector gesture;
	/**
	 * Views removed from the strip, handed back to the adapter as convertView.
	 */
	private Queue<View> removedViewQueue = new LinkedList<View>();
	private boolean dataChanged = false;

	/**
	 * onChanged keeps the scroll position by only raising a flag that onLayout handles, while
	 * onInvalidated returns to the start through reset.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			synchronized (HorizontalListView.this) {
				dataChanged = true;
			}
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		initView();
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Besides zeroing the indices and offsets, this replaces the Scroller and GestureDetector,
	 * which drops any fling in progress.
	 */
	private synchronized void initView() {
		leftViewIndex = -1;
		rightViewIndex = 0;
		displayOffset = 0;
		currentX = 0;
		nextX = 0;
		maxX = Integer.MAX_VALUE;
		scroller = new Scroller(getContext());
		gesture = new GestureDetector(getContext(), onGesture);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		// A new adapter always starts with no children and scroll offset 0.
		reset();
	}

	private synchronized void reset() {
		initView();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * Views without params default to WRAP_CONTENT width and MATCH_PARENT height. Only positive
	 * pixel sizes are measured EXACTLY.
	 */
	private void addAndMeasureChild(final View child, int viewPos) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		// MATCH_PARENT is -1, so the default height fails the > 0 test and becomes AT_MOST this
		// view's own height.
		int heightSpec = params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
		int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
		child.measure(widthSpec, heightSpec);
	}

	/**
	 * The order matters: handle a data change, take the Scroller's position, clamp to 0..maxX,
	 * then remove, fill and position using the same dx. currentX only catches up at the end.
	 * Example: currentX 100 and nextX 130 give dx -30, so every child moves 30px left.
	 */
	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		// After the rebuild currentX is 0 and nextX is the old offset. Filling therefore starts
		// again from item 0, and positionItems shifts everything by minus the old offset, which
		// keeps the visible scroll position.
		if (dataChanged) {
			int oldCurrentX = currentX;
			initView();
			removeAllViewsInLayout();
			nextX = oldCurrentX;
			dataChanged = false;
		}
		// While a fling or scrollTo animation runs, the Scroller supplies the next offset.
		if (scroller.computeScrollOffset()) {
			nextX = scroller.getCurrX();
		}
		// Hitting either bound stops the animation, so a fling does not keep requesting layouts at
		// the edge.
		if (nextX <= 0) {
			nextX = 0;
			scroller.forceFinished(true);
		}
		if (nextX >= maxX) {
			nextX = maxX;
			scroller.forceFinished(true);
		}

		// Positive dx moves content right (scrolling back toward item 0); negative dx moves it
		// left.
		int dx = currentX - nextX;
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		currentX = nextX;

		// Each layout is one animation frame. The next one is posted rather than requested
		// directly because this code is still inside a layout pass.
		if (!scroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	/**
	 * Children have not moved yet, so both edges are tested with dx added to predict where they
	 * will be.
	 */
	private void fillList(final int dx) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);

		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	/**
	 * Appends items until the predicted right edge reaches the view's width or the adapter runs
	 * out.
	 */
	private void fillListRight(int rightEdge, final int dx) {
		while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
			View child = adapter.getView(rightViewIndex, removedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			if (rightViewIndex == adapter.getCount() - 1) {
				// When the last item is added, maxX becomes the content width minus the view
				// width, never below 0. Example: currentX 0, rightEdge 900 and width 600 give maxX
				// 300; content 400 wide gives maxX 0.
				maxX = Math.max(0, currentX + rightEdge - getWidth());
			}
			rightViewIndex++;
		}
	}

	/**
	 * Prepends items at child index 0 while the predicted left edge is still inside the view.
	 */
	private void fillListLeft(int leftEdge, final int dx) {
		while (leftEdge + dx > 0 && leftViewIndex >= 0) {
			View child = adapter.getView(leftViewIndex, removedViewQueue.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			leftViewIndex--;
			// The first child now starts further left, so displayOffset moves by the same width to
			// keep the others in place.
			displayOffset -= child.getMeasuredWidth();
		}
	}

	/**
	 * Left children whose right edge will be at or past 0 are recycled. displayOffset grows by
	 * each one's width so the remaining children keep their positions.
	 */
	private void removeNonVisibleItems(final int dx) {
		View child = getChildAt(0);
		while (child != null && child.getRight() + dx <= 0) {
			displayOffset += child.getMeasuredWidth();
			removedViewQueue.offer(child);
			removeViewInLayout(child);
			leftViewIndex++;
			child = getChildAt(0);
		}

		// Right children whose left edge will be at or past the width are recycled, and
		// rightViewIndex steps back so they are re-added later.
		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			removedViewQueue.offer(child);
			removeViewInLayout(child);
			rightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	/**
	 * Applies dx once, then places children edge to edge from displayOffset, each at top 0 with
	 * its measured size.
	 */
	private void positionItems(final int dx) {
		if (getChildCount() > 0) {
			displayOffset += dx;
			int left = displayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	/**
	 * Animates from the current target offset to x. The animation continues through the
	 * onLayout/post loop and is clamped there to 0..maxX.
	 */
	public synchronized void scrollTo(int x) {
		scroller.startScroll(nextX, 0, x - nextX, 0);
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= gesture.onTouchEvent(ev);
		return handled;
	}

	protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		synchronized (HorizontalListView.this) {
			// velocityX is negative when the finger moves left, which must increase the offset,
			// hence the sign flip. The fling is bounded to 0..maxX.
			scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
		}
		requestLayout();
		return true;
	}

	/**
	 * Touching the strip stops any fling. Returning true keeps the down event reported as handled,
	 * so the rest of the gesture is delivered.
	 */
	protected boolean onDown(MotionEvent e) {
		scroller.forceFinished(true);
		return true;
	}

	private GestureDetector.OnGestureListener onGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return HorizontalListView.this.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return HorizontalListView.this.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// 横向滑动时不让外层（ListView/ScrollView）拦截
			getParent().requestDisallowInterceptTouchEvent(true);
			// distanceX is the previous x minus the current x, positive when the finger moves
			// left, so it is added to nextX.
			synchronized (HorizontalListView.this) {
				nextX += (int) distanceX;
			}
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (isEventWithinView(e, child)) {
					// leftViewIndex is the item before the first child, so child i shows adapter
					// position leftViewIndex + 1 + i. Example: leftViewIndex 4 and i 2 give
					// position 7.
					int position = leftViewIndex + 1 + i;
					if (getOnItemClickListener() != null) {
						playSoundEffect(android.view.SoundEffectConstants.CLICK);
						getOnItemClickListener().onItemClick(HorizontalListView.this, child, position,
								adapter.getItemId(position));
					}
					if (getOnItemSelectedListener() != null) {
						getOnItemSelectedListener().onItemSelected(HorizontalListView.this, child, position,
								adapter.getItemId(position));
					}
					break;
				}
			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (isEventWithinView(e, child)) {
					int position = leftViewIndex + 1 + i;
					if (getOnItemLongClickListener() != null) {
						getOnItemLongClickListener().onItemLongClick(HorizontalListView.this, child, position,
								adapter.getItemId(position));
					}
					break;
				}
			}
		}

		// Compares in screen coordinates, using the child's location on screen and the event's raw
		// coordinates, so offsets of parents do not affect the hit test.
		private boolean isEventWithinView(MotionEvent e, View child) {
			Rect viewRect = new Rect();
			int[] childPosition = new int[2];
			child.getLocationOnScreen(childPosition);
			int left = childPosition[0];
			int right = left + child.getWidth();
			int top = childPosition[1];
			int bottom = top + child.getHeight();
			viewRect.set(left, top, right, bottom);
			return viewRect.contains((int) e.getRawX(), (int) e.getRawY());
		}
	};
}
