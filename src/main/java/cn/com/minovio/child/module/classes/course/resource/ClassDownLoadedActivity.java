/*
 * Shows downloaded course resources as a row of category tabs above a ViewPager that holds one
 * ClassDownLoadedFragment per category. onCreate finds the views and sizes each tab to a quarter
 * of the window width. initTitle builds the tab strip and then calls initViewPager, which creates
 * the fragments and gives each one its category's content-type filter plus the intent's type and
 * courseId. MyOnPageChangeListener slides the indicator image under the tabs; its three callbacks
 * share mBeginPosition, mEndPosition, mCurrentFragmentIndex and mIsEnd.
 */
package cn.com.minovio.child.module.classes.course.resource;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.component.BaseTools;
import cn.com.minovio.child.module.school.source.adapter.VpFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassDownLoadedActivity extends RefreshableActivity {
	/**
	 * Maps each tab label to the tag string its fragment receives as "tags". One label maps to
	 * null, which the fragment treats as no filter. Values are matched as substrings, so
	 * "pdf,xls,doc" covers three content types.
	 */
	private static HashMap<String, String> contentTypeMap = new HashMap<>();
	/**
	 * Fixes the tab and page order; every entry is a key of contentTypeMap, so the lookup in
	 * initViewPager finds a value for each.
	 */
	private static String[] menuStr;
	/**
	 * Index of the highlighted tab title; onPageSelected greys this tab before it records the new
	 * index.
	 */
	private int pageNum = 0;
	private RelativeLayout mRl_title;
	private HorizontalScrollView mHsv;
	private ImageView mIv_TitleBg;
	private LinearLayout mLl_title;
	private List<View> viewList;
	private ViewPager mViewPager;
	/**
	 * Indicator x offsets in pixels at the start and end of the last translation. Each animation
	 * starts where the previous one ended, so the indicator moves without jumps.
	 */
	private int mBeginPosition;
	private ArrayList<RefreshableFragment> mFragments;
	/**
	 * True once the pager is settling; while it is set, onPageScrolled stops moving the indicator
	 * until the next drag.
	 */
	private boolean mIsEnd;
	private int mEndPosition;
	private int mCurrentFragmentIndex;
	private int mItemWidth;
	
	static {
		contentTypeMap.put("\u5168\u90e8", null);
		contentTypeMap.put("\u56fe\u7247", "image");
		contentTypeMap.put("\u6587\u6863", "pdf,xls,doc");
		contentTypeMap.put("\u89c6\u9891", "video");
		contentTypeMap.put("\u97f3\u9891", "audio");
		contentTypeMap.put("\u538b\u7f29\u5305", "zip");
		contentTypeMap.put("\u5176\u4ed6", "other");
		menuStr = new String[] { "\u5168\u90e8", "\u6587\u6863", "\u56fe\u7247", "\u89c6\u9891", "\u97f3\u9891", "\u538b\u7f29\u5305", "\u5176\u4ed6" };
	}
	
	/**
	 * Title text
	 */
	@Override
	protected String getTitleText() {
		return "\u5df2\u4e0b\u8f7d";
	}

	/**
	 * Layout resource id
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.activity_downloaded;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRl_title = (RelativeLayout) findViewById(R.id.rl_title);
		mHsv = (HorizontalScrollView) findViewById(R.id.hsv);
		mIv_TitleBg = (ImageView) findViewById(R.id.iv_title_bg);
		mLl_title = (LinearLayout) findViewById(R.id.ll_title);
		mViewPager = (ViewPager) findViewById(R.id.vp);
		// Four tabs fit across the screen. With a 1080 px window each tab is 270 px, so the seven
		// tabs span 1890 px and the HorizontalScrollView scrolls. The indicator image gets the
		// same width, so it covers exactly one tab.
		mItemWidth = BaseTools.getWindowWidth(this) / 4;
		mIv_TitleBg.getLayoutParams().width = mItemWidth;
		
		initTitle();
	}

	/**
	 * Builds the tab titles
	 */
	private void initTitle() {
		viewList = new ArrayList<View>();
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag set in initTitle is the tab's index, which is also its page index.
				mViewPager.setCurrentItem((Integer)v.getTag());
			}
		};
		for (int i = 0; i < menuStr.length; i++) {
			RelativeLayout rl = new RelativeLayout(this);
			TextView view = new TextView(this);
			view.setText(menuStr[i]);
			view.setTextColor(getResources().getColor(R.color.text_gray));
			view.setTextSize(14);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			rl.addView(view, params);
			viewList.add(view);
			// Each tab wrapper gets the fixed item width, so tab i starts at i * mItemWidth, the
			// offset the indicator code assumes.
			mLl_title.addView(rl, mItemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rl.setOnClickListener(clickListener);
			rl.setTag(i);
		}
		// Highlights the starting tab, then builds the pages so they open at the same index.
		TextView view = (TextView) viewList.get(pageNum);
		view.setTextColor(getResources().getColor(R.color.text_dark));
		initViewPager(pageNum);
	}
	
	private void initViewPager(int num) {
		mFragments = null;
		mFragments = new ArrayList<RefreshableFragment>();
		// One fragment per label, in menuStr order, so page i matches tab i.
		for (int i = 0; i < menuStr.length; i++) {
			Bundle data = new Bundle();
			data.putString("type", getIntent().getStringExtra("type"));
			data.putString("tags", contentTypeMap.get(menuStr[i]));
			data.putString("courseId", getIntent().getStringExtra("courseId"));
			ClassDownLoadedFragment fragment = new ClassDownLoadedFragment(this);
			fragment.setArguments(data);
			mFragments.add(fragment);
		}
		
		VpFragmentPagerAdapter fragmentPagerAdapter = new VpFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(fragmentPagerAdapter);
		
		fragmentPagerAdapter.setFragments(mFragments);
		
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		mViewPager.setCurrentItem(num);
	}
	/** 
	 * Moves the tab indicator along with the ViewPager
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state==1) {
				// dragging: let onPageScrolled follow the finger
				mIsEnd = false;
			}else if(state==2){
				// settling: snap the indicator to the current tab
				mIsEnd = true;
				// If the drag ends on the same page, mEndPosition still holds the dragged offset.
				// The indicator jumps from there back to mCurrentFragmentIndex * mItemWidth, and
				// mEndPosition is reset to match. A change of page is handled by onPageSelected
				// instead.
				mBeginPosition = mCurrentFragmentIndex * mItemWidth;
				if(mViewPager.getCurrentItem() == mCurrentFragmentIndex){
					mIv_TitleBg.clearAnimation();
					Animation animation = new TranslateAnimation(mEndPosition, mCurrentFragmentIndex * mItemWidth, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(0);
					mIv_TitleBg.startAnimation(animation);
					mHsv.invalidate();
					mEndPosition = mCurrentFragmentIndex * mItemWidth;
				}
			}
		}
		
		@Override
		public void onPageSelected(int position) {
			// Jumps the indicator from its last offset to the new tab. With 270 px tabs, selecting
			// page 3 moves it to 810. setFillAfter keeps it there after the zero-length animation
			// ends.
			Animation animation = new TranslateAnimation(mEndPosition, mItemWidth * position, 0, 0);
			mBeginPosition = mItemWidth * position;
			mCurrentFragmentIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(0);
			mIv_TitleBg.startAnimation(animation);
			// highlight the selected tab title
			TextView view = (TextView) viewList.get(pageNum);
			view.setTextColor(getResources().getColor(R.color.text_gray));
			TextView viewNow = (TextView) viewList.get(position);
			viewNow.setTextColor(getResources().getColor(R.color.text_dark));
			// Scrolls the strip so the selected tab lines up with its left edge where the scroll
			// range allows.
			mHsv.smoothScrollTo(mCurrentFragmentIndex * mItemWidth, 0);
			pageNum = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the page at the left of the visible area, and positionOffset is the
			// fraction scrolled past it.
			if(!mIsEnd){
				if (mCurrentFragmentIndex == position) {
					// Swiping toward the next page: with 270 px tabs, current page 2 and offset
					// 0.5, the indicator moves to 540 + 135 = 675.
					mEndPosition = mItemWidth * mCurrentFragmentIndex + (int) (mItemWidth * positionOffset);
				}
				if (mCurrentFragmentIndex == position + 1) {
					// Swiping toward the previous page: current page 2, position 1 and offset 0.3
					// give 540 - 189 = 351.
					mEndPosition = mItemWidth * mCurrentFragmentIndex - (int) (mItemWidth * (1 - positionOffset));
				}
				Animation mAnimation = new TranslateAnimation(mBeginPosition, mEndPosition, 0, 0);
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(1);
				mIv_TitleBg.startAnimation(mAnimation);
				mHsv.invalidate();
				// The next callback's animation starts from here, so successive one-millisecond
				// animations chain into a continuous slide.
				mBeginPosition = mEndPosition;
			}
		}
	}
}
