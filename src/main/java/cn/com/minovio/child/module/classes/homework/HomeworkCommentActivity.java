/*
 * Lists the comments on one homework and lets the user post a new one. The homework id comes from
 * the intent extra "id", defaulting to 0, and is used both in the list URL and in each post. After
 * a successful post, the activity clears the input, toggles the soft keyboard, and calls refresh()
 * so the new comment is fetched through url(). A failed post only shows a toast and keeps the
 * typed text.
 */
package cn.com.minovio.child.module.classes.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.util.URLUtils;

public class HomeworkCommentActivity extends RefreshableListActivity {
	
	private EditText commentEdit;
	private long homeworkId;
	private AbstractAdapter adapter; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		homeworkId = intent.getLongExtra("id", 0);
		commentEdit = (EditText) findViewById(R.id.comment);
		ImageView sendButton = (ImageView) findViewById(R.id.button);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String comment = commentEdit.getText().toString();
				// Empty text marks the field with an error and sends nothing.
				if (TextUtils.isEmpty(comment)) {
					commentEdit.setError(getString(R.string.error_field_required));
				} else {
					HttpAsyncTask asyncTask = new HttpAsyncTask(v.getContext());
					asyncTask.setPath("/homeworkComment");
					asyncTask.setMessage("保存中...");
					asyncTask.addParameter("homeworkId", Long.toString(homeworkId));
					asyncTask.addParameter("description", commentEdit.getText().toString());
					asyncTask.post(new HttpAsyncTask.Callback() {
						@Override
						public void success(int statusCode, byte[] data) {
							Toast toast = Toast.makeText(HomeworkCommentActivity.this, "保存成功", Toast.LENGTH_SHORT);
							toast.show();
							commentEdit.setText("");
							InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							// toggleSoftInput flips the keyboard's state rather than forcing it
							// closed.
							inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							refresh();
						}

						@Override
						public void failure(int statusCode, byte[] data) {
							Toast toast = Toast.makeText(HomeworkCommentActivity.this, "保存失败", Toast.LENGTH_SHORT);
							toast.show();
						}
					});
				}
			}
		});
	}

	@Override
	protected String url() {
		// For homework id 42 this requests /homeworkComment with homeworkId=42.
		return URLUtils.url("/homeworkComment", "homeworkId", Long.toString(homeworkId));
	}

	@Override
	protected AbstractAdapter getAdapter() {
		// Created once and reused on later calls.
		if (adapter == null)
			adapter = new HomeworkCommentAdapter(this);
		return adapter;
	}

	@Override
	protected int getTitleId() {
		return R.string.homework_comment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.homework_comment;
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}

}
