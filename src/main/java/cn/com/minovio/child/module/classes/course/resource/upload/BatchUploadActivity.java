/*
 * Shows the shared upload dialog layout with its three buttons relabelled for batch actions, and
 * turns each click into a tagged EventBus post before closing. Pausing and starting all uploads
 * only post a tag, and UploadListActivity subscribes to those tags and does the work. Clearing
 * deletes every UploadBean row from the database first, then posts a refresh tag so the list
 * reloads from the emptied table.
 */
package cn.com.minovio.child.module.classes.course.resource.upload;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.com.minovio.child.BaseActivity;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.model.classes.classmate.upload.UploadBean;

import org.simple.eventbus.EventBus;

/**
 * Batch operations on the upload list.
 */
public class BatchUploadActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * The names follow the shared layout's ids; here upload_img, upload_video and upload_list act
	 * as pause-all, start-all and clear-list.
	 */
	private Button cancleBtn, uploadImg, uploadVideo, uploadList;
	private RelativeLayout container;
	public static final String NAME = "upload_img";
	private final int IMAGE_NUM = 5;
	private static final int IMAGE_W = 800;
	private static final int IMAGE_H = 800;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_resourse_upload);
		cancleBtn = (Button) findViewById(R.id.cancel);
		uploadImg = (Button) findViewById(R.id.upload_img);
		// Labels are set at runtime because the same layout is used by UploadDailogActivity with
		// its own labels.
		uploadImg.setText("\u5168\u90e8\u6682\u505c");
		uploadVideo = (Button) findViewById(R.id.upload_video);
		uploadVideo.setText("\u5168\u90e8\u5f00\u59cb");
		uploadList = (Button) findViewById(R.id.upload_list);
		uploadList.setText("\u6e05\u7a7a\u5217\u8868");
		container = (RelativeLayout) findViewById(R.id.container);
		container.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
		uploadImg.setOnClickListener(this);
		uploadVideo.setOnClickListener(this);
		uploadList.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (cancleBtn == v) {
			finish();
		} else if (uploadImg == v) { // pause all uploads

			// The subscriber ignores the posted boolean; only the tag string picks the handler, so
			// it must match UploadListActivity's @Subscriber tag exactly.
			EventBus.getDefault().post(true, "cn.com.minovio.child.module.classes.course.resource.upload_stop_all");

			finish();
		} else if (v == uploadVideo) { // start all uploads
			EventBus.getDefault().post(true, "cn.com.minovio.child.module.classes.course.resource.upload_start_all");
			finish();
		} else if (v == uploadList) { // clear the upload list
			try {
				// A failed delete is only logged, and the refresh is still posted, so the list
				// reloads whatever rows remain.
				ChildApplication.DB.deleteAll(UploadBean.class);
			}catch (Exception e){
				e.printStackTrace();
			}
			EventBus.getDefault().post(true, "cn.com.minovio.child.module.classes.course.resource.upload_list_refresh");
			finish();
		} else if (v == container) {
			finish();
		}

	}
}
