/*
 * Shows one major's introduction and the schools that offer it, and lets the user add or remove
 * the major as a favorite. onCreate reads the majorId extra, binds views and listeners, then
 * requests the major's info. The info callback fills the text views, sets the star icon from the
 * returned status, and only then requests the school list, using the majorId the server sent back.
 * The fields majorName, majorId and status are shared by the info callback and the favorite
 * handlers: a star tap picks add or remove from status, and each favorite callback updates status
 * on success. Two tab views switch between the intro panel and the school list.
 */
package cn.com.minovio.child.module.classes.voluntary;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.minovio.child.BaseActivity;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.classes.voluntary.adapter.MajorDetailListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MajorDetailActivity extends BaseActivity {
	ImageView back, mfav;
	TextView openMajorTv, head_title, majorDetailTv;
	TextView majorCodeTv, majorNameTv, majorIntroTv, avgScoreTv, schoolNameTv, schoolNameListTv;
	PullToRefreshListView pullToRefreshListView;
	LinearLayout majorDetailll;
	RelativeLayout openMajorll;
	/**
	 * Filled only by the info response, so a favorite posted before that response arrives sends an
	 * empty moduleTitle.
	 */
	private String majorName="";
	boolean isboolean = true;
	private String majorId="";
	/**
	 * Any non-zero value counts as favorited, both for the icon and for the star tap; the favorite
	 * callbacks store 1 or 0.
	 */
	private int status; //专业收藏状态
	private MajorDetailListAdapter adapter;
	/**
	 * Replaced wholesale by the school-list response, so it can become null when that response has
	 * no "data" list.
	 */
	private List<JSONullableObject> schoolList = new ArrayList<JSONullableObject>(); //开设该专业的院校列表
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_major_detail);
		//获取专业ID
		majorId = getIntent().getStringExtra("majorId");
		//初始化视图
		initView();
		//事件监听
		initListener();
		//获取对应专业信息
		requestInferface();
	}

	private void initView() {
		//tab
		majorDetailTv = (TextView) findViewById(R.id.majorDetailTv);
		openMajorll = (RelativeLayout) findViewById(R.id.openMajorll);
		majorDetailll = (LinearLayout) findViewById(R.id.majorDetailll);
		//head
		head_title = (TextView) findViewById(R.id.head_title);
		back = (ImageView) findViewById(R.id.back);
		mfav = (ImageView) findViewById(R.id.mfav);
		openMajorTv = (TextView) findViewById(R.id.openMajorTv);
		schoolNameTv=(TextView) findViewById(R.id.schoolNameTv);
		avgScoreTv=(TextView) findViewById(R.id.avgScoreTv);
		//拉动控件
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.getEnrollList);
        // DISABLED turns off the pull gestures, so the list is filled once and never refreshed by
        // the user.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		majorIntroTv = (TextView) findViewById(R.id.majorIntroTv);
		majorNameTv = (TextView) findViewById(R.id.majorNameTv);
		majorCodeTv = (TextView) findViewById(R.id.majorCodeTv);
	}
	
	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});
		//点击收藏按钮
		mfav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Non-zero status sends a DELETE, zero sends a POST; the choice always reflects
				// the last successful response.
				if(status != 0){
					cancelCollections();
				}else{
					postCollections();
				}
			}
		});
		/**
		 * 专业介绍tab
		 */
		majorDetailTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isboolean = true;
				majorDetailll.setVisibility(View.VISIBLE);
				openMajorll.setVisibility(View.GONE);
				majorDetailTv.setBackgroundColor(getResources().getColor(R.color.blue_text_title));
				majorDetailTv.setTextColor(getResources().getColor(R.color.white));
				openMajorTv.setBackgroundColor(getResources().getColor(R.color.white));
				openMajorTv.setTextColor(getResources().getColor(R.color.text_dark));
			}
		});
		/**
		 * 开设专业tab
		 */
		openMajorTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMajorTv.setBackgroundColor(getResources().getColor(R.color.blue_text_title));
				openMajorTv.setTextColor(getResources().getColor(R.color.white));
				majorDetailTv.setBackgroundColor(getResources().getColor(R.color.white));
				majorDetailTv.setTextColor(getResources().getColor(R.color.text_dark));
				majorDetailll.setVisibility(View.GONE);
				openMajorll.setVisibility(View.VISIBLE);
			}
		});
		
	}
	/**
	 * 收藏专业
	 */
	private void postCollections() {
		// POSTs the favorite with the major's id and name under moduleName "major", tied to the
		// signed-in user.
		HttpAsyncTask asyncTask = new HttpAsyncTask(this);
		asyncTask.setUrl(OfficialEducation.URL_VOLUNTARY_COLLECTIONS);
		OfficialEducation.addVoluntaryCommonParameters(asyncTask);
		asyncTask.addParameter("moduleId", majorId);
		asyncTask.addParameter("moduleName", "major");
		asyncTask.addParameter("userId", Session.getInstance().getAuthedId());
		asyncTask.addParameter("moduleTitle", majorName);
		asyncTask.post(new HttpAsyncTask.Callback() {
			
			@Override
			public void success(int statusCode, byte[] responseBody) {
				showToast("收藏成功");
				mfav.setImageResource(R.drawable.ic_voluntary_fav);
				// status changes only on success, so after a failure the next tap repeats the same
				// request.
				status = 1;
			}
			
			@Override
			public void failure(int statusCode, byte[] responseBody) {
				showToast("网络访问失败，请检查网络设置。");
			}
		});
		
	}
	
	/**
	 * 取消收藏
	 */
	private void cancelCollections() {
		HttpAsyncTask task = new HttpAsyncTask(this);
        // The user and major go in the path rather than the parameters, e.g. user 42 and major 7
        // give the collections URL followed by "/42/7".
        task.setUrl(OfficialEducation.URL_VOLUNTARY_COLLECTIONS + "/" + Session.getInstance().getAuthedId() + "/" + majorId);
        OfficialEducation.addVoluntaryCommonParameters(task);
        task.delete(new HttpAsyncTask.Callback() {
            @Override
            public void success(int statusCode, byte[] responseBody) {
                showToast("取消收藏成功");
                mfav.setImageResource(R.drawable.ic_voluntary_unfav);
                status = 0;
            }
            @Override
            public void failure(int statusCode, byte[] responseBody) {
                showToast("网络访问失败，请检查网络设置。");
            }
        });
	}
	
	/**
	 * 获取对应专业信息
	 */
	private void requestInferface() {
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setUrl(OfficialEducation.URL_VOLUNTARY_GET_MAJOR_INFO);
		OfficialEducation.addVoluntaryCommonParameters(task);
		task.addParameter("majorId", majorId);
		task.addParameter("userId", Session.getInstance().getAuthedId());
		// userId is sent so the response can carry this user's favorite status for the major.
		task.get(new HttpAsyncTask.Callback() {
			
			@Override
			public void success(int statusCode, byte[] responseBody) {
				JSONullableObject o = new JSONullableObject(responseBody);
				JSONullableObject jArray = null;
				if(o!=null){
					jArray = o.getObject("data");
				}
				// When the response has no "data" object nothing on screen changes and the school
				// list is never requested.
				if(jArray != null){
					majorName = jArray.getString("majorName");
					Integer majorCode = jArray.getInt("majorCode");
					// The server's majorId overwrites the extra and is then used by the
					// school-list request and both favorite requests.
					majorId = jArray.getString("majorId");
					status = jArray.getInt("status");
					String majorIntro = jArray.getString("majorIntro");
					majorCodeTv.setText("专业代码：" + majorCode);
					if(status != 0){
						mfav.setImageResource(R.drawable.ic_voluntary_fav);
					}else{
						mfav.setImageResource(R.drawable.ic_voluntary_unfav);
					}
					// Null and empty names both become "", so the view never shows a missing
					// value; the same holds for the intro below.
					if(!TextUtils.isEmpty(majorName)){
						majorNameTv.setText(majorName);
					}else{
						majorNameTv.setText("");
					}
					if(!TextUtils.isEmpty(majorIntro)){
						majorIntroTv.setText(majorIntro);
					}else{
						majorIntroTv.setText("");
					}
					//开设专业的院校列表
					getEnrollList(majorId);
				}
			}
			
			@Override
			public void failure(int statusCode, byte[] responseBody) {
				showToast("网络访问失败，请检查网络设置。");
			}
		});
		
	}
	/**
	 * 获取开设了本专业的院校列表
	 */
	private void getEnrollList(String majorId){
		// The parameter shadows the field; callers pass the id taken from the info response.
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setUrl(OfficialEducation.URL_VOLUNTARY_GET_MAJOR_SCH_LIST);
		OfficialEducation.addVoluntaryCommonParameters(task);
		task.addParameter("majorId", majorId);
		task.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] responseBody) {
				JSONullableObject o = new JSONullableObject(responseBody);
				if(o!=null){
					schoolList = o.getList("data");
				}
				// The adapter is set only for a non-empty list, so an empty or missing result
				// leaves the list view without rows.
				if(schoolList != null && schoolList.size()>0){
						adapter = new MajorDetailListAdapter(MajorDetailActivity.this,schoolList);
						pullToRefreshListView.setAdapter(adapter);
					}
			} 
	        @Override
	        public void failure(int statusCode, byte[] responseBody) {
	            showToast("网络访问失败，请检查网络设置。");
	        }
	    });
	}
}
