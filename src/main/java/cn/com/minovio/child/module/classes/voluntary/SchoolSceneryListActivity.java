/*
 * Shows a school's pictures in a pull-to-refresh grid, fetched in pages of count items for the
 * schId passed in the starting intent. Pulling down calls refresh, which resets paging and
 * replaces the contents of schoolPicList. Pulling up calls refreshMore, which appends the next
 * page. page and start are advanced before a request and rolled back if it fails. The adapter is
 * built over schoolPicList itself, so callbacks change that list in place and then notify the
 * adapter.
 */
package cn.com.minovio.child.module.classes.voluntary;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.BaseActivity;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.classes.voluntary.adapter.SchoolSceneryListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

/**图片墙*/
public class SchoolSceneryListActivity extends BaseActivity {
	/**
	 * One-based count of pages requested; refreshMore compares page * count with the list size to
	 * tell whether the last page came back full.
	 */
	private int page = 1;
	private int count=15;
	/**
	 * Offset sent for the next page; it moves with page in steps of count, so start stays equal to
	 * (page - 1) * count.
	 */
	private int start=0;
	private ImageView back;
	private TextView title;
	/**
	 * The adapter is constructed over this same list object, so it must be cleared and filled in
	 * place rather than reassigned.
	 */
	private List<JSONullableObject> schoolPicList = new ArrayList<JSONullableObject>();
	private SchoolSceneryListAdapter adapter;
	private PullToRefreshGridView pullToRefreshGridView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_scenery);
		
		initView();
		// Loads the first page straight away, without waiting for a pull gesture; the pull
		// listeners are attached only afterwards.
		refresh();
		initListener();

	}
	
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.head_title);
		title.setText("校园风光");
		pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.ptr_gridview_school_scennery);
		pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
	    adapter=new SchoolSceneryListAdapter(this,schoolPicList);
	    pullToRefreshGridView.setAdapter(adapter);
	}

	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
		pullToRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								DateUtils.formatDateTime(
										refreshView.getContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL));
						refresh();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								DateUtils.formatDateTime(
										refreshView.getContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL));
						refreshMore();
					}
				});
	}
	
	private void refresh() {
		// Paging restarts here; the URL below asks for start=0 whatever start held.
		page=1;
		 start=0;
		final HttpAsyncTask task = new HttpAsyncTask(this);
		task.setMessage("Loading...");
		task.setUrl(OfficialEducation.URL_VOLUNTARY_GET_SCH_PICS+OfficialEducation.URL_VOLUNTARY_COMMON_PARAMS+"&schId="+getIntent().getStringExtra("schId")+"&count="+count+"&start="+0);
		task.get(new HttpAsyncTask.Callback() {

			@Override
			public void success(int statusCode, byte[] bs) {
				pullToRefreshGridView.onRefreshComplete();
				JSONullableObject out=new JSONullableObject(bs);
				// The old pictures are cleared only when the reply arrives, so the grid keeps
				// showing them while the request runs.
				schoolPicList.clear();
				if (out != null)
					schoolPicList.addAll(out.getList("data"));

				if (schoolPicList != null && schoolPicList.size() > 0) {
					
					
					pullToRefreshGridView.setAdapter(adapter);

					adapter.notifyDataSetChanged();

				} else {
					showToast("没有数据");
				}
			}

			@Override
			public void failure(int statusCode, byte[] bs) {
				pullToRefreshGridView.onRefreshComplete();
				showToast("网络访问失败，请检查网络设置。");
				
				
			}
		});
	}

	private void refreshMore() {
		// A short page means nothing more to fetch. With count 15: after a first page of 15 items,
		// 15 < 1 * 15 is false, so page becomes 2 and start 15; with only 12 items, 12 < 15, so
		// just the toast shows and the indicator closes.
		if (schoolPicList.size() < page * count) {
			showToast("没有更多了");
			pullToRefreshGridView.onRefreshComplete();
		} else {
			page++;
			start+=count;

			HttpAsyncTask task = new HttpAsyncTask(this);
			task.setMessage("Loading...");
			task.setUrl(OfficialEducation.URL_VOLUNTARY_GET_SCH_PICS
					+ OfficialEducation.URL_VOLUNTARY_COMMON_PARAMS
					+ "&schId=" + getIntent().getStringExtra("schId")+"&count="+count+"&start="+start);

			task.get(new HttpAsyncTask.Callback() {

				@Override
				public void success(int statusCode, byte[] bs) {
					pullToRefreshGridView.onRefreshComplete();
					JSONullableObject out = new JSONullableObject(bs);
					// New items go after the existing ones; nothing is cleared for a further page.
					if (out != null)
						schoolPicList.addAll(out.getList("data"));

					if (schoolPicList != null && schoolPicList.size() > 0) {

						adapter.notifyDataSetChanged();
					}

				}

				@Override
				public void failure(int statusCode, byte[] bs) {
					// Undo the advance made before the request, so the next pull-up asks for the
					// same offset again.
					page--;
					start-=count;
					pullToRefreshGridView.onRefreshComplete();
					showToast("网络访问失败，请检查网络设置。");

				}
			});
		}

	}

}
