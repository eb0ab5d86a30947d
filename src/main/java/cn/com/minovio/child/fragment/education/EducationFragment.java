/*
 * Builds the education home screen: a paged list whose header holds an auto-scrolling banner with
 * page dots, a horizontal menu and a title bar that shows either a logo or the education name.
 * onCreateView inflates the header, sizes it from the screen width and attaches it to the list.
 * Each refresh reloads the title logo and the banner, and reloads the menu only on the first load
 * or when the Session flag asks for it. Banner data arrives as marquee entries then activity
 * entries; initFlowView builds one dot per entry, then initFragment builds the pages, and the page
 * listener keeps the dots in step. Taps on banner pages open a detail activity chosen by entry
 * type and module name.
 */
package cn.com.minovio.child.fragment.education;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ActiveDetialActivity;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.MainActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.AuthorizedCallback;
import cn.com.minovio.child.component.HorizontalListView;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.fragment.BannerAdapter;
import cn.com.minovio.child.model.MarqueeObject;
import cn.com.minovio.child.module.education.advice.AdviceDetailActivity;
import cn.com.minovio.child.module.education.homepage.NewEducaionListAdapter;
import cn.com.minovio.child.module.education.news.NewsDetailActivity;
import cn.com.minovio.child.module.education.notice.EducationNoticeDetailActivity;
import cn.com.minovio.child.module.education.notice.NoticeFragment;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.util.URLUtils;
import cn.com.minovio.child.widget.autoscrollviewpager.AutoScrollViewPager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页fragment View
 */
@SuppressLint("NewApi")
public class EducationFragment extends RefreshableListFragment {
    protected static final String TAG = "EducationFragment";
    private PullToRefreshListView noticeList;
    private MyOnPageChangeListener myOnPageChangeListener = new MyOnPageChangeListener();
    private List<ImageView> dianList;
    private TextView headTitle;
    private Button mBt_location, loginButton;
    private ImageView mIv_headImage;
    private LinearLayout mLin_dian;
    private View view;
    private View views;
    private AutoScrollViewPager mVp;
    private EducationMenuAdapter menuAdapter;
    private HorizontalListView menuListView;
    private RelativeLayout my_pager;
    /**
     * Stays true until the menu request succeeds, so a failed or never-sent menu request is
     * retried on the next refresh.
     */
    private boolean firstTimeInit = true;
    private NewEducaionListAdapter newListAdapter;
    /**
     * Index of the banner page whose dot is highlighted; initFragment resets it to 0 when pages
     * are rebuilt.
     */
    private int CurrentNum = 0;

    @Override
    public void refresh() {
        super.refresh();
        initHead();
        requestMarquee();
        // The menu is fetched on the first load, or when another part of the app has set the
        // Session flag; getEducationMenu clears both on success.
        if (Session.getInstance().isRefreshEducationMenu() || firstTimeInit) {
            getEducationMenu();
        }
    }

    @Override
    protected AbstractAdapter getAdapter() {
        // Created once and reused, so every call returns the same adapter instance for the list.
        if (newListAdapter == null) {
            newListAdapter = new NewEducaionListAdapter(getActivity());
        }
        return newListAdapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.education;
    }

