/*
 * Form screen for publishing or submitting an extracurricular activity with one optional picture.
 * Tapping the picture slot opens CaptureImageActivity for a single 800x800 image. onActivityResult
 * keeps the first returned file in the file field and previews it. submit() posts the text and
 * that file: teachers create an activity under /homework, and everyone else uploads a result under
 * /homeworkUpload tied to the homeworkId passed in. On success it may broadcast a refresh action
 * chosen by the index extra, then closes.
 */
package cn.com.minovio.child.module.classes.extracurriculum;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.FormActivity;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.component.CaptureImageActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * 发布/提交活动
 *
 */
public class AddExtraCurricularActivity extends FormActivity {

	private EditText content;
	private ImageView add;
	private static final int IMAGE_W = 800;
	private static final int IMAGE_H = 800;
	private File file;
	/**
	 * Tells submit() which screen opened the form. 1 (the default) means the list, so success
	 * broadcasts "refresh". 2 means the detail screen, so success broadcasts
	 * "refreshactivitydetail" instead.
	 */
	private int index;
	/**
	 * The activity this submission answers. It is 0 when the intent has no "id", and only the
	 * non-teacher branch of submit() sends it.
	 */
	private long homeworkId;

	private static final int CAPTURE_IMAGE_Test = 0;

	protected static final String NAME = "addextracurricular";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		index = getIntent().getIntExtra("index", 1);
		homeworkId = getIntent().getLongExtra("id", 0);
		TextView submitImage = (TextView) findViewById(R.id.submit);
		content = (EditText) findViewById(R.id.et_add_curricular_content);
		add = (ImageView) findViewById(R.id.broadcast_add_pic_add);
		submitImage.setText("发布");
		submitImage.setOnClickListener(this);
		submitImage.setVisibility(View.VISIBLE);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AddExtraCurricularActivity.this,
						CaptureImageActivity.class);
				intent.putExtra("w", IMAGE_W);
				intent.putExtra("h", IMAGE_H);
				intent.putExtra("custom", false);
				// Asks the picker for one image; onActivityResult reads only the first file of the
				// returned list anyway.
				intent.putExtra("num", 1);
				intent.putExtra("module", NAME);
				startActivityForResult(intent, CAPTURE_IMAGE_Test);
			}
		});
		// Stays null until a picture is picked, so a post made without a picture passes null as
		// the image parameter.
		file = null;
	}

	@Override
	public void submit() {
		if (Session.getInstance().isTeacher()) {//老师发布活动
			String contentstr = content.getText().toString();
			HttpAsyncTask task = new HttpAsyncTask(AddExtraCurricularActivity.this);
			task.setPath("/homework");
			task.addParameter("classesId", Session.getInstance().getClassesId());
			task.addParameter("description", contentstr);
			task.addParameter("type", "1");
			task.addParameter("image", file);
			
			task.post(new HttpAsyncTask.Callback() {

				@Override
				public void success(int statusCode, byte[] bs) {
					Toast.makeText(AddExtraCurricularActivity.this, "发布成功", Toast.LENGTH_LONG).show();
					Intent in = new Intent("refresh");
					sendBroadcast(in);
					finish();
				}

				@Override
				public void failure(int statusCode, byte[] bs) {
					getProgressDialog().dismiss();
					Toast.makeText(AddExtraCurricularActivity.this, "发布失败", Toast.LENGTH_LONG).show();
				}
			});
			
		}else {//提交活动
			String contentstr = content.getText().toString();
			HttpAsyncTask task = new HttpAsyncTask(AddExtraCurricularActivity.this);
			task.setPath("/homeworkUpload");
			task.addParameter("classesId", Session.getInstance().getClassesId());
			task.addParameter("description", contentstr);
			task.addParameter("image", file);
			task.addParameter("type", "1");
			// Sent as its decimal text, so an id of 42 becomes "42".
			task.addParameter("homeworkId", homeworkId + "");
			task.addParameter("studentId", Session.getInstance().getStudentId());
			task.post(new HttpAsyncTask.Callback() {

				@Override
				public void success(int statusCode, byte[] bs) {
					Toast.makeText(AddExtraCurricularActivity.this, "提交活动成功", Toast.LENGTH_LONG).show();
					getProgressDialog().dismiss();
					// Any index other than 1 or 2 sends no broadcast, but the screen still
					// finishes.
					if (index == 1) {
						Intent in = new Intent("refresh");
						sendBroadcast(in);
					}else if (index == 2) {
						Intent in = new Intent("refreshactivitydetail");
						in.putExtra("completed", true);
						sendBroadcast(in);
					}
					finish();
				}

				@Override
				public void failure(int statusCode, byte[] bs) {
					getProgressDialog().dismiss();
					Toast.makeText(AddExtraCurricularActivity.this, "提交活动失败", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	@Override
	protected int getTitleId() {
		return R.string.extra_curricular_add;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.add_extra_curricular_activity;
	}

	@Override
	protected boolean validate() {
		boolean contentok = true;
		// Trimmed so that content made only of spaces counts as empty and blocks submission.
		String contentstr = content.getText().toString().trim();
		if (TextUtils.isEmpty(contentstr)) {
			content.setError(getString(R.string.error_field_required));
			contentok = false;
		}
		return contentok;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1, not RESULT_OK, marks a finished pick. Any other code, or another request
		// code, keeps the previously chosen file.
		if (requestCode == CAPTURE_IMAGE_Test&& resultCode == 1) {
			@SuppressWarnings("unchecked")
			 List<File> fileList = (List<File>) data.getSerializableExtra("fileList");
			// An empty or missing list leaves file unchanged. Otherwise the first file replaces
			// it, and its preview is loaded into the add button's own image view.
			if (null != fileList && fileList.size() > 0) {
				file = fileList.get(0);
				ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), add);
			}
		}
	}

}
