/*
 * Converts dip to pixels by the screen density, rounding half up: 10 dip at density 1.5 gives 15.
 */
package cn.com.minovio.child.widget.bookbox;

import android.content.Context;

public class UtilMethod {

	/**
	 * dip转像素
	 */
	public static int DipToPixels(Context context, int dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
}
