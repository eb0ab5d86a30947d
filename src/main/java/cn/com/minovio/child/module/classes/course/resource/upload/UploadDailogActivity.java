/*
 * Lets the user choose between picking images, picking videos or opening the upload list. It
 * forwards the integer "type" from its own launching intent to whichever screen it opens. Image
 * picking passes size, count and module extras to CaptureImageActivity, video picking opens
 * ImageGridActivity, and the list opens UploadListActivity. Each choice finishes this screen right
 * after starting the next one, so it does not stay on the back stack.
 */
package cn.com.minovio.child.module.classes.course.resource.upload;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.com.minovio.child.BaseActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.component.CaptureImageActivity;

/**
 * Choose whether to upload videos or images.
 */
public class UploadDailogActivity extends BaseActivity implements
		View.OnClickListener {
	private Button cancleBtn, uploadImg, uploadVideo, uploadList;
	private RelativeLayout container;
	/**
	 * Defaults to 0 when the launching intent has no "type" extra; it is only passed on, never
	 * interpreted here.
	 */
	private int type;
	public static final String NAME = "upload_img";
	/**
	 * Sent as the "num" extra; IMAGE_W and IMAGE_H go out as "w" and "h", 800 each.
	 */
	private final int IMAGE_NUM = 5;
	private static final int IMAGE_W = 800;
	private static final int IMAGE_H = 800;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_resourse_upload);
		cancleBtn = (Button) findViewById(R.id.cancel);
		uploadImg = (Button) findViewById(R.id.upload_img);
		uploadVideo = (Button) findViewById(R.id.upload_video);
		uploadList = (Button) findViewById(R.id.upload_list);
		container = (RelativeLayout) findViewById(R.id.container);
		type=getIntent().getIntExtra("type", 0);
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
		} else if (uploadImg == v) { // pick images

			Intent intent = new Intent(this, CaptureImageActivity.class);
			intent.putExtra("w", IMAGE_W);
			intent.putExtra("h", IMAGE_H);
			intent.putExtra("custom", false);
			// NAME is sent as the "module" extra.
			intent.putExtra("module", NAME);
			intent.putExtra("num", IMAGE_NUM);
			intent.putExtra("type", type);
			startActivity(intent);
			// Finishing after startActivity means Back from the next screen skips this dialog.
			finish();
		} else if (v == uploadVideo) { // pick videos
			Intent intent = new Intent(this, ImageGridActivity.class);
			intent.putExtra("type", type);
			startActivity(intent);
			finish();
		} else if (v == uploadList) { // upload list
			Intent intent = new Intent(this, UploadListActivity.class);
			intent.putExtra("type", type);
			startActivity(intent);
			finish();
		} else if (v == container) {
			finish();
		}

	}
}
