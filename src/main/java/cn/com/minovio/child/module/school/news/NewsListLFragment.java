/*
 * Shows a refreshable list of news items of one type and logs the "school_0" analytics event on
 * each resume. The list-fragment base class takes its layout, list id, adapter and request URL
 * from the overrides here. The module picks the adapter's content and the type filters the
 * request.
 */
package cn.com.minovio.child.module.school.news;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.module.education.news.NewsListLAdapter;
import cn.com.minovio.child.util.URLUtils;

import com.umeng.analytics.MobclickAgent;

@SuppressLint("ValidFragment")
public class NewsListLFragment extends RefreshableListFragment {
	private NewsListLAdapter adapter;
	private String module;
	private int type;
	private int titleId;

	/**
	 * The values are kept only in fields, not in fragment arguments.
	 */
	public NewsListLFragment(String module, int type, int titleId) {
		this.module = module;
		this.type = type;
		this.titleId = titleId;
	}

	/**
	 * With this constructor, module stays null and type and titleId stay 0, so requests ask for
	 * type "0".
	 */
	public NewsListLFragment() {
	}

	@Override
	public int getTitleId() {
		return titleId;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onEvent(getActivity(), "school_0");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public AbstractAdapter getAdapter() {
		// Made once on first use, so refreshes reuse the same adapter and its list.
		if (adapter == null)
			adapter = new NewsListLAdapter(getActivity(), module);
		return adapter;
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
		// The path is built from the education service's REST base plus "/news", unlike the grid
		// fragment's relative path. The type is added as the query parameter, for example type 2
		// gives "type"="2".
		return URLUtils.url(ChildApplication.education.getRestUrl() + "/news",
				"type", Integer.toString(type));
	}

}
