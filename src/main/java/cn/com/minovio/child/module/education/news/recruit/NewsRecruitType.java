/*
 * Holds one category's code, its display name and its list of news. The list starts empty, and
 * getList returns it directly, so callers fill it in place.
 */
package cn.com.minovio.child.module.education.news.recruit;

import cn.com.minovio.child.JSONullableObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 招聘考试资讯的一个类别及其资讯
 */
public class NewsRecruitType {

	private String type;
	private String typeName;
	private List<JSONullableObject> list = new ArrayList<JSONullableObject>();

	public NewsRecruitType(String type, String typeName) {
		this.type = type;
		this.typeName = typeName;
	}

	public String getType() {
		return type;
	}

	public String getTypeName() {
		return typeName;
	}

	public List<JSONullableObject> getList() {
		return list;
	}
}
