/*
 * Appends query parameters to a base address, given either as alternating key/value arguments or
 * as a map. Map order follows the map's own iteration order. Keys and values are appended exactly
 * as given, with no escaping.
 */
package cn.com.minovio.child.util;

import java.util.Map;

public class URLUtils {

	/**
	 * 在地址后拼接参数：url(base, key1, value1, key2, value2...)
	 */
	public static String url(String base, String... keyValues) {
		StringBuilder builder = new StringBuilder(base);
		// Reads keys and values in pairs. A trailing key without a value is ignored.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			append(builder, keyValues[i], keyValues[i + 1]);
		}
		return builder.toString();
	}

	public static String url(String base, Map<String, String> parameters) {
		StringBuilder builder = new StringBuilder(base);
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			append(builder, entry.getKey(), entry.getValue());
		}
		return builder.toString();
	}

	private static void append(StringBuilder builder, String key, String value) {
		// The first parameter gets '?' and later ones get '&', and a base that already has '?'
		// starts with '&'. A null value becomes an empty value. For example, url("a/b", "x", "1",
		// "y", null) gives a/b?x=1&y=.
		builder.append(builder.indexOf("?") == -1 ? '?' : '&').append(key).append('=');
		builder.append(value == null ? "" : value);
	}
}
