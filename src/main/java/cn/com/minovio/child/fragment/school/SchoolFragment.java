/*
 * Shows the school home screen: a pull-up list of school news whose header holds a 16:9
 * auto-scrolling banner with indicator dots and a horizontal menu, plus a pop-up panel for
 * switching school identity. refresh() sets the title and banner from the stored "rule" entries
 * and the session, and reloads the menu from "/userMenu" when needed. The menu result fills the
 * labels one and two and the flag isShowNews, which ok() and showAlert() later read for the news
 * list and its end-of-list footer. Picking an identity arrives as an EventBus event, closes the
 * pop-up and runs logout() followed by login().
 */
package cn.com.minovio.child.fragment.school;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.easemob.chatui.DemoHelper;
import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.LoginHelper;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.LoginCallback;
import cn.com.minovio.child.component.HorizontalListView;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.ImageActivity;
import cn.com.minovio.child.module.education.school.AdvAdapter;
import cn.com.minovio.child.module.school.changeid.SchoolIdAdapter;
import cn.com.minovio.child.module.school.news.NewsListLActivity;
import cn.com.minovio.child.module.school.news.NewsListSActivity;
import cn.com.minovio.child.util.CommonUtils;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.autoscrollviewpager.AutoScrollViewPager;

import com.easemob.EMCallBack;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SchoolFragment extends RefreshableListFragment {
	private View view;
	private RelativeLayout pop, my_pager;
	private HorizontalListView menuList;

	private ListView idList;
	private SchoolIdAdapter idAdapter;
	private PullToRefreshListView List;

	private List<JSONullableObject> formatList;

	private AutoScrollViewPager mVp;
	private LinearLayout mLin_dian;
	private List<ImageView> dianList;
	/**
	 * Index of the focused banner page; initFragment resets it to 0 when it rebuilds the pages.
	 */
	private int CurrentNum =  0;
    /**
     * Banner height in pixels, nine sixteenths of the screen width.
     */
    private int Height;
    private int mScreenWidth;
	private Button schoolBtn, details, news;
	private TextView alertText;
	/**
	 * Modes for OnclickListener: ID toggles the identity pop-up and HIDE closes it.
	 */
	private static final int ID = 0, HIDE = 1;
	/**
	 * Offsets passed to the pop-up show and hide animations; set in setPopView from the school
	 * button height and the screen height.
	 */
	private float fromHeight, toHeight;
	
	private SchoolMenuAdapter menuAdapter;
	
	private AbstractAdapter adapter;
	
	private EditText etSearch;

	//设置轮播的index
	private MyOnPageChangeListener myOnPageChangeListener = new MyOnPageChangeListener();
	/**
	 * Names of the first two menu entries, used as labels for the two footer buttons and as titles
	 * for the news screens they open.
	 */
	private String one,two;	
	private List<JSONullableObject> searchList;
	private View HeaderView, FooterView;
	/**
	 * isNeededAddFooter is true while viewBottom is not attached to the news list, and every path
	 * that removes the footer sets it back to true; isShowNews is false when the last menu
	 * response was empty.
	 */
	private boolean isNeededAddFooter = true,isShowNews = true;
	private LinearLayout newText;
	//底部的详情
	private View viewBottom;
	/**
	 * isTop records whether the identity list's first row is visible; hasAddedHeader stops the
	 * search header from being added twice.
	 */
	boolean isTop = false;
	boolean hasAddedHeader = false;
	
	@Override
	protected AbstractAdapter getAdapter() {
		// Built lazily, so every call returns the same SchoolNewsAdapter instance.
		if(adapter == null) {
			adapter = new SchoolNewsAdapter(getContext());
		}
		
		return adapter;
	}
	@Override
	protected int getListId() {
		return R.id.list;
	}
	@Override
	protected String url() {
		return "/news/list";
	}
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_new_school;
	}
	
	@Override
	protected boolean getNumStatus() {
		return false;
	}
	
	@Override
	protected void ok(byte[] bs, boolean more) {
		// Parses the page of rows only to count them; the count goes into the footer text.
		List<JSONullableObject> rowList = JSONUtils.nullableList(bs);
		int totalNum = rowList.size();
		
		// Adds the end-of-list footer at most once, on a load-more page that returned rows while
		// news is shown. Flipping isNeededAddFooter blocks further adds until a pop-up action
		// removes the footer again.
		if (more && totalNum!=0&&isNeededAddFooter&&isShowNews) {
			showAlert(totalNum);
			isNeededAddFooter = !isNeededAddFooter;
		}
		// When the menu came back empty, an empty JSON array is handed to the base class instead
		// of the response, so no news rows are listed and the news heading is hidden.
		if(!isShowNews){
			newText.setVisibility(View.GONE);
			String str = "[]";
			byte[] nbs = str.getBytes();
			super.ok(nbs, false);
		}else{
			newText.setVisibility(View.VISIBLE);
			
			// The base class is always passed false for more, whatever this page reported.
			super.ok(bs, false);
		}
	}
	
	
	@Override
	public void refresh() {
		super.refresh();
		// 判断登录
		setFragmentTtitle();
		// Requests the menu only when the horizontal menu has no child views yet or the session
		// reports a school change, and clears that flag afterwards so the next refresh skips the
		// request.
		if (menuList.getChildCount() == 0|| Session.getInstance().isSchoolChanged()) {
			getSchoolMenu();
			Session.getInstance().setSchoolChanged(false);

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//eventbus register
		EventBus.getDefault().register(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		schoolBtn = (Button) v.findViewById(R.id.left_classes);
		schoolBtn.setOnClickListener(new OnclickListener(ID));
		// The banner, menu and news heading are inflated as one view and added to the news list as
		// a header, so they scroll with the rows.
		view = inflater.inflate(R.layout.layout_school_head, null);
		my_pager = (RelativeLayout) view.findViewById(R.id.my_pager);
		mVp = (AutoScrollViewPager) view.findViewById(R.id.adv_pager);
		menuList = (HorizontalListView) view.findViewById(R.id.menu_list);
		newText = (LinearLayout)view.findViewById(R.id.new_text);
		//add the view of the bottom
		viewBottom = inflater.inflate(R.layout.include_info_buttons, null);
        alertText = (TextView) viewBottom.findViewById(R.id.line_one);
        details = (Button)viewBottom.findViewById(R.id.details);
        news = (Button)viewBottom.findViewById(R.id.news);
		//设置图片和菜单块的大小
		mScreenWidth = UIUtils.getScreenWidth(getContext());
		// The int division runs before the conversion to double, so the fraction is lost: width
		// 1080 gives 1080/16 = 67, and Height = 67 * 9 = 603.
		double hei = mScreenWidth/16;
		Height = ((int)(hei))*9;
		//菜单块的高度
		int menuHeight = ((int)(mScreenWidth/3));
		// 设置图片的高度和宽度
		LinearLayout.LayoutParams myPagerParams = (LinearLayout.LayoutParams) my_pager
				.getLayoutParams();
		myPagerParams.height = Height;
		myPagerParams.width = mScreenWidth;
		my_pager.setLayoutParams(myPagerParams);
		//设置功能菜单块的高度和宽度
		LinearLayout.LayoutParams menuListParams = (LinearLayout.LayoutParams) menuList
				.getLayoutParams();
		menuListParams.height = menuHeight;
		menuListParams.width = mScreenWidth;
		menuList.setLayoutParams(menuListParams);
		// 设置功能菜单块的适配器
		menuAdapter = new SchoolMenuAdapter(getContext());
		menuList.setAdapter(menuAdapter);
		
		// 滚动图片
		mVp.setStopScrollWhenTouch(false);
		mVp.setBorderAnimation(true);
		mVp.setInterval(4000);
		mVp.setOnPageChangeListener(myOnPageChangeListener);
		//设置小圆点的容器
		mLin_dian = (LinearLayout) view.findViewById(R.id.viewGroup);
		List = (PullToRefreshListView) v.findViewById(R.id.list);
		
		// Only pull-up is enabled, which drives the load-more pages that reach ok() with more set.
		List.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		List.getRefreshableView().addHeaderView(view);
		
		setPopView(inflater,v);
		
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
	}
	// 获取学校功能菜单
	private void getSchoolMenu() {
		HttpAsyncTask task = new HttpAsyncTask(getContext());
		task.setPath("/userMenu");
		task.addParameter("type", "school");
		try {
			// If the version lookup throws, the exception is ignored and the request goes out
			// without the version parameter.
			task.addParameter("version", getVersionName());
		} catch (Exception e1) {
		}

		task.get(new HttpAsyncTask.Callback() {

			@Override
			public void success(int statusCode, byte[] bs) {
				List<JSONullableObject> list = JSONUtils.nullableList(bs);

				menuAdapter.setList(list);
				menuAdapter.notifyDataSetChanged();
				// Takes the names of the first two entries, or empty strings for missing ones; for
				// example, a single entry gives one = its name and two = "".
				if(menuAdapter.getList().size()>1){
					one = menuAdapter.getList().get(0).getString("name");
					two = menuAdapter.getList().get(1).getString("name");
				}else if(menuAdapter.getList().size() == 1){
					one = menuAdapter.getList().get(0).getString("name");
					two = "";
				}else{
					one = "";
					two = "";
				}
				
				// An empty menu also hides the news list the next time ok() runs.
				if(list.size() == 0){
					isShowNews = false;
				}else{
					isShowNews = true;
				}
			}

			@Override
			public void failure(int statusCode, byte[] bs) {

			}
		});

	}
	
	//设置listview的尾部view
	private void showAlert(int totalNum) {
		
		// Attaches the footer to the news list; the callers keep this to once per attach through
		// isNeededAddFooter.
		List.getRefreshableView().addFooterView(viewBottom);
		
		alertText.setText("最新的" + totalNum + "条内容已经显示完了哦！");
		details.setText(one);
		
		if(two == null){
			news.setVisibility(View.GONE);			
		}else{
			news.setText(two);
		}
		
		// The two buttons open different news screens; see BottomImageClick.
		details.setOnClickListener(new BottomImageClick(0));
		news.setOnClickListener(new BottomImageClick(1));	
	}
	
	// 设置标题
	private void setFragmentTtitle() {
		SharedPreferences preferences =Helper.getSharedPreferences(context);
		// The "rule" preference holds the user's identities as a JSON list; entries without a
		// schoolName are dropped before counting.
		List<JSONullableObject> listRule = JSONUtils.nullableList(preferences.getString("rule", null));
		if (listRule != null) {

			//学校管理员登陆时 当学校名为空时则必须从list列表中除去
			for (Iterator<JSONullableObject> iterator = listRule.iterator(); iterator.hasNext();) {
				JSONullableObject obj = iterator.next();
				String str = obj.getString("schoolName");
				if (str == null) {
					iterator.remove();
				}
			}
		}
		if (Session.getInstance().isLogined()
				&& listRule != null && listRule.size() > 0) {
			// The button shows the current school name, and the drop-down arrow is added only when
			// more than one identity remains, since a single identity has nothing to switch to.
			schoolBtn.setText(Session.getInstance().getSchool()
					.getString("name"));
			Resources res = getResources();
			
			Drawable myImage = res.getDrawable(R.drawable.button_transparent_more);
			myImage.setBounds(0, 0, myImage.getMinimumWidth(),
					myImage.getMinimumHeight());
			//如果是家长只有一个id
			if(listRule.size()!=1){
				schoolBtn.setCompoundDrawables(null, null, myImage,
						null);
				schoolBtn.setCompoundDrawablePadding(4);
			}
			String id = Session.getInstance().getSchoolId() + "";
			// The school's pic value is the number of banner images, passed with the school id to
			// build the banner.
			int pic = Session.getInstance().getSchool().getInt("pic");
			inintMarquee(pic, id);
		}
	}

	
	public  void login(){
		// On success it broadcasts the LOGINED action so other screens can react, then shows a
		// success toast; otherwise it shows a failure toast.
		LoginHelper.login(context, new LoginCallback() {
			@Override
			public void logined() {
				Intent intent = new Intent();
				intent.setAction("cn.com.weixunyun.child.action.LOGINED");
				context.sendBroadcast(intent);
				showToast("切换学校成功");
			}
			@Override
			public void unlogin() {
				showToast("切换学校失败");
			}
		});
	}
	
	//退出登录
	public void logout() {
		// Clears the session before logging out of the chat service; both the success and error
		// callbacks post back to the UI thread, hide the progress dialog and call login(), so a
		// new login is attempted either way.
		Session.getInstance().destroy();
		UIUtils.showProgressDialog(getActivity(), "切换账号中..", false,false);
		DemoHelper.getInstance().logout(false,new EMCallBack() {
		            @Override
		            public void onSuccess() {
		            	getActivity().runOnUiThread(new Runnable() {
		                    public void run() {
		                    	UIUtils.hideProgressDialog();
		        				login();

		                    }
		                });
		            }
		            @Override
		            public void onProgress(int progress, String status) {}
		            @Override
		            public void onError(int code, String message) {
		            	getActivity().runOnUiThread(new Runnable() {
		                    public void run() {
		                    	UIUtils.hideProgressDialog();
		                    	login();
		                    }
		                });
		            }
		        });

	}
	// 配置Marquee
	private void inintMarquee(int pic, String id) {
		
		// Removes old dots so repeated refreshes do not pile them up.
		if (mLin_dian != null)
			mLin_dian.removeAllViews();

		dianList = new ArrayList<ImageView>();
		if (pic > 0) {
			// One dot per picture: a 15px dot centred in a 36x36 cell. Dots past index 4 are
			// hidden but still added to dianList, so page positions still line up with dot
			// indexes; with pic = 8, dots 0 to 4 show and 5 to 7 are GONE.
			for (int i = 0; i < pic; i++) {
				RelativeLayout rl = new RelativeLayout(getContext());
				ImageView view = new ImageView(getContext());
				view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				if (isAdded()) {
					view.setBackgroundResource(R.drawable.page_indicator_school);
				}
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						15, 15);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				params.leftMargin = 4;
				params.rightMargin = 4;
				rl.addView(view, params);
				
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(36,36);

				mLin_dian.addView(rl,lp);
				rl.setTag(i);
				
				if (i>4) {
					rl.setVisibility(View.GONE);
				} 
				dianList.add(view);
			}
		} else {
			// Without pictures, one invisible dot is still added so that dianList.get(0) in
			// initFragment has an entry to highlight.
			RelativeLayout rl = new RelativeLayout(getContext());
			ImageView view = new ImageView(getContext());
			view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			if (isAdded()) {
				view.setBackgroundResource(R.drawable.page_indicator_school);
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					20, 20);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			params.leftMargin = 4;
			params.rightMargin = 4;
			rl.addView(view, params);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(18,18);

			mLin_dian.addView(rl,lp);
			
			rl.setVisibility(View.INVISIBLE);
			rl.setTag(0);
			dianList.add(view);
		}

		initFragment(pic, id);
	}

	/**
	 * 初始化轮播图片
	 * 没有图片时显示默认图片
	 */
	private void initFragment(int pic, String id) {
		// Builds one page per picture, or a single default banner when pic is 0 or less.
		List<View> mViews = new ArrayList<View>();
		
			if (pic > 0) {
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < pic; i++) {
					ImageView img = new ImageView(getContext());
					img.setScaleType(ImageView.ScaleType.CENTER_CROP);
					Helper.displaySchoolMarqueeImage(img, id, i + "");
					// All click listeners share this one list, so after the loop each image's
					// listener holds the URLs of every picture, and the viewer can page through
					// all of them.
					list.add(OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + id + "/image/" + i + ".jpg");
					img.setOnClickListener(new BannerImageClick(list));
					mViews.add(img);
				}
		} else {
			ImageView img = new ImageView(getContext());
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage("drawable://"+ R.drawable.default_school_banner, img);
			mViews.add(img);
		}
			 // Stopping before starting restarts the auto-scroll timer for the new pages.
			 mVp.stopAutoScroll();  //先停止自动播放
			 mVp.startAutoScroll(); //在开启自动播放
		
			// Keeps every page alive off screen, so no image has to load again while the banner
			// cycles.
			mVp.setOffscreenPageLimit(mViews.size());
			mVp.setAdapter(new AdvAdapter(mViews));
			mVp.setCycle(true);
			CurrentNum = 0;
			// Highlights the first dot to match the new adapter's first page.
			dianList.get(CurrentNum).setBackgroundResource(R.drawable.page_indicator_focused);
	}

	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getContext().getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getContext().getPackageName(),1);
		int versionCode = packInfo.versionCode;
		String version = packInfo.versionName;
		return version;
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		boolean isAutoPlay = false;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
			// Focuses the dot at the selected position and resets all the others, so exactly one
			// dot is highlighted whenever pos is within dianList.
			for (int i = 0; i < dianList.size(); i++) {
				if (i == pos) {
					dianList.get(pos).setBackgroundResource(R.drawable.page_indicator_focused);
				} else {
					dianList.get(i).setBackgroundResource(R.drawable.page_indicator_school);
				}
			}
		}
	}
	//pop 弹出框
	private void setPopView(LayoutInflater inflater,View v) {
		pop = (RelativeLayout) v.findViewById(R.id.pop_view);
		idList = (ListView) v.findViewById(R.id.id_list);
		TextView mask = (TextView) v.findViewById(R.id.mask);

		toHeight = schoolBtn.getMeasuredHeight();
		// fromHeight is the screen height minus the button height, used as the travel distance
		// when the pop-up slides in and out.
		fromHeight = UIUtils.getScreenHeight(getContext()) - toHeight;
		
		//动态添加headerview 和footerview
		HeaderView = inflater.inflate(R.layout.header_change_id, null);
		etSearch = (EditText)HeaderView.findViewById(R.id.et_search);
		FooterView = inflater.inflate(R.layout.footer_id_change, null);
		// Only the footer is attached now; the search header is added later by the scroll
		// listener. Tapping the footer or the mask closes the pop-up.
		idList.addFooterView(FooterView);
		
		mask.setOnClickListener(new OnclickListener(HIDE));
		FooterView.setOnClickListener(new OnclickListener(HIDE));
		searchList = new ArrayList<JSONullableObject>();
		etSearch.addTextChangedListener(new TextWatcher() {

			private String temp;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try{
					temp = etSearch.getText().toString();
					// Rebuilds the results on each edit with a substring match on schoolName;
					// empty or blank text matches every entry. Failures here, such as formatList
					// not yet filled before the pop-up has opened, are caught and printed.
					searchList.clear();
					//实现搜索
					for(int i = 0;i<formatList.size();i++){
						if(formatList.get(i).getString("schoolName").contains(temp.trim())){
							searchList.add(formatList.get(i));
						}
					}
					idAdapter.setList(searchList);
					idAdapter.notifyDataSetChanged();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		//添加listview滚动监听
		idList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// The search header appears only when the user starts a touch scroll while the
				// list is already at its top, and fades in over one second; hasAddedHeader keeps
				// it from being added again until the pop-up closes.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL&&isTop&&!hasAddedHeader) {	
					//添加headerview
					idList.addHeaderView(HeaderView);
					//创建渐显动画
			        AnimationSet animationSet = new AnimationSet(true);  
			        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
			        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 0f, 0f, 0f, 0.5f, 0.5f); 
			        animationSet.addAnimation(alphaAnimation);  
			        animationSet.setDuration(1000); // 设置动画持续时间 
			        HeaderView.startAnimation(animationSet); //开始动画
			        hasAddedHeader = true;
				}

			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(firstVisibleItem == 0){
					isTop = true;
				}else {
					isTop = false;
				}
			}
		});
	}
	//隐藏pop
	private void hidePopView(){
		//去除header
		idList.removeHeaderView(HeaderView);
		hasAddedHeader = false;
		if(!isNeededAddFooter){
			List.getRefreshableView().removeFooterView(viewBottom);
			isNeededAddFooter = true;
		}
		CommonUtils.hideFragmentPop(getContext(), pop, schoolBtn, null,
				toHeight, -fromHeight, 0);
		Session.getInstance().setPopStatus(false);
	}
	
	class OnclickListener implements View.OnClickListener {
		private int type;
		public OnclickListener(int type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			boolean activity = true;
			switch (type) {
			case ID:
				// Any tap on the school button first removes the news footer, so ok() can add it
				// again later.
				if(!isNeededAddFooter){
					((ListView)List.getRefreshableView()).removeFooterView(viewBottom);
					isNeededAddFooter = true;
				}
				if (pop.getVisibility() == View.VISIBLE) {
					hidePopView();

				} else {
					Session session = Session.getInstance();
					SharedPreferences sp = Helper.getSharedPreferences(v.getContext());
					List<JSONullableObject> listId = null;
					listId = JSONUtils.nullableList(sp.getString("rule", null));
					formatList = new ArrayList<JSONullableObject>();
					session.setPopStatus(true);
					// Tags each identity with its position in the stored list under indexFromApps,
					// since the list is reordered next.
					for(int j = 0;j <listId.size();j ++){
						JSONullableObject obj = listId.get(j);
						obj.putString("indexFromApps",j+"");
						formatList.add(obj);
					}
					
					int ruleIndex = sp.getInt("ruleIndex", 0);
					// A stored index past the end of the list falls back to 0.
					if (ruleIndex >= formatList.size()) {
						// 有权限出现load过程中切换用户的情况
						ruleIndex = 0;
					}
					
					// Moves the current identity to the top: with rules [A, B, C] and ruleIndex 2,
					// the list becomes [C, A, B], and C keeps indexFromApps "2".
					JSONullableObject objectMe = formatList.get(ruleIndex);
					formatList.remove(ruleIndex);
					formatList.add(0,objectMe);
					// A new adapter is made on each open, so its rows come from the freshly read
					// preferences.
					idAdapter = new SchoolIdAdapter(v.getContext());
					idList.setAdapter(idAdapter);
					idAdapter.setList(formatList);
					CommonUtils.showFragmentPop(v.getContext(), pop,schoolBtn, null,-fromHeight, toHeight);
				}

				// Neither mode opens an activity; this flag skips the startActivityForResult at
				// the end.
				activity = false;
				break;

			case HIDE:

				// Clearing the search text makes the text watcher reset the results before the
				// pop-up slides out.
				etSearch.setText("");
				CommonUtils.hideFragmentPop(v.getContext(), pop, schoolBtn,null, toHeight, -fromHeight, 0);
				UIUtils.closeKeyboard(getActivity());
				activity = false;
				break;

			default:
				break;
			}
			if (activity) {
				startActivityForResult(i, 0);
				getActivity().overridePendingTransition(
						R.anim.fade_in,
						R.anim.fade_out);
			}
		}
	}
	
	class BottomImageClick implements View.OnClickListener {
		private int type;

		public BottomImageClick(int type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			Intent i = new Intent();
			switch (type) {
			// Button 0 opens NewsListLActivity with type "0" and title one; button 1 opens
			// NewsListSActivity with type "1" and title two. Both pass educationType 1 and row
			// 100.
			case 0:
				i.putExtra("module", "news_child");
				i.putExtra("type", "0");
				i.putExtra("educationType", 1);
				i.putExtra("row", 100);
				i.putExtra("title", one);
				i.setClass(v.getContext(), NewsListLActivity.class);
				break;
			case 1:
				i.putExtra("module", "news_child");
				i.putExtra("type", "1");
				i.putExtra("educationType", 1);
				i.putExtra("row", 100);
				i.putExtra("title", two);
				i.setClass(v.getContext(), NewsListSActivity.class);
				break;
			default:
				break;
			}
			v.getContext().startActivity(i);
		}
	}
	
	class BannerImageClick implements View.OnClickListener {
		private List<String> list;
		
		public BannerImageClick(List<String> list){
			this.list = list;
		}
		@Override
		public void onClick(View v) {
			
			// Opens the full-screen viewer on every banner URL, starting at the page the pager
			// currently shows.
			Intent intent = new Intent(v.getContext(), ImageActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("urlList", (Serializable)list);
			intent.putExtra("index", mVp.getCurrentItem());
			v.getContext().startActivity(intent);
		}
	}
	
	@Subscriber(tag="cn.com.minovio.child.SchoolFragment.ChangeId")
	public void changeId(String index){
	
		idList.removeHeaderView(HeaderView);
		hasAddedHeader = false;
		// 关闭pop点击id 的切换
		// 关闭pop
		CommonUtils.hideFragmentPop(context, pop, schoolBtn, null,
				toHeight, -fromHeight, Integer.parseInt(index),0);
		Session.getInstance().setPopStatus(false);
		if(!isNeededAddFooter){
			List.getRefreshableView().removeFooterView(viewBottom);
			isNeededAddFooter = true;
		}
		logout();
		
		
	}
	@Subscriber(tag="hidePop")
	public void hidePop(boolean iShow){
		hidePopView();
	}
}
