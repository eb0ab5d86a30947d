/*
 * Shows a student's growth records and picks its layout by role during onCreate. A teacher with no
 * "id" extra is sent to GrowTeacherActivity and this screen finishes. A teacher with an id gets a
 * single GrowFragment, built from the "object" extra, placed in the frame along with the add
 * button. Everyone else gets a ViewPager filled asynchronously with one GrowFragment per student
 * from /student/all, opened on the student whose name matches the title. Returning from
 * GrowAddActivity with result code REFRESH refreshes whichever fragments exist.
 */
package cn.com.minovio.child.module.classes.grow;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.grow.add.GrowAddActivity;
import cn.com.minovio.child.module.classes.grow.tools.StudentPagerAdapter;
import cn.com.minovio.child.util.JSONUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class GrowActivity extends RefreshableActivity {
	/**
	 * This result code triggers a refresh in onActivityResult; the request code is not checked
	 * there.
	 */
	public static final int REFRESH = 3;
	private RefreshableFragment fragment;
	private FragmentManager fragmentManager;
	private ViewPager viewPager;
	private List<RefreshableFragment> fragmentList = new ArrayList<RefreshableFragment>();
	StudentPagerAdapter studentPagerAdapter;
	private String name;

	@Override
	protected int getLayoutId() {
		return R.layout.grow_activity;
	}

	@Override
	protected int getTitleId() {
		return R.string.classes_grow;
	}

	@Override
	protected String getTitleText() {
		String title;
		if (getIntent().getStringExtra("name") != null) {
			name = getIntent().getStringExtra("name");
			title = name + "的成长记录";
		} else {
			name = Session.getInstance().getStudentName();
			title = name + "的成长记录";
		}

		return title;

	}

	public void refresh() {
		super.refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		 MobclickAgent.onEvent(this, "class_12");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stores the current time in milliseconds under the "grow" key on every creation; commit
		// writes it before the method continues.
		long count = System.currentTimeMillis();
		SharedPreferences sp = Helper.getSharedPreferences(this);
		SharedPreferences.Editor spEditor = sp.edit();
		spEditor.putLong("grow", count);
		spEditor.commit();

		viewPager = (ViewPager) findViewById(R.id.news_viewpage);
		TextView add = (TextView) findViewById(R.id.add);
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		if (Session.getInstance().isTeacher()) {
			if (getIntent().getStringExtra("id") == null) {
				Intent i = new Intent();
				i.setClass(getContext(), GrowTeacherActivity.class);
				startActivity(i);
				// finish() does not end onCreate, so the rest of the method still runs, including
				// registering the add listener.
				finish();
			} else {

				// The "object" extra is a JSON string; the fragment is put on the back stack in
				// the frame.
				JSONullableObject object = new JSONullableObject(getIntent().getStringExtra("object"));
				fragment = new GrowFragment(object);
				add.setVisibility(View.VISIBLE);
				transaction.addToBackStack(null);
				transaction.add(R.id.frame, fragment);
				transaction.commit();
			}
		} else {
			viewPager.setVisibility(View.VISIBLE);
			AddStudentFragment();
		}

		// Passes the incoming name, id and classesId extras through unchanged with request code 0;
		// the reply is handled in onActivityResult.
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("name", getIntent().getStringExtra("name"));
				i.putExtra("id", getIntent().getStringExtra("id"));
				i.putExtra("classesId", getIntent().getStringExtra("classesId"));
				i.setClass(getContext(), GrowAddActivity.class);
				startActivityForResult(i, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		switch (resultCode) {
		case REFRESH:
			// fragment is set only on the teacher path, so null here means the pager path, and
			// every fragment in fragmentList is refreshed instead.
			if (fragment != null) {
				fragment.refresh();
			} else {
				if (fragmentList != null) {
					for (int i = 0; i < fragmentList.size(); i++) {
						(fragmentList.get(i)).refresh();
					}
				}
			}
			break;

		default:
			break;
		}
	}

	public void onDestroyView() {
		super.onDestroy();

	}

	private void AddStudentFragment() {
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setPath("/student/all");
		// Requests page 0 with 100 rows, so at most the first 100 students become pages.
		task.addParameter("page", "0");
		task.addParameter("rows", "100");
		task.get(new HttpAsyncTask.Callback() {

			@Override
			public void success(int status, byte[] content) {

				// j stays 0 when no name matches, and the last match wins when several do. name
				// must already have been set by getTitleText, otherwise the equals call throws
				// NullPointerException.
				int j = 0;
				List<JSONullableObject> object = JSONUtils.nullableList(content);
				for (int i = 0; i < object.size(); i++) {
					JSONullableObject object1 = object.get(i);
					if (name.equals(object1.getString("name"))) {
						j = i;
					}
					fragmentList.add(new GrowFragment(object1));
				}

				// The adapter is created only after the loop so the pager sees the full list; on
				// failure the pager stays empty.
				studentPagerAdapter = new StudentPagerAdapter(fragmentManager, fragmentList);
				viewPager.setAdapter(studentPagerAdapter);
				viewPager.setCurrentItem(j);
			}

			@Override
			public void failure(int status, byte[] error) {
			}

		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the single-fragment teacher path forwards keys to GrowFragment's static handler. On
		// that path a back key finishes the activity before the default handling runs.
		if (GrowActivity.this.fragment instanceof GrowFragment) {
			GrowFragment.onKeyDown(keyCode, event);
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

}
