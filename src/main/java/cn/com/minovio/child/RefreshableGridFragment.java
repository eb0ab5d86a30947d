/*
 * Base fragment that pages a server list into a pull-to-refresh grid. Pulling down calls
 * refresh(), which resets the page counter num to 0 before the superclass reload. Pulling up calls
 * refreshMore(), which advances num and requests the next page. getUrl() builds each request from
 * the REST base, url() and the current num, so num must be set before the URL is built. Responses
 * reach ok(), which replaces the adapter list on reload or appends to it on load-more, then
 * notifies the adapter.
 */
package cn.com.minovio.child;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.com.minovio.child.callback.AuthorizedCallback;
import cn.com.minovio.child.util.JSONUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;

public abstract class RefreshableGridFragment extends RefreshableFragment {
	protected PullToRefreshGridView gridView;
	/**
	 * Zero-based page index written into every request URL; only refresh(), refreshMore() and its
	 * failure callback change it.
	 */
	protected long num=0;
	protected long all=0;
	protected abstract AbstractAdapter getAdapter();
	protected abstract int getGridId();
	 /**
	  * onCreateView reads this once; subclasses override it to allow only one pull direction
	  * instead of both.
	  */
	 public PullToRefreshBase.Mode setMode(){
		 	return PullToRefreshBase.Mode.BOTH;
		}
	/**
	 * Example: url "/notice" with num 2 and row() 10 gives the REST base plus
	 * "/notice?page=2&rows=10"; if url already holds '?', "&page=2&rows=10" is appended instead.
	 */
	protected String getUrl(String url){
		return url.indexOf('?')==-1
				?ChildApplication.education.getRestUrl()+url+"?page="+num+"&rows="+row()
				:ChildApplication.education.getRestUrl()+url+"&page="+num+"&rows="+row();
	}
	@Override
	protected String getUrl()
	{
		return getUrl(url());
	}
	protected abstract String url();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=super.onCreateView(inflater, container, savedInstanceState);
		// A zero id means the layout has no grid, so gridView stays null; ok() checks for that.
		if(getGridId()!=0){
			PullToRefreshGridView gridView=(PullToRefreshGridView)view.findViewById(getGridId());

			gridView.setMode(this.setMode());
			gridView.setAdapter(getAdapter());
			this.gridView=gridView;
			// Set a listener to be invoked when the list should be refreshed.
			gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
					// 更新刷新时间
					String label = DateUtils.formatDateTime(refreshView.getContext(),
							System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					refresh();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
					// 更新刷新时间
					String label = DateUtils.formatDateTime(refreshView.getContext(),
							System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					refreshMore();
				}
			});
		}
		return view;
	}
	@Override
	public void refresh(AuthorizedCallback callback){
		// The counter is reset first so any URL built during the reload asks for page 0.
		num=0;
		super.refresh(callback);
	}
	@Override
	public void refresh(){
		num=0;
		super.refresh();
	}

	protected long  row(){
		return 10;
	}
	public void refreshMore(){
		// The counter is advanced before getUrl() so the request asks for the next page, e.g. from
		// 0 to 1 after the first page.
		num=num+1;
		if(getUrl()!=null){
			HttpAsyncTask task=new HttpAsyncTask(this.getActivity());
			task.setUrl(this.getUrl());
			task.get(new AuthorizedCallback(this,gridView){
				@Override
				public void logined(byte[] responseBody) {
					RefreshableGridFragment.this.ok(responseBody,true);
				}
				@Override
				public void failure(int statusCode, byte[] bs) {
					// Undo the advance so the next pull-up asks for the same page again.
					num=num-1;
					super.failure(statusCode, bs);
				}
			});
		}
	}
	@Override
	protected void ok(byte[] responseBody,boolean refreshMore){
		// Stops the pull indicator before parsing, so it stops even if parsing throws.
		if(this.gridView!=null){
			gridView.onRefreshComplete();
		}
			try{
				
				List<JSONullableObject> result = JSONUtils.nullableList(responseBody);
				List<JSONullableObject> data =getAdapter().getList();
				// No list yet means first load, so the result is set rather than appended.
				if(data==null){
					getAdapter().setList(result);
				}else{
					if(refreshMore){
						// Appends in place to the list object the adapter already holds.
						data.addAll(result);
					}else{
						getAdapter().setList(result);
					}
				}
				getAdapter().notifyDataSetChanged();
			}catch(Exception e){
			}
	}
}
