/*
 * A refreshable screen that gives its base class the school-summary title and the
 * news_summary_school layout.
 */
package cn.com.minovio.child.module.school.news;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;

public class NewsSummaryActivity extends RefreshableActivity {

	@Override
	public int getTitleId() {
		return R.string.school_summary;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.news_summary_school;
	}
}
