/*
 * Replaces the height spec the parent passes with HeightListView.expandSpec() and keeps the width
 * spec unchanged. The three constructors only forward to ExpandableListView.
 */
package cn.com.minovio.child.module.classes.voluntary.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import cn.com.minovio.child.component.HeightListView;

/**
 * 嵌在ScrollView中使用的ExpandableListView，按内容展开全部高度
 */
public class MyExpanableListView extends ExpandableListView {

	public MyExpanableListView(Context context) {
		super(context);
	}

	public MyExpanableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyExpanableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, HeightListView.expandSpec());
	}
}
