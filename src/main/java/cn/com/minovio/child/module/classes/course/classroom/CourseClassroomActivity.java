/*
 * Lists the classrooms of one course for the session's class, and its add button opens a form for
 * a new classroom. The list base class fetches rows from url() and shows them through
 * getAdapter(). The course id comes from the launching intent's "courseId" extra, which is 0 when
 * absent.
 */
package cn.com.minovio.child.module.classes.course.classroom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

public class CourseClassroomActivity extends RefreshableListActivity {
	static final String NAME = "classroom";

	private AbstractAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView addImage = (TextView) findViewById(R.id.add);
		addImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), CourseClassroomAddActivity.class);
				// Passes the same course id on, so the new classroom is posted under the course
				// this list shows.
				intent.putExtra("courseId", getIntent().getLongExtra("courseId", 0));
				startActivity(intent);
			}
		});
	}
	@Override
	protected String url() {
		return URLUtils.url("/courseClassroom", "classesId",
				Session.getInstance().getClassesId(), "courseId" ,Long.toString(getIntent().getLongExtra("courseId", 0)));
	}

	@Override
	public AbstractAdapter getAdapter() {
		// The adapter is created on first request and the same instance is returned afterwards.
		if (adapter == null)
			adapter = new CourseClassroomAdapter(this);
		return adapter;
	}

	@Override
	protected int getTitleId() {
		return R.string.course_classroom;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.course_classroom;
	}

	@Override
	protected int getListId() {
		return R.id.course_classroom_list;
	}
}
