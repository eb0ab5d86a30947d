/*
 * Inherits all measuring and layout from the flowlayouts FlowLayout and offers only its
 * XML-inflation constructor, so it cannot be created from a Context alone.
 */
package cn.com.minovio.child.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 流式布局：子 View 从左到右排列，一行放不下时换行（支持 margin），与 widget.flowlayouts.FlowLayout 相同
 */
public class FlowLayout extends cn.com.minovio.child.widget.flowlayouts.FlowLayout {

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
