/*
 * Shows the upload chooser layout with its buttons relabelled as "pause all", "start all" and
 * "clear list", and turns each tap into a tagged EventBus event that SchoolUploadListActivity
 * subscribes to. The screen closes after every choice. Tapping cancel or the surrounding container
 * only closes it, with nothing posted.
 */
package cn.com.minovio.child.module.school.source.upload;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.com.minovio.child.BaseActivity;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.model.classes.classmate.upload.SchoolUploadBean;

import org.simple.eventbus.EventBus;

public class BatchUploadActivity extends BaseActivity implements View.OnClickListener {

	private final int IMAGE_NUM = 5;
	private final static int IMAGE_W = 800;
	private final static int IMAGE_H = 800;
	public static final String NAME = "school_upload_img";
	private Button cancleBtn;
	private Button uploadImg;
	private Button uploadVideo;
	private Button uploadList;
	private RelativeLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same layout and view ids as SchoolUploadDailogActivity; only the three button labels
		// differ, so each id here triggers a batch action instead of a picker.
		setContentView(R.layout.dialog_resourse_upload);
		cancleBtn = (Button) findViewById(R.id.cancel);
		uploadImg = (Button) findViewById(R.id.upload_img);
		uploadImg.setText("全部暂停");
		uploadVideo = (Button) findViewById(R.id.upload_video);
		uploadVideo.setText("全部开始");
		uploadList = (Button) findViewById(R.id.upload_list);
		uploadList.setText("清空列表");
		container = (RelativeLayout) findViewById(R.id.container);
		// container is the area around the dialog content, so a tap outside the buttons dismisses
		// the screen just like cancel.
		container.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
		uploadImg.setOnClickListener(this);
		uploadVideo.setOnClickListener(this);
		uploadList.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(cancleBtn == v){
			finish();
		}else if(uploadImg == v){
			//全部暂停
			EventBus.getDefault().post(true, "cn.com.minovio.child.module.classes.course.resource.school_upload_stop_all");
			// The boolean payload is ignored by every subscriber shown; only the tag selects the
			// action.
			finish();
		}else if(v == uploadVideo){
			//全部开始，包括暂停和失败的
			EventBus.getDefault().post(true, "cn.com.minovio.child.module.classes.course.resource.school_upload_start_all");
			finish();
		}else if(v == uploadList){
			//清空列表
			try {
				// Deletes every stored SchoolUploadBean row, and with it the whole queue. A
				// failure is only logged.
				ChildApplication.DB.deleteAll(SchoolUploadBean.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The refresh is posted even if the delete threw, so the list reloads whatever rows
			// remain in the database.
			EventBus.getDefault().post(true, "cn.com.minovio.child.module.classes.course.resource.school_upload_list_refresh");
			finish();
		}else if(v == container){
			finish();
		}
	}

}
