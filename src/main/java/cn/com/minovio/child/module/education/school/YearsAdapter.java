/*
 * Lists the school stages of one region by name; tapping a stage opens SchoolActivity with that
 * stage's years value, the region code given to the constructor and the stage name.
 */
package cn.com.minovio.child.module.education.school;

import android.content.Context;
import android.content.Intent;

import cn.com.minovio.child.JSONullableObject;

/**
 * 某地区的学段（幼儿园、小学、初中……）列表，点击列出该学段的学校（SchoolActivity）
 */
public class YearsAdapter extends RegionListAdapter {

	private String regionCode;

	public YearsAdapter(Context context, String regionCode) {
		// No parent name is kept here, so null is passed; regionCode is stored separately because
		// it is sent with every tap rather than read from each record.
		super(context, null);
		this.regionCode = regionCode;
	}

	@Override
	protected Intent getItemIntent(JSONullableObject object) {
		Intent i = new Intent(getContext(), SchoolActivity.class);
		i.putExtra("years", object.getString("years"));
		i.putExtra("regionCode", regionCode);
		i.putExtra("name", object.getString("name"));
		return i;
	}
}
