/*
 * Keeps NewsListLAdapter's binding and click handling, but uses the grid item layout and shows the
 * image for every entry regardless of its pic flag.
 */
package cn.com.minovio.child.module.education.news;

import android.content.Context;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

/**
 * 资讯宫格：图片和标题
 */
public class NewsGridAdapter extends NewsListLAdapter {

	public NewsGridAdapter(Context context, String module) {
		super(context, module);
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.news_grid_items;
	}

	@Override
	protected boolean hasImage(JSONullableObject object) {
		return true;
	}
}
