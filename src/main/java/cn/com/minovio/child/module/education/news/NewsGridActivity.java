/*
 * Loads a paged news grid with pull-to-refresh at both ends. num is the current page index and
 * row() is the page size, and both are appended to the subclass's url(). Pulling down resets num
 * to 0 and refreshes. Pulling up increments num and fetches the next page. ok() replaces the
 * adapter's list for a fresh load and appends to it for a further page.
 */
package cn.com.minovio.child.module.education.news;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.GridView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.callback.AuthorizedCallback;
import cn.com.minovio.child.util.JSONUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

public abstract class NewsGridActivity extends RefreshableActivity {

	/**
	 * Page index sent as "page". It starts at 0, is reset by each refresh and is raised by
	 * refreshMore.
	 */
	protected long num = 0;
	protected long all = 0;
	protected PullToRefreshGridView gridView;
	
	/**
	 * Picks "?" or "&" depending on whether the input already has a query. Example: "/news?type=5"
	 * with num 2 and row 10 gives the education REST URL + "/news?type=5&page=2&rows=10". A null
	 * input gives null.
	 */
	protected String getUrl(String input){
		if(input==null)return null;
		return input.indexOf('?')==-1?ChildApplication.education.getEducationRestUrl()+ input+"?page="+num+"&rows=" + row():ChildApplication.education.getEducationRestUrl()+ input+"&page="+num+"&rows=" + row();
	}
	
	@Override
	protected String getUrl() {
		return getUrl(url());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A grid id of 0 means no grid is set up, so gridView stays null and ok() skips the
		// refresh-complete call.
		if (getGridId() != 0) {
			final PullToRefreshGridView gridView = (PullToRefreshGridView) findViewById(getGridId());
			gridView.setMode(PullToRefreshBase.Mode.BOTH);
			gridView.setAdapter(getAdapter());
			this.gridView=gridView;
			gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

				@Override
				public void onPullDownToRefresh(
						PullToRefreshBase<GridView> refreshView) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							DateUtils.formatDateTime(refreshView.getContext(),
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
							DateUtils.formatDateTime(refreshView.getContext(),
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL));
					refreshMore();
				}
				
			});
		}
	}

	protected abstract int getGridId();

	protected abstract String url();
	
	protected abstract AbstractAdapter getAdapter();


	
	@Override
	public void refresh( AuthorizedCallback callback) {
		// Resets to page 0 before the base refresh, so getUrl() asks for the first page.
		num=0;
		super.refresh(callback);
	}
	
	@Override
	public void refresh() {
		num=0;
		super.refresh();
	}
	
	protected long row(){
		return 10;
	}
	
	public void refreshMore(){
		// The page number is raised before the URL is built, and a failed request lowers it again
		// so the next pull asks for the same page.
		num++;
		if (getUrl() != null) {
			HttpAsyncTask task = new HttpAsyncTask(this);
			task.setUrl(getUrl());

			task.get(new AuthorizedCallback(this, gridView) {
				@Override
				public void logined(byte[] bs) {
					ok(bs,true);
				}
				@Override
				public void failure(int statusCode, byte[] bs) {
					num--;
					super.failure(statusCode, bs);
				}
			});
		}

	}
	@Override
	protected void ok(byte[] bs, boolean more) {
		// Ends the pull indicator whether or not the response parses.
		if (gridView != null)
			gridView.onRefreshComplete();
		try {
			List<JSONullableObject> newData = JSONUtils
					.nullableList(bs);
			List<JSONullableObject> list = getAdapter().getList();
			// A missing list or a fresh load replaces the data, and a further page is appended. A
			// parse failure is caught and leaves the adapter unchanged.
			if(list == null){
				getAdapter().setList(newData);
			}else if(more){
				list.addAll(newData);

			}else{
				getAdapter().setList(newData);
			}
			getAdapter().notifyDataSetChanged();
		} catch (Exception e) {

		}
	}

}
