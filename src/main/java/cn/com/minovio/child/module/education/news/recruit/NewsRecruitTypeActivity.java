/*
 * List screen showing the news of one recruitment type: the type code comes from the launching
 * intent's "type" extra and is sent along with the education code as query parameters. The adapter
 * is created on first request and reused afterwards.
 */
package cn.com.minovio.child.module.education.news.recruit;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.util.URLUtils;

public class NewsRecruitTypeActivity extends RefreshableListActivity {

	private NewsRecuitTypeAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.news_recruit_type_activity;
	}

	@Override
	public NewsRecuitTypeAdapter getAdapter() {
		if (adapter == null) {
			adapter = new NewsRecuitTypeAdapter(this);
		}
		return adapter;
	}

	@Override
	protected int getTitleId() {
		return R.string.news_recruit;
	}

	@Override
	protected int getListId() {
		return R.id.recruit_type_list;
	}

	@Override
	protected String url() {
		return URLUtils.url(ChildApplication.education.getEducationRestUrl()
				+ "/news", "educationId",
				ChildApplication.education.getCode(), "type", getIntent()
						.getStringExtra("type"));
	}
}
