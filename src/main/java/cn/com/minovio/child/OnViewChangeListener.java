/*
 * Callback interface that receives an int when a view changes.
 */
package cn.com.minovio.child;

public interface OnViewChangeListener {
	
	void OnViewChange(int view);

}
