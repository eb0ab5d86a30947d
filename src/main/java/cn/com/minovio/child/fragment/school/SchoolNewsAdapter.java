/*
 * Reuses NewsListLAdapter for the school home page, passing "news_child" to its constructor and
 * supplying the item_school_news row layout.
 */
package cn.com.minovio.child.fragment.school;

import android.content.Context;

import cn.com.minovio.child.R;
import cn.com.minovio.child.module.education.news.NewsListLAdapter;

/**
 * 学校首页最新资讯（/news/list）：标题、摘要、日期，有图（pic）时显示缩略图；点击打开学校资讯详情
 */
public class SchoolNewsAdapter extends NewsListLAdapter {

	public SchoolNewsAdapter(Context context) {
		super(context, "news_child");
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.item_school_news;
	}
}
