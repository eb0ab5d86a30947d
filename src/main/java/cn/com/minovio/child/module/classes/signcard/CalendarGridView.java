package cn.com.minovio.child.module.classes.signcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridView;

/**
 * @ClassName: CalendarGridView
 * 日历方格：7列，不滚动，按内容展开全部高度
 */
public class CalendarGridView extends GridView {

	public CalendarGridView(Context context) {
		super(context);
		initGridView();
	}

	public CalendarGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGridView();
	}

	private void initGridView() {
		setNumColumns(7);
		setGravity(Gravity.CENTER);
		setVerticalSpacing(1);
		setHorizontalSpacing(1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
