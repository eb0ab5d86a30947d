/*
 * Stores an id and a module string, and on click starts a detail screen with both as extras. Only
 * the exact module "news_child" goes to NewsSummaryDetailActivity; any other value, null included,
 * goes to NewsDetailActivity. The two-argument constructor fixes the module to "news_education".
 */
package cn.com.minovio.child.module.education.news;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.com.minovio.child.module.school.news.NewsSummaryDetailActivity;

/**
 * 点击资讯打开详情：学校资讯（news_child）打开NewsSummaryDetailActivity，其余打开教育资讯NewsDetailActivity
 */
public class NewsClickListener implements View.OnClickListener {

	private Context context;
	private long id;
	private String module;

	public NewsClickListener(Context context, long id) {
		this(context, id, "news_education");
	}

	public NewsClickListener(Context context, long id, String module) {
		this.context = context;
		this.id = id;
		this.module = module;
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		i.putExtra("id", id);
		i.putExtra("module", module);
		// Calling equals on the constant means a null module takes the else branch instead of
		// throwing.
		if ("news_child".equals(module)) {
			i.setClass(context, NewsSummaryDetailActivity.class);
		} else {
			i.setClass(context, NewsDetailActivity.class);
		}
		context.startActivity(i);
	}
}
