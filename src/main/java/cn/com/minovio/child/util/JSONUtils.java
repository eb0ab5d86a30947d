/*
 * Parses a JSON array, given as text or as bytes, into a list of JSONullableObject wrappers, one
 * per array element.
 */
package cn.com.minovio.child.util;

import cn.com.minovio.child.JSONullableObject;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class JSONUtils {

	/**
	 * 把JSON数组解析成列表，没有内容时返回null
	 */
	public static List<JSONullableObject> nullableList(String json) {
		// Only null input gives null. Unparseable text is caught and logged, so the caller gets an
		// empty list.
		if (json == null) {
			return null;
		}
		List<JSONullableObject> list = new ArrayList<JSONullableObject>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				// optJSONObject yields null for an element that is not an object, so the wrapper
				// may receive null here.
				list.add(new JSONullableObject(array.optJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static List<JSONullableObject> nullableList(byte[] data) {
		// Bytes are decoded with the platform default charset.
		return nullableList(data == null ? null : new String(data));
	}
}
