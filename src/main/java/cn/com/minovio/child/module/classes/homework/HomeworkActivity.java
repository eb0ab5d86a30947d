/*
 * Shows the class homework as a refreshable list, with rows drawn by HomeworkAdapter from the
 * /homework endpoint. Teachers request the whole class's homework and get the add button made
 * visible. Other users also send their student id, so the list is filtered to that student. The
 * activity registers on the default EventBus in onCreate and unregisters in onDestroy, so a
 * successful post from HomeworkAddActivity reloads the list through addRefresh while the screen
 * exists.
 */
package cn.com.minovio.child.module.classes.homework;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.IntentClickListener;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

import com.umeng.analytics.MobclickAgent;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class HomeworkActivity extends RefreshableListActivity {
	
	private AbstractAdapter adapter; 
	@Override
	protected void onResume() {
		super.onResume();
		// Records an analytics event every time the screen returns to the foreground, not only
		// when it is first created.
		MobclickAgent.onEvent(this, "class_2");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// remember when the homework list was last opened
		long count = System.currentTimeMillis();
		// The "homework" preference holds a millisecond timestamp; HomeworkAdapter overwrites the
		// same key with the first item's createTime whenever row 0 is drawn.
		SharedPreferences sp = Helper.getSharedPreferences(this);
		SharedPreferences.Editor spEditor = sp.edit();
		spEditor.putLong("homework", count);
		spEditor.commit();
		TextView addImage = (TextView) findViewById(R.id.add);
		// Only the visibility depends on the role; the click listener that opens
		// HomeworkAddActivity is attached in both cases.
		if (Session.getInstance().isTeacher())
			addImage.setVisibility(View.VISIBLE);
		addImage.setOnClickListener(new IntentClickListener(HomeworkAddActivity.class));
	}
	@Override
	protected String url() {
		// Both branches hit /homework with classesId; the non-teacher branch adds studentId as a
		// second query parameter.
		return Session.getInstance().isTeacher() ? URLUtils.url("/homework",
				"classesId", Session.getInstance().getClassesId()) : URLUtils
				.url("/homework", "classesId", Session.getInstance()
						.getClassesId(),"studentId",Session.getInstance().getStudentId());

	}

	@Override
	protected AbstractAdapter getAdapter() {
		// Created lazily and cached, so every call returns the same adapter instance.
		if (adapter == null)
			adapter = new HomeworkAdapter(this);
		return adapter;
	}

	@Override
	protected int getTitleId() {
		return R.string.homework;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.homework;
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}
	
	@Subscriber(tag = "cn.com.minovio.child.module.classes.homework_add_refresh")  
	public void addRefresh(boolean b){
		refresh();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