    @Override
    protected int getListId() {
        return R.id.list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVp.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The superclass inflates R.layout.education; the title-bar views and the list are looked
        // up in that root, while the banner and menu live in the separate header view inflated
        // below.
        views = super.onCreateView(inflater, container, savedInstanceState);
        headTitle = (TextView) views.findViewById(R.id.head_title);
        mBt_location = (Button) views.findViewById(R.id.bt_location);
        mIv_headImage = (ImageView) views.findViewById(R.id.iv_head);
        view = inflater.inflate(R.layout.layout_education_head, null);
        menuListView = (HorizontalListView) view.findViewById(R.id.menu_list);
        my_pager = (RelativeLayout) view.findViewById(R.id.my_pager);
        int screenWidth = UIUtils.getScreenWidth(getContext());
        // Height is 9/16 of the width, but screenWidth / 16 is integer division before the double
        // conversion, so for a width of 1080 this gives 67, then 67 * 9 = 603 rather than 607.5.
        double hei = screenWidth / 16;
        int height = (int) hei * 9;
        // The menu row is a quarter of the screen width tall, e.g. 1080 / 4 = 270 pixels.
        int menuHeight = screenWidth / 4;
        // The cast requires my_pager's parent in layout_education_head to be a LinearLayout; any
        // other parent type makes this throw ClassCastException.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) my_pager
                .getLayoutParams();
        linearParams.height = height;// 控件的高强制设成height
        linearParams.width = screenWidth;// 控件的宽强制设成screenWidth
        my_pager.setLayoutParams(linearParams);

        LinearLayout.LayoutParams menuListParams = (LinearLayout.LayoutParams) menuListView
                .getLayoutParams();
        menuListParams.height = menuHeight;// 控件的高强制设成menuHeight
        menuListParams.width = screenWidth;// 控件的宽强制设成screenWidth
        menuListView.setLayoutParams(menuListParams);

        menuAdapter = new EducationMenuAdapter(getContext());
        menuListView.setAdapter(menuAdapter);
        mVp = (AutoScrollViewPager) view.findViewById(R.id.adv_pager);
        mVp.setStopScrollWhenTouch(true);
        mVp.setBorderAnimation(true);
        // Pages advance every 4000 milliseconds, and a touch stops the automatic scrolling.
        mVp.setInterval(4000);
        mVp.setOnPageChangeListener(myOnPageChangeListener);
        mLin_dian = (LinearLayout) view.findViewById(R.id.viewGroup);
        noticeList = (PullToRefreshListView) views.findViewById(R.id.list);
        // Adds the banner and menu as a list header, so they scroll with the list items.
        noticeList.getRefreshableView().addHeaderView(
                view);
        loginButton = (Button) views.findViewById(R.id.login);
        loginButton.setVisibility(View.GONE);
        headTitleList();
        return views;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only pulling up from the bottom of the list is enabled.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    /**
     * Rebuilds the dot indicator for the given entries, then builds the banner pages; dianList
     * holds the inner dot views so their index matches the page index.
     */
    private void initFlowView(List<MarqueeObject> marqueeAllList) {
        if (mLin_dian != null) {
            mLin_dian.removeAllViews();
        }
        dianList = new ArrayList<ImageView>();
        for (int i = 0; i < marqueeAllList.size(); i++) {
            RelativeLayout rl = new RelativeLayout(getContext());
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Setting a drawable resource needs the fragment attached, so a detached fragment
            // leaves the dot without a background.
            if (isAdded()) {
                view.setBackgroundResource(R.drawable.banner_dian_blur);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    10, 10);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.leftMargin = 4;
            params.rightMargin = 4;
            rl.addView(view, params);
            // Each 10 by 10 dot with 4-pixel side margins sits centred in an 18 by 18 cell.
            mLin_dian.addView(rl, 18, 18);
            rl.setTag(i);
            // Only the first five dots are visible; for entries at index 5 and above the dot is
            // still created and tracked but its cell is GONE.
            if (i > 4) {
                rl.setVisibility(View.GONE);
            }
            dianList.add(view);
        }
        initFragment(marqueeAllList);
    }

    /**
     * Builds one page per entry from fragment_education_image and installs them in the pager; must
     * run after initFlowView has filled dianList with the same number of items.
     */
    private void initFragment(List<MarqueeObject> marqueeAllList) {
        List<View> mViews = new ArrayList<View>();
        for (int i = 0; i < marqueeAllList.size(); i++) {
            MarqueeObject object = marqueeAllList.get(i);
            View v = View
                    .inflate(getContext(), R.layout.fragment_education_image, null);
            ImageView image = (ImageView) v.findViewById(R.id.iv_image);
            TextView text = (TextView) v.findViewById(R.id.tv_text);
            // Type 1 entries come from the "marquee" list and use the "/marquee2/" image path and
            // their moduleId for navigation; every other type passes the type number as a string
            // and hands the whole entry to the click listener.
            if (object.getType() == 1) {
                Helper.displayMarqueeImage(image, object.getId(), "/marquee2/", object.getType(), 1);
                text.setText(object.getTitle());
                v.setOnClickListener(new mImageClickListener(object.getModuleName(), object.getModuleId(), object.getType()));
            } else {
                Helper.displayMarqueeImage(image, object.getId(), object.getType() + "", object.getType(), 1);
                text.setText(object.getTitle());
                v.setOnClickListener(new mImageClickListener(object.getModuleName(), object, object.getType()));
            }

            mViews.add(v);
        }
        mVp.stopAutoScroll();
        mVp.startAutoScroll();
        // Keeping every page offscreen means no page is torn down and re-inflated while cycling.
        mVp.setOffscreenPageLimit(mViews.size());
        mVp.setAdapter(new BannerAdapter(mViews));
        mVp.setCycle(true);
        // The caller only invokes this with a non-empty list, so index 0 exists in dianList here.
        CurrentNum = 0;
        dianList.get(CurrentNum).setBackgroundResource(R.drawable.banner_dian_focus);
    }

    /**
     * The logo, location button and title all share one behaviour: opening the parent activity's
     * scaled window with the current title text.
     */
    private void headTitleList() {
        mIv_headImage.setOnClickListener(new MaskClickListener());
        mBt_location.setOnClickListener(new MaskClickListener());
        headTitle.setOnClickListener(new MaskClickListener());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the fragment tagged "notice" from the fragment manager when this view is
        // destroyed, if one is present.
        NoticeFragment noticeFragment = (NoticeFragment) getFragmentManager().findFragmentByTag("notice");
        if (noticeFragment != null) {
            getFragmentManager().beginTransaction().remove(noticeFragment).commit();
        }
    }

    /**
     * Requests the first page of up to 10 banner entries for the current education code and
     * rebuilds the banner from the response.
     */
    private void requestMarquee() {
        HttpAsyncTask task = new HttpAsyncTask(super.getActivity());
        task.setUrl(ChildApplication.education.getEducationRestUrl() + "/activity/select");
        task.addParameter("educationId", ChildApplication.education.getCode());
        task.addParameter("module", "1");
        task.addParameter("page", "0");
        task.addParameter("rows", "10");
        task.get(new AuthorizedCallback(this, (ProgressDialog) null) {

            @Override
            public void logined(byte[] bytes) {
                List<MarqueeObject> marqueeAllList = new ArrayList<MarqueeObject>();
                JSONullableObject obj = new JSONullableObject(bytes);
                // Both arrays are optional in the response; a missing one is returned as null and
                // skipped.
                List<JSONullableObject> activityList = obj.getList("activity");
                List<JSONullableObject> marqueeList = obj.getList("marquee");
                // Marquee entries are added before activity entries, so they occupy the first
                // banner pages and dots.
                if (marqueeList != null) {
                    for (int i = 0; i < marqueeList.size(); i++) {
                        MarqueeObject object = new MarqueeObject();
                        JSONullableObject objectMarquee = marqueeList.get(i);
                        object.setType(1);
                        object.setId(objectMarquee.getString("id"));
                        object.setModuleName(objectMarquee.getString("moduleName"));
                        // moduleId becomes the id passed to the detail activity when a type 1 page
                        // is tapped.
                        object.setModuleId(objectMarquee.getLong("moduleId"));
                        object.setEducationId(objectMarquee.getString("educationId"));
                        object.setTitle(objectMarquee.getString("title"));
                        object.setCreateTime(objectMarquee.getLong("createTime"));
                        marqueeAllList.add(object);
                    }
                }
                if (activityList != null) {
                    for (int i = 0; i < activityList.size(); i++) {
                        MarqueeObject object = new MarqueeObject();
                        JSONullableObject objectActivity = activityList.get(i);
                        object.setType(2);
                        // Type 2 entries keep their id as a string; the click listener later
                        // parses it with Long.parseLong.
                        object.setId(objectActivity.getString("id"));
                        object.setTitle(objectActivity.getString("title"));
                        object.setContent(objectActivity.getString("content"));
                        object.setSummary(objectActivity.getString("summary"));
                        object.setLink(objectActivity.getString("link"));
                        marqueeAllList.add(object);
                    }
                }
                // With no entries, the dots are cleared and the pager gets an empty adapter so old
                // pages are no longer shown.
                if (marqueeAllList.size() > 0) {
                    initFlowView(marqueeAllList);
                } else {
                    mLin_dian.removeAllViews();
                    mVp.setAdapter(new BannerAdapter(new ArrayList<View>()));
                }
            }
        });
    }

    /**
     * Fetches the menu items for the current education code and puts them in the horizontal menu
     * adapter.
     */
    private void getEducationMenu() {//获取主页模块
        HttpAsyncTask task = new HttpAsyncTask(getContext());
        task.setUrl(ChildApplication.education.getEducationRestUrl() + "/menu/data");
        task.addParameter("educationId", ChildApplication.education.getCode());
        // If the version name cannot be read, the exception is swallowed and the request goes out
        // without a version parameter.
        try {
            task.addParameter("version", getVersionName());
        } catch (Exception e) {
        }
        task.get(new HttpAsyncTask.Callback() {
            @Override
            public void success(int statusCode, byte[] bytes) {
                // Only a successful response clears both flags, so later refreshes skip the menu
                // request until the Session flag is set again.
                firstTimeInit = false;
                Session.getInstance().setRefreshEducationMenu(false);
                List<JSONullableObject> menuList = JSONUtils.nullableList(bytes);
                menuAdapter.setList(menuList);
                menuAdapter.notifyDataSetChanged();
                // An empty list still replaces the adapter contents, leaving the menu empty, and
                // shows a toast.
                if (menuList.size() == 0) {
                    showToast("暂未获取到该区域的菜单");
                }
            }

            @Override
            public void failure(int statusCode, byte[] bytes) {
                showToast("获取区域菜单失败");
            }
        });
    }

    /**
     * Returns the installed package's versionName from the package manager; throws if the package
     * info cannot be read.
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getContext().getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getContext().getPackageName(),
                PackageManager.GET_ACTIVITIES);
        int versionCode = packInfo.versionCode;
        String version = packInfo.versionName;
        return version;
    }


    private void initHead() {
        // The logo URL is built from the education code, e.g. code X gives the image base URL
        // followed by "/X/logo-v2.png".
        String Url = OfficialEducation.CHILD_SPRING_EDUCATION_FILE_IMGURL + "/" + ChildApplication.education.getCode()
                + "/logo-v2.png";
        headTitle.setText(ChildApplication.education.getName());
        ImageLoader.getInstance().loadImage(
                Url,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // The logo stays hidden while loading, so the title text shows until an
                        // image arrives.
                        mIv_headImage.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        mIv_headImage.setVisibility(View.GONE);
                        headTitle.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        mIv_headImage.setImageBitmap(loadedImage);
                        mIv_headImage.setVisibility(View.VISIBLE);
                        // INVISIBLE rather than GONE keeps the title's space in the layout while
                        // the logo replaces it.
                        headTitle.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        mIv_headImage.setVisibility(View.GONE);
                        headTitle.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    protected String  url() {
        // Endpoint for the paged list items, with the education code added as the educationId
        // query parameter.
        return URLUtils.url(ChildApplication.education.getEducationRestUrl() + "/index", "educationId", ChildApplication.education.getCode());
    }

    @Override
    protected long  row() {
        // Page size the superclass uses when requesting list items.
        return (long) 20;
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        boolean isAutoPlay = false;

        @Override
        public void onPageScrollStateChanged(int paramInt) {

        }

        @Override
        public void onPageScrolled(int paramInt1, float paramFloat,
                                   int paramInt2) {

        }

        /**
         * Highlights the dot at the selected position and blurs all others; pos must be a valid
         * index in dianList.
         */
        @Override
        public void onPageSelected(final int pos) {
            for (int i = 0; i < dianList.size(); i++) {
                if (i == pos) {
                    dianList.get(pos).setBackgroundResource(R.drawable.banner_dian_focus);
                } else {
                    dianList.get(i).setBackgroundResource(R.drawable.banner_dian_blur);
                }
            }
        }
    }

