/*
 * Form that creates a classroom under a course from a title, a description, a cover image and a
 * video file, posted in one request. The image comes back from the capture activity and the video
 * from the system file picker. Both results arrive in onActivityResult, which stores them in file
 * and fileDiv for submit() to send. The submit button uses this activity as its click listener,
 * and validate() rejects an empty title. On success the form broadcasts "refresh" and closes.
 */
package cn.com.minovio.child.module.classes.course.classroom;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.FormActivity;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.component.CaptureImageActivity;
import cn.com.minovio.child.module.classes.download.FileUtils;
import cn.com.minovio.child.util.CropUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CourseClassroomAddActivity extends FormActivity {
	private static final int FILE = 0; // 选择上传文件
	private static final int CAPTURE_IMAGE = 1; // 手机拍照
	static final String NAME = "course_classesroom";
	/**
	 * The crop size is sent to the capture activity as the "w" and "h" extras, a 2:1 width to
	 * height ratio.
	 */
	private static final int  IMAGE_W= 400;
	private static final int  IMAGE_H= 200;
	private long courseId;
	private TextView titleText;
	private TextView descriptionText;
	private TextView videoPath;

	private ImageView addImage;
	private ImageView addVideo;
	private File file;
	private File fileDiv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleText = (TextView) findViewById(R.id.course_add_title);
		descriptionText = (TextView) findViewById(R.id.course_add_description);
		
		videoPath = (TextView) findViewById(R.id.star_add_video_path);
		ImageView submitImage = (ImageView) findViewById(R.id.course_add_submit);
		submitImage.setOnClickListener(this);
		
		addImage = (ImageView)findViewById(R.id.course_add_pic_add);
		addImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CourseClassroomAddActivity.this,
						CaptureImageActivity.class);
				
				intent.putExtra("w", IMAGE_W);
				intent.putExtra("h", IMAGE_H);
				intent.putExtra("custom", true);
				intent.putExtra("module", "classroom");
				startActivityForResult(intent, CAPTURE_IMAGE);
			}
		});
		
		addVideo = (ImageView) findViewById(R.id.course_add_video_add);
		addVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("*/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(
						Intent.createChooser(intent, "选择上传文件"), FILE);
			}
		});
		// Read once at creation; 0 if the launching intent has no "courseId".
		courseId = getIntent().getLongExtra("courseId", 0);

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 0 is the FILE request code, and a result without data is skipped before its URI is
		// resolved to a filesystem path.
		if (requestCode == 0 && data != null) {
			Uri uri = data.getData(); 
			fileDiv = new File("");
			  // When FileUtils.getPath returns null, the path label keeps its previous text and a
			  // toast is shown instead.
			  if(FileUtils.getPath(this, uri) != null){
		            fileDiv = new File(FileUtils.getPath(this, uri));
		            videoPath.setText(fileDiv.toString());
			  }else{
		            Toast.makeText(this,"手机获取不到文件路径，请联系开发商获取技术支持",Toast.LENGTH_LONG).show();
			  }
		}
		// The capture activity reports a taken picture with resultCode CAPTURE_IMAGE and the File
		// in the "file" extra. The preview is shown only if that file exists.
		if (requestCode == CAPTURE_IMAGE && resultCode == CAPTURE_IMAGE) {
			file = (File) data.getSerializableExtra("file");
			if (file.exists()) {
				ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), addImage);
			}
		}
	}
	@Override
	protected int getLayoutId() {
		return R.layout.course_classroom_add;
	}

	@Override
	protected int getTitleId() {
		return R.string.course_add;
	}

	@Override
	protected boolean validate() {
		// Returns true only when the title is non-empty; otherwise it marks the field with the
		// required-field error and returns false.
		boolean cancel = true;

		String title = titleText.getText().toString();

		if (TextUtils.isEmpty(title)) {
			cancel = false;
			titleText.setError(getString(R.string.error_field_required));
		}
		return cancel;
	}

	@Override
	public void submit() {
	
		List<File> files = new ArrayList<File>();
		files.add(file);

		String title = titleText.getText().toString();
		String description = descriptionText.getText().toString();

		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setPath("/courseClassroom");
		task.addParameter("classesId", Session.getInstance().getClassesId());
		task.addParameter("courseId", Long.toString(courseId));
		task.addParameter("title", title);
		task.addParameter("description", description);
		// The cover goes through CropUtils.getResizeFiles keyed by NAME before upload; fileDiv is
		// added without that step.
		task.addParameter("image", CropUtils.getResizeFiles(files, CourseClassroomAddActivity.NAME));
		task.addParameter("fileDiv", fileDiv);

		task.post(new HttpAsyncTask.Callback() {

			@Override
			public void success(int httpCode, byte[] PHPSESSID) {
				Toast.makeText(CourseClassroomAddActivity.this, "发送成功",
						Toast.LENGTH_LONG).show();
				sendBroadcast(new Intent("refresh"));
				finish();
			}

			@Override
			public void failure(int httpCode, byte[] result) {
				Toast.makeText(CourseClassroomAddActivity.this, "发送失败",
						Toast.LENGTH_LONG).show();
			}
		});
	}
}
