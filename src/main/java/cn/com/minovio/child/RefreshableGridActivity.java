/*
 * Paged grid screen. num is the zero-based page index and row() is the page size. Pulling down
 * resets num to 0 and replaces the adapter's list. Pulling up advances num and appends the new
 * page, and a failed page request moves num back. Both end in ok, which stops the pull indicator
 * and refreshes the adapter.
 */
package cn.com.minovio.child;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.GridView;

import cn.com.minovio.child.callback.AuthorizedCallback;
import cn.com.minovio.child.util.JSONUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

public abstract class RefreshableGridActivity extends RefreshableActivity {

	protected long num=0;
	protected long all=0;

	protected abstract String url();
	/**
	 * Appends the paging query with ? or &, e.g. "/notice" at page 0 becomes
	 * base+"/notice?page=0&rows=10", and "/notice?x=1" becomes base+"/notice?x=1&page=0&rows=10".
	 */
	protected String getUrl(String url)
	{
		return url==null? null : url.indexOf('?')==-1 ? ChildApplication.education.getRestUrl()+url+"?page="+num+"&rows="+row() : ChildApplication.education.getRestUrl()+url+"&page="+num+"&rows="+row();
	}

	@Override
	protected String getUrl() {
		return getUrl(url());
	}


	protected abstract int getGridId();


	protected abstract AbstractAdapter getAdapter();
	protected PullToRefreshGridView gridView;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// A grid id of 0 means no grid, so gridView stays null and ok skips onRefreshComplete.
		if (getGridId() != 0){
			final PullToRefreshGridView gridView = (PullToRefreshGridView) findViewById(getGridId());
			gridView.setMode(PullToRefreshBase.Mode.BOTH);
			gridView.setAdapter(getAdapter());
			this.gridView = gridView;
			gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
					String label = DateUtils.formatDateTime(refreshView.getContext(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy()
							.setLastUpdatedLabel(label);
					refresh();
				}
				public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
					String label = DateUtils.formatDateTime(refreshView.getContext(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy()
							.setLastUpdatedLabel(label);
					refreshMore();
				};
			});
		}
	}

	@Override
	public void refresh(AuthorizedCallback authorizedCallback) {
		// The page index is reset before the superclass builds the URL, so a full reload always
		// asks for page 0.
		num=0;
		super.refresh(authorizedCallback);
	}

	@Override
	public void refresh() {
		num=0;
		super.refresh();
	}

	protected long row() {
		return 10;
	}

	public void refreshMore() {
		// The page index is advanced before the URL is built; failure steps it back, so a retry
		// asks for the same page again.
		++num;
		if(getUrl()!=null) {
			HttpAsyncTask task = new HttpAsyncTask(this);
			task.setUrl(getUrl());
			task.get(new AuthorizedCallback(this,gridView) {
				@Override
				public void logined(byte[] data) {
					ok(data,true);
				}
				@Override
				public void failure(int statusCode, byte[] bs) {
					--num;
					super.failure(statusCode, bs);
				}
			});
		}
	};
	
	protected void ok(byte[] data,boolean more)
	{
		if(gridView!=null)
			gridView.onRefreshComplete();
		// A first load, or any non-append load, replaces the adapter list; an append extends it.
		// Exceptions from parsing or adapter access are caught and ignored.
		try
		{
			List<JSONullableObject> list = JSONUtils.nullableList(data);
			List<JSONullableObject> allList = getAdapter().getList();
			if(allList==null)
				getAdapter().setList(list);
			else
			{
				if(more)
					allList.addAll(list);
				else
					getAdapter().setList(list);
			}
			getAdapter().notifyDataSetChanged();
		}
		catch(Exception e)
		{
			
		}
	}
}