    /**
     * Opens the detail screen for a banner page; type selects between module-based navigation and
     * the activity detail screen.
     */
    class mImageClickListener implements View.OnClickListener {
        private String module;
        private long id;
        private MarqueeObject marqueeObject;
        private int type;


        /**
         * Used for type 1 marquee entries, where id is the target module's id and no entry object
         * is kept.
         */
        public mImageClickListener(String module, long id, int type) {
            this.module = module;
            this.id = id;
            this.type = type;
        }

        /**
         * Used for other types; the entry's string id must be a decimal long or Long.parseLong
         * throws NumberFormatException, which happens while pages are being built.
         */
        public mImageClickListener(String module, MarqueeObject marqueeObject, int type) {
            this.module = module;
            this.marqueeObject = marqueeObject;
            this.id = Long.parseLong(marqueeObject.getId());
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // For type 1 the three substring checks are independent, so a module name containing
            // more than one of "advice", "notice" and "news" starts each matching activity; a name
            // with none of them does nothing.
            if (type == 1) {
                if (module.contains("advice")) {
                    Intent i = new Intent();
                    i.setClass(v.getContext(), AdviceDetailActivity.class);
                    i.putExtra("id", id);
                    v.getContext().startActivity(i);
                }
                if (module.contains("notice")) {
                    Intent i = new Intent();
                    i.setClass(v.getContext(), EducationNoticeDetailActivity.class);
                    i.putExtra("id", id);
                    i.putExtra("module", "notice_education");
                    v.getContext().startActivity(i);
                }
                if (module.contains("news")) {
                    Intent i = new Intent();
                    i.setClass(v.getContext(), NewsDetailActivity.class);
                    i.putExtra("id", id);
                    i.putExtra("module", "news_education");
                    v.getContext().startActivity(i);
                }
            } else {
                Intent i = new Intent();
                i.setClass(v.getContext(), ActiveDetialActivity.class);
                i.putExtra("id", id);
                // The whole entry travels with the intent, so the activity detail screen gets
                // title, content, summary and link without another request.
                i.putExtra("bean", marqueeObject);
                v.getContext().startActivity(i);
            }
        }
    }

    class MaskClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Assumes the hosting activity is MainActivity; any other host makes this cast throw
            // ClassCastException.
            MainActivity parentActivity = (MainActivity) getActivity();
            parentActivity.ScaleWindow(headTitle.getText().toString());
        }
    }
}
