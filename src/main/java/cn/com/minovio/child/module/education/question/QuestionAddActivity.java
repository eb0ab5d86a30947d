/*
 * Form for posting a new question to the education service. It reuses the broadcast-add layout
 * with its picture and voice controls hidden, leaving only the title and description fields.
 * validate insists on a title. submit sends the question with the poster's name and id, then sets
 * result code 4 and ends the form through finishSubmit once the post callback reaches more.
 */
package cn.com.minovio.child.module.education.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.FormActivity;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.PostCallback;

public class QuestionAddActivity extends FormActivity {

	private TextView titleText;
	private TextView descriptionText;
	private GridView gridView;
	private Button voiceDisplayButton;
	private Button voiceButton;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleText = (TextView) findViewById(R.id.broadcast_add_title);
		descriptionText = (TextView) findViewById(R.id.broadcast_add_description);
		TextView submitImage = (TextView) findViewById(R.id.submit);
		// The activity itself is registered as the click listener for submit.
		submitImage.setOnClickListener(this);
		submitImage.setVisibility(View.VISIBLE);
		
		gridView = (GridView) findViewById(R.id.broadcast_add_pic_grid);
		gridView.setVisibility(View.GONE);
		ImageView add = (ImageView) findViewById(R.id.broadcast_add_pic_add);
		add.setVisibility(View.GONE);
		voiceDisplayButton = (Button)findViewById(R.id.broadcast_add_voice_display);
		voiceDisplayButton.setVisibility(View.GONE);
		voiceButton = (Button)findViewById(R.id.broadcast_add_voice);
		voiceButton.setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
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
		String name;
		String id;
		// Type 0 is a teacher session; any other type posts under the parents record's name and
		// id.
		if(Session.getInstance().getType() == 0){
			name = Session.getInstance().getTeacher().getString("name");
			id = Session.getInstance().getTeacher().getString("id");
		}else{
			name = Session.getInstance().getParents().getString("name");
			id = Session.getInstance().getParents().getString("id");
		}
		String destext = descriptionText.getText().toString();
		String educationId = ChildApplication.education.getCode();
		String title = titleText.getText().toString();
		
		
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setUrl(ChildApplication.education.getEducationRestUrl()+"/question");
		// Title and description are sent as typed. Only the title is checked by validate, so the
		// description may be empty.
		task.addParameter("title", title);
		task.addParameter("userId", id);
		task.addParameter("userName", name);
		task.addParameter("educationId", educationId);
		task.addParameter("description", destext);
		task.post(new PostCallback(this) {
			@Override
			protected void more() {
				// Result code 4 is handed back to the launching screen before the form closes.
				setResult(4);
				finishSubmit();
			}
		});
	}

	@Override
	protected boolean validate() {
		boolean ok = true;
		String title = titleText.getText().toString();
		
		// TextUtils.isEmpty treats both a null and a zero-length title as missing and marks the
		// field with an error.
		if (TextUtils.isEmpty(title)) {
			titleText.setError(getString(R.string.error_field_required));
			ok = false;
		}
		
		return ok;
	}
}
