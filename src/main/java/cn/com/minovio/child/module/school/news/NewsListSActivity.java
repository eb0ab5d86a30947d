/*
 * Shows a news list set up from the starting Intent's extras: title, module, type, education type
 * and page size. It builds the list with a NewsListSAdapter and logs the "edc_2" analytics event
 * on each resume.
 */
package cn.com.minovio.child.module.school.news;

import android.os.Bundle;

import cn.com.minovio.child.R;
import cn.com.minovio.child.module.education.news.NewsActivity;
import cn.com.minovio.child.module.education.news.NewsAdapter;
import cn.com.minovio.child.module.education.news.NewsListSAdapter;

import com.umeng.analytics.MobclickAgent;

@SuppressWarnings("rawtypes")
public class NewsListSActivity extends NewsActivity{
	private NewsAdapter adapter;
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(NewsListSActivity.this,"edc_2");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getTitleText() {
		return getIntent().getStringExtra("title");
	}
	
	@Override
	public NewsAdapter getAdapter() {
		// Made once on first use, with the module read from the Intent at that moment.
		if(adapter==null)
			adapter=new NewsListSAdapter(this,getIntent().getStringExtra("module"));
		return adapter;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.news_news;
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}

	@Override
	protected long row() {
		// The "row" extra is read as an int and widened to long, with a default of 10 when it is
		// absent.
		return getIntent().getIntExtra("row",10);
	}

	@Override
	protected int getEducationType() {
		return getIntent().getIntExtra("educationType",0);
	}

	@Override
	protected int getType() {
		// The "type" extra must hold decimal digits. Otherwise, or when it is missing, parseInt
		// throws NumberFormatException.
		return Integer.parseInt(getIntent().getStringExtra("type"));
	}

}
