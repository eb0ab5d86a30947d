/*
 * Shows the upload records kept in the local database, newest first, and keeps the list current
 * through EventBus messages. Progress events pass the latest UploadThreadHandler to the adapter. A
 * start-all event restarts failed records. A stop-all event cancels each HttpHandler in the
 * application's upload map and marks its record failed. A refresh event reloads the records.
 * Registration happens in onCreate and unregistration in onDestroy.
 */
package cn.com.minovio.child.util.uploadres;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.model.classes.classmate.upload.SchoolUploadBean;
import cn.com.minovio.child.model.classes.classmate.upload.UploadBean;
import cn.com.minovio.child.net.NetUploadUtil;
import cn.com.minovio.child.module.classes.course.resource.upload.BatchUploadActivity;
import cn.com.minovio.child.module.classes.course.resource.upload.UploadThreadHandler;

import com.lidroid.xutils.http.HttpHandler;

import java.util.Iterator;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class UploadListActivity extends RefreshableActivity {

	private ListView listview;
	private List<UploadBean> list;
	private List<SchoolUploadBean> listSchool;
	private UploadListAdapter<SchoolUploadBean> Schooladapter;
	private TextView batch;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		setTitleTxt("上传列表");
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		type = getIntent().getIntExtra("type", 0);
		try {
			// Loads every UploadBean ordered by id descending; if the query throws, list keeps its
			// earlier value, null on first creation.
			list = ChildApplication.DB.findAll(UploadBean.class, "id desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		listview = (ListView) findViewById(R.id.listview);
		batch=(TextView) findViewById(R.id.submit);
		batch.setVisibility(View.VISIBLE);
		batch.setText("批量");
		batch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UploadListActivity.this, BatchUploadActivity.class));
			}
		});
		adapter = new UploadListAdapter<UploadBean>(this, list);
			listview.setAdapter(adapter);
	}
	private UploadListAdapter<UploadBean> adapter;

	private int type;
	/**
	 * The adapter keeps only the latest handler, so only the row whose uuid matches it shows a
	 * live percentage.
	 */
	@Subscriber(tag = "cn.com.minovio.child.module.classes.course.resource_percent")
	public void updateProgress(UploadThreadHandler uthandler) {
		adapter.setUthandler(uthandler);
		adapter.notifyDataSetChanged();
	}
	/**
	 * The boolean payload is not read. Only state 1 (failed) records are restarted, type 1 through
	 * uploadVideo and any other type through uploadFile; for states 1,2,1 with types 1,0,0 the
	 * first row goes to uploadVideo, the third to uploadFile, and the second is skipped.
	 */
	@Subscriber(tag = "cn.com.minovio.child.module.classes.course.resource.upload_start_all")
	public void startAllUpload(boolean start){
		for (int i = 0; i < adapter.getList().size(); i++) {
			int mtype =adapter.getList().get(i).getType();
			final int state = adapter.getList().get(i).getState();
			if(state == 1){//fail
				if (mtype == 1) {
					new NetUploadUtil().uploadVideo(adapter.getList().get(i), UploadListActivity.this);
				} else {
					new NetUploadUtil().uploadFile(adapter.getList().get(i), UploadListActivity.this);
				}
			}
		}
		refreshList(true);
	}
	@Subscriber(tag = "cn.com.minovio.child.module.classes.course.resource.upload_stop_all")
	public void stopAlLUpload(boolean stop){
		
		// Both iterators walk the same map in step, so each handler is paired with its uuid only
		// while values and keys are visited in the same order.
		Iterator<HttpHandler> iterator = ChildApplication.getUploadMapInstance().values().iterator();
		Iterator<String> keyIterator = ChildApplication.getUploadMapInstance().keySet().iterator();
		while (iterator.hasNext()) {
			HttpHandler httpHandler = iterator.next();
			httpHandler.cancel();
			String uuid = keyIterator.next();

			// Only the first record with this uuid is set to state 1, so it then shows as failed
			// and can be restarted.
			List<UploadBean> list = ChildApplication.DB.findAllByWhere(UploadBean.class, "uuid = '" + uuid + "'");
			if (list.size() > 0) {
				list.get(0).setState(1);
				ChildApplication.DB.update(list.get(0));

			}
		}
		refreshList(true);
	}

	@Subscriber(tag = "cn.com.minovio.child.module.classes.course.resource.upload_list_refresh")
	public void refreshList(boolean refresh) {
		list = ChildApplication.DB.findAll(UploadBean.class, "id desc");
		// EventBus registration comes before onCreate assigns the adapter, so a refresh without an
		// adapter only updates the field.
		if (adapter != null) {
			adapter.setList(list);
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
