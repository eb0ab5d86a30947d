/*
 * Entry screen with two rows that both open OnclickDownloadActivity: the school row passes a
 * "schoolTitle" extra, and the class row passes a "classesTitle" extra plus the session's class
 * id.
 */
package cn.com.minovio.child.module.classes.download;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;

public class DownloadActivity extends RefreshableActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_download;
	}

	@Override
	protected int getTitleId() {
		return R.string.download;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout school_download = (RelativeLayout)findViewById(R.id.school_download);
		RelativeLayout classes_download = (RelativeLayout)findViewById(R.id.classes_download);

		school_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("schoolTitle", "学校云盘");
				i.setClass(getContext(), OnclickDownloadActivity.class);
				startActivity(i);
			}
		});

		classes_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the school row, this intent also carries "classesId", read from the
				// session at click time.
				Intent i = new Intent();
				i.putExtra("classesTitle", "班级云盘");
				i.putExtra("classesId", Session.getInstance().getClassesId());
				i.setClass(getContext(), OnclickDownloadActivity.class);
				startActivity(i);
			}
		});

	}

}
