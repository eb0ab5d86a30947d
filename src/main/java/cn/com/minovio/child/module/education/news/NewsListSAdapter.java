/*
 * Same binding and click handling as NewsListLAdapter but with the small-image layout; the image
 * still follows the entry's pic flag.
 */
package cn.com.minovio.child.module.education.news;

import android.content.Context;

import cn.com.minovio.child.R;

/**
 * 资讯列表（小图）：标题、日期，有图（pic）时显示缩略图
 */
public class NewsListSAdapter extends NewsListLAdapter {

	public NewsListSAdapter(Context context, String module) {
		super(context, module);
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.news_list_s_items;
	}
}
