/*
 * Fragment that shows one student's header (photo, name, gender, age) above a paged pull-up list,
 * next to a separate summary list. Pages are fetched with the same num counter and getUrl() scheme
 * as the other refreshable views. ok() splits each page: rows whose type is 1 go to the summary
 * adapter, and the rest go to the main adapter. refresh() resets the page and also reloads the
 * student header through setHead(), whose callback fills the TextViews and image found in
 * onCreateView. okGrow() sends responses to the superclass ok() without splitting them.
 */
package cn.com.minovio.child;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.minovio.child.callback.AuthorizedCallback;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.circleimage.CircleImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public abstract class RefreshableScrollFragment extends RefreshableFragment {
	protected PullToRefreshListView listView;
	 /**
	  * The header views are found in onCreateView and filled by setHead(); they are null until the
	  * view is created.
	  */
	 protected CircleImageView image;
	 protected TextView gender;
	 protected TextView age;
	 protected TextView name;
	/**
	 * Zero-based page index shared by getUrl(), refresh() and refreshMore().
	 */
	protected long num=0;
	protected long all=0;
	protected abstract int getScrollId();
	protected abstract  int getHeaderId();
	protected abstract  AbstractAdapter getAdapter();
	protected abstract	 AbstractAdapter getSummaryAdapter();
	protected abstract int getSummaryListId();
	protected abstract String getStudentId();
	protected ListView summaryList;
	/**
	 * Rebuilt on every ok() call, so it holds only the type-1 rows of the latest page.
	 */
	protected List<JSONullableObject> summaryListData;
		
	protected String getUrl(String url){
		// url must not be null here; getUrl() checks that before calling.
		if(url.startsWith("http:"))
			return url.indexOf('?')==-1
				?url+"?page="+num+"&rows="+row()
				:url+"&page="+num+"&rows="+row();
		return url.indexOf('?')==-1
				?ChildApplication.education.getRestUrl()+url+"?page="+num+"&rows="+row()
				:ChildApplication.education.getRestUrl()+url+"&page="+num+"&rows="+row();
	}
	@Override
	protected String getUrl()
	{
		return url()==null?null:getUrl(url());
	}
	protected abstract String url();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=super.onCreateView(inflater, container, savedInstanceState);
		if(getScrollId()!=0){
			PullToRefreshListView listView=(PullToRefreshListView)view.findViewById(getScrollId());
			// The summary list lives in the same layout and gets its own header from
			// grow_tag_list_headview.
			summaryList=(ListView) view.findViewById(getSummaryListId());
			View headViewSummaryList=LayoutInflater.from(getActivity()).inflate(R.layout.grow_tag_list_headview,null);
			summaryList.addHeaderView(headViewSummaryList);
			View headView=LayoutInflater.from(getActivity()).inflate(getHeaderId(), null);
			this.image=(CircleImageView) headView.findViewById(R.id.image);
			this.gender=(TextView) headView.findViewById(R.id.gender);
			this.age=(TextView) headView.findViewById(R.id.age);
			this.name=(TextView) headView.findViewById(R.id.name);
			// The header is added to the inner ListView before setAdapter, which older Android
			// ListViews require.
			listView.getRefreshableView().addHeaderView(headView);
			// Only pull-up is enabled, so the pull-down listener below does not fire from a
			// gesture; reloads come from refresh().
			listView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
			final AbstractAdapter adapter=getAdapter();
			
			listView.setAdapter(adapter);
			summaryList.setAdapter(getSummaryAdapter());
			this.listView=listView;
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// 更新刷新时间
					String label = DateUtils.formatDateTime(refreshView.getContext(),
							System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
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
		return view;
	}
	@Override
	public void refresh(AuthorizedCallback callback){
		// Unlike refresh(), this overload does not reload the student header.
		num=0;
		super.refresh(callback);
		
	}
	
	@Override
	public void refresh(){
		num=0;
		super.refresh();
		// Runs after the list reload and fetches the student record in its own request.
		setHead();
		
	}
	protected long  row(){
		return 10;
	}
	public void refreshMore(){
		// The counter is advanced before the URL is built; the failure callback rolls it back so
		// the same page is retried.
		num=num+1;
		if(this.getUrl()!=null){
			HttpAsyncTask task=new HttpAsyncTask(this.getContext());
			task.setUrl(this.getUrl());
			task.get(new AuthorizedCallback(this,listView){
				@Override
				public void logined(byte[] responseBody) {
					RefreshableScrollFragment.this.ok(responseBody,true);
				}	
				@Override
				public void failure(int statusCode, byte[] bs) {
					num=num-1;
					super.failure(statusCode, bs);
				}
			});
		}
	}
	@Override
	protected void ok(byte[] responseBody,boolean refreshMore){
		if(this.listView!=null)
			listView.onRefreshComplete();
			try{
				List<JSONullableObject> result = JSONUtils.nullableList(responseBody);
				// Example: a page of [A type 1, B type 0, C type 1] leaves [B] for the main list
				// and [A, C] for the summary list.
				summaryListData =new ArrayList<JSONullableObject>();
				List<JSONullableObject> data =getAdapter().getList();
				List<JSONullableObject> summarylist=getSummaryAdapter().getList();
				// With a null result, neither adapter list changes, but both adapters are still
				// notified below.
				if(result!=null){
							// type为1的条目移入汇总列表
							for(Iterator<JSONullableObject> iter=result.iterator();iter.hasNext();){
								JSONullableObject object=iter.next();
								if(object.getInt("type")==1){
									summaryListData.add(object);
									iter.remove();
								}
							}
				
				if(data==null){
					getAdapter().setList(result);
				}else{
					if(refreshMore){
						// Appends in place to the list the main adapter already holds.
						data.addAll(result);
					}else{
						getAdapter().setList(result);
					}
				}
				// Every branch sets this page's summary rows, so on load-more the earlier summary
				// rows are replaced, not extended.
				if(summarylist==null){
					getSummaryAdapter().setList(summaryListData);
				}else{
					if(refreshMore){
						getSummaryAdapter().setList(summaryListData);
					}else{
						getSummaryAdapter().setList(summaryListData);
					}
				}
				}
				getAdapter().notifyDataSetChanged();
				getSummaryAdapter().notifyDataSetChanged();
			}catch(Exception e){}
	}
	@Override
	protected void okGrow(byte[] bytes, boolean refreshMore) {
		super.ok(bytes, refreshMore);
	}
	/**
	 * 设置summaryList信息
	 */
	private void setSummaryList(){
		// Fetches the student's /grow/summary rows, drops those with type 0 and sets the rest on
		// the summary adapter; failures are ignored.
		HttpAsyncTask task = new HttpAsyncTask(getActivity());
		task.setPath("/grow/summary");
		task.addParameter("studentId", getStudentId());
		task.get(new HttpAsyncTask.Callback(){
			@Override
			public void success(int statusCode, byte[] result) {
				List<JSONullableObject> summaryRows=JSONUtils.nullableList(result);
				for(Iterator<JSONullableObject> iter=summaryRows.iterator();iter.hasNext();){
					JSONullableObject object=iter.next();
					if(object.getInt("type")==0){
						iter.remove();
					}
				}
				getSummaryAdapter().setList(summaryRows);
			}
			@Override
			public void failure(int statusCode, byte[] bs) {
				
			}
		});
	}
	
	/**
	 * 设置头像，名字，年龄，性别
	 */
	private void setHead(){
		HttpAsyncTask task = new HttpAsyncTask(getActivity());
		// Path is "/student/" plus getStudentId(), with no query parameters.
		task.setPath("/student/"+getStudentId());
		task.get(new HttpAsyncTask.Callback(){
			@Override
			public void success(int statusCode, byte[] result) {
				JSONullableObject  student=new JSONullableObject(result);
				name.setText(student.getString("name").toString());
				if(student.getString("gender")!=null){
					// Shows the male label for gender "1" and the female label for any other
					// value.
					gender.setText(student.getString("gender").equals("1") ? "男":"女");
				}
				if(student.getString("birthday")!=null){
					// Expects the birthday as year-month-day split by '-', the same shape as the
					// formatted current date below.
					String[] birArray=student.getString("birthday").split("-");
					long current=System.currentTimeMillis();//当前时间毫秒数
					// The current date is formatted with SimpleDateFormat's default time zone and
					// split into year, month and day parts.
					String[] curArray=transferLongToDate("yyyy-MM-dd", current).split("-");//当前日期
					// Shows the year difference while the birth month or day is still ahead,
					// otherwise the difference plus one. Example: year difference 5, birth month
					// 3, current month 5 gives month 2, so it shows 6; same month with the birth
					// day 4 days ahead shows 5.
					int year= Integer.parseInt(curArray[0]) -Integer.parseInt(birArray[0]);
					int month=Integer.parseInt(curArray[1])-Integer.parseInt(birArray[1]);
					int day=Integer.parseInt(curArray[2])-Integer.parseInt(birArray[2]);
					if(month<0){
						age.setText(""+year);
					}else if(month>0){
						age.setText(""+(year+1));
					}else if(month==0){
						if(day<0){
							age.setText(""+year);
						}else{			
							age.setText(""+(year+1));
						}
					}
				}	
				// The photo URL is the file base, then schoolId, "/student/", id, ".jpg" and
				// updateTime as the query, so a new updateTime gives a new URL and thus a fresh
				// cache key.
				ImageLoader.getInstance().displayImage(OfficialEducation.CHILD_SPRING_FILE_IMGURL+"/"+student.getLong("schoolId")+"/student/"+student.getLong("id")+".jpg"+"?"+student.getLong("updateTime"),
						image, UIUtils.getHeadRoundImageOption(0, student.getString("gender"), false,false));
			}
			@Override
			public void failure(int statusCode, byte[] bs) {
			}
		});
	}
	/**
	 * Formats epoch milliseconds with the given pattern, using the device's default locale and
	 * time zone.
	 */
	private String transferLongToDate(String dateFormat,Long millSec){ 
		SimpleDateFormat sdf= new SimpleDateFormat(dateFormat); 
		Date date= new Date(millSec); 
		return sdf.format(date); 
	}
	public void backToTop(){
		// Position 0 is the student header added in onCreateView, so this scrolls to the very top.
		listView.getRefreshableView().setSelection(0);
	}
}
