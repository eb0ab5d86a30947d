/*
 * Dialog for choosing how to add school resources: images through CaptureImageActivity, video
 * through SchoolImageGridActivity, or the current queue in SchoolUploadListActivity. The "type"
 * extra read at creation is passed unchanged to whichever screen is opened. The dialog finishes
 * right after starting it, so going back from that screen skips this dialog.
 */
package cn.com.minovio.child.module.school.source.upload;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.com.minovio.child.BaseActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.component.CaptureImageActivity;

public class SchoolUploadDailogActivity extends BaseActivity implements View.OnClickListener {

	private final int IMAGE_NUM = 5;
	private final static int IMAGE_W = 800;
	private final static int IMAGE_H = 800;
	public static final String NAME = "school_upload_img";
	private Button cancleBtn;
	private Button uploadImg;
	private Button uploadVideo;
	private Button uploadList;
	private RelativeLayout container;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_resourse_upload);
		cancleBtn = (Button) findViewById(R.id.cancel);
		uploadImg = (Button) findViewById(R.id.upload_img);
		uploadVideo = (Button) findViewById(R.id.upload_video);
		uploadList = (Button) findViewById(R.id.upload_list);
		container = (RelativeLayout) findViewById(R.id.container);
		// Defaults to 0 when the starting intent carries no "type" extra.
		type = getIntent().getIntExtra("type", 0);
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
			Intent intent = new Intent(this, CaptureImageActivity.class);
			// Asks the capture screen for images of at most 800 by 800 px. "custom" false and
			// "module" NAME are passed as they stand.
			intent.putExtra("w", IMAGE_W);// Unit:px
			intent.putExtra("h", IMAGE_H);
			intent.putExtra("custom", false);
			intent.putExtra("module", NAME);
			// The image limit is the literal 5, the same value IMAGE_NUM holds.
			intent.putExtra("num", 5);
			intent.putExtra("type", type);
			startActivity(intent);
			// Closing here keeps the dialog off the back stack behind the screen just started.
			finish();
		}else if(v == uploadVideo){
			//视频选择
			Intent intent = new Intent(this, SchoolImageGridActivity.class);
			intent.putExtra("type", type);
			startActivity(intent);
			finish();
		}else if(v == uploadList){
			Intent intent = new Intent(this, SchoolUploadListActivity.class);
			intent.putExtra("type", type);
			startActivity(intent);
			finish();
		}else if(v == container){
			finish();
		}
	}

}
