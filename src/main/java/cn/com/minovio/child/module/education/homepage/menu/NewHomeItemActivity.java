/*
 * Shows one home-page module's sub-menu as a ViewPager of fragments, optionally with a
 * horizontally scrolling row of radio-button tabs. The constructor maps menu "tag" strings to
 * fragment instances and to extra argument pairs. onCreate parses the "childenList" extra, then
 * initTitle builds one tab per entry, or hides the tab strip when the single entry repeats the
 * activity title. initFragment then picks each page's fragment by tag. CurrentPos is the shared
 * selected index, kept in step by tab clicks and the page listener, and currentFragment is
 * refreshed when a child returns result 0 or 4.
 */
package cn.com.minovio.child.module.education.homepage.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.component.BaseTools;
import cn.com.minovio.child.module.education.homepage.menu.fragments.AdviceFragment;
import cn.com.minovio.child.module.education.homepage.menu.fragments.MediaFragment;
import cn.com.minovio.child.module.education.homepage.menu.fragments.NewsListLFragment;
import cn.com.minovio.child.module.education.homepage.menu.fragments.NewsListSFragment;
import cn.com.minovio.child.module.education.homepage.menu.fragments.NewsListSV2Fragment;
import cn.com.minovio.child.module.education.homepage.menu.fragments.NewsRecuitFragment;
import cn.com.minovio.child.module.education.homepage.menu.fragments.NewsSchoolFragment;
import cn.com.minovio.child.module.education.homepage.menu.fragments.QuestionFragment;
import cn.com.minovio.child.module.education.homepage.menu.fragments.RegionCountyFragment;
import cn.com.minovio.child.module.education.homepage.menu.fragments.RegionFragment;
import cn.com.minovio.child.module.education.news.guidence.phoneFragment;
import cn.com.minovio.child.util.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页子菜单
 */
public class NewHomeItemActivity extends RefreshableActivity {
	private ViewPager mVp;
	private ArrayList<Fragment> mFragments;
	private HorizontalScrollView mHsv;
	private LinearLayout mLin_title;
	/**
	 * One fifth of the window width. Each tab cell and scroll step uses this width; for example, a
	 * 1080 px window gives 216.
	 */
	private int mItemWidth;
	private List<RadioButton> listView;
	private int mCurrentFragmentIndex;
	/**
	 * True while the pager settles after a fling, so onPageScrolled leaves the selection alone
	 * until the next drag.
	 */
	private boolean mIsEnd;
	private int mBeginPosition;
	private int mEndPosition;
	private FragmentAdapter fragmentPagerAdapter;
	private List<JSONullableObject> childenList;
	private int CurrentPos = 0;
	/**
	 * Holds one fragment instance per tag, created in the constructor and reused when the pages
	 * are built.
	 */
	private final Map<String, RefreshableFragment> FragmentMap = new HashMap<String, RefreshableFragment>();
	/**
	 * Each value is a flat key/value array; initFragment reads even indices as keys and the
	 * following odd indices as values.
	 */
	private final HashMap<String, String[]> ExtraMap = new HashMap<>();
	private ImageView mIv_TitleBg;
	private RefreshableFragment currentFragment;
	private boolean hasSubTitle;
	private RelativeLayout rl_title;
	/**
	 * Runs before onCreate and needs ChildApplication.education to hold a region code of at least
	 * four characters. A code ending in "00", for example "110100", gets RegionFragment; one such
	 * as "110105" gets RegionCountyFragment.
	 */
	public NewHomeItemActivity() {

		String code = ChildApplication.education.getRegionCode();
		String lastFour = code.substring(code.length() - 4, code.length());
		if(code.substring(code.length() - 2, code.length()).equals("00") || lastFour.equals("0000"))
		{
			FragmentMap.put("1", new RegionFragment());
		}
		else{
			FragmentMap.put("1", new RegionCountyFragment());
		}
		// 资讯
		FragmentMap.put("2", new NewsListSFragment());
		// Tag "2" pages receive module=news_education and type=1 as arguments; the other news tags
		// differ only by type.
		String[] extra2 = {"module", "news_education", "type", "1" };
		ExtraMap.put("2", extra2);
		// 动态
		FragmentMap.put("3", new NewsListSFragment());
		String[] extra3 = {"module", "news_education", "type", "2" };
		ExtraMap.put("3", extra3);
		// 问答
		FragmentMap.put("4", new QuestionFragment(this));
		// 通知
		FragmentMap.put("5", new MediaFragment());
		// 招聘
		FragmentMap.put("6", new NewsRecuitFragment());
		// 看学校
		FragmentMap.put("7", new NewsSchoolFragment());
		// 平台通报
		FragmentMap.put("8", new NewsListSFragment());
		String[] extra4 = {"module", "news_education", "type", "5" };
		ExtraMap.put("8", extra4);
		// 入学指南
		FragmentMap.put("9", new phoneFragment());
		// 通知
		FragmentMap.put("10", new NewsListLFragment());
		String[] extra10 = {"module", "news_education", "type", "0" };
		ExtraMap.put("10", extra10);
		// 建议课
		FragmentMap.put("13", new AdviceFragment());
		//理论动态
		FragmentMap.put("18", new NewsListSFragment());
		String[] extra18 = {"module", "news_education", "type", "51" };
		ExtraMap.put("18", extra18);
		//经验分享
		FragmentMap.put("19", new NewsListSFragment());
		String[] extra19 = {"module", "news_education", "type", "52" };
		ExtraMap.put("19", extra19);
		//方法技巧
		FragmentMap.put("21", new NewsListSFragment());
		String[] extra21 = {"module", "news_education", "type", "53" };
		ExtraMap.put("21", extra21);
		// Defaults to true; initTitle clears it when the tab strip is hidden, and every tab update
		// then checks it before touching listView.
		hasSubTitle=true;
	}

