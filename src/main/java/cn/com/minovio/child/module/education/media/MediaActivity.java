/*
 * Lists the media accounts of the current education body, requesting 40 rows from the weibo
 * endpoint for its code and showing them through MediaAdapter. Each time the screen resumes it
 * logs an analytics event.
 */
package cn.com.minovio.child.module.education.media;

import android.os.Bundle;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.util.URLUtils;

import com.umeng.analytics.MobclickAgent;

public class MediaActivity extends RefreshableListActivity {
	private MediaAdapter adapter;

	@Override
	protected void onResume() {
		super.onResume();
		// Sent to Umeng analytics on every resume, not just on first creation.
		MobclickAgent.onEvent(this, "edc_5");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getTitleId() {
		return R.string.media;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.media;
	}

	@Override
	protected MediaAdapter getAdapter() {
		// Created once and reused, so every refresh feeds the same adapter.
		if (adapter == null)
			return adapter = new MediaAdapter(this);
		return adapter;
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}

	@Override
	protected String url() {
		return URLUtils.url(ChildApplication.education.getEducationRestUrl()
				+ "/weibo", "educationId",
				ChildApplication.education.getCode(), "rows", "40");
	}
}
