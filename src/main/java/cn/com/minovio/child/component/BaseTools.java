/*
 * Reads the current width, in pixels, of the display an activity's window is on.
 */
package cn.com.minovio.child.component;

import android.app.Activity;
import android.util.DisplayMetrics;

public class BaseTools {

	/** 屏幕宽度（像素） */
	public static int getWindowWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
}
