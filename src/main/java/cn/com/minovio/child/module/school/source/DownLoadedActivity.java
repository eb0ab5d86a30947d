/*
 * Shows the locally downloaded resources as seven swipeable pages, one per file-type tab, with a
 * highlight bar under the tabs that follows the pager. onCreate sizes the tabs and calls
 * initTitle, which builds the tab strip and then calls initViewPager. initViewPager creates one
 * DownLoadedFragment per tab and gives it that tab's filter value from contentTypeMap.
 * MyOnPageChangeListener then keeps several shared pieces in step: the bar's animated x position
 * (mBeginPosition and mEndPosition), the selected index (mCurrentFragmentIndex) and the
 * highlighted tab (pageNum).
 */
package cn.com.minovio.child.module.school.source;

import android.content.Intent;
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

public class DownLoadedActivity extends RefreshableActivity{

	private HorizontalScrollView mHsv;
	private ImageView mIv_TitleBg;
	private LinearLayout mLl_title;
	private ViewPager mViewPager;// 页卡内容
	private int mCurrentFragmentIndex;// 当前Fragment页面索引编号
	/**
	 * Width in pixels of every tab and of the highlight bar. The bar for tab n sits at x = n *
	 * mItemWidth.
	 */
	private int mItemWidth;
	/**
	 * 记录上一次偏移的时候Fragment滑到的位置
	 */
	private int mBeginPosition;
	/**
	 * 点击Fragment偏移要结束时候的位置
	 */
	private int mEndPosition;
	/**
	 * 判断滑动是否结束
	 */
	private boolean mIsEnd;

	private ArrayList<RefreshableFragment> mFragments;
	private VpFragmentPagerAdapter fragmentPagerAdapter;
	private static String[] menuStr;
	private int pageNum = 0;
	private List<View> viewList;
	/**
	 * Maps each tab label to the "tags" filter its fragment receives. DownLoadedFragment keeps an
	 * item only if this string contains the item's attachmentContentType, so a comma list like
	 * "pdf,xls,doc" matches any of the three. The null for "全部" switches filtering off.
	 */
	private static HashMap<String, String> contentTypeMap = new HashMap<String, String>();
	static {
		contentTypeMap.put("全部", null);
		contentTypeMap.put("图片", "image");
		contentTypeMap.put("文档", "pdf,xls,doc");
		contentTypeMap.put("视频", "video");
		contentTypeMap.put("音频", "audio");
		contentTypeMap.put("压缩包","zip");

		contentTypeMap.put("其他", "other");
		menuStr = new String[]{"全部","文档","图片","视频","音频","压缩包","其他"};
	}

	@Override
	protected String getTitleText() {
		return "已下载";
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_downloaded;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHsv = (HorizontalScrollView) findViewById(R.id.hsv);
		mIv_TitleBg = (ImageView) findViewById(R.id.iv_title_bg);
		mLl_title = (LinearLayout) findViewById(R.id.ll_title);
		mViewPager = (ViewPager) findViewById(R.id.vp);
		// With seven tabs and a quarter-screen width, only four tabs fit at once, and the rest are
		// reached through the HorizontalScrollView. For example, a 1080 px screen gives 270 px
		// tabs.
		mItemWidth = BaseTools.getWindowWidth(this) / 4;// 屏幕宽度4等分
		mIv_TitleBg.getLayoutParams().width = mItemWidth;
		initTitle();
	}
	
