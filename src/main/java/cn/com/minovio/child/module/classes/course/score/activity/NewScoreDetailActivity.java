/*
 * Shows a swipeable series of score detail pages, one fragment per entry in a JSON list passed as
 * the data extra. getPagesData turns that list into three parallel arrays of titles, exam ids and
 * student ids, filled according to the type extra. It must run before initFragments, which copies
 * those arrays into each fragment's arguments. pageNow tracks the current page: arrow clicks move
 * it within bounds, page selection syncs it after a swipe, and the scroll listener updates the
 * header title and hides the arrow at either end. A right-side info icon, shown only for teacher
 * or high school sessions, opens an info screen.
 */
package cn.com.minovio.child.module.classes.course.score.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.course.score.fragment.NewScoreDetailFragment;
import cn.com.minovio.child.module.education.homepage.menu.FragmentAdapter;
import cn.com.minovio.child.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

public class NewScoreDetailActivity extends RefreshableActivity {

	private FragmentAdapter fragmentPagerAdapter;
	private ArrayList<Fragment> mFragments;
	private ViewPager mFragmentContext;
	private ImageView mIv_LeftPage;
	private ImageView mIv_RightPage;
	private ImageView mRightInfo;
	private String[] titles;
	private String[] StudentIds;
	private String[] examIds;
	private TextView title;
	private int pageNow;

	/**
	 * type selects how the list is read, and it is also passed to every fragment.
	 */
	private int type = 0;
	final static int ParentsExamList = 10;
	final static int TeachersExamList = 20;
	final static int TeachersStudentList = 21;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_new_score_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPagesData();

		initView();
		initFragments();
		setListeners();
	}

	private void getPagesData() {
		String data = getIntent().getStringExtra("data");
		// Without a type extra, the list is read as a parent's exam list.
		type = getIntent().getIntExtra("type", ParentsExamList);
		List<JSONullableObject> listData = JSONUtils.nullableList(data);
		// Without a position extra, the last entry is opened first; with an empty list that
		// default is -1.
		pageNow = getIntent().getIntExtra("position", listData.size() - 1);
		titles = new String[listData.size()];
		examIds = new String[listData.size()];
		StudentIds = new String[listData.size()];
		if (type == ParentsExamList) {

			for (int i = 0; i < listData.size(); i++) {
				titles[i] = listData.get(i).getString("examName");
				examIds[i] = listData.get(i).getString("examId");
				StudentIds[i] = Session.getInstance().getStudentId();
			}

		} else if (type == TeachersExamList) {

			// Student ids stay null for this type, so each fragment gets a null studentId.
			for (int i = 0; i < listData.size(); i++) {
				titles[i] = listData.get(i).getString("examName");
				examIds[i] = listData.get(i).getString("examId");
			}

		} else {

			// Here every entry is a student of one exam, so all pages share the exam id taken from
			// the intent extra.
			String examId = getIntent().getStringExtra("examId");

			for (int i = 0; i < listData.size(); i++) {
				titles[i] = listData.get(i).getString("studentName");
				examIds[i] = examId;
				StudentIds[i] = listData.get(i).getString("studentId");
			}

		}

	}

	private void initView() {
		title = (TextView) findViewById(R.id.head_title);
		mRightInfo = (ImageView)findViewById(R.id.iv_right);
		if(Session.getInstance().isTeacher()||Session.getInstance().isHighSchool()){
			mRightInfo.setVisibility(View.VISIBLE);
		}else{
			mRightInfo.setVisibility(View.GONE);
		}
		mIv_LeftPage = (ImageView) findViewById(R.id.iv_page_left);
		mIv_RightPage = (ImageView) findViewById(R.id.iv_page_right);
		mFragmentContext = (ViewPager) findViewById(R.id.fragment_context);
	}

	private void initFragments() {
		mFragments = new ArrayList<Fragment>();
		for (int i = 0; i < titles.length; i++) {
			NewScoreDetailFragment fragment = new NewScoreDetailFragment();
			Bundle data = new Bundle();
			data.putString("examId", examIds[i]);
			data.putInt("type", type);
			data.putString("studentId", StudentIds[i]);
			fragment.setArguments(data);
			mFragments.add(fragment);
		}
		fragmentPagerAdapter = new FragmentAdapter(this.getSupportFragmentManager(), mFragments);
		mFragmentContext.setAdapter(fragmentPagerAdapter);
		fragmentPagerAdapter.setFragments(mFragments);
		mFragmentContext.setOnPageChangeListener(new MyOnPageChangeListener());
		mFragmentContext.setCurrentItem(pageNow);

	}

	private void setListeners() {
		mIv_LeftPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bounds check keeps pageNow at 0 or above, so further left clicks do nothing
				// on the first page.
				if (pageNow > 0) {
					pageNow = pageNow - 1;
					mFragmentContext.setCurrentItem(pageNow);
				}
			}
		});

		mIv_RightPage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pageNow < titles.length - 1) {
					pageNow = pageNow + 1;
					mFragmentContext.setCurrentItem(pageNow);
				}
			}
		});
		mRightInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon is set INVISIBLE rather than GONE so that onResume can tell it was
				// hidden by this click and show it again.
				mRightInfo.setVisibility(View.INVISIBLE);
				Intent i = new Intent(v.getContext(),ShowInfoActivity.class);
				v.getContext().startActivity(i);
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only an icon hidden by the click is restored; a GONE icon for other users stays hidden.
		if(mRightInfo.getVisibility()==View.INVISIBLE){
			mRightInfo.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mFragmentContext.removeAllViews();
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// For example, with three titles, position 0 hides the left arrow and position 2 hides
			// the right one; a single title hides both.
			NewScoreDetailActivity.this.title.setText(titles[position]);
			if (position == 0) {
				mIv_LeftPage.setVisibility(View.GONE);
			} else {
				mIv_LeftPage.setVisibility(View.VISIBLE);
			}
			if (position == titles.length - 1) {
				mIv_RightPage.setVisibility(View.GONE);
			} else {
				mIv_RightPage.setVisibility(View.VISIBLE);
			}
		}

		public void onPageSelected(int position) {
            // Keeps pageNow in step with swipes so the arrow buttons move from the page actually
            // shown.
            pageNow=position;
		}
	}

}
