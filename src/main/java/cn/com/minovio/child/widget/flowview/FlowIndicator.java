package cn.com.minovio.child.widget.flowview;

/**
 * Indicator for {@link FlowView}
 */
public interface FlowIndicator extends FlowView.ViewSwitchListener {

	/**
	 * Bind indicator to FlowView.
	 */
	void setViewFlow(FlowView view);

	/**
	 * It's an easy way to make the indicator follow the viewflipper's scrolling
	 * 
	 * @param h
	 *            : l in the
	 *            {@link android.view.View#onScrollChanged(int, int, int, int)}
	 * @param v
	 *            : t in the
	 *            {@link android.view.View#onScrollChanged(int, int, int, int)}
	 * @param oldh
	 *            : oldl in the
	 *            {@link android.view.View#onScrollChanged(int, int, int, int)}
	 * @param oldv
	 *            : oldt in the
	 *            {@link android.view.View#onScrollChanged(int, int, int, int)}
	 */
	void onScrolled(int h, int v, int oldh, int oldv);
}
