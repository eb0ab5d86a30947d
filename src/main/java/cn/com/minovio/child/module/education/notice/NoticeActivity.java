/*
 * Shows the notice screen on the RefreshableActivity base. It supplies the notice layout and a
 * title, both as a string resource and as the launching intent's "title" extra, and reports the
 * "edc_0" analytics event on every resume.
 */
package cn.com.minovio.child.module.education.notice;

import android.os.Bundle;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;

import com.umeng.analytics.MobclickAgent;

public class NoticeActivity extends RefreshableActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(this, "edc_0");
	}
	
	@Override
	public int getTitleId() {
		return R.string.education_notice;
	}

	@Override
	protected String getTitleText() {
		return getIntent().getStringExtra("title");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.notice;
	}

}
