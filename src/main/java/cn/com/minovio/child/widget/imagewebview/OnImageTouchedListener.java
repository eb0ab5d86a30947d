/*
 * Callback interface notified when an image has been touched.
 */
package cn.com.minovio.child.widget.imagewebview;

public interface OnImageTouchedListener {
	public void onImageTouched();
}