	/**
	 * 初始化标题(动态生成)
	 */
	private void initTitle() {
		viewList = new ArrayList<View>();
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag set on each tab container is its page index, so a click jumps straight
				// to that page and fires onPageSelected.
				mViewPager.setCurrentItem((Integer) v.getTag());
			}
		};
		for (int i = 0; i < menuStr.length; i++) {
			// 相对布局，让标题文字居中
			RelativeLayout rl = new RelativeLayout(this);
			// 标题内容
			TextView view = new TextView(this);
			view.setText(menuStr[i]);
			view.setTextColor(getResources().getColor(R.color.text_gray));
			view.setTextSize(14f);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			rl.addView(view, params);
			// viewList is indexed like menuStr, which lets onPageSelected recolour tabs by page
			// index.
			viewList.add(view);
			mLl_title.addView(rl, mItemWidth,RelativeLayout.LayoutParams.WRAP_CONTENT);
			rl.setOnClickListener(listener);
			rl.setTag(i);
		}
		// pageNum starts at 0, so the first tab is drawn black before any page event fires.
		TextView view = (TextView) viewList.get(pageNum);
		view.setTextColor(getResources().getColor(R.color.black));
		initViewPager(pageNum);
	}

	/**
	 * 设置各个Fragment内容(动态生成)
	 */
	private void initViewPager(int num) {
		// 每次进来都重新生成
		mFragments = null;
		mFragments = new ArrayList<RefreshableFragment>();
		for (int i = 0; i < menuStr.length; i++) {
			Bundle data = new Bundle();
			// Every page gets the same "type" and "courseId" extras and differs only in its "tags"
			// value.
			data.putString("type", getIntent().getStringExtra("type"));  // type 标示，是资源还是活动圈。。。
			data.putString("tags", contentTypeMap.get(menuStr[i])); // 按文件类型筛选
			data.putString("courseId", getIntent().getStringExtra("courseId")); // 各资源ID
			DownLoadedFragment fragment = new DownLoadedFragment();
			fragment.setArguments(data);
			mFragments.add(fragment);
		}
		fragmentPagerAdapter = new VpFragmentPagerAdapter(
				getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(fragmentPagerAdapter);
		// 添加fragment
		fragmentPagerAdapter.setFragments(mFragments);
		// The listener is attached before setCurrentItem, so the initial page selection also goes
		// through the highlight logic.
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// 设置当前页面
		mViewPager.setCurrentItem(num);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * 滚动状态改变时调用
		 */

		@Override
		public void onPageScrollStateChanged(int state) {
			// The values 1 and 2 are ViewPager's dragging and settling states. While dragging,
			// onPageScrolled moves the bar with the finger. Settling stops that tracking.
			if (state == 1) {// 手指滑动时移动
				mIsEnd = false;
			} else if (state == 2) {// 选择
				mIsEnd = true;
				mBeginPosition = mCurrentFragmentIndex * mItemWidth;
				// If the pager settles back on the page that was already selected, onPageSelected
				// is not called, so the bar is animated back to the current tab here.
				if (mViewPager.getCurrentItem() == mCurrentFragmentIndex) {// 不滚动的情况下调用
					mIv_TitleBg.clearAnimation();
					TranslateAnimation animation = new TranslateAnimation(
							mEndPosition, mCurrentFragmentIndex * mItemWidth,
							0, 0);
					animation.setFillAfter(true);// True:图片停在动画结束位置
					animation.setDuration(500);
					mIv_TitleBg.startAnimation(animation);// 开始动画
                   mHsv.invalidate();
					// Records the bar's resting x so the next animation starts from where this one
					// ends.
					mEndPosition = mCurrentFragmentIndex * mItemWidth;// 没有滚动的情况下执行
				}
			}
		}

		/**
		 * 当前页面滚动时调用
		 * 
		 * @param position
		 *            :当前页面，及你点击滑动的页面
		 * @param positionOffset
		 *            :当前页面偏移的百分比
		 * @param positionOffsetPixels
		 *            :当前页面偏移的像素位置
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (mIsEnd == false) {
				if (mCurrentFragmentIndex == position) {// 向右滑动
					// Dragging toward the next page: with a 270 px tab, index 1 and offset 0.5,
					// the bar moves to 270 + 135 = 405.
					mEndPosition = mItemWidth * mCurrentFragmentIndex + (int) (mItemWidth * positionOffset);
				}
				if (mCurrentFragmentIndex == position + 1) {// 向左滑动
					// Dragging toward the previous page: position is index - 1. With index 1 and
					// offset 0.25, the bar moves to 270 - (int)(270 * 0.75) = 270 - 202 = 68.
					mEndPosition = mItemWidth * mCurrentFragmentIndex- (int) (mItemWidth * (1 - positionOffset));
				}
				Animation mAnimation = new TranslateAnimation(mBeginPosition,mEndPosition, 0, 0);
				mAnimation.setFillAfter(true);// True:图片停在动画结束位置
				mAnimation.setDuration(500);
				mIv_TitleBg.startAnimation(mAnimation);
				mHsv.invalidate();// 通知UI线程的更新

				// Each scroll callback animates from the last end point, so successive small moves
				// chain together without jumping back.
				mBeginPosition = mEndPosition;// 让起始位置等于结束位置
			}
		}

		/**
		 * 当前页面改变时调用
		 * 
		 * @param position
		 *            :当前哪一个页面
		 */
		@Override
		public void onPageSelected(int position) {
			// Starts from mEndPosition, the last place the bar was drawn, and ends under the newly
			// selected tab.
			Animation animation = new TranslateAnimation(mEndPosition, mItemWidth * position, 0,0);
			mBeginPosition = mItemWidth * position;
			mCurrentFragmentIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(500);
			mIv_TitleBg.startAnimation(animation);
			// pageNum still holds the previous page here, so that tab is greyed before pageNum is
			// overwritten on the last line.
			TextView view = (TextView) viewList.get(pageNum);
			view.setTextColor(getResources().getColor(R.color.text_gray));
			TextView viewNow = (TextView) viewList.get(position);
			viewNow.setTextColor(getResources().getColor(R.color.black));
			// Scrolls the strip so the selected tab's left edge lines up with the left of the
			// view.
			mHsv.smoothScrollTo(mCurrentFragmentIndex * mItemWidth, 0);
			pageNum = position;
		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the activity's fragment list when the activity is destroyed.
		if(mFragments!=null)
			mFragments.removeAll(mFragments);
	}
}
