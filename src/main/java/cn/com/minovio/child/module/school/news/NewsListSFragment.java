/*
 * Shows a refreshable list of one news type and logs the "school_0" analytics event on each
 * resume. It is like the L variant but binds items with a NewsListSAdapter. Module, type and title
 * come from the three-argument constructor.
 */
package cn.com.minovio.child.module.school.news;

import android.annotation.SuppressLint;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.module.education.news.NewsListSAdapter;
import cn.com.minovio.child.util.URLUtils;

import com.umeng.analytics.MobclickAgent;

@SuppressLint("ValidFragment")
public class NewsListSFragment extends RefreshableListFragment{
	private NewsListSAdapter adapter;
	private String module;
	private int type;
	private int titleId;
	public NewsListSFragment(String module,int type,int titleId){
		this.module=module;
		this.type=type;
		this.titleId=titleId;
	}
	/**
	 * Leaves module null and type and titleId at 0, so the request asks for type "0".
	 */
	public NewsListSFragment() {
	}

	@Override
	public int getTitleId() {
		return titleId;
	}
	@Override
	public AbstractAdapter getAdapter() {
		// Made once on first use and then reused across refreshes.
		if(adapter==null)
			adapter=new NewsListSAdapter(getActivity(),module);
		return adapter;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onEvent(getActivity(),"school_0");
	}
	@Override
	protected int getLayoutId() {
		return R.layout.news_fragment;
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}

	@Override
	protected String url() {
		// Requests the education service's "/news" with the type as the query parameter, for
		// example type 5 gives "type"="5".
		return URLUtils.url(ChildApplication.education.getRestUrl()+"/news", "type", Integer.toString(type));
	}

}