	@Override
	protected String getTitleText() {
		return getIntent().getStringExtra("title");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLin_title = (LinearLayout) findViewById(R.id.ll_title);
		mVp = (ViewPager) findViewById(R.id.vp);
		mHsv = (HorizontalScrollView) findViewById(R.id.hsv);
		mIv_TitleBg = (ImageView) findViewById(R.id.iv_title_bg);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		// The title background is 40 px narrower than a cell; with 216 px cells it is 176 px.
		mItemWidth = (int) ((double) BaseTools.getWindowWidth(this) / 5);
		mIv_TitleBg.getLayoutParams().width = mItemWidth - 40;
		listView = new ArrayList<RadioButton>();
		childenList = null;
		
		// The extra is a JSON array string of menu entries. An empty result shows a toast telling
		// the user to check the back-end setup, then finishes the activity.
		String list = getIntent().getStringExtra("childenList");
		childenList = JSONUtils.nullableList(list);
		if (childenList.size() > 0) { // 子菜单不为空
			initTitle(childenList);
		} else {
			showToast("该模块没有相应的子菜单，请后台确认设置。");
			finish();
		}
	}

	// 填充标题
	private void initTitle(List<JSONullableObject> items) {

		int num = items.size();
		String title_object = items.get(0).getString("title");
		// A single entry whose title equals the activity title needs no tabs, so the strip is
		// hidden and the page fills the screen alone.
		if (num == 1 && title_object.equals(getIntent().getStringExtra("title"))) {
			mHsv.setVisibility(View.GONE);
			hasSubTitle = false;
		} else {
			int size = childenList.size();
			// With five or fewer entries the title row spans the full window, because each cell is
			// a fixed fifth of the width.
			if (size <= 5) {
				mLin_title.getLayoutParams().width = BaseTools.getWindowWidth(NewHomeItemActivity.this);
			}
			for (int i = 0; i < size; i++) {
				JSONullableObject object = childenList.get(i);
				// Reads the tapped button's index from its tag, turns off the old tab at
				// CurrentPos, selects the new one and moves the pager. The pager's page listener
				// then repeats the same selection.
				View.OnClickListener clickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						listView.get(CurrentPos).setTextColor(getResources().getColor(R.color.black));
						listView.get(CurrentPos).setChecked(false);
						listView.get((Integer) v.getTag())
								.setTextColor(getResources().getColor(R.color.white));
						listView.get((Integer) v.getTag()).setChecked(true);
						CurrentPos = (Integer) v.getTag();
						mVp.setCurrentItem(CurrentPos);

					}
				};
				
				RelativeLayout rl = new RelativeLayout(NewHomeItemActivity.this);
				// Each button is 20 px narrower than mItemWidth and centered in its cell.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mItemWidth - 20, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				RadioButton btn = new RadioButton(this);
				btn.setText(object.getString("title"));
				btn.setMaxLines(1);
				btn.setTextColor(getResources().getColor(R.color.text_dark));
				btn.setTextSize(12);
				btn.setBackgroundResource(R.drawable.education_new_item_selector);
				btn.setButtonDrawable(android.R.color.transparent);
				btn.setGravity(Gravity.CENTER);
				listView.add(btn);
				rl.addView(btn, params);
				mLin_title.addView(rl, BaseTools.getWindowWidth(NewHomeItemActivity.this) / 5, RelativeLayout.LayoutParams.WRAP_CONTENT);
				btn.setOnClickListener(clickListener);
				// The tag is the entry index, so tab i matches page i in mFragments.
				btn.setTag(i);
			}
		}
		initFragment(items, hasSubTitle);
	}

	// 填充内容
	private void initFragment(List<JSONullableObject> childenList, boolean hasSubTitle) {

		mFragments = null;
		mFragments = new ArrayList<Fragment>();
		for (int i = 0; i < childenList.size(); i++) {
			JSONullableObject o = childenList.get(i);
			Fragment f = null;
			Bundle b = new Bundle();
			// Extras from ExtraMap are applied first, so a mapped fragment such as a news list
			// learns its module and type.
			if (ExtraMap.get(o.getString("tag")) != null) {
				String[] extras = ExtraMap.get(o.getString("tag"));
				for (int j = 0; j < extras.length; j += 2) {
					b.putString(extras[j], extras[j + 1]);
				}
			}
			// The fragment is chosen in order: a mapped tag gives its prebuilt fragment. Tag -1
			// gives a new NewsListSV2Fragment fed with the entry's "module" and "subType". Any
			// other tag gives a placeholder page saying the feature is not yet open.
			if (FragmentMap.get(o.getString("tag")) != null) {
				f = FragmentMap.get(o.getString("tag"));
			} else if (o.getInt("tag") == -1) {

				f = new NewsListSV2Fragment();
				String[] extras = { "module", o.getString("module"), "type", o.getString("subType") };
				for (int j = 0; j < extras.length; j += 2) {
					b.putString(extras[j], extras[j + 1]);
				}
			} else {
				String desc = "暂未开放，敬请期待";
				f = new NewListFragment("", desc, "");
			}

			// Every branch above assigns f, so the arguments are always set before the page is
			// added.
			f.setArguments(b);
			if (f != null)
				mFragments.add(f);
		}
		// Pages keep childenList order, matching the tab indices set in initTitle.
		fragmentPagerAdapter = new FragmentAdapter(
				getSupportFragmentManager(), mFragments);

		mVp.setAdapter(fragmentPagerAdapter);
		fragmentPagerAdapter.setFragments(mFragments);
		mVp.setOnPageChangeListener(new MyOnPageChangeListener());
		mVp.setCurrentItem(CurrentPos);
		// Casts the page at CurrentPos, so that page must be a RefreshableFragment for
		// onActivityResult to refresh it.
		currentFragment = (RefreshableFragment) fragmentPagerAdapter.getItem(CurrentPos);
		if(hasSubTitle){
			listView.get(CurrentPos).setChecked(true);
		    listView.get(CurrentPos).setTextColor(getResources().getColor(R.color.white));	
		}
		
	}

	/**
	 * Keeps tabs, CurrentPos and currentFragment in step with the pager. The strip scrolls to
	 * index times mItemWidth; for example, page 3 with 216 px cells scrolls to 648.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			mCurrentFragmentIndex = position;

			if(hasSubTitle){
				listView.get(CurrentPos).setChecked(false);
				listView.get(CurrentPos).setTextColor(
						getResources().getColor(R.color.black));
				listView.get(mCurrentFragmentIndex).setChecked(true);
				listView.get(mCurrentFragmentIndex).setTextColor(
						getResources().getColor(R.color.white));
			}
				
			CurrentPos = mCurrentFragmentIndex;
		
			currentFragment =(RefreshableFragment)fragmentPagerAdapter.getItem(CurrentPos);
			mHsv.smoothScrollTo(mCurrentFragmentIndex * mItemWidth, 0);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

			// While the user drags, the page whose left edge is showing (position) becomes
			// selected, and the strip follows the finger.
			if (!mIsEnd) { // 自动滑动阶段不执行
				mCurrentFragmentIndex = position;
			
				if(hasSubTitle){
					listView.get(CurrentPos).setChecked(false);
					listView.get(CurrentPos).setTextColor(getResources().getColor(R.color.black));
					listView.get(mCurrentFragmentIndex).setChecked(
							true);
					listView.get(mCurrentFragmentIndex).setTextColor(getResources().getColor(R.color.white));
				}
				
				CurrentPos = mCurrentFragmentIndex;
				mHsv.smoothScrollTo(mCurrentFragmentIndex * mItemWidth, 0);

			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// DRAGGING re-enables selection tracking in onPageScrolled. SETTLING freezes it and
			// reapplies the last tracked index.
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				mIsEnd = false;
			} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
				mIsEnd = true;
				if(hasSubTitle){
					listView.get(CurrentPos).setChecked(false);
					listView.get(CurrentPos).setTextColor(
							getResources().getColor(R.color.black));
					listView.get(mCurrentFragmentIndex).setChecked(
							true);
					listView.get(mCurrentFragmentIndex).setTextColor(
							getResources().getColor(R.color.white));
				}
				
				CurrentPos = mCurrentFragmentIndex;
				mHsv.smoothScrollTo(mCurrentFragmentIndex * mItemWidth, 0);
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_new_home_item;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		// The switch tests resultCode, not requestCode; results 0 and 4 both reload the visible
		// page, and others are ignored.
		switch (resultCode) {
		case 0:
		
			if (currentFragment != null) {
				currentFragment.refresh();
			}
			
			break;
		case 4:
			if (currentFragment != null) {
				currentFragment.refresh();
			}
			break;
		default:
			break;
		}

	}
	
}
