/*
 * A form for creating homework: the user picks a course, writes a description, optionally attaches
 * one captured image, and posts it to /homework. The base RefreshableActivity loads the data from
 * getPath and hands it to ok(), which fills courseList for the course picker. Submitting requires
 * a chosen course plus either text or an image. After a successful post, the activity broadcasts
 * the refresh tag HomeworkActivity subscribes to, then finishes.
 */
package cn.com.minovio.child.module.classes.homework;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.component.CaptureImageActivity;
import cn.com.minovio.child.util.JSONUtils;
import cn.com.minovio.child.util.URLUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import org.simple.eventbus.EventBus;

public class HomeworkAddActivity extends RefreshableActivity {

	/**
	 * Request code passed to startActivityForResult and checked again in onActivityResult.
	 */
	private final static int CAPTURE_IMAGE = 1;
	/**
	 * Sent to CaptureImageActivity as the "w" and "h" extras.
	 */
	private final static int IMAGE_W = 800;
	private final static int IMAGE_H = 800;

	private List<File> fileList;
	private List<JSONullableObject> courseList;
	private ImageView image;
	private TextView courseText;
	/**
	 * Zero means no course has been picked yet; submit refuses until the picker sets a real id.
	 */
	private long courseId = 0;
	private EditText descriptionEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		image = (ImageView) findViewById(R.id.image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(), CaptureImageActivity.class);
				intent.putExtra("w", IMAGE_W);
				intent.putExtra("h", IMAGE_H);
				intent.putExtra("custom", false);
				intent.putExtra("num", 1);
				intent.putExtra("module", "homework");
				startActivityForResult(intent, CAPTURE_IMAGE);
			}
		});
		courseText = (TextView) findViewById(R.id.course);
		courseText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// courseList stays null until ok() runs, so a tap before loading finishes, or
				// after an empty response, only shows a toast.
				if (courseList == null || courseList.size() == 0) {
					Toast.makeText(v.getContext(), "未获取到任何信息", Toast.LENGTH_SHORT).show();
					return;
				}
				String[] courseNameList = new String[courseList.size()];
				int i = 0;
				for (JSONullableObject course : courseList) {
					courseNameList[i] = course.getString("courseName");
					++i;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
				builder.setTitle("请选择");
				// Item 0 is pre-checked, but courseId changes only when an item is actually
				// clicked, so cancelling keeps the earlier choice.
				builder.setSingleChoiceItems(courseNameList, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						JSONullableObject course = courseList.get(which);
						courseId = course.getLong("courseId");
						courseText.setText(course.getString("courseName"));
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();
			}
		});
		descriptionEdit = (EditText) findViewById(R.id.description);
		final TextView submitText = (TextView) findViewById(R.id.submit);
		submitText.setVisibility(View.VISIBLE);
		submitText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (courseId == 0) {
					courseText.setError(getString(R.string.error_field_required));
					return;
				}
				String description = descriptionEdit.getText().toString();
				// Either part is enough. An empty description with one captured image passes;
				// empty text and no image puts the error on the description field.
				if (TextUtils.isEmpty(description) && (fileList == null || fileList.size() == 0)) {
					descriptionEdit.setError(getString(R.string.error_field_required));
				} else {
					// The button stays disabled while the request runs to stop duplicate posts. It
					// is re-enabled only on failure, because success finishes the activity.
					submitText.setClickable(false);
					HttpAsyncTask asyncTask = new HttpAsyncTask(v.getContext());
					asyncTask.setPath("/homework");
					asyncTask.addParameter("classesId", Session.getInstance().getClassesId());
					asyncTask.addParameter("courseId", Long.toString(courseId));
					asyncTask.addParameter("description", description);
					// Only the first file is uploaded, and null is sent when nothing was captured.
					asyncTask.addParameter("image", fileList == null || fileList.size() == 0 ? null : fileList.get(0));
					asyncTask.post(new HttpAsyncTask.Callback() {
						@Override
						public void success(int statusCode, byte[] data) {
							// This tag must equal the @Subscriber tag on
							// HomeworkActivity.addRefresh, or the list will not reload.
							EventBus.getDefault().post(true, "cn.com.minovio.child.module.classes.homework_add_refresh");
							finish();
						}

						@Override
						public void failure(int statusCode, byte[] data) {
							submitText.setClickable(true);
						}
					});
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 from the capture screen is handled here; any other result leaves
		// fileList and the preview as they were.
		if (requestCode == CAPTURE_IMAGE && resultCode == 1) {
			fileList = (List<File>) data.getSerializableExtra("fileList");
			if (fileList != null && fileList.size() > 0) {
				File file = fileList.get(0);
				Uri uri = Uri.fromFile(file);
				ImageLoader.getInstance().displayImage(uri.toString(), image);
			}
		}
	}

	@Override
	protected String getPath() {
		// Asks for page 0 with up to 100 rows for the current class.
		return URLUtils.url("/classesTeacher/teacher", "page", "0", "rows", "100", "classesId", Session.getInstance().getClassesId());
	}

	@Override
	protected void ok(byte[] data, boolean isReload) {
		// Replaces courseList on every load; isReload is not consulted.
		courseList = JSONUtils.nullableList(data);
	}

	@Override
	protected int getTitleId() {
		return R.string.homework_add;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.homework_add;
	}
}
