/*
 * Runs tasks on the main (UI) thread through one shared Handler bound to the main looper, either
 * at once or after a delay in milliseconds.
 */
package cn.com.minovio.child.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程执行任务
 */
public class MainWorker {

	private static Handler handler = new Handler(Looper.getMainLooper());

	public static void post(Runnable runnable) {
		handler.post(runnable);
	}

	/**
	 * The delay comes first here, which is the reverse of Handler.postDelayed.
	 */
	public static void postDelay(long delayMillis, Runnable runnable) {
		handler.postDelayed(runnable, delayMillis);
	}
}
