/*
 * Lists the homework of the current class through ExerciseBookListAdapter, loading it from the URL
 * returned by url(). Opening the screen stores the current time under "homework" in shared
 * preferences. Logged-in teachers of type 0 see a publish button that opens
 * AddExerciseBookActivity with the course name.
 */
package cn.com.minovio.child.module.classes.course.exercisebook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

public class ExerciseBookListActivity extends RefreshableListActivity{
	
	private ExerciseBookListAdapter adapter;
	private String courseName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		courseName = getIntent().getStringExtra("courseName");
		ImageView addImage = (ImageView)findViewById(R.id.add_image);
		addImage.setImageResource(R.drawable.ic_exercise_fabu);
		//把时间戳记录到本地
		long count =System.currentTimeMillis();
		SharedPreferences sp = Helper.getSharedPreferences(this);
		SharedPreferences.Editor spEditor = sp.edit();
		spEditor.putLong("homework", count);
		spEditor.commit();
		// The button is visible for type-0 teachers and hidden for type-0 parents; any other
		// session keeps the layout's default visibility.
		if(Session.getInstance().isLogined() && Session.getInstance().getType() == 0 && Session.getInstance().isTeacher()){
			addImage.setVisibility(View.VISIBLE);
		} else if(Session.getInstance().isLogined() && Session.getInstance().getType() == 0 && Session.getInstance().isParents()){
			addImage.setVisibility(View.GONE);
		}
		addImage.setOnClickListener(new View.OnClickListener() {// 跳到AddExerciseBookActivity界面
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), AddExerciseBookActivity.class);
				intent.putExtra("courseName", courseName);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected AbstractAdapter getAdapter() {
		// Created once and reused on later calls.
		if(adapter==null){
			adapter = new ExerciseBookListAdapter(this);
		}
		return adapter;
	}

	@Override
	protected int getListId() {
		return R.id.exercise_book_list;
	}

	@Override
	protected String url() {
		// Teachers request by classesId only; everyone else also sends studentId, which limits the
		// list to that student.
		return Session.getInstance().isTeacher() ? URLUtils.url("/newhomework/getList_app","classesId",Session.getInstance().getClassesId()):
			URLUtils.url("/newhomework/getList_app","classesId",Session.getInstance().getClassesId(),"studentId",Session.getInstance().getStudentId());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.exercise_book_list;
	}

	@Override
	protected int getTitleId() {
		return R.string.exercisebook;
	}
	@Override
	protected String getTitleText() {
		// The title comes from the Intent's "title" extra, and is null if the caller did not set
		// it.
		return getIntent().getStringExtra("title");
	}

}
