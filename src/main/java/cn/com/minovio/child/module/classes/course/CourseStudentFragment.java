/*
 * Shows the session class's courses as a grid of cover tiles and lets the user choose what to open
 * for one of them. getPath supplies the request URL, and ok feeds the parsed rows into a
 * NewCourseAdapter. The adapter calls oNitemClick back when a tile's image is tapped, which opens
 * a two-choice dialog. It differs from the teacher fragment only in the path it requests.
 */
package cn.com.minovio.child.module.classes.course;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.course.newwrong.activity.NewCourseWrongActivity;
import cn.com.minovio.child.module.classes.course.resource.ClassCourseResDetailActivity;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.URLUtils;
import cn.com.minovio.child.widget.bookbox.ContentGridView;

import java.util.List;

public class CourseStudentFragment extends RefreshableFragment implements NewCourseAdapter.OnNewsItem {

	private ContentGridView bookGridView;

	private NewCourseAdapter courseAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		// The adapter below is built from this context, so it has to be set before the adapter is
		// constructed.
		context = v.getContext();
		bookGridView = (ContentGridView) v.findViewById(R.id.content_gridview);
		courseAdapter = new NewCourseAdapter(context, this);
		bookGridView.setAdapter(courseAdapter);
		return v;
	}

	@Override
	protected String getPath() {
		// Requests the first page (page 0), capped at 50 rows, filtered by the class id held in
		// Session.
		return URLUtils.url("/classesTeacher", "page", "0", "rows", "50", "classesId", Session.getInstance()
				.getClassesId());
	}

	@Override
	protected void ok(byte[] bs, boolean more) {
		// Each response replaces the adapter's whole list rather than appending to it, then the
		// grid redraws.
		List<JSONullableObject> list = JSONUtils.nullableList(bs);
		courseAdapter.setList(list);
		courseAdapter.notifyDataSetChanged();
	}

	private AbstractAdapter getCourseAdapter() {
		return courseAdapter;
	}

	@Override
	protected int getTitleId() {
		return R.string.classes_course;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.course_fragment;
	}

	@Override
	public void oNitemClick(final long id, final String name) {
		// A fresh dialog is inflated on every tap; id and name are final so that both button
		// listeners can capture them.
		LayoutInflater inflaterDl = LayoutInflater.from(getContext());
		View view = inflaterDl.inflate(R.layout.dialog_course, null);
		final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
		dialog.setContentView(view);
		dialog.show();

		LinearLayout res = (LinearLayout) view.findViewById(R.id.res);
		LinearLayout wrong = (LinearLayout) view.findViewById(R.id.wrong);

		// The resources screen receives both the course id and its name.
		res.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("courseId", id);
				intent.putExtra("courseName", name);
				intent.setClass(v.getContext(), ClassCourseResDetailActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});

		// The wrong-answer screen receives only the course id. Like the resources choice, it
		// dismisses the dialog after starting its screen.
		wrong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("courseId", id);
				intent.setClass(v.getContext(), NewCourseWrongActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});

	}

}
