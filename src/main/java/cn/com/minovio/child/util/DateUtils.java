/*
 * Turns an epoch-millisecond timestamp into text with SimpleDateFormat, in the device's default
 * time zone, using yyyy-MM-dd HH:mm unless a pattern is given.
 */
package cn.com.minovio.child.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static String format(long time) {
		return format(time, "yyyy-MM-dd HH:mm");
	}

	public static String format(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}
}
