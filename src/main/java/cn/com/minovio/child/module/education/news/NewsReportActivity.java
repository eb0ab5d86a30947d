package cn.com.minovio.child.module.education.news;

import cn.com.minovio.child.R;

/**
 * A fixed news list with type 5, a title from a string resource and a lazily created
 * NewsReportAdapter. Its education type of 0 makes url() use getEducationRestUrl().
 */
public class NewsReportActivity extends NewsActivity {	
	
	private NewsAdapter adapter;
	
	
	@Override
	public int getTitleId() {
		return R.string.news_report;
	}
	
	@Override
	public NewsAdapter getAdapter() {
		if(adapter==null){
			adapter=new NewsReportAdapter(this);
		}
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
		return 5;
	}

    @Override
    protected int getEducationType() {
        return 0;
    }


}
