/*
 * Keeps the region rows and tap behaviour of RegionListAdapter but inflates the grid item layout,
 * which must also contain a TextView with id name.
 */
package cn.com.minovio.child.module.education.school;

import android.content.Context;

import cn.com.minovio.child.R;

/**
 * 下级地区宫格（每行三个），点击进入该地区的学段（YearsActivity）
 */
public class RegionGridAdapter extends RegionListAdapter {

	public RegionGridAdapter(Context context, String name) {
		super(context, name);
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.region_grid_items;
	}
}
