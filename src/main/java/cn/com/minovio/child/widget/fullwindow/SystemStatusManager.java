/*
 * Adds a view, as tall as the system status bar and anchored at the top, to the activity's window
 * decor view; callers enable it and set its background to tint the area behind a translucent
 * status bar.
 */
package cn.com.minovio.child.widget.fullwindow;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 沉浸式状态栏：在透明状态栏（FLAG_TRANSLUCENT_STATUS）下面垫一块与状态栏等高的着色View
 */
public class SystemStatusManager {
	private final View statusBarTintView;

	public SystemStatusManager(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		statusBarTintView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
		params.gravity = Gravity.TOP;
		statusBarTintView.setLayoutParams(params);
		// Starts GONE, so nothing shows until setStatusBarTintEnabled(true).
		statusBarTintView.setVisibility(View.GONE);
		decorView.addView(statusBarTintView);
	}

	/**
	 * 是否显示状态栏着色
	 */
	public void setStatusBarTintEnabled(boolean enabled) {
		statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/**
	 * 状态栏着色（颜色或图片资源）
	 */
	public void setStatusBarTintResource(int res) {
		statusBarTintView.setBackgroundResource(res);
	}

	private static int getStatusBarHeight(Resources res) {
		int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
		// If the platform dimen status_bar_height is missing, the view gets height 0 and shows
		// nothing even when enabled.
		return resourceId > 0 ? res.getDimensionPixelSize(resourceId) : 0;
	}
}
