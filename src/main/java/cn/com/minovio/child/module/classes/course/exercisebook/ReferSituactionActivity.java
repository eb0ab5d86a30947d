/*
 * Shows, for one homework id, which students have or have not viewed it (type 0) or have or have
 * not finished it (type 1), as two tabs over a ViewPager holding UnreferedFragment and
 * ReferedFragment. onCreate must bind the views before it sizes the tab underline, colours the
 * labels or builds the pager, since each of those steps reads the views or the type. getPath
 * supplies "/newhomeworkStats/<id>" to the base class, and ok splits the records it gets into two
 * lists whose sizes appear in the tab labels. Swipes move the underline image by its left margin,
 * and taps on a label switch the page.
 */
package cn.com.minovio.child.module.classes.course.exercisebook;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.module.education.homepage.menu.FragmentAdapter;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

//查阅情况
public class ReferSituactionActivity extends RefreshableActivity {
	/**
	 * Read from the "type" extra in initView. Any value other than 0 or 1 leaves the title, the
	 * tab labels and the splitting of records in ok untouched.
	 */
	private int type = 0; //0代表查阅情况   1代表完成情况
	private List<Fragment> mFragmentList = new ArrayList<Fragment>();
	private UnreferedFragment mUnreferedFragment;
	private ReferedFragment mReferedFragment;
	private FragmentAdapter mFragmentAdapter;
	private ArrayList<JSONullableObject> unreferedList = new ArrayList<JSONullableObject>();//未查阅
	private ArrayList<JSONullableObject> referedList = new ArrayList<JSONullableObject>();//已查阅
	/**
	 * Filled in ok only when type is 1, with the studentId of every record. The same list object
	 * is passed to ReferedFragment.newInstance while the pager is built in onCreate, which is
	 * before ok refills it.
	 */
	private ArrayList<String> studentIdList = new ArrayList<String>();
	
