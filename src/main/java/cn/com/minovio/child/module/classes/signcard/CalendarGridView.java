/*
 * Sets up a square-cell grid for a calendar: seven columns, centred content, and one-pixel gaps
 * between cells.
 */
package cn.com.minovio.child.module.classes.signcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import cn.com.minovio.child.widget.squarelayout.SquareGridView;

/**
 * @ClassName: CalendarGridView
 * 日历方格：7列，不滚动，按内容展开全部高度（见SquareGridView）
 */
public class CalendarGridView extends SquareGridView {

	public CalendarGridView(Context context) {
		super(context);
		initGridView();
	}

	public CalendarGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGridView();
	}

	/**
	 * Both constructors call this, so views made in code and views inflated from layout XML get
	 * the same settings.
	 */
	private void initGridView() {
		setNumColumns(7);
		setGravity(Gravity.CENTER);
		setVerticalSpacing(1);
		setHorizontalSpacing(1);
	}
}
