/*
 * Fetches the advice list for the current education unit and shows it in a plain ListView.
 * RefreshableFragment supplies the layout from getLayoutId and the root view from onCreateView.
 * getUrl builds the request from ChildApplication.education. ok receives the response bytes,
 * parses them into JSONullableObject rows and hands them to the adapter. ok relies on onCreateView
 * having run first, because it uses the adapter and list view created there.
 */
package cn.com.minovio.child.module.education.homepage.menu.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.module.education.advice.AdviceAdapter;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.util.URLUtils;

import java.util.List;

public class AdviceFragment extends RefreshableFragment {
	static final String NAME = "qustion";
	private AdviceAdapter Adapter;
	private Context context;
	private ListView openList;
	private RelativeLayout head;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		head = (RelativeLayout) v.findViewById(R.id.head);
		head.setVisibility(View.GONE);
		context = getContext();
		Adapter = new AdviceAdapter(v.getContext());
		openList = (ListView) v.findViewById(R.id.list);
		openList.setAdapter(Adapter);
		return v;
	}

	private AbstractAdapter AdviceAdapter() {
		return Adapter;
	}

	@Override
	protected String getUrl() {
		// The request goes to the unit's own REST base plus /advice, with the education code
		// passed as the educationId query parameter.
		return URLUtils.url(ChildApplication.education.getEducationRestUrl() + "/advice", "educationId", ChildApplication.education.getCode());
	}

	@Override
	protected void ok(byte[] bs, boolean more) {
		List<JSONullableObject> list = JSONUtils.nullableList(bs);
		Adapter.setList(list);
		Adapter.notifyDataSetChanged();
		// Recomputes the ListView height from its rows. It has to follow notifyDataSetChanged so
		// that the new rows are the ones measured.
		UIUtils.setListViewHeightBasedOnChildren(openList);
	}

	@Override
	protected int getTitleId() {
		return R.string.education_advice;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.advice_activity;
	}

}
