/*
 * Lists the stored SchoolUploadBean queue, newest first by descending id, and keeps it current
 * through EventBus subscriptions. Progress events hand the latest UploadThreadHandler to the
 * adapter. Batch events from BatchUploadActivity restart, pause or reload the rows. The screen
 * registers in onCreate and unregisters in onDestroy, so it only gets events while it exists.
 * State 1 marks a paused or failed row that can be started again, and type 1 marks a video.
 */
package cn.com.minovio.child.module.school.source.upload;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.model.classes.classmate.upload.SchoolUploadBean;
import cn.com.minovio.child.net.SchoolNetUploadUtil;
import cn.com.minovio.child.module.classes.course.resource.upload.UploadThreadHandler;

import com.lidroid.xutils.http.HttpHandler;

import java.util.Iterator;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SchoolUploadListActivity extends RefreshableActivity {

	private ListView listview;
	private List<SchoolUploadBean> listSchool;
	private TextView batch;

	private SchoolUploadListAdapter<SchoolUploadBean> Schooladapter;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitleTxt("上传列表");
		super.onCreate(savedInstanceState);
		
		// Registered before the adapter is built. refreshList checks for a null adapter because an
		// event could arrive in between.
		EventBus.getDefault().register(this);

		type = this.getIntent().getIntExtra("type", 0);
		try {
			// If the query throws, listSchool stays null and that null is what the adapter
			// receives.
			listSchool = ChildApplication.DB.findAll(SchoolUploadBean.class, "id desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		listview = (ListView) findViewById(R.id.listview);
		batch = (TextView) findViewById(R.id.submit);
		// The title bar's submit view becomes the "batch" entry that opens BatchUploadActivity.
		batch.setVisibility(View.VISIBLE);
		batch.setText("批量");
		batch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SchoolUploadListActivity.this, BatchUploadActivity.class));
			}
		});

		Schooladapter = new SchoolUploadListAdapter<SchoolUploadBean>(this, listSchool);
		listview.setAdapter(Schooladapter);

	}

	/*
	 * 刷新进度条
	 */
	@Subscriber(tag = "cn.com.minovio.child.module.classes.course.school_resource_percent")
	public void updateProgress(UploadThreadHandler uthandler) {
		// Only the most recent handler is kept. The adapter compares its uuid with each row, so
		// one upload at a time shows a live percentage.
		Schooladapter.setUthandler(uthandler);
		Schooladapter.notifyDataSetChanged();
	}

	/**
	 * 全部开始，包括暂停和失败的
	 */
	@Subscriber(tag = "cn.com.minovio.child.module.classes.course.resource.school_upload_start_all")
	public void startAllUpload(boolean b) {
		// Restarts only state 1 rows: type 1 through uploadVideo and everything else through
		// uploadFile, each on a new SchoolNetUploadUtil. Rows in other states are skipped.
		for (int i = 0; i < Schooladapter.getList().size(); i++) {
			int state = Schooladapter.getList().get(i).getState();
			int mType = Schooladapter.getList().get(i).getType();
			if (state == 1) {
				if (mType == 1) {
					new SchoolNetUploadUtil().uploadVideo(Schooladapter.getList().get(i), this);
				} else {
					new SchoolNetUploadUtil().uploadFile(Schooladapter.getList().get(i), this);
				}
			}
		}
		
		// Reloads from the database so the rows match whatever state is stored after the restarts.
		refreshList(true);
	}
	
	/**
	 * 全部暂停
	 */
	@Subscriber(tag = "cn.com.minovio.child.module.classes.course.resource.school_upload_stop_all")
	public void stopAlLUpload(boolean b) {
		// Walks the values and keys of the shared upload map together, pairing each cancelled
		// HttpHandler with its uuid. This relies on both views of the unchanged map iterating in
		// the same order.
		Iterator<HttpHandler> iterator = ChildApplication.getUploadMapInstance().values().iterator();
		Iterator<String> keyIterator = ChildApplication.getUploadMapInstance().keySet().iterator();
		while (iterator.hasNext()) {
			HttpHandler httpHandler = iterator.next();
			httpHandler.cancel();
			String uuid = keyIterator.next();
			List<SchoolUploadBean> list = ChildApplication.DB.findAllByWhere(SchoolUploadBean.class, "uuid_school = '" + uuid + "'");
			if (list.size() > 0) {
				// Only the first row with that uuid_school is set to state 1, which lets start-all
				// pick it up again. The map entries themselves stay.
				list.get(0).setState(1);
				ChildApplication.DB.update(list.get(0));
			}
		}
		refreshList(true);
	}
	/**
	 *	刷新列表
	 */
	@Subscriber(tag = "cn.com.minovio.child.module.classes.course.resource.school_upload_list_refresh")
	public void refreshList(boolean b) {
		// Replaces listSchool with a fresh newest-first query and passes it to the adapter through
		// setList.
		listSchool = ChildApplication.DB.findAll(SchoolUploadBean.class, "id desc");
		if (Schooladapter != null) {
			Schooladapter.setList(listSchool);	
		}
	}
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_classes_resource_uploadlist;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
