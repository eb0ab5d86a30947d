/*
 * Measures with HeightListView.expandSpec() in place of the parent's height spec, so the grid's
 * height comes from that spec rather than from the parent.
 */
package cn.com.minovio.child.widget.squarelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import cn.com.minovio.child.component.HeightListView;

/**
 * 不滚动的 GridView：高度撑开显示全部行，可放在 ScrollView / ListView 中
 */
public class SquareGridView extends GridView {

	public SquareGridView(Context context) {
		super(context);
	}

	public SquareGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, HeightListView.expandSpec());
	}
}
