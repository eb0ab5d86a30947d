/*
 * Makes a ListView measure itself at the full height of all its rows, so that inside a ScrollView
 * the outer view does the scrolling. onMeasure ignores the height spec from the parent and passes
 * expandSpec() instead.
 */
package cn.com.minovio.child.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 展开全部内容的ListView，放在ScrollView中使用
 */
public class HeightListView extends ListView {

	public HeightListView(Context context) {
		super(context);
	}

	public HeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeightListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, expandSpec());
	}

	/**
	 * 按内容展开全部高度的 heightMeasureSpec（MyExpanableListView、SquareGridView 也用）
	 */
	public static int expandSpec() {
		// A MeasureSpec keeps its mode in the top two bits, so the size is shifted right by two to
		// fit the remaining bits. AT_MOST with this huge bound lets ListView add up every row's
		// height.
		return MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
	}
}
