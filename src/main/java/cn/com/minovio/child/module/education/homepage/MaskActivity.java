/*
 * Shows an overlay where the user picks an education authority from a grid. On create it fetches
 * the available entries from the education REST service into RegionAdapter. In parallel it loads a
 * logo for the current code, and shows the current name as text when that load fails or is
 * cancelled. A grid tap stores the chosen id, name and region and requests that entry's menu data.
 * After 400 ms the handler copies the choice into ChildApplication.education, posts an EventBus
 * update, sets the "isChangeRegion" preference and closes; tapping the mask or pressing back only
 * closes.
 */
package cn.com.minovio.child.module.education.homepage;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.education.EducationModule;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.util.JSONUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 首页蒙版页面
 */
public class MaskActivity extends FragmentActivity {
	private TextView mask;
	private ImageView mIv_head;
	private TextView title;
	private RegionAdapter regionAdapter;
	private GridView list;
	private View view;
	private LinearLayout listLayout;
	/**
	 * Code and Name hold the tapped entry's "id" and "name" until the delayed handler copies them
	 * into the shared education object.
	 */
	private String Code; 
	private String Name;
	private List<EducationModule> moduleList;
	public MaskActivity() {
	}

	/**
	 * Runs on the main thread. Message 0 is only sent 400 ms after a grid tap, so Code, Name,
	 * regionCode and regionName are already set when it is handled; other message codes do
	 * nothing.
	 */
	private Handler popupHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				
				ChildApplication.education.setCode(Code);
				ChildApplication.education.setName(Name);
				ChildApplication.education.setRegionCode(regionCode);
				ChildApplication.education.setRegionName(regionName);
				// Subscribers registered for this tag receive true and can reload for the newly
				// chosen education entry.
				EventBus.getDefault().post(true,
			    		"cn.com.minovio.child.module.education.homepage_mask_update");
				listLayout.setVisibility(View.GONE);
				// commit writes the flag synchronously, so it is stored before the activity
				// finishes.
				SharedPreferences.Editor spEditor = Helper.getSharedPreferences(MaskActivity.this).edit();
				spEditor.putBoolean("isChangeRegion", true);
				spEditor.commit();
				MaskActivity.this.finish();
				break;
			default:
				break;
			}

		}
	};
	/**
	 * regionCode and regionName are filled by the grid click listener and read by the delayed
	 * handler.
	 */
	private String regionCode;
	private String regionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);

		view = LayoutInflater.from(this).inflate(R.layout.mask, null);
		setContentView(view);
		mask = (TextView) findViewById(R.id.mask);
		mIv_head =  (ImageView) findViewById(R.id.iv_head);
		title = (TextView) findViewById(R.id.tv_title);
		// The response is a JSON array parsed into JSONullableObject rows, which replace the
		// adapter's list. The success callback uses regionAdapter, which is assigned further down
		// in this method. Failure leaves the grid empty.
		HttpAsyncTask task =new HttpAsyncTask(MaskActivity.this);
		task.setUrl(ChildApplication.education.getEducationRestUrl() + "/education/available");
		task.get(new HttpAsyncTask.Callback() {
			
			@Override
			public void success(int statusCode, byte[] bs) {
				List<JSONullableObject> namelist = JSONUtils.nullableList(bs);
				regionAdapter.setList(namelist); 
				regionAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void failure(int statusCode, byte[] bs) {
				
			}
		});
		// The logo URL is the image base plus "/" plus the current education code plus
		// "/logo-v2.png". A loaded bitmap fills the header image; failure or cancellation shows
		// the current name text instead.
		ImageLoader.getInstance().loadImage(OfficialEducation.CHILD_SPRING_EDUCATION_FILE_IMGURL
				+ "/" + ChildApplication.education.getCode() + "/logo-v2.png", new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				
			}
			
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				
				title.setText(ChildApplication.education.getName());
				title.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				
				mIv_head.setImageBitmap(arg2);
				mIv_head.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				title.setText(ChildApplication.education.getName());
				title.setVisibility(View.VISIBLE);
			}
		});
		regionAdapter = new RegionAdapter(this);
		list = (GridView) findViewById(R.id.list);
		list.setAdapter(regionAdapter);
		listLayout = (LinearLayout) findViewById(R.id.listlayout);
		// Both the dimmed mask and the grid container are made visible at start.
		mask.setVisibility(View.VISIBLE);
		listLayout.setVisibility(View.VISIBLE);
		mask.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Each row supplies "region", "name" and "id". The same rows drive the highlight
				// in RegionAdapter.
				JSONullableObject object = (JSONullableObject) regionAdapter.getList().get(position);
				regionCode = object.getString("region");	
				Name = object.getString("name");
				Code = object.getString("id");
				String fullName = object.getString("name");
				Session.getInstance().setRefreshEducationMenu(true);
				// The parent id is passed as null; getMenuList does not use it.
				getMenuList(Code, null);
				// The region name is the entry name without its last two characters; for example,
				// a six-character name keeps its first four. A name shorter than two characters
				// makes substring throw.
				regionName = fullName.substring(0, fullName.length() - 2);
				popupHandler.sendEmptyMessageDelayed(0, 400);
				
			}
		});
	
	}
	/**
	 * Does nothing unless the "VersionName" preference is set. Otherwise it GETs /menu/data with
	 * educationId=id and stores a non-null parsed list as the home page items; failures are
	 * ignored.
	 */
	protected void getMenuList(String id, String parentId) {

		String VersionName = Helper.getSharedPreferences(MaskActivity.this).getString("VersionName", null);
		
		if(VersionName!=null){
		
		HttpAsyncTask task = new HttpAsyncTask(MaskActivity.this);
		task.setUrl(ChildApplication.education.getEducationRestUrl() + "/menu/data");
			task.addParameter("educationId", id);
			task.get(new HttpAsyncTask.Callback() {

				@Override
				public void success(int statusCode, byte[] bs) {

					List<JSONullableObject> menuList = JSONUtils.nullableList(bs);
					if (menuList != null) {
						ChildApplication.education.setHomePageItems(menuList);
					}
				}

				@Override
				public void failure(int statusCode, byte[] bs) {

				}
			});

		}
		
	}

	@Override
	protected void onResume() {
		
		super.onResume();
}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
	
}
