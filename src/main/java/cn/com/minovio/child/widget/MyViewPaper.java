/*
 * A ViewPager whose swipe paging can be switched on or off. It starts with swiping off, and pages
 * then change only through code such as setCurrentItem.
 */
package cn.com.minovio.child.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止手势滑动的ViewPager，默认不能滑动（主界面靠底部Tab切换）
 */
public class MyViewPaper extends ViewPager {
	private boolean isCanScroll = false;

	public MyViewPaper(Context context) {
		super(context);
	}

	public MyViewPaper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置是否可以手势滑动
	 */
	public void setScanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When swiping is off, super is never called. Touches are neither intercepted nor
		// consumed, so they pass to children and parents.
		return isCanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false here also leaves the drag logic of ViewPager untouched.
		return isCanScroll && super.onTouchEvent(ev);
	}
}
