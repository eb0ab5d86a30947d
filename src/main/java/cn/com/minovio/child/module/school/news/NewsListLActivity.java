/*
 * Shows a news list whose title, module, type and education type all come from the starting
 * Intent's extras. It builds the list with a NewsListLAdapter and logs the "edc_10" analytics
 * event each time it resumes.
 */
package cn.com.minovio.child.module.school.news;

import android.os.Bundle;

import cn.com.minovio.child.R;
import cn.com.minovio.child.module.education.news.NewsActivity;
import cn.com.minovio.child.module.education.news.NewsAdapter;
import cn.com.minovio.child.module.education.news.NewsListLAdapter;

import com.umeng.analytics.MobclickAgent;

public class NewsListLActivity extends NewsActivity{

	private NewsAdapter adapter;
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(NewsListLActivity.this,"edc_10");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getTitleId() {
		// Returns 0 when no "titleId" extra is set.
		return getIntent().getIntExtra("titleId",0);
	}

	@Override
	protected String getTitleText() {
		return getIntent().getStringExtra("title");
	}

	@Override
	public NewsAdapter getAdapter() {
		if(adapter==null)
			adapter=new NewsListLAdapter(this,getIntent().getStringExtra("module"));
		return adapter;
	}

	@Override
	public int getLayoutId() {
		return R.layout.news_summary;
	}

	@Override
	public int getListId() {
		return R.id.list;
	}

	@Override
	protected int getType() {
		// "type" must be sent as a String of digits. A missing extra or non-numeric text makes
		// parseInt throw NumberFormatException.
		return Integer.parseInt(getIntent().getStringExtra("type"));
	}
	@Override
	protected int getEducationType() {
		// Returns 0 when the caller sent no "educationType" extra.
		return getIntent().getIntExtra("educationType",0);
	}

}
