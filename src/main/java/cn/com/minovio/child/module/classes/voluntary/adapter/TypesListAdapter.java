/*
 * Reuses LocationListAdapter for the college-type choice. Rows are labelled by "type_name", and
 * the chosen value is read from and written to the type field of the SearchItems singleton.
 */
package cn.com.minovio.child.module.classes.voluntary.adapter;

import android.content.Context;

import cn.com.minovio.child.module.classes.voluntary.utils.SearchItems;

/**
 * 院校库-院校类别选择Adapter
 */
public class TypesListAdapter extends LocationListAdapter {

	public TypesListAdapter(Context context) {
		super(context);
	}

	@Override
	protected String getNameKey() {
		return "type_name";
	}

	@Override
	protected String getSelected() {
		return SearchItems.getInstance().getType();
	}

	@Override
	protected void setSelected(String name) {
		SearchItems.getInstance().setType(name);
	}
}
