/*
 * Grid screen listing news items of type 3 for the current education code, supplying its title,
 * layout, grid id and adapter to the NewsGridActivity base class.
 */
package cn.com.minovio.child.module.education.news;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.util.URLUtils;

public class NewsTeacherActivity extends NewsGridActivity {

	private NewsAdapter adapter;
	
	@Override
	public int getTitleId() {
		return R.string.news_teacher;
	}

	@Override
	public NewsAdapter getAdapter() {
		// Created on the first call, so repeated calls share one adapter.
		if (adapter == null) {
			adapter = new NewsTeacherAdapter(this);
		}
		return adapter;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.news_teacher;
	}

	@Override
	protected int getGridId() {
		return R.id.grid;
	}

	@Override
	protected String url() {
		return URLUtils.url("/news", "educationId", ChildApplication.education.getCode(), "type", "3");
	}
	
}
