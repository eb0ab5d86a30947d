/*
 * Lists education notices in a RefreshableListFragment, which takes its layout, list view id,
 * adapter and URL from these hooks. The URL targets the notice endpoint of the current education
 * service, filtered by its region code.
 */
package cn.com.minovio.child.module.education.notice;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.util.URLUtils;

public class NoticeFragment extends RefreshableListFragment{
	
	private NoticeAdapter adapter;
	
	@Override
	public int getTitleId() {
		return R.string.education_notice;
	}
	@Override
	public NoticeAdapter getAdapter() {
		// Created on the first request and reused afterwards, so every caller gets the same
		// adapter.
		if (adapter == null) {
			adapter = new NoticeAdapter(getActivity());
		}
		return adapter;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.notice_fragment;
	}

	@Override
	protected int getListId() {
		return R.id.edu_list;
	}

	@Override
	protected String url() {
		return URLUtils.url(
				ChildApplication.education.getEducationRestUrl()+"/notice",
				"region",ChildApplication.education.getRegionCode());
	}

}
