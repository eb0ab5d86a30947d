/*
 * A NewsListSAdapter with its module fixed to "news_education" and nothing else changed.
 */
package cn.com.minovio.child.module.education.news.recruit;

import android.content.Context;

import cn.com.minovio.child.module.education.news.NewsListSAdapter;

/**
 * 某一类招聘考试资讯的列表
 */
public class NewsRecuitTypeAdapter extends NewsListSAdapter {

	public NewsRecuitTypeAdapter(Context context) {
		super(context, "news_education");
	}
}
