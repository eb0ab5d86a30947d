/*
 * Shows a list of school-level courses using the RefreshableActivity hooks. getPath gives the
 * request URL, and ok turns the response bytes into nullable JSON objects for the adapter, then
 * grows the ListView to fit its rows. A header text view opens SchoolResDetailActivity with a
 * fixed title. Destroying the screen clears the shared ResSearchWords singleton.
 */
package cn.com.minovio.child.module.school.source;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.module.school.source.adapter.SchoolSourceAdapter;
import cn.com.minovio.child.module.school.source.utils.ResSearchWords;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.util.URLUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 校级资源页面
 */
public class SchoolSourceActivity extends RefreshableActivity {
	private AbstractAdapter adapter;
	private ListView mList;
	private TextView mSchool_source;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_school_source;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mSchool_source = (TextView) findViewById(R.id.source_school);
		this.mList = (ListView) findViewById(R.id.source_list);
		this.adapter = new SchoolSourceAdapter(getContext());
		mList.setAdapter(adapter);
		mSchool_source.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("title", "校级资源");
				i.setClass(getContext(), SchoolResDetailActivity.class);
				startActivity(i);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Logs the Umeng analytics event "school_3" each time the screen comes back to the front.
		MobclickAgent.onEvent(this, "school_3");
	}

	@Override
	protected String getPath() {
		// Asks for page 0 with 50 rows in one request.
		return URLUtils.url("/course",
				"page", "0",
				"rows", "50");
	}

	@Override
	protected void ok(byte[] bytes, boolean more) {
		List<JSONullableObject> list = JSONUtils.nullableList(bytes);
		// Each response replaces the adapter's whole list rather than adding to it.
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		// Resizes the ListView from its children after the data change, so the height is measured
		// with the new rows.
		UIUtils.setGrowListViewHeightBasedOnChildren(mList);
	}

	@Override
	protected int getTitleId() {
		return R.string.school_res;
	}

	@Override
	protected String getTitleText() {
		// Returns null when the starting intent carries no "title" extra.
		return getIntent().getStringExtra("title");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resets the shared ResSearchWords singleton, where ResGradSelectAdapter stores grade
		// filters, so they do not outlive this screen.
		ResSearchWords.getInstance().destroy();
	}
}
