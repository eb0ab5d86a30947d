/*
 * Sends error-level messages to the Android log, but only while DEBUG is true.
 */
package cn.com.minovio.child.widget.download;

import android.util.Log;

/**
 * 日志输出，发布时可关闭
 */
public class LogUtil {

	public static boolean DEBUG = true;

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, msg);
		}
	}
}
