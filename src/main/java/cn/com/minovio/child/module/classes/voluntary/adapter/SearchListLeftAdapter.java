/*
 * Overrides only two values of MajorListOneAdapter: the key "search_name" and the change tag
 * string. All row building stays in the parent.
 */
package cn.com.minovio.child.module.classes.voluntary.adapter;

import android.content.Context;

/**
 * 院校库-筛选左侧（批次、学校级别）Adapter
 */
public class SearchListLeftAdapter extends MajorListOneAdapter {

	public SearchListLeftAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getNameKey() {
		return "search_name";
	}

	@Override
	protected String getChangedTag() {
		return "Voluntary_search_item_changed";
	}
}
