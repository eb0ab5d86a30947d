/*
 * A ScrollView that calls a listener each time a scroll change leaves its first child's bottom
 * edge in view. Every scroll change also sets a static flag on BroadcastNoticeDetailActivity,
 * which is shared state read outside this class.
 */
package cn.com.minovio.child.widget.bottomscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import cn.com.minovio.child.module.classes.broadcast.BroadcastNoticeDetailActivity;

/**
 * 滚动到底部时通知监听者（用于阅读到底部后自动签收）
 */
public class ScrollBottomScrollView extends ScrollView {

	public interface ScrollBottomListener {
		void scrollBottom();
	}

	private ScrollBottomListener scrollBottomListener;

	public ScrollBottomScrollView(Context context) {
		super(context);
	}

	public ScrollBottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollBottomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollBottomListener(ScrollBottomListener scrollBottomListener) {
		this.scrollBottomListener = scrollBottomListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 内容超过一屏、可以滚动：签收要等滚到底部
		BroadcastNoticeDetailActivity.isOnScrollChangedCalled = true;
		// Only the first child is measured, because a ScrollView hosts a single child.
		View child = getChildAt(0);
		// For example, a child of 2000 px in an 800 px view reaches the bottom at t = 1200. The
		// listener is called on every later scroll change that still meets this test, so it may
		// fire repeatedly.
		if (child != null && t + getHeight() >= child.getMeasuredHeight() && scrollBottomListener != null) {
			scrollBottomListener.scrollBottom();
		}
	}
}