	private ImageView tablineIv;
	private TextView unreferedTv;
	private TextView referedTv;
	private ViewPager mViewPager;
	/**
	 * Window width in pixels, set once in initTabLineWidth. Both the underline width and its
	 * scroll offset are computed from half of it.
	 */
	private int screenWidth;
	/**
	 * Page last reported by onPageSelected. It starts at 0, matching the pager's first item, and
	 * onPageScrolled reads it to tell which direction a swipe is going.
	 */
	private int currentIndex;
	private String newhomeworkId = "";
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_exercise_refer_situation;
	}

	@Override
	protected String getPath() {
		// Reads the extra directly rather than the newhomeworkId field, so it works even if it is
		// called before initView has run.
		return "/newhomeworkStats/"+getIntent().getStringExtra("newhomeworkId");
	}
	
	@Override
	public void refresh() {
		super.refresh();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must come first because the later calls read the type and the view fields it
		// sets.
		initView();
		initTabLineWidth();
		setUnReferedBtnClicked(true);
		initViewPager();
		initListener();
	}
	
	private void initView() {
		type = getIntent().getIntExtra("type", 0);
		newhomeworkId = getIntent().getStringExtra("newhomeworkId");
		if (type == 0) {
			((TextView)findViewById(R.id.head_title)).setText(getResources().getString(R.string.exercise_refer_situation_title));
		} else if (type == 1) {
			((TextView)findViewById(R.id.head_title)).setText(getResources().getString(R.string.exercise_finish_situation_title));
		}
		tablineIv = (ImageView) findViewById(R.id.iv_exercise_refer_situation_tabline);
		unreferedTv = (TextView) findViewById(R.id.tv_exercise_refer_situation_unrefered);
		referedTv = (TextView) findViewById(R.id.tv_exercise_refer_situation_refered);
		mViewPager = (ViewPager)findViewById(R.id.refer_situationi_viewpager);
	}

	private void initTabLineWidth() {
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tablineIv.getLayoutParams();  
		// The underline spans half the screen minus half of 20dp, e.g. a 1080px screen where 20dp
		// is 60px gives 540 - 30 = 510px.
		lp.width = screenWidth/2-UIUtils.dp2px(this, 20)/2; 
		
		
		// Setting the params back is what makes the new width take effect in layout.
		tablineIv.setLayoutParams(lp);
	}
	
	private void initViewPager() {
		mUnreferedFragment = UnreferedFragment.newInstance(type, newhomeworkId);
		mReferedFragment = ReferedFragment.newInstance(type, newhomeworkId, studentIdList);
		mFragmentList.clear();
		mFragmentList.add(mUnreferedFragment);
		mFragmentList.add(mReferedFragment);
		mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),mFragmentList);
		mViewPager.setAdapter(mFragmentAdapter);
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:	//当前显示的是第一页
					setUnReferedBtnClicked(true);
					break;
				case 1:	//当前显示的是第二页
					setUnReferedBtnClicked(false);
					break;
				}
				// Recorded after the labels are recoloured; onPageScrolled uses it as the page the
				// swipe started from.
				currentIndex = position;
			}
			
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tablineIv.getLayoutParams();  
				// Swiping right from page 0: the margin grows with offset, e.g. offset 0.5 on a
				// 1080px screen gives 0.5 * 540 + 0 = 270px.
				if (currentIndex == 0 && position == 0) { //从第一页开始向右滑动
					lp.leftMargin = (int) (offset * (screenWidth * 1.0 / 2) + currentIndex
							* (screenWidth / 2));
				} else if (currentIndex == 1 && position == 0) {	//从第二页开始向左滑动
					// Swiping left from page 1: with offset 0.75 on a 1080px screen, -(0.25) * 540
					// + 1 * 540 = 405px. Any other combination leaves the margin as it was.
					lp.leftMargin = (int) (-(1 - offset)
							* (screenWidth * 1.0 / 2) + currentIndex
							* (screenWidth / 2));
				}
				tablineIv.setLayoutParams(lp);
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * Rewrites both labels with the current list sizes (0 before ok has filled them). The selected
	 * tab's text turns white and the other turns blue; true means the first tab is selected.
	 */
	private void setUnReferedBtnClicked(boolean selected) {
		getTitleId();
		if (type == 0) {
			if (selected) {
				unreferedTv.setText("未查阅("+unreferedList.size()+")");
				referedTv.setText("已查阅("+referedList.size()+")");
				referedTv.setTextColor(getResources().getColor(R.color.blue_text_title));
				unreferedTv.setTextColor(getResources().getColor(R.color.white));
			} else {
				unreferedTv.setText("未查阅("+unreferedList.size()+")");
				referedTv.setText("已查阅("+referedList.size()+")");
				unreferedTv.setTextColor(getResources().getColor(R.color.blue_text_title));
				referedTv.setTextColor(getResources().getColor(R.color.white));
			}
		} else if (type == 1) {
			if (selected) {
				unreferedTv.setText("未完成("+unreferedList.size()+")");
				referedTv.setText("已完成("+referedList.size()+")");
				referedTv.setTextColor(getResources().getColor(R.color.blue_text_title));
				unreferedTv.setTextColor(getResources().getColor(R.color.white));
			} else {
				unreferedTv.setText("未完成("+unreferedList.size()+")");
				referedTv.setText("已完成("+referedList.size()+")");
				unreferedTv.setTextColor(getResources().getColor(R.color.blue_text_title));
				referedTv.setTextColor(getResources().getColor(R.color.white));
			}
		}
	}
	
	private void initListener() {
		unreferedTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Labels are recoloured at once. setCurrentItem then fires onPageSelected when the
				// page actually changes, which repeats the recolouring and updates currentIndex.
				setUnReferedBtnClicked(true);
				mViewPager.setCurrentItem(0);
			}
		});
		referedTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setUnReferedBtnClicked(false);
				mViewPager.setCurrentItem(1);
			}
		});
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void ok(byte[] data, boolean isConvert) {
		// A null or empty result skips everything below, so the lists and labels keep whatever
		// they held before.
		List<JSONullableObject> list = JSONUtils.nullableList(data);
		if (list != null && list.size() > 0) {
			// All three lists are cleared before refilling, so a repeated response does not pile
			// up duplicates.
			referedList.clear();
			unreferedList.clear();
			studentIdList.clear();
			for (JSONullableObject jsonObject : list) {
				if (type == 0) {
					// Only hadCheck == 1 counts as viewed; every other value goes to the unviewed
					// list. Type 1 does the same with hadSubmit.
					if (jsonObject.getInt("hadCheck") == 1) {
						referedList.add(jsonObject);
					} else {
						unreferedList.add(jsonObject);
					}
				} else if (type == 1) {
					studentIdList.add(jsonObject.getString("studentId"));
					if (jsonObject.getInt("hadSubmit") == 1) {
						referedList.add(jsonObject);
					} else {
						unreferedList.add(jsonObject);
					}
				}
			}
			// Only the label text is refreshed here; the colours set earlier by
			// setUnReferedBtnClicked stay as they are.
			if (type == 0) {
				if (unreferedList != null) {
					unreferedTv.setText("未查阅("+unreferedList.size()+")");
				} else {
					unreferedTv.setText("未查阅");
				}
				if (referedList != null) {
					referedTv.setText("已查阅("+referedList.size()+")");
				} else {
					referedTv.setText("已查阅");
				}
			} else if (type == 1) {
				if (unreferedList != null) {
					unreferedTv.setText("未完成("+unreferedList.size()+")");
				} else {
					unreferedTv.setText("未完成");
				}
				if (referedList != null) {
					referedTv.setText("已完成("+referedList.size()+")");
				} else {
					referedTv.setText("已完成");
				}
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
