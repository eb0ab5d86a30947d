/*
 * Callback contract through which a caller hands raw touch MotionEvents to a listener.
 */
package cn.com.minovio.child.widget.scollview.parallax;

import android.view.MotionEvent;

public interface OnTouchEventListener {
	public  void onTouchEvent(MotionEvent ev);
}
