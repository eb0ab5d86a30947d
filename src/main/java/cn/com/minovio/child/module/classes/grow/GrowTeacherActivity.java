/*
 * Shows the current session class's active students in a grid for a teacher, loading up to 100
 * rows. An add button opens GrowTeacherAddActivity for that class. The class id and name come from
 * the Session singleton.
 */
package cn.com.minovio.child.module.classes.grow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableGridActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.grow.add.GrowTeacherAddActivity;
import cn.com.minovio.child.module.classes.grow.popupwindow.GrowStudentAdapter;
import cn.com.minovio.child.util.URLUtils;

public class GrowTeacherActivity extends RefreshableGridActivity {
	private GrowStudentAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView add = (TextView) findViewById(R.id.add);
		add.setVisibility(View.VISIBLE);

		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// nums is the adapter's current count, so it reflects the students loaded at the
				// moment of the tap; the adapter field is set only after getAdapter() has run.
				Intent i = new Intent();
				i.putExtra("classesId", Session.getInstance().getClassesId());
				i.putExtra("nums", adapter.getCount());
				i.setClass(getContext(), GrowTeacherAddActivity.class);
				startActivityForResult(i, 0);
			}
		});
	}

	@Override
	protected String getTitleText() {
		return Session.getInstance().getClassesName() + "的成长记录";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.grow_teacher_fragment;
	}

	@Override
	protected AbstractAdapter getAdapter() {
		if (adapter == null) {
			return adapter = new GrowStudentAdapter(this);
		} else {
			return adapter;
		}
	}

	@Override
	protected int getGridId() {
		return R.id.student_grid;
	}

	@Override
	protected String url() {
		// Only students of this class with isOn true are requested.
		return URLUtils.url("/student", "classesId", Session.getInstance().getClassesId(), "isOn", "true");
	}

	@Override
	protected long row() {
		return 100;
	}
}
