/*
 * Wraps the caller's StickyListHeadersAdapter in AdapterWrapper, so every row becomes a
 * WrapperView that holds the item and, on the first row of each group, a header above it. Groups
 * are found by comparing getHeaderId of neighbouring positions. After the list draws its children,
 * dispatchDraw paints a separate header for the group of the first visible item over the top edge.
 * It pushes that header up as the next group's inline header reaches it.
 */
package cn.com.minovio.child.widget.listview.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 分组列表：每组第一行上方显示组头（如首字母），当前组的组头固定在列表顶部
 */
public class StickyListHeadersListView extends ListView {

	/**
	 * The unwrapped adapter is kept so dispatchDraw can ask it for header ids and views directly.
	 */
	private StickyListHeadersAdapter adapter;
	private View stickyHeader;
	/**
	 * Group id that stickyHeader was built for; a new header view is requested only when this id
	 * changes.
	 */
	private long stickyHeaderId;

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		this.adapter = adapter;
		// Cleared so a header built by the old adapter is not reused.
		stickyHeader = null;
		super.setAdapter(adapter == null ? null : new AdapterWrapper(adapter));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// ListView header views are subtracted so first is an adapter position; when one of them
		// is at the top, first is negative and no sticky header is drawn.
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (adapter == null || getChildCount() == 0 || first < 0 || first >= adapter.getCount()) {
			return;
		}
		long headerId = adapter.getHeaderId(first);
		if (stickyHeader == null || stickyHeaderId != headerId) {
			// The old sticky view is offered back as a recycled view, like a convertView.
			stickyHeader = adapter.getHeaderView(first, stickyHeader, this);
			stickyHeaderId = headerId;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// The width is fixed to the inner width and the height is left unconstrained, so the
		// header takes its natural height.
		stickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = stickyHeader.getMeasuredHeight();
		stickyHeader.layout(0, 0, width, height);
		// 下一组的组头到达顶部时把当前组头推上去
		int offset = 0;
		if (getChildCount() > 1) {
			View next = getChildAt(1);
			// Example: with a 40 px sticky header and the second child's inline header at top 25,
			// offset = 25 - 40 = -15, so the sticky header is drawn 15 px higher and looks pushed.
			if (next instanceof WrapperView && ((WrapperView) next).hasHeader() && next.getTop() < height) {
				offset = next.getTop() - height;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		canvas.clipRect(0, 0, width, height);
		stickyHeader.draw(canvas);
		canvas.restore();
	}

	/**
	 * 一行：组头（每组第一行才显示）加上内容
	 */
	private static class WrapperView extends LinearLayout {
		private View header;
		private View item;

		WrapperView(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		boolean hasHeader() {
			return header != null && header.getVisibility() == View.VISIBLE;
		}

		/**
		 * The item view is swapped only when the adapter returns a different one. A null header
		 * only hides the old one, so it stays in the wrapper and can be offered again for reuse.
		 */
		void update(View item, View header) {
			if (this.item != item) {
				if (this.item != null) {
					removeView(this.item);
				}
				this.item = item;
				addView(item);
			}
			if (header == null) {
				if (this.header != null) {
					this.header.setVisibility(View.GONE);
				}
				return;
			}
			if (this.header != header) {
				if (this.header != null) {
					removeView(this.header);
				}
				this.header = header;
				addView(header, 0);
			}
			header.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Forwards everything to the delegate, including observer registration, so the delegate's data
	 * change notices reach the ListView directly.
	 */
	private static class AdapterWrapper extends BaseAdapter {
		private StickyListHeadersAdapter delegate;

		AdapterWrapper(StickyListHeadersAdapter delegate) {
			this.delegate = delegate;
		}

		@Override
		public int getCount() {
			return delegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return delegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return delegate.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return delegate.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return delegate.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return delegate.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return delegate.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return delegate.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			delegate.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			delegate.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WrapperView wrapper = convertView instanceof WrapperView ? (WrapperView) convertView
					: new WrapperView(parent.getContext());
			// The wrapper's previous item and header are passed back to the delegate as views it
			// may reuse.
			View item = delegate.getView(position, wrapper.item, parent);
			View header = null;
			// A row gets a header when it is first or its header id differs from the previous
			// row's; equal ids that are not adjacent produce separate headers.
			if (position == 0 || delegate.getHeaderId(position) != delegate.getHeaderId(position - 1)) {
				header = delegate.getHeaderView(position, wrapper.header, wrapper);
			}
			wrapper.update(item, header);
			return wrapper;
		}
	}
}
