/*
 * Shows the class's teachers and then its students in one list for choosing the "from" user, with
 * a letter side bar to jump through it. getPath builds the teacher request, and ok parses the
 * teacher response and then starts a second request for students. Only when that one succeeds are
 * students sorted by pinyin initial, appended after the teachers and handed to the adapter.
 * Tapping "all" clears the teacher and student ids in the shared CourseUrlItems and finishes with
 * result code 4.
 */
package cn.com.minovio.child.module.classes.course.newwrong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.course.newwrong.CourseUrlItems;
import cn.com.minovio.child.module.classes.course.newwrong.adapter.UserDataAdapter;
import cn.com.minovio.child.module.classes.course.newwrong.utils.UserItemComparator;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.URLUtils;
import cn.com.minovio.child.widget.contacts.bean.UserItemModel;
import cn.com.minovio.child.widget.contacts.utils.CharacterParser;
import cn.com.minovio.child.widget.contacts.wight.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择 "来自" 用户列表
 * 
 */
public class CourseChooseUserActivity extends RefreshableActivity {
	private UserDataAdapter adapter;
	private SideBar sideBar;
	private ListView listData;
	private Context ctx;
	private UserItemComparator mComparator;
	private CharacterParser characterParser;
	/**
	 * Rebuilt on every ok call and read later inside the student callback, so it must be filled
	 * before the second request returns.
	 */
	private List<UserItemModel> TeacherDataList;
	private List<UserItemModel> StudentDataList;
	private TextView all;// 全部

	@Override
	protected int getLayoutId() {
		return R.layout.activity_course_user_choose;
	}

	@Override
	protected String getTitleText() {
		return "来自列表";
	}

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for the student HttpAsyncTask started inside ok.
		ctx = CourseChooseUserActivity.this.getContext();
		mComparator = new UserItemComparator();
		characterParser = CharacterParser.getInstance();
		all = (TextView) findViewById(R.id.all);
		all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing both ids means no user filter; the caller sees result code 4.
				CourseUrlItems.getInstance().setTeacherId(null);
				CourseUrlItems.getInstance().setStudentId(null);
				CourseChooseUserActivity.this.setResult(4);
				CourseChooseUserActivity.this.finish();
				
			}
		});
		
		adapter = new UserDataAdapter(
				CourseChooseUserActivity.this.getContext(),
				CourseChooseUserActivity.this);
		listData = (ListView) findViewById(R.id.list);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@SuppressLint("NewApi")
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listData.setSelection(position);
				}

			}
		});

	
	}

	/**
	 * Teachers first, then sorted students; replaced on each successful student response.
	 */
	private List<UserItemModel> AllDataList;// 所有用户

	@Override
	protected String getPath() {
		// Asks for page 0 with rows 100 for the class held in the session.
		return URLUtils.url("/teacher", "page", "0", "rows", "100",
				"classesId", Session.getInstance().getClassesId());
	}

	@Override
	protected void ok(byte[] response, boolean more) {
		List<JSONullableObject> jarr = JSONUtils.nullableList(response);
		TeacherDataList = new ArrayList<UserItemModel>();
		for (int i = 0; i < jarr.size(); i++) {
			JSONullableObject teacher = jarr.get(i);
			UserItemModel userData = new UserItemModel();
			userData.setId(teacher.getString("id"));
			userData.setName(teacher.getString("name"));
			userData.setUpdateTime(teacher.getString("updateTime"));
			// courseName is copied only when present, so a teacher without one keeps the model's
			// default.
			if (teacher.getString("courseName") != null) {
				userData.setCourseName(teacher.getString("courseName"));
			}
			// Teachers get the fixed label "教师" instead of a letter, grouping them under one
			// section.
			userData.setSortLetters("教师");
			TeacherDataList.add(userData);
		}

		// Started only after the teacher list is built, so the success callback can merge both
		// lists.
		HttpAsyncTask asyncTask = new HttpAsyncTask(ctx);
		asyncTask.setPath("/student");
		asyncTask.addParameter("page", "0");
		asyncTask.addParameter("rows", "100");
		asyncTask.addParameter("classesId", Session.getInstance().getClassesId());
		asyncTask.get(new HttpAsyncTask.Callback() {

			@Override
			public void success(int statusCode, byte[] response) {
				List<JSONullableObject> jarr = JSONUtils.nullableList(response);
				StudentDataList = new ArrayList<UserItemModel>();
				for (int i = 0; i < jarr.size(); i++) {
					JSONullableObject student = jarr.get(i);
					UserItemModel userData = new UserItemModel();
					userData.setId(student.getString("id"));
					userData.setName(student.getString("name"));
					userData.setUpdateTime(student.getString("updateTime"));
					String pinyin = characterParser.getSelling(student
							.getString("name"));
					// Takes the first pinyin character in upper case, e.g. pinyin "li..." gives
					// "L".
					String sortString = pinyin.substring(0, 1).toUpperCase();

					// Initials outside A–Z get the same "教师" label as teachers.
					if (sortString.matches("[A-Z]")) {
						userData.setSortLetters(sortString.toUpperCase());
					} else {
						userData.setSortLetters("教师");
					}
					StudentDataList.add(userData);
				}
				// 根据a-z进行排序源数据
				Collections.sort(StudentDataList, mComparator);

				for (int i = 0; i < StudentDataList.size(); i++) {
					String name = StudentDataList.get(i).getName();
				}
				AllDataList = new ArrayList<UserItemModel>();
				AllDataList.addAll(TeacherDataList);
				AllDataList.addAll(StudentDataList);
				// The adapter is attached only once both requests have finished, so the list stays
				// empty until then.
				listData.setAdapter(adapter);
				adapter.setList(AllDataList);
			}

			@Override
			public void failure(int statusCode, byte[] response) {
			}
		});
	}

	
}
