/*
 * Lists media posts for the current education unit using the shared RefreshableListFragment flow.
 * The base class inflates the media layout, finds the list by R.id.list, pulls data from url() and
 * feeds it to the adapter returned by getAdapter. The built-in header bar is hidden after the base
 * view is created.
 */
package cn.com.minovio.child.module.education.homepage.menu.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.module.education.media.MediaAdapter;
import cn.com.minovio.child.util.URLUtils;

public class MediaFragment extends RefreshableListFragment {
	private MediaAdapter adapter;
	private RelativeLayout head;
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View v=super.onCreateView(inflater, container, savedInstanceState);
		head=(RelativeLayout)v.findViewById(R.id.head);
        head.setVisibility(View.GONE);
		return v;
	}
	@Override
	public int getTitleId(){
		return R.string.media;
	}
	@Override
	protected int getLayoutId() {
		return R.layout.media;
	}

	@Override
	protected MediaAdapter getAdapter() {
		// Creates the MediaAdapter lazily on the first request and returns that same instance on
		// later calls, so the base class binds one adapter.
		return adapter == null ? (adapter = new MediaAdapter(getContext())) : adapter;
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}

	@Override
	protected String url() {
		// The weibo endpoint is queried with the education code and a fixed rows value of 40.
		return URLUtils.url(ChildApplication.education.getEducationRestUrl() + "/weibo",
				"educationId", ChildApplication.education.getCode(),
				"rows", "40");
	}


}
