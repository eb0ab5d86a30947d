/*
 * Form screen for adding a knowledge entry to a course. It reuses the broadcast-add layout with
 * its picture and voice controls hidden, and reads the course id from the launching intent. It
 * checks that a title was entered, then posts the name, description, course id and the session's
 * class id to the knowledge endpoint.
 */
package cn.com.minovio.child.module.classes.course.score;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.FormActivity;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;

public class CourseScoreAddActivity extends FormActivity {
	private TextView titleText;
	private TextView descriptionText;
	private GridView gridView;
	private Button voiceDisplayButton;
	private Button voiceButton;
	private long courseId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleText = (TextView) findViewById(R.id.broadcast_add_title);
		descriptionText = (TextView) findViewById(R.id.broadcast_add_description);
		// Clicks on the submit text view go to this activity's own click handling.
		TextView submitImage =(TextView) findViewById(R.id.submit);
		submitImage.setOnClickListener(this);
		submitImage.setVisibility(View.VISIBLE);
		gridView = (GridView) findViewById(R.id.broadcast_add_pic_grid);
		// The picture and voice inputs from the shared layout are hidden because this form sends
		// only text.
		gridView.setVisibility(View.GONE);
		
		ImageView add = (ImageView) findViewById(R.id.broadcast_add_pic_add);
		add.setVisibility(View.GONE);

		voiceDisplayButton = (Button) findViewById(R.id.broadcast_add_voice_display);
		voiceDisplayButton.setVisibility(View.GONE);
		voiceButton = (Button) findViewById(R.id.broadcast_add_voice);
		voiceButton.setVisibility(View.GONE);

		// A missing courseId extra falls back to 0, which is then sent as the string 0.
		courseId = getIntent().getLongExtra("courseId",0);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_broadcast_add;
	}

	@Override
	protected int getTitleId() {
		return R.string.question_add;
	}

	@Override
	public void submit() {
		String name = titleText.getText().toString();
		String destext = descriptionText.getText().toString();
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setPath("/knowledge");

		task.addParameter("name", name);
		task.addParameter("courseId", Long.toString(courseId));
		task.addParameter("description", destext);
		task.addParameter("classesId", Session.getInstance().getClassesId());
		// On success the toast is shown before finishSubmit. On failure the screen stays open with
		// the entered text, so the user can send again.
		task.post(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] bs) {
				Toast.makeText(CourseScoreAddActivity.this, "发送成功", Toast.LENGTH_LONG).show();
				finishSubmit();
			}

			@Override
			public void failure(int statusCode, byte[] bs) {
				Toast.makeText(CourseScoreAddActivity.this, "发送失败", Toast.LENGTH_LONG).show();
			}

		});

	}

	@Override
	protected boolean validate() {
		boolean isValidate = true;
		String name = titleText.getText().toString();
		// isEmpty treats both null and empty text as missing; a title made only of spaces still
		// passes.
		if (TextUtils.isEmpty(name)) {
			isValidate = false;
			titleText.setError(getString(R.string.error_field_required));
		}
		return isValidate;
	}

}
