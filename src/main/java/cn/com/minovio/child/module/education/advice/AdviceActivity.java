/*
 * Lists the advice-solicitation items for the current education bureau. The URL is built from
 * ChildApplication.education, the response is parsed into a list for AdviceAdapter, and the
 * ListView is resized to fit its rows after each load.
 */
package cn.com.minovio.child.module.education.advice;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.util.URLUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AdviceActivity extends RefreshableActivity {
	static final String NAME = "qustion";
	private ListView openList;
	private AdviceAdapter Adapter;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getContext();
		Adapter = new AdviceAdapter(context);
		openList = (ListView) findViewById(R.id.list);
		openList.setAdapter(Adapter);
	}

	@Override
	protected String getUrl() {
		// Appends "/advice" to the bureau's REST base and adds its code as the educationId query
		// parameter.
		return URLUtils.url(ChildApplication.education.getEducationRestUrl()
				+ "/advice", "educationId", ChildApplication.education.getCode());
	}

	@Override
	protected void ok(byte[] bs, boolean more) {
		// Each load replaces the whole list. The height is recalculated after notifyDataSetChanged
		// so it matches the new rows.
		List<JSONullableObject> list = JSONUtils.nullableList(bs);
		Adapter.setList(list);
		Adapter.notifyDataSetChanged();
		UIUtils.setListViewHeightBasedOnChildren(openList);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Records an analytics event each time the screen becomes visible.
		MobclickAgent.onEvent(this,"edc_13");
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
