/*
 * List screen of extracurricular activities (type 1 homework) for the current class. Rows are
 * loaded from the URL built by url() into a lazily created ExtraCurricularListAdapter. Teachers
 * get an add button that opens the publishing form.
 */
package cn.com.minovio.child.module.classes.extracurriculum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

import com.umeng.analytics.MobclickAgent;

/**
 * 活动列表
 *
 */
public class ExtraCurricularActivity extends RefreshableListActivity {

	private ExtraCurricularListAdapter adapter;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onEvent(this, "class_7");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView addImage = (TextView) findViewById(R.id.add);
		// The button is shown only for a logged-in teacher whose session type is 0; otherwise its
		// visibility stays as the layout defines it. The click listener is attached in every case.
		if (Session.getInstance().isLogined() && Session.getInstance()
				.getType() == 0 && Session.getInstance().isTeacher()) {
			addImage.setVisibility(View.VISIBLE);
		}
		addImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(),
						AddExtraCurricularActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected AbstractAdapter getAdapter() {
		// Creates the adapter on first call and returns that same instance on every later call.
		if (adapter == null) {
			adapter = new ExtraCurricularListAdapter(this);
		}
		return adapter;
	}

	@Override
	protected int getListId() {
		return R.id.extra_curricular_list;
	}

	@Override
	protected String url() {
		// Teachers query all of the class's activities. Other users add their studentId as an
		// extra query parameter, e.g. classesId plus studentId instead of classesId alone.
		if (Session.getInstance().isTeacher()) {
			return URLUtils.url("/homework/v2", "type", "1", "classesId", Session
					.getInstance().getClassesId());
		}else {
			return URLUtils.url("/homework/v2", "type", "1", "classesId", Session
					.getInstance().getClassesId(), "studentId", Session.getInstance()
					.getStudentId());
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.extra_curricular_activity;
	}

	@Override
	protected String getTitleText() {
		return "活动";
	}

	@Override
	public void refresh() {
		super.refresh();
	}

}
