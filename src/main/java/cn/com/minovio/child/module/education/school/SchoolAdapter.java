/*
 * Keeps the school name-and-address rows of NewsSummaryAdapter but opens SchoolDetailActivity on
 * tap, with the same id and name extras.
 */
package cn.com.minovio.child.module.education.school;

import android.content.Context;

/**
 * 学校列表：名称、地址，点击打开学校简介（SchoolDetailActivity）
 */
public class SchoolAdapter extends NewsSummaryAdapter {

	public SchoolAdapter(Context context) {
		super(context);
	}

	@Override
	protected Class<?> getDetailActivity() {
		return SchoolDetailActivity.class;
	}
}
