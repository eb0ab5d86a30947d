/*
 * Activity base that shows paged server data in a pull-to-refresh list with Chinese pull,
 * refreshing and release labels on both header and footer. Pull-down calls refresh(), which resets
 * the page counter num to 0. Pull-up calls refreshMore(), which advances num, requests that page
 * and rolls num back on failure. getUrl() adds page and rows parameters either to an absolute
 * "http:" address or to the REST base URL. ok() stops the indicator, then, if isData() allows,
 * replaces or extends the adapter list, with a toast when a page is empty.
 */
package cn.com.minovio.child;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.widget.ListView;

import cn.com.minovio.child.callback.AuthorizedCallback;
import cn.com.minovio.child.util.JSONUtils;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public abstract class RefreshableListActivity extends RefreshableActivity {
	protected PullToRefreshBase listView;
	/**
	 * Zero-based page index shared by getUrl(), refresh() and refreshMore().
	 */
	protected long num=0;
	protected long all=0;
	protected abstract AbstractAdapter getAdapter();
	protected abstract int getListId();
	protected String getUrl(String url){
		// Urls beginning with "http:" are used as they are; anything else is put after the REST
		// base. Example: an absolute url ending in "?x=1" with num 1 gives that url plus
		// "&page=1&rows=10".
		if(url!=null&&url.startsWith("http:"))
			return url.indexOf('?')==-1
				?url+"?page="+num+"&rows="+row()
				:url+"&page="+num+"&rows="+row();
		return url.indexOf('?')==-1
				?ChildApplication.education.getRestUrl()+url+"?page="+num+"&rows="+row()
				:ChildApplication.education.getRestUrl()+url+"&page="+num+"&rows="+row();
	}
	/**
	 * Hook: a subclass that returns false makes ok() skip parsing while still stopping the pull
	 * indicator.
	 */
	public boolean isData(){
		return true;
	}
	@Override
	protected String getUrl()
	{
		// Both a null url() and the literal text "null" count as no URL, so getUrl() returns null.
		return url()!=null&&!"null".equals(url())?getUrl(url()):null;
	}
	protected abstract String url();
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if(getListId()!=0){
			PullToRefreshListView listView=(PullToRefreshListView)findViewById(getListId());
			this.listView=listView;
			// When ifRefreshMore() is false, only pull-down is enabled, so no gesture reaches
			// refreshMore().
			if(ifRefreshMore()){
				listView.setMode(PullToRefreshBase.Mode.BOTH);
			}else{
				listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
			}
			// The (true, false) proxy addresses the header (pull-down) labels and the (false,
			// true) proxy the footer (pull-up) labels.
			ILoadingLayout endLabel = listView.getLoadingLayoutProxy(true, false);  

			endLabel.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
			endLabel.setRefreshingLabel("正在刷新中...");// 刷新的时候显示的提示
			endLabel.setReleaseLabel("放开以刷新");// 放开你就可以刷新界面
			// 脚部视图
			ILoadingLayout bottomLabel = listView.getLoadingLayoutProxy(false, true);
			bottomLabel.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示
			bottomLabel.setRefreshingLabel("正在加载更多...");// 刷新时显示的提示
			bottomLabel.setReleaseLabel("放开以加载");// 放开你就可以加载更多

			final AbstractAdapter adapter=getAdapter();
			listView.setAdapter(adapter);
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// 更新刷新时间
					String label = DateUtils.formatDateTime(refreshView.getContext(),
							System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy()
							.setLastUpdatedLabel(label);
					refresh();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// 更新刷新时间
					String label = DateUtils.formatDateTime(refreshView.getContext(),
							System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					refreshMore();
				}
			});
		}
		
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
		// The counter is advanced before the URL is built, so the request asks for the next page.
		num=num+1;
		HttpAsyncTask task=new HttpAsyncTask(this);
		task.setMessage("Loading...");
		task.setUrl(this.getUrl());
		task.get(new AuthorizedCallback(this,listView){
			@Override
			public void logined(byte[] responseBody) {
				RefreshableListActivity.this.ok(responseBody,true);
			}
			@Override
			public void failure(int statusCode, byte[] bs) {
				// Undo the advance so the next pull-up retries the same page.
				num=num-1;
				super.failure(statusCode, bs);
			}
		});
		
	}
	public boolean  ifRefreshMore(){
		return true;
	}
	@Override
	protected void ok(byte[] responseBody,boolean refreshMore){
		if(this.listView!=null)
			listView.onRefreshComplete();
		boolean isData=this.isData();
			try{
				if(isData){
					List<JSONullableObject> result = JSONUtils.nullableList(responseBody);
					List<JSONullableObject> data =getAdapter().getList();
					// First load: an empty result shows a "no data" toast but is still set, so the
					// adapter then holds an empty list.
					if(data==null){
						if(result.size()==0)
							showToast("没有数据");
						getAdapter().setList(result);
					}else{
						if(refreshMore){
							// On load-more an empty page shows a "no more" toast and appends
							// nothing.
							if(result.size()==0)
								showToast("没有更多了~");
							else
							data.addAll(result);
						}else{
							// A plain refresh replaces the whole list, with no toast even if it is
							// empty.
							getAdapter().setList(result);
						}
					}
					getAdapter().notifyDataSetChanged();
				}
			}catch(Exception e){
			}
	}
}
