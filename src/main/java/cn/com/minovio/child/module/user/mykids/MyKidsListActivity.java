/*
 * Shows a list of children fetched from /student/all and bound by MyKidsListAdapter. An add button
 * opens StudentActivity, and a return with result code 0 re-runs login and reloads the list.
 * captureStudent launches CaptureImageActivity and remembers which student it is for, and
 * onActivityResult then uploads the returned image for that student with a PUT. The activity stays
 * registered on the default EventBus for its whole life, so the adapter's delete can trigger a
 * reload through the kids_list_refresh tag.
 */
package cn.com.minovio.child.module.user.mykids;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.LoginHelper;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.callback.LoginCallback;
import cn.com.minovio.child.component.CaptureImageActivity;
import cn.com.minovio.child.module.user.addchilds.StudentActivity;

import java.io.File;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MyKidsListActivity extends RefreshableListActivity{
	private static final int PERSON_IMAGE_W = 800;
	private static final int PERSON_IMAGE_H = 800;
	/**
	 * Request code handed to CaptureImageActivity; onActivityResult matches on it to pick the
	 * upload path.
	 */
	private static final int CAPTURE_STUDENT = 3;
	private MyKidsListAdapter studentAdapter;
	private File file = null;
	/**
	 * Set by captureStudent and read when the capture result arrives, so only the most recent
	 * capture request is remembered.
	 */
	private long studentId;
	
	@Override
	protected String getTitleText() {
		return "我的孩子";
	}
	
	@Override
	public boolean ifRefreshMore() {
		return false;
	}
	@Override
	protected AbstractAdapter getAdapter() {
		// Created lazily once, so every call hands the base class the same adapter instance.
		if(studentAdapter == null){
			studentAdapter = new MyKidsListAdapter(this);
		}
		return studentAdapter;
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}

	@Override
	protected String url() {
		return "/student/all";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_kids;
	}
	
	/**
	 * The id is stored first because the result comes back later in onActivityResult, which builds
	 * the upload path from this field. The capture screen is asked for an 800 by 800 image.
	 */
	public void captureStudent(Context context,Long studentId){
		this.studentId = studentId;
		Intent intent=new Intent(context,CaptureImageActivity.class);
		intent.putExtra("w", PERSON_IMAGE_W); 
		intent.putExtra("h", PERSON_IMAGE_H);
		intent.putExtra("custom", true);
		intent.putExtra("module", "student");
		startActivityForResult(intent, CAPTURE_STUDENT);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy; without this, Refresh never receives the
		// adapter's posts.
		EventBus.getDefault().register(this);
		ImageView add_child = (ImageView) findViewById(R.id.add_image);
		add_child.setVisibility(View.VISIBLE);
		add_child.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(getContext(), StudentActivity.class);
				// Request code 0; the return is handled by the resultCode checks in
				// onActivityResult, not by this request code.
				startActivityForResult(i, 0);
	}
		});
	}
	private void login(){
		LoginHelper.login(getContext(),new LoginCallback() {
			@Override
			public void unlogin() {
			}
			@Override
			public void logined() {
			}
		});
	}
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		// 0 is the value of Activity.RESULT_CANCELED, the code a launched activity returns when it
		// sets no other.
		if(resultCode == 0){
			login();
			refresh();
		}
		// Only the first file in fileList is uploaded. For example, studentId 42 with request code
		// 3 gives the path /student/42/image, sent as a PUT with the file under the key image.
		if (resultCode==1) {
			List<File> list=(List<File>) data.getSerializableExtra("fileList");
			if (list!=null) {
				file = list.get(0);
				Log.v("file", file.getPath());
			}
			String url = null;
			switch (requestCode) {
			case CAPTURE_STUDENT:
				long studentId=this.studentId;
				url = "student/"+this.studentId+"/image";
				break;
			default:
				break;
			}
		   HttpAsyncTask task=new HttpAsyncTask(this);
		   task.setPath("/"+url);
		   task.addParameter("image", file);
		   task.put(new HttpAsyncTask.Callback() {
			
			@Override
			public void success(int statusCode, byte[] bs) {
					// requestCode here is the method parameter captured by the callback; on
					// success the list is only redrawn, not refetched.
					if (requestCode == CAPTURE_STUDENT) {
						getAdapter().notifyDataSetChanged();
					}
			}
			
			@Override
			public void failure(int statusCode, byte[] bs) {
				showToast("保存头像失败");
			}
		});   
	   }
	}

	/**
	 * MyKidsListAdapter posts to this tag after a delete; the boolean payload is ignored and a
	 * full reload runs.
	 */
	@Subscriber(tag = "cn.com.minovio.child.module.user.mykids.kids_list_refresh")
	public void Refresh(boolean needRefresh) {
		refresh();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
