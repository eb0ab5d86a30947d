/*
 * Lists notices fetched from /notice2 through NoticeAdapter, with the list and refresh handling
 * inherited from RefreshableListActivity. Only teacher admins see the add button, which opens
 * NoticeAddActivity with request code 0. A returned result code 0, which that form sets after
 * posting, triggers refresh.
 */
package cn.com.minovio.child.module.school.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;

import com.umeng.analytics.MobclickAgent;

public class NoticeSchoolActivity extends RefreshableListActivity {

	static final String NAME = "notice";
	static final int REFRESH = 0;

	private NoticeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView add = (ImageView) findViewById(R.id.broadcast_add);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),
						NoticeAddActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		if (Session.getInstance().isTeacherAdmin()) {
			add.setVisibility(View.VISIBLE);
		} else {
			add.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Records each visit to this screen as the school_1 analytics event.
		MobclickAgent.onEvent(this, "school_1");
	}

	@Override
	public int getTitleId() {
		return R.string.education_notice;
	}

	@Override
	public NoticeAdapter getAdapter() {
		// Created on first request and reused by every later call.
		if (adapter == null) {
			adapter = new NoticeAdapter(this, this);
		}
		return adapter;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.school_notice;
	}

	@Override
	protected int getListId() {
		return R.id.school_notice_list;
	}

	@Override
	protected String url() {
		return "/notice2";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		// Only result 0 reloads the list; 0 is also the value of Activity.RESULT_CANCELED.
		switch (resultCode) {
		case 0:
			refresh();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Always uses request code 0; onActivityResult looks only at the result code, not the request
	 * code.
	 */
	public void startActivityForResult(Intent intent) {
		startActivityForResult(intent, 0);
	}
}
