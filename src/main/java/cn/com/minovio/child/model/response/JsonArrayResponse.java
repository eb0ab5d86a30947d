/*
 * Parses a response body whose data array becomes List<T>. The Type passed in must be the full
 * parameterized type, such as one from a TypeToken; with a raw class Gson cannot know T.
 */
package cn.com.minovio.child.model.response;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 返回体 {..., data:[...]}，用 Gson 按 TypeToken 解析
 */
public class JsonArrayResponse<T> {

	private List<T> data;

	public static <T> JsonArrayResponse<T> fromJson(String json, Type type) {
		return new Gson().fromJson(json, type);
	}

	public List<T> getData() {
		return data;
	}
}
