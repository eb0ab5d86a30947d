/*
 * Builds the school-choice home screen: a pull-to-refresh news list whose header holds an
 * auto-scrolling banner with dot indicators and a horizontal menu. refresh() reloads the news list
 * through the base class, fetches the banner items and refills the menu from fixed entries, while
 * ok() replaces the list on every response. An arts-or-science choice and a score are kept in
 * PreferenceManager, shown on the right button and edited through a dialog that can open at start.
 * The dots, the pager and CurrentNum are kept in step by initFlowView, initFragment and the
 * page-change listener.
 */
package cn.com.minovio.child.module.classes.voluntary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.easemob.chatui.util.PreferenceManager;
import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.component.HorizontalListView;
import cn.com.minovio.child.fragment.BannerAdapter;
import cn.com.minovio.child.module.classes.voluntary.adapter.VolNewsAdapter;
import cn.com.minovio.child.module.classes.voluntary.adapter.VoluntaryMenuAdapter;
import cn.com.minovio.child.module.classes.voluntary.utils.ChooseWenLiDialog;
import cn.com.minovio.child.module.classes.voluntary.utils.VoluntaryUrlUtils;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.autoscrollviewpager.AutoScrollViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class VoluntaryMenuActivity extends RefreshableListActivity{
	private AutoScrollViewPager mVp;
	private View header;
	private PullToRefreshListView pullToRefreshListView;
	private VoluntaryMenuAdapter menuAdapter;
	private HorizontalListView menuListView;
	private RelativeLayout my_pager;
	private VolNewsAdapter schoolNewsAdapter;

	@Override
	protected String getTitleText() {
		return getIntent().getStringExtra("title");
	}
	@Override
	protected int getLayoutId() {
		return R.layout.activity_voluntary_home;
	}

	@Override
	protected AbstractAdapter getAdapter() {
		if(schoolNewsAdapter == null){
			schoolNewsAdapter = new VolNewsAdapter(this);
		}
		return schoolNewsAdapter;
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}
	private TextView right;

	@Override
	protected String url() {
		return VoluntaryUrlUtils.getSchool_HomePage();
	}
	@Override
	protected void ok(byte[] b,boolean ifMore) {
		if(listView != null)
			listView.onRefreshComplete();
		JSONullableObject json = new JSONullableObject(b);
		List<JSONullableObject> listMore =  json.getList("result");
			getAdapter().setList(listMore);
		getAdapter().notifyDataSetChanged();
	}
	@Override
	public boolean ifRefreshMore() {
		return false;
	}

	private TextView more;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		right = (TextView)findViewById(R.id.add);
		pullToRefreshListView = (PullToRefreshListView) findViewById(getListId());
		header = getLayoutInflater().inflate(R.layout.layout_voluntary_head, null);
		// setHeaderView must run before menuListView is used below, since it is what assigns that
		// field and mVp.
		setHeaderView(header);
		// The header goes into the inner ListView so it scrolls with the news rows.
		pullToRefreshListView.getRefreshableView().addHeaderView(header);
		menuAdapter = new VoluntaryMenuAdapter(getContext());
		menuListView.setAdapter(menuAdapter);
		initRightBtn();
		// When the stored flag asks for it, the arts-or-science dialog opens as soon as the screen
		// is created.
		forceShowDialog();
		right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showSelectWenOrLiDialog();
			}
		});
		more = (TextView)header.findViewById(R.id.more);
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(arg0.getContext(),VolNewsListActivity.class);
				arg0.getContext().startActivity(i);
			}
		});
	}


	/**
	 * The label defaults to 选择文理; a stored "wen" shows 文科 and any other non-empty value shows 理科.
	 */
	private void initRightBtn() {
		right.setText("选择文理");
		String wenOrLi = PreferenceManager.getInstance().getWenOrLi();
		if(!TextUtils.isEmpty(wenOrLi)){
			if(wenOrLi.equals("wen"))
				right.setText("文科");
			else
				right.setText("理科");
		}
	}

	private void forceShowDialog() {
		boolean forceShowWenLiDialog = PreferenceManager.getInstance().getForceShowWenLiDialog();
		if(forceShowWenLiDialog){
			showSelectWenOrLiDialog();
		}
	}	

	/**
	 * The arts and science buttons save the choice at once and redraw the dialog, passing true for
	 * arts and false for science. OK saves the typed input and relabels the right button, but does
	 * not close the dialog.
	 */
	private void showSelectWenOrLiDialog() {
		final ChooseWenLiDialog dialog = new ChooseWenLiDialog(this);
		dialog.show();
		dialog.setDeleteClickedListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String wenOrLi = PreferenceManager.getInstance().getWenOrLi();
				String evaluateScore = PreferenceManager.getInstance().getEvaluateScore();
				// Closing keeps this screen only when both the choice and the score are stored; if
				// either is empty, the activity finishes as well.
				if(!(TextUtils.isEmpty(wenOrLi)) && !(TextUtils.isEmpty(evaluateScore))){
					dialog.dismiss();
				}else {
					dialog.dismiss();
					finish();
					overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
				}
			}
		});  
		dialog.onWenkeClickedListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PreferenceManager.getInstance().setWenOrLi("wen");
				dialog.refreshView(true);
			}
		});
		dialog.onLikeClickedListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PreferenceManager.getInstance().setWenOrLi("li");
				dialog.refreshView(false);
			}
		});
		dialog.setOkClickedListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.saveEditTextContent();	
				initRightBtn();
			}
		});
	}

	/**
	 * Each refresh also reloads the banner and the menu, not only the news list.
	 */
	@Override
	public void refresh(){
		super.refresh();
		getBanner();
		getMenuList();
	}
	
	/**
	 * Asks for the first 10 recommended items; an empty result leaves any earlier banner in place.
	 */
	private void getBanner() {
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setUrl(VoluntaryUrlUtils.getSchool_HomePage_Banner());
		task.addParameter("isRecommend", 1);
		task.addParameter("page", 0);
		task.addParameter("rows", 10);
		task.get(new HttpAsyncTask.Callback() {

			@Override
			public void success(int statusCode, byte[] b) {
				JSONullableObject json = new JSONullableObject(b);
				List<JSONullableObject> listBannner = json.getList("result");
				if(listBannner.size()>0){
					initFlowView(listBannner);
				}
			}

			@Override
			public void failure(int statusCode, byte[] b) {

			}
		});
	}
	/**
	 * Builds one dot per banner: a 10x10 image centred in an 18x18 cell, tagged with its index.
	 * Old dots are removed first so repeated refreshes don't stack them. Dots from index 5 on are
	 * hidden, so 7 banners show 5 dots.
	 */
	private void initFlowView(List<JSONullableObject> listBannner) {
		if (mLin_dian != null) {
			mLin_dian.removeAllViews();
		}	
		dianList = new ArrayList<ImageView>();
		for (int i = 0; i < listBannner.size(); i++) {
			RelativeLayout rl = new RelativeLayout(getContext());
			ImageView view = new ImageView(getContext());
			view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			view.setBackgroundResource(R.drawable.banner_dian_blur);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(10, 10);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			params.leftMargin = 4;
			params.rightMargin =4;
			rl.addView(view, params);
			mLin_dian.addView(rl, 18, 18);
			rl.setTag(i);
			if(i >4){
				rl.setVisibility(View.GONE);
			}
			dianList.add(view);
		}
		initFragment(listBannner);
	}
	/**
	 * Each page shows the item's "covers" image and "title"; a tap opens VolNewsDetailActivity
	 * with the item's "id".
	 */
	private void initFragment(final List<JSONullableObject> listBannner) {
		List<View> mViews = new ArrayList<View>();
		for (int i = 0; i < listBannner.size(); i++) {
			final JSONullableObject object = listBannner.get(i);
			View v = getLayoutInflater().inflate(R.layout.fragment_education_image, null);
			ImageView image = (ImageView) v.findViewById(R.id.iv_image);
			TextView text = (TextView) v.findViewById(R.id.tv_text);
			Helper.displayVolImage(image, object.getString("covers"));
			text.setText(object.getString("title"));
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(v.getContext(),VolNewsDetailActivity.class);
					i.putExtra("id", object.getInt("id"));
					v.getContext().startActivity(i);
				}
			});
			mViews.add(v);
		}
		mVp.stopAutoScroll();
		
		mVp.startAutoScroll();
		// The offscreen limit equals the page count, so every banner page stays loaded.
		mVp.setOffscreenPageLimit(mViews.size());
		mVp.setAdapter(new BannerAdapter(mViews));
		mVp.setCycle(true);
		// The index resets to the first page and its dot is focused. dianList already holds one
		// dot per banner from initFlowView, and getBanner only gets here with at least one banner.
		CurrentNum = 0;
		dianList.get(CurrentNum).setBackgroundResource(R.drawable.banner_dian_focus);
	}
	
	/**
	 * The menu is five fixed entries tagged "1" to "5", built locally with no request.
	 */
	private void getMenuList() {
		List<JSONullableObject> menuList = new ArrayList<JSONullableObject>();
		menuList.add(new JSONullableObject("{\"name\":\"院校库\",\"icon\":\"null\",\"tag\":\"1\"}"));
		menuList.add(new JSONullableObject("{\"name\":\"查专业\",\"icon\":\"null\",\"tag\":\"2\"}"));
		menuList.add(new JSONullableObject("{\"name\":\"批次线\",\"icon\":\"null\",\"tag\":\"3\"}"));
		menuList.add(new JSONullableObject("{\"name\":\"提前批\",\"icon\":\"null\",\"tag\":\"4\"}"));
		menuList.add(new JSONullableObject("{\"name\":\"我的收藏\",\"icon\":\"null\",\"tag\":\"5\"}"));	
		menuAdapter.setList(menuList);
		menuAdapter.notifyDataSetChanged();
	}

	private LinearLayout mLin_dian; 

	private List<ImageView> dianList;

	private void setHeaderView(View view) {
		menuListView = (HorizontalListView) view.findViewById(R.id.menu_list);
		my_pager = (RelativeLayout) view.findViewById(R.id.my_pager);
		int screenWidth = UIUtils.getScreenWidth(getContext());
		// The division is integer before the double conversion, so the height is (width/16)*9 with
		// truncation. A 1080-pixel screen gives 67*9 = 603 for the banner and 1080/4 = 270 for the
		// menu row.
		double hei = screenWidth / 16;
		int height = (int) hei * 9;
		int menuHeight = screenWidth / 4;
		// These casts require my_pager and menu_list to sit directly inside LinearLayouts in the
		// header layout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) my_pager.getLayoutParams();
		params.height = height;
		params.width = screenWidth;
		my_pager.setLayoutParams(params);
		LinearLayout.LayoutParams params0 = (LinearLayout.LayoutParams) menuListView.getLayoutParams();
		params0.height = menuHeight;
		params0.width = screenWidth;
		menuListView.setLayoutParams(params0);
		mVp = (AutoScrollViewPager) view.findViewById(R.id.adv_pager);
		mVp.setStopScrollWhenTouch(true);
		mVp.setBorderAnimation(true);
		mVp.setInterval(4000);
		mVp.setOnPageChangeListener(myOnPageChangeListener);
		mLin_dian = (LinearLayout) view.findViewById(R.id.viewGroup);
	}

	/**
	 * Index of the focused banner page; only initFragment sets it.
	 */
	private int CurrentNum=0; 
	private MyOnPageChangeListener myOnPageChangeListener = new MyOnPageChangeListener();
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		boolean isAutoPlay = false;
		@Override
		public void onPageScrollStateChanged(int state) {

		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int pos)
		{
			// Focuses the dot at pos and blurs the rest; a pos at or beyond the dot count leaves
			// every dot blurred.
			for (int i = 0; i < dianList.size(); i++)
			{
				if(i == pos)
					dianList.get(pos).setBackgroundResource(R.drawable.banner_dian_focus);
				else
					dianList.get(i).setBackgroundResource(R.drawable.banner_dian_blur);
			}
		}
	}
}
