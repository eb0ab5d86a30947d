/*
 * Shows a course's wrong-question collection under two tabs. onCreate stores the course id in the
 * CourseUrlItems singleton, wires the add button to CourseWrongAddActivity and calls initView,
 * which binds the tab labels, builds the fixed typical filter list and requests the course's
 * exams. The exam filter list is built and the first tab is shown only when that request succeeds,
 * so no fragment exists before then. Each tab's fragment is created on its first selection with
 * the shared filter lists, and after that it is hidden and shown rather than rebuilt.
 */
package cn.com.minovio.child.module.classes.course.newwrong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.course.newwrong.CourseUrlItems;
import cn.com.minovio.child.module.classes.course.newwrong.fragment.CourseAllFragment;
import cn.com.minovio.child.module.classes.course.newwrong.fragment.CourseMineFragment;
import cn.com.minovio.child.module.classes.course.newwrong.listmodel.CourseExamModel;
import cn.com.minovio.child.module.classes.course.newwrong.listmodel.TypicalWrongModel;
import cn.com.minovio.child.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 错题集界面
 * 
 */
public class NewCourseWrongActivity extends RefreshableActivity implements
		View.OnClickListener {
	private LinearLayout headSelect;
	private TopViewItem item;
	/**
	 * Maps a tab index to its fragment; setTabSelection fills it only when a tab is first
	 * selected.
	 */
	private Map<Integer, RefreshableListFragment> fragmentMap;
	protected static final String NAME = "newCourse";
	private TextView Add;
	private List<TypicalWrongModel> typicalList;
	private List<CourseExamModel> examList;
	@Override
	public void refresh() {
		// The activity loads nothing itself; it forwards refresh to each fragment created so far,
		// which is none before the exam request succeeds.
		for (RefreshableFragment fragment : this.fragmentMap.values()) {
			fragment.refresh();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives "0".
		String courseId = Long.toString(getIntent().getLongExtra("courseId", 0));
		CourseUrlItems.getInstance().setCourseId(courseId);//存储url共用数据
		item = TopViewItem.getInstance();
		headSelect = (LinearLayout) findViewById(R.id.head_select);
		fragmentMap = new HashMap<Integer, RefreshableListFragment>();
		Add = (TextView) findViewById(R.id.add);
		Add.setVisibility(View.VISIBLE);	
		Add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(NewCourseWrongActivity.this,CourseWrongAddActivity.class);
        		startActivityForResult(i, 0);
			}
		});
		initView(courseId);
	}

	/**
	 * init view
	 */
	private void initView(String courseId) {
		for (int i = 0; i < item.itemNum; i++) {
			item.texts[i] = (TextView) findViewById(item.texts_id[i]);
			item.texts[i].setOnClickListener(this);
		}
		initTypiaclList();	
		initChooseLists(courseId);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < item.texts_id.length; i++) {
			if (v.getId() == item.texts_id[i]) {
				setTabSelection(i);
			}
		}

	}

	/**
	 * Resets both labels, hides every fragment, highlights the chosen tab and swaps the header
	 * background: index 0 uses the right drawable and index 1 the left. It then adds the new
	 * fragment or shows the existing one in a single transaction.
	 */
	private void setTabSelection(int index) {
		clearSelection();
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		hideFragments(ft);
		item.texts[index].setTextColor(getResources().getColor(
				R.color.top_text_course_selected));
		if (index == 0)
			headSelect.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.ic_head_select_right));
		if (index == 1)
			headSelect.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.ic_head_select_left));
		
		// A fragment is built only the first time its tab is chosen, and it gets the filter lists
		// as they are at that moment.
		if (fragmentMap.get(index) == null) {
			
			if (index == 0) {
				CourseAllFragment allFragment = new CourseAllFragment(typicalList,examList);
				fragmentMap.put(index, allFragment);
			}
			if (index == 1) {
				CourseMineFragment mineFragment = new CourseMineFragment(typicalList,examList);
				fragmentMap.put(index, mineFragment);			
			}
			ft.add(R.id.main_fragment, fragmentMap.get(index));
		} else {
			ft.show(fragmentMap.get(index));
		}
		ft.commit();

	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_new_course_wrong;
	}

	/**
	 * One instance for the whole process; each initView overwrites its TextView array with the
	 * current screen's labels.
	 */
	static class TopViewItem {
		public static TopViewItem instance;
		public int itemNum = 2;
		public TextView[] texts = new TextView[itemNum];
		public int[] texts_id = { R.id.tv_left, R.id.tv_right };

		public static TopViewItem getInstance() {
			if (instance == null) {
				instance = new TopViewItem();
			}
			return instance;
		}

	}
	private void clearSelection() {
		item.texts[0].setTextColor(getResources().getColor(
				R.color.top_text_course_unselected));
		item.texts[1].setTextColor(getResources().getColor(
				R.color.top_text_course_unselected));
	}

	private void hideFragments(FragmentTransaction ft) {
		// Walks keys 0 to size-1, which covers the keys 0 and 1 that setTabSelection uses.
		for (int i = 0; i < fragmentMap.size(); i++) {
			if (fragmentMap.get(i) != null) {
				ft.hide(fragmentMap.get(i));
			}
		}

	}

	/**
	 * "全部" has no type code; "1" marks typical and "0" marks non-typical wrong questions.
	 */
	private void initTypiaclList() {
		typicalList = new ArrayList<TypicalWrongModel>();
		TypicalWrongModel type = new TypicalWrongModel();
		type.setName("全部");
		typicalList.add(type);
		TypicalWrongModel type1 = new TypicalWrongModel();
		type1.setName("典型错题");
		type1.setTypeCode("1");
		typicalList.add(type1);
		TypicalWrongModel type2 = new TypicalWrongModel();
		type2.setName("非典型错题");
		type2.setTypeCode("0");
		typicalList.add(type2);
	}

	/**
	 * Requests the first page (page 0, 10 rows) of exams for the session's class and the given
	 * course.
	 */
	private void initChooseLists(String courseId){	
			final HttpAsyncTask task = new HttpAsyncTask(this);
			task.setPath("/exam");
	        task.addParameter("classesId", Session.getInstance().getClassesId());
	        task.addParameter("courseId", courseId);
	        task.addParameter("page", "0");//页数
	        task.addParameter("rows", "10");//每页条数
	        task.get(new HttpAsyncTask.Callback() {
	            @Override
	            public void success(int statusCode, byte[] data) {
	            	List<JSONullableObject> list = JSONUtils.nullableList(data);    
	                 // Two fixed entries come before the server exams: "全部" with no id and a
	                 // homework entry with id "0". For example, three exams from the server give a
	                 // five-entry list.
	                 examList = new ArrayList<CourseExamModel>();
	        		 CourseExamModel examModel = new CourseExamModel();
	        		 examModel.setName("全部");
	        		 examList.add(examModel);
	        		 CourseExamModel examModel1 = new CourseExamModel();
	        		 examModel1.setName("作业错题");
	        		 examModel1.setId("0");
	        		 examList.add(examModel1);
	        		 for(int i = 0;i<list.size();i++){
	        			 CourseExamModel examModellist = new CourseExamModel();
		        		 examModellist.setName(list.get(i).getString("name"));
		        		 examModellist.setId(list.get(i).getString("id"));
		        		 examList.add(examModellist);
	        		 }	
	        		CourseUrlItems.getInstance().setExamList(examList);//存储当前课程所有考试数据
	            	// This is the only place the first tab gets selected; if the request fails, no
	            	// tab is shown and no fragment is created.
	            	setTabSelection(0);	            	
	            }

	            @Override
	            public void failure(int statusCode, byte[] data) {
	            }
	        });
	}

}
