/*
 * Hosts the class course screen. On creation it turns the shared header button into a link to the
 * curriculum screen. It then adds one course-list fragment into the course_main container, chosen
 * by the session's user type. The title, title resource and layout come from the overrides below.
 */
package cn.com.minovio.child.module.classes.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.curriculum.CurriculumActivity;

import com.umeng.analytics.MobclickAgent;

public class CourseActivity extends RefreshableActivity {
	@Override
	protected void onResume() {
		super.onResume();
		// Logs the analytics event on every resume, not only when the screen is first created.
		MobclickAgent.onEvent(this, "class_4");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView lessionForm = (TextView) findViewById(R.id.add);
		lessionForm.setText("课程表");
		lessionForm.setVisibility(View.VISIBLE);
		lessionForm.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(v.getContext(), CurriculumActivity.class);
				startActivity(intent);
			}
		});
		
		// After a restore, the fragment manager re-adds the fragment it saved, so adding another
		// here would stack a second list on top of it.
		if (savedInstanceState != null) return;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Session type 0 gets the teacher list; any other value gets the student list.
		if (Session.getInstance().getType() == 0) {
			CourseTeachersFragment classesFragment = new CourseTeachersFragment();
			transaction.add(R.id.course_main, classesFragment);
		} else {
			CourseStudentFragment classesFragment = new CourseStudentFragment();
			transaction.add(R.id.course_main, classesFragment);
		}
		transaction.commit();
	}

	@Override
	public int getTitleId() {
		return R.string.classes_course;
	}

	@Override
	protected String getTitleText() {
		return getIntent().getStringExtra("title");
	}

	@Override
	protected int getLayoutId() {
		return R.layout.courses;
	}

}
