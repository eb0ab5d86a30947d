/*
 * Shows a paged, filterable list of colleges in a pull-to-refresh list. Pulling down reloads the
 * first page and pulling up appends the next page of 20. getCollegeList builds each request from
 * the filter values held by the SearchItems singleton and from PreferenceManager, and ok merges
 * the reply into SchoolAdapter. Four CheckBox buttons open a sliding panel (searchLayout) holding
 * one or two lists filled from DefaultSearchList. EventBus events with the tags below update the
 * panel and SearchItems, and some of them reload the list.
 */
package cn.com.minovio.child.module.classes.voluntary;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.easemob.chatui.util.PreferenceManager;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.module.classes.voluntary.adapter.LocationListAdapter;
import cn.com.minovio.child.module.classes.voluntary.adapter.MajorListOneAdapter;
import cn.com.minovio.child.module.classes.voluntary.adapter.MajorListTwoAdapter;
import cn.com.minovio.child.module.classes.voluntary.adapter.SchoolListAdapter;
import cn.com.minovio.child.module.classes.voluntary.adapter.SearchListLeftAdapter;
import cn.com.minovio.child.module.classes.voluntary.adapter.SearchListRightAdapter;
import cn.com.minovio.child.module.classes.voluntary.adapter.TypesListAdapter;
import cn.com.minovio.child.module.classes.voluntary.utils.DefaultSearchList;
import cn.com.minovio.child.module.classes.voluntary.utils.SearchItems;
import cn.com.minovio.child.module.classes.voluntary.utils.VoluntaryUrlUtils;
import cn.com.minovio.child.util.UIUtils;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * The search panel is open exactly while searchLayout is VISIBLE, and checkedNow then holds the
 * button that opened it; setViewShow is only reached right after checkedNow is assigned.
 */
public class CollegesListActivity extends RefreshableActivity implements View.OnClickListener {

    /**
     * Pull-to-refresh wrapper around the college list; its adapter is SchoolAdapter.
     */
    private PullToRefreshListView List;
    private View title_view;
    private View search_view;
    private ImageView searchImg;
    private LinearLayout searchLayout;
    private ListView leftList;
    private ListView rightList;
    private CheckBox mBt_Location;
    private CheckBox mBt_Major;
    private CheckBox mBt_Type;
    private CheckBox mBt_Search;
    /**
     * Button whose panel is currently open; setViewHide unchecks it when the panel closes.
     */
    private CheckBox checkedNow;

    /**
     * Slide distances for the panel animations: toHeight is the title bar plus search bar height,
     * and fromHeight is the rest of the screen height.
     */
    private float fromHeight;
    private float toHeight;

    private LocationListAdapter locAdapter;
    private TypesListAdapter typesAdapter;
    private SearchListLeftAdapter searchsAdapter;
    private SearchListRightAdapter searchsTwoAdapter;
    private MajorListOneAdapter majorLeftAdapter;
    private MajorListTwoAdapter majorRightAdapter;
    private SchoolListAdapter SchoolAdapter;
   
