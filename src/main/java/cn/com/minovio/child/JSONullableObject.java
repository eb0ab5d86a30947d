/*
 * Null-tolerant wrapper around an org.json JSONObject. Unparsable input leaves the wrapped object
 * null, and the scalar and object getters then return null, 0 or false instead of throwing. Arrays
 * read through getList are cached per key, so edits to the returned list persist, and any put on
 * that key drops the cache. A selected flag is carried along for list screens but is never written
 * into the JSON.
 */
package cn.com.minovio.child;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对JSONObject的包装：取不到的字段返回null、0或false
 */
public class JSONullableObject {

	private JSONObject object;
	private boolean selected;
	/**
	 * Lists already handed out by getList, keyed by their JSON key.
	 */
	private Map<String, List<JSONullableObject>> lists = new HashMap<String, List<JSONullableObject>>();

	public JSONullableObject(JSONObject object) {
		this.object = object;
	}

	public JSONullableObject(byte[] data) {
		// The bytes are decoded with the platform default charset before parsing.
		this(data == null ? null : new String(data));
	}

	public JSONullableObject(String json) {
		try {
			object = new JSONObject(json);
		} catch (Exception e) {
			object = null;
		}
	}

	public boolean isNull() {
		return object == null;
	}

	private Object opt(String key) {
		// A JSON null and a missing key both read as absent.
		if (object == null || object.isNull(key)) {
			return null;
		}
		return object.opt(key);
	}

	public String getString(String key) {
		Object value = opt(key);
		return value == null ? null : value.toString();
	}

	public long getLong(String key) {
		Object value = opt(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			// Text values are parsed through double, so "12.9" gives 12 and "abc" gives 0.
			return value == null ? 0 : (long) Double.parseDouble(value.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public int getInt(String key) {
		// A narrowing cast: values outside the int range wrap around instead of being clamped.
		return (int) getLong(key);
	}

	public boolean getBoolean(String key) {
		Object value = opt(key);
		// The value's text must be exactly "true" or "1", so a numeric 1.0 reads as false.
		return value != null && ("true".equals(value.toString()) || "1".equals(value.toString()));
	}

	public JSONullableObject getObject(String key) {
		Object value = opt(key);
		if (value instanceof JSONObject) {
			return new JSONullableObject((JSONObject) value);
		}
		// A string value is parsed as JSON. If that fails, the result is a wrapper around null,
		// not null itself.
		return value == null ? null : new JSONullableObject(value.toString());
	}

	private JSONArray getArray(String key) {
		Object value = opt(key);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		try {
			return value == null ? null : new JSONArray(value.toString());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 同一个key返回同一个列表，调用者对列表的增删会保留（直到setList或put覆盖）
	 */
	public List<JSONullableObject> getList(String key) {
		// A cached list wins over the JSON. Adding or removing items in it does not reach toString
		// until setList writes the list back.
		if (lists.containsKey(key)) {
			return lists.get(key);
		}
		JSONArray array = getArray(key);
		if (array == null) {
			return null;
		}
		List<JSONullableObject> list = new ArrayList<JSONullableObject>();
		for (int i = 0; i < array.length(); i++) {
			// Array elements that are not objects become wrappers around null.
			list.add(new JSONullableObject(array.optJSONObject(i)));
		}
		lists.put(key, list);
		return list;
	}

	public ArrayList<String> getStringToList(String key) {
		JSONArray array = getArray(key);
		ArrayList<String> list = new ArrayList<String>();
		if (array == null) {
			String value = getString(key);
			// Without an array the value is split on commas, so "a,b" gives [a, b] and a missing
			// key gives a single empty string.
			list.addAll(Arrays.asList((value == null ? "" : value).split(",")));
		} else {
			for (int i = 0; i < array.length(); i++) {
				list.add(array.optString(i));
			}
		}
		return list;
	}

	private void put(String key, Object value) {
		// Drops the cached list so the next getList reads the new value.
		lists.remove(key);
		try {
			if (object == null) {
				object = new JSONObject();
			}
			object.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void putString(String key, String value) {
		put(key, value);
	}

	public void putBoolean(String key, boolean value) {
		put(key, value);
	}

	public void putLong(String key, long value) {
		put(key, value);
	}

	public void setList(String key, List<JSONullableObject> list) {
		JSONArray array = new JSONArray();
		if (list != null) {
			for (JSONullableObject item : list) {
				// The items' own JSONObjects are stored, so later edits to those items also show
				// up in this object.
				array.put(item.object);
			}
		}
		put(key, array);
	}

	/**
	 * 列表中是否选中，不属于JSON内容
	 */
	public boolean isSelected() {
		// UI state only: toString never includes it.
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public String toString() {
		return object == null ? null : object.toString();
	}
}
