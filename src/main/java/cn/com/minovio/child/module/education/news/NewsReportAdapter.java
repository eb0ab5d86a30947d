/*
 * A NewsListSAdapter with its module fixed to "news_education" and nothing else changed.
 */
package cn.com.minovio.child.module.education.news;

import android.content.Context;

/**
 * 平台通报列表（教育资讯type=5）
 */
public class NewsReportAdapter extends NewsListSAdapter {

	public NewsReportAdapter(Context context) {
		super(context, "news_education");
	}
}