    /**
     * Index of the last page loaded; the request start offset is 20 * num.
     */
    private long num=0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_college_list;
    }

    @Override
    protected int getTitleId() {
        return R.string.college_list;
    }

    @Override
    public void refresh() {
        // Always reloads from the first page and resets the page counter before the base class
        // refresh runs.
        getCollegeList(false);
        super.refresh();
    }

    private void refreshMore() {
        getCollegeList(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        initView();
        setListPullListeners();
        SchoolAdapter = new SchoolListAdapter(this);
        List.setAdapter(SchoolAdapter);
        
        locAdapter = new LocationListAdapter(this);
        typesAdapter =new TypesListAdapter(this);
        searchsAdapter =new SearchListLeftAdapter(this);
        searchsTwoAdapter = new SearchListRightAdapter(this);
        majorLeftAdapter = new MajorListOneAdapter(this);
        majorRightAdapter =new MajorListTwoAdapter(this);
        // The heights are read from getMeasuredHeight, so they hold whatever has been measured at
        // this point in onCreate.
        toHeight = title_view.getMeasuredHeight() + search_view.getMeasuredHeight();
        fromHeight = UIUtils.getScreenHeight(this) - toHeight;
    }
    @Override
    protected void onStart() {
    	super.onStart();
    	// Runs on every onStart, so the same click listeners are assigned again each time the
    	// screen comes back.
    	setListeners();
    	// Fills the shared undergraduate and junior-college major lists only when they are still
    	// null, so later starts reuse what is already loaded; the Major panel reads whichever list
    	// matches the batch.
    	if ( DefaultSearchList.getDefaultBkMajorList()==null) {
    		DefaultSearchList.setDefaultBkMajorList(this);
		}
    	if ( DefaultSearchList.getDefaultZkMajorList()==null) {
    		DefaultSearchList.setDefaultZkMajorList(this);
		}
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // SearchItems holds the filter selections that getCollegeList reads; destroy is called on
        // it when this screen goes away.
        SearchItems.getInstance().destroy();
    }

    private void initView() {
        title_view = findViewById(R.id.title_view);
        search_view = findViewById(R.id.search_view);
        searchImg = (ImageView)findViewById(R.id.search);
        List = (PullToRefreshListView) findViewById(R.id.list);
        mBt_Location = (CheckBox)findViewById(R.id.btn_loction);
        mBt_Major = (CheckBox)findViewById(R.id.btn_major);
        mBt_Type = (CheckBox)findViewById(R.id.btn_type);
        mBt_Search = (CheckBox)findViewById(R.id.btn_search);
        searchLayout = (LinearLayout)findViewById(R.id.hide_list_view);
        leftList = (ListView)findViewById(R.id.list_one);
        rightList = (ListView)findViewById(R.id.list_two);

        searchImg.setVisibility(View.VISIBLE);
    }

    private void setListeners() {
        mBt_Location.setOnClickListener(this);
        mBt_Major.setOnClickListener(this);
        mBt_Type.setOnClickListener(this);
        mBt_Search.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        searchImg.setOnClickListener(this);
    }

    /**
     * Sends one page request with the current filters and hands a successful reply to ok together
     * with the same more flag.
     */
    private void getCollegeList(final boolean more) {
        HttpAsyncTask task = new HttpAsyncTask(this);
        task.setMessage("Loading...");
        task.setUrl(VoluntaryUrlUtils.getCollege_List());
        task.addParameter("wl", PreferenceManager.getInstance().getWenOrLi());
        // Paging example: the first load sends start 0 (num 0), the first pull-up raises num to 1
        // and sends start 20, and the next sends start 40. A plain refresh resets num to 0.
        if (more) {
			num++;
			task.addParameter("start", 20*num);
			task.addParameter("count", 20);
		}else {
			num = 0;
			task.addParameter("start", 0);
			task.addParameter("count", 20);
		}
        
        // Each filter is sent only when it is non-empty and not "不限", which stands for no
        // restriction here. The location, type and major buttons also take the chosen value as
        // their label, or go back to their default label when "不限" is chosen.
        if(!TextUtils.isEmpty(SearchItems.getInstance().getLocation())){
			if(	!SearchItems.getInstance().getLocation().equals("不限"))
			{
				task.addParameter("region", SearchItems.getInstance().getLocation());
			}
			mBt_Location.setText(SearchItems.getInstance().getLocation().equals("不限")?"地区":SearchItems.getInstance().getLocation());
		}
		
		if(!TextUtils.isEmpty(SearchItems.getInstance().getType())){
			if(!SearchItems.getInstance().getType().equals("不限"))
			{
				task.addParameter("schType", SearchItems.getInstance().getType());
			}
			mBt_Type.setText(SearchItems.getInstance().getType().equals("不限")?"类别":SearchItems.getInstance().getType());
		}

		// Batch and school level change the request but no button label.
		if(!TextUtils.isEmpty(SearchItems.getInstance().getBatch())){
			if(!SearchItems.getInstance().getBatch().equals("不限")){
				task.addParameter("batch",SearchItems.getInstance().getBatch());
			}
		}

		if(!TextUtils.isEmpty(SearchItems.getInstance().getSchLevel())){
			if(!SearchItems.getInstance().getSchLevel().equals("不限")){
				task.addParameter("schLevel",SearchItems.getInstance().getSchLevel());
			}
		}

		if(!TextUtils.isEmpty(SearchItems.getInstance().getMajorName())){
			if(!SearchItems.getInstance().getMajorName().equals("不限")){
				task.addParameter("major",SearchItems.getInstance().getMajorName());
			}
			mBt_Major.setText((SearchItems.getInstance().getMajorName().equals("不限"))?"开设专业":SearchItems.getInstance().getMajorName());
		}
   		// Sends the stored evaluation score only when one is saved.
   		if(!TextUtils.isEmpty( PreferenceManager.getInstance().getEvaluateScore())){
   			task.addParameter("score", PreferenceManager.getInstance().getEvaluateScore());
   		}
   		// Fixed client identification parameters sent with every request.
   		task.addParameter("_appid", "gaokao");
   		task.addParameter("_platform", "Android");
   		task.addParameter("_vcode", "270");
   		task.addParameter("_vinterface", "1");
        task.get(new HttpAsyncTask.Callback() {
            @Override
            public void success(int statusCode, byte[] response) {
                CollegesListActivity.this.ok(response, more);
            }

            @Override
            public void failure(int statusCode, byte[] response) {
                // Undoes the page increment after a failed load-more, so the next pull-up asks for
                // the same page again. The refresh spinner is stopped in both cases.
                if (more) {
                    num--;
                }
                List.onRefreshComplete();
            }
        });
    }


	//解析数据
	@Override
	protected void ok(byte[] response,boolean more){
		// Stops the refresh spinner before parsing, so it also stops when parsing fails.
		if (List != null) {
			List.onRefreshComplete();
		}
		JSONullableObject json = new JSONullableObject(response);
		try {
			// Merge rules: with no earlier list, the reply becomes the list and an empty reply
			// shows the "no data" toast. On load-more, items are appended to the adapter's own
			// list, or a "no more" toast is shown when the page is empty. On a plain refresh the
			// list is replaced.
			List<JSONullableObject>listmore = json.getList("data");
			List<JSONullableObject>listbefore = SchoolAdapter.getList();
			if (listbefore == null) {
				if (listmore.size()==0) {
					showToast("没有数据");
				}
				SchoolAdapter.setList(listmore);
			}else if(more){
				if (listmore.size()==0) {
					showToast("没有更多了~");
				}else {
					listbefore.addAll(listmore);
				}
			}else {
				SchoolAdapter.setList(listmore);
			}
			SchoolAdapter.notifyDataSetChanged();
		} catch (Exception e) {
	
		}

	}
	  /**
     * init List view's listener
     */
    private void setListPullListeners(){
        List.setMode(PullToRefreshBase.Mode.BOTH);
        // The first proxy only changes the header (pull-down) labels and the second only the
        // footer (pull-up) labels.
        ILoadingLayout startLabels = List.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新中..."); // 刷新时
        startLabels.setReleaseLabel("放开以刷新");// 下拉达到一定距离时，显示的提示
        ILoadingLayout endLabels = List.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载更多..."); // 加载时
        endLabels.setReleaseLabel("放开以加载");// 上拉达到一定距离时，显示的提示

        List.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        DateUtils.formatDateTime(refreshView.getContext(), System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        DateUtils.formatDateTime(refreshView.getContext(), System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                refreshMore();
            }
        });
        }

    @Override
    public void onClick(View v) {
        setTextColor(v);
        setViewHide();

        if (v == mBt_Location) {
            if (mBt_Location.isChecked()) {
                checkedNow = mBt_Location;
                setViewShow();
                leftList.setVisibility(View.VISIBLE);
                leftList.setAdapter(locAdapter);
                locAdapter.setList(DefaultSearchList.getDefaultLocationList());
                locAdapter.notifyDataSetChanged();
            } else {
                setViewHide();
            }
        }

        if (v == mBt_Major) {
            if (mBt_Major.isChecked()) {
                checkedNow = mBt_Major;
                setViewShow();
                leftList.setVisibility(View.VISIBLE);
                rightList.setVisibility(View.VISIBLE);
                leftList.setAdapter(majorLeftAdapter);
                // Picks the junior-college major tree when the batch contains "zk" and the
                // undergraduate tree otherwise. The left list is left unchanged if the chosen tree
                // has not been loaded yet.
                if(SearchItems.getInstance().getBatch() != null && SearchItems.getInstance().getBatch().contains("zk")) {
                if (DefaultSearchList.getDefaultZkMajorList() != null) {
                    majorLeftAdapter.setList(DefaultSearchList.getDefaultZkMajorList());
                }
            }else{
                if(DefaultSearchList.getDefaultBkMajorList() != null)
                    majorLeftAdapter.setList(DefaultSearchList.getDefaultBkMajorList());
                }
                majorLeftAdapter.notifyDataSetChanged();
                majorLeftAdapter.setSelectedIdex(SearchItems.getInstance().getSearchIndexMajor());
                rightList.setAdapter(majorRightAdapter);
                // The right list depends on the stored major index. Entry 0 shows its "childs"
                // directly, while any other entry shows the "childs" of its first child, one level
                // deeper. hideSearchMajor uses the same rule.
                JSONullableObject json = majorLeftAdapter.getList() == null ? null : (JSONullableObject) majorLeftAdapter.getList().get(SearchItems.getInstance().getSearchIndexMajor());
                if (json != null) {
                    majorRightAdapter.setList(SearchItems.getInstance().getSearchIndexMajor() == 0 ? json.getList("childs") : json.getList("childs").get(0).getList("childs"));
                }
                majorRightAdapter.notifyDataSetChanged();

            } else {
                setViewHide();
            }
        }

        if (v == mBt_Type) {
            if (mBt_Type.isChecked()) {
                checkedNow = mBt_Type;
                setViewShow();
                leftList.setVisibility(View.VISIBLE);
                leftList.setAdapter(typesAdapter);
                typesAdapter.setList(DefaultSearchList.getDefaultTypesList());
                typesAdapter.notifyDataSetChanged();
            } else {
                setViewHide();
            }
        }

        if (v == mBt_Search) {
            if (mBt_Search.isChecked()) {
                checkedNow = mBt_Search;
                setViewShow();
                leftList.setVisibility(View.VISIBLE);
                rightList.setVisibility(View.VISIBLE);
                leftList.setAdapter(searchsAdapter);
                searchsAdapter.setList(DefaultSearchList.getDefaultSearchList());
                searchsAdapter.notifyDataSetChanged();
                // Restores the left highlight from the stored search index, and the right list
                // shows the options for that index.
                searchsAdapter.setSelectedIdex(SearchItems.getInstance().getSearchIndex());
                
                rightList.setAdapter(searchsTwoAdapter);
                searchsTwoAdapter.setList(DefaultSearchList.getDefaultSearchTwoList(SearchItems.getInstance().getSearchIndex()));
            } else {
                setViewHide();
            }
        }

        // A tap on the panel's own background closes it.
        if (v == searchLayout) {
            setViewHide();
        }

        // The search icon opens the college search screen with type 0 and closes the panel.
        if (v == searchImg) {
            Intent i = new Intent(v.getContext(), SearchCollegeActivity.class);
            i.putExtra("type", 0);
            v.getContext().startActivity(i);
            setViewHide();
        }
    }

    /**
     * Sets all four buttons to gray, then turns only the clicked one blue; any other view leaves
     * all four gray.
     */
    private void setTextColor(View v) {
        mBt_Location.setTextColor(getResources().getColor(R.color.gray));
        mBt_Major.setTextColor(getResources().getColor(R.color.gray));
        mBt_Type.setTextColor(getResources().getColor(R.color.gray));
        mBt_Search.setTextColor(getResources().getColor(R.color.gray));
        if (v == mBt_Location) {
            mBt_Location.setTextColor(getResources().getColor(R.color.blue_dash));
        } else if (v == mBt_Major) {
            mBt_Major.setTextColor(getResources().getColor(R.color.blue_dash));
        } else if (v == mBt_Type) {
            mBt_Type.setTextColor(getResources().getColor(R.color.blue_dash));
        } else if (v == mBt_Search) {
            mBt_Search.setTextColor(getResources().getColor(R.color.blue_dash));
        }
    }

    private void setViewHide() {
        // Does nothing when the panel is already hidden, which is why onClick can call it more
        // than once per click. It relies on checkedNow being set whenever the panel is visible.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            // Slides the panel from toHeight to -fromHeight (upward) over 200 ms while it is set
            // to GONE. setViewShow runs the reverse slide.
            TranslateAnimation trans = new TranslateAnimation(0, 0, toHeight, -fromHeight);
            trans.setDuration(200);
            searchLayout.startAnimation(trans);
            searchLayout.setVisibility(View.GONE);
            checkedNow.setChecked(false);

            if (leftList.getVisibility() == View.VISIBLE) {
                // Both lists are hidden too, so the next panel only shows the lists its button
                // turns on; the Location and Type panels use only the left list.
                leftList.setVisibility(View.GONE);
            }
            if (rightList.getVisibility() == View.VISIBLE) {
                rightList.setVisibility(View.GONE);
            }
        }
    }

    private void setViewShow() {
        searchLayout.setVisibility(View.VISIBLE);
        TranslateAnimation trans = new TranslateAnimation(0, 0, -fromHeight, toHeight);
        trans.setDuration(200);
        searchLayout.startAnimation(trans);
    }
    
    @Subscriber(tag="hideSearch_Voluntary_location_changed")
    public void hideSearch(boolean ishide){
    	setViewHide();
        refresh();
    }
    
    @Subscriber(tag="Voluntary_search_item_changed")
    public void hideSearch(int position){
    	searchsAdapter.setSelectedIdex(position);
        searchsAdapter.notifyDataSetChanged();
        SearchItems.getInstance().setSearchIndex(position);
        rightList.setAdapter(searchsTwoAdapter);
        searchsTwoAdapter.setList(DefaultSearchList.getDefaultSearchTwoList(position));
        searchsTwoAdapter.notifyDataSetChanged();
    }
    
    @Subscriber(tag="Voluntary_search_item_major_changed")
    public void hideSearchMajor(int position){
        // Entry 0 clears the major filter to "不限", resets the chosen major name index to -1,
        // closes the panel and reloads the colleges. Any other entry only stores the index and
        // shows its sub-majors (the first child's "childs"), so the panel stays open for the next
        // choice.
        if(position == 0) {
            majorLeftAdapter.setSelectedIdex(position);
            majorLeftAdapter.notifyDataSetChanged();
            SearchItems.getInstance().setMajorName("不限");
            SearchItems.getInstance().setSearchIndexMajor(position);
            SearchItems.getInstance().setSearchIndexMajorName(-1);
            List<JSONullableObject> rightMajorList = majorLeftAdapter.getList().get(position).getList("childs");
            rightList.setAdapter(majorRightAdapter);
            majorRightAdapter.setList(rightMajorList);
            majorRightAdapter.notifyDataSetChanged();
            setViewHide();
            refresh();
        }else{
            majorLeftAdapter.setSelectedIdex(position);
            majorLeftAdapter.notifyDataSetChanged();
            SearchItems.getInstance().setSearchIndexMajor(position);
            SearchItems.getInstance().setSearchIndexMajorName(-1);
            List<JSONullableObject> rightMajorList = majorLeftAdapter.getList().get(position).getList("childs").get(0).getList("childs");
            rightList.setAdapter(majorRightAdapter);
            majorRightAdapter.setList(rightMajorList);
            majorRightAdapter.notifyDataSetChanged();
        }
    }
}
