/*
 * Lets the user pick a school and then one of its classes, and hands the choice back to the
 * calling screen. getPath gives the address of the school list, and ok fills the first list from a
 * response body. Tapping a school stores its id and name and requests that school's classes into
 * the second list. Tapping a class packs the stored school data and the class into a result Intent
 * with code SELECTED and closes the activity, so a school must be tapped before any class appears
 * or can be chosen.
 */
package cn.com.minovio.child.component;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.URLUtils;

import java.util.List;

public class SchoolSelectActivity extends RefreshableActivity {
	
	/**
	 * Result code passed to setResult when a class is chosen; the caller compares against it.
	 */
	public static final int SELECTED = 1;

	/**
	 * The two adapters share one type: schoolAdapter holds schools, classesAdapter holds the
	 * classes of the last tapped school.
	 */
	private SchoolSelectAdapter schoolAdapter;
	private SchoolSelectAdapter classesAdapter;
	/**
	 * Set on each school tap and read by the class tap, so the result always names the most
	 * recently tapped school.
	 */
	private long schoolId;
	private String schoolName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.schoolAdapter = new SchoolSelectAdapter(this);
		this.classesAdapter = new SchoolSelectAdapter(this);
		final ListView schoolListView = (ListView) this.findViewById(R.id.school);
		final ListView classesListView = (ListView) this.findViewById(R.id.classes);
		schoolListView.setAdapter(this.schoolAdapter);
		schoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SchoolSelectActivity.this.schoolAdapter.setSelectedPosition(position);
				final JSONullableObject item = (JSONullableObject) SchoolSelectActivity.this.schoolAdapter.getItem(position);
				// The id is stored here for the result and also sent as the schoolId query
				// parameter below.
				SchoolSelectActivity.this.schoolId = item.getLong("id");
				SchoolSelectActivity.this.schoolName = item.getString("name");
				final HttpAsyncTask task = new HttpAsyncTask(SchoolSelectActivity.this);
				task.setPath("/classes/list");
				task.addParameter("schoolId", Long.toString(item.getLong("id")));
				task.get(new HttpAsyncTask.Callback() {
					// A failed request leaves the class list as it was, which may still show the
					// previous school's classes.
					@Override
					public void failure(int statusCode, byte[] body) {
					}

					@Override
					public void success(int statusCode, byte[] body) {
						final List<JSONullableObject> list = JSONUtils.nullableList(body);
						// Replacing the list and then notifying is the order the adapter needs to
						// redraw with the new classes.
						SchoolSelectActivity.this.classesAdapter.setList(list);
						SchoolSelectActivity.this.classesAdapter.notifyDataSetChanged();
					}

				});
			}

		});
		classesListView.setAdapter(this.classesAdapter);
		classesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SchoolSelectActivity.this.classesAdapter.setSelectedPosition(position);
				final JSONullableObject item = (JSONullableObject) SchoolSelectActivity.this.classesAdapter.getItem(position);
				final Intent data = new Intent();
				data.putExtra("schoolId", SchoolSelectActivity.this.schoolId);
				data.putExtra("schoolName", SchoolSelectActivity.this.schoolName);
				data.putExtra("id", item.getLong("id"));
				// The name extra joins both names with a space, e.g. school "North" and class
				// "Class 2" give "North Class 2".
				data.putExtra("name", SchoolSelectActivity.this.schoolName + " " + item.getString("name"));
				SchoolSelectActivity.this.setResult(SELECTED, data);
				SchoolSelectActivity.this.finish();
			}

		});
	}

	@Override
	protected String getPath() {
		// Asks for page 0 with up to 10000 rows, in the region passed in by the caller as the
		// regionCode extra.
		return URLUtils.url("/school", "region", this.getIntent().getStringExtra("regionCode"), "page", "0",
				"rows", "10000");
	}

	@Override
	protected void ok(byte[] body, boolean silence) {
		// Parses the body the same way as the class callback, then redraws the school list.
		final List<JSONullableObject> list = JSONUtils.nullableList(body);
		this.schoolAdapter.setList(list);
		this.schoolAdapter.notifyDataSetChanged();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.school_select;
	}

	@Override
	protected int getTitleId() {
		return R.string.school_select;
	}

}
