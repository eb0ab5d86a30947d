/*
 * Lists the files on a cloud drive, either the school's or one class's, using the base refreshable
 * list screen. The intent extras choose the title and the classesId parameter sent to the
 * "/download" endpoint.
 */
package cn.com.minovio.child.module.classes.download;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.util.URLUtils;

/**
 * 云盘文件列表：学校云盘（extra schoolTitle）或班级云盘（extra classesTitle、classesId）
 */
public class OnclickDownloadActivity extends RefreshableListActivity {

	private DownloadAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_onclick_download;
	}

	@Override
	protected String getTitleText() {
		String classesTitle = getIntent().getStringExtra("classesTitle");
		return classesTitle != null ? classesTitle : getIntent().getStringExtra("schoolTitle");
	}

	@Override
	protected AbstractAdapter getAdapter() {
		if (adapter == null) {
			adapter = new DownloadAdapter(this, this);
		}
		return adapter;
	}

	@Override
	protected int getListId() {
		return R.id.download_list;
	}

	// 学校云盘的文件不属于任何班级（classesId=0）
	@Override
	protected String url() {
		String classesId = getIntent().getStringExtra("classesId");
		return URLUtils.url("/download", "classesId", classesId == null ? "0" : classesId);
	}
}
