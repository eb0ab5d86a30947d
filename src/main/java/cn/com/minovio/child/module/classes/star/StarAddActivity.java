/*
 * Form for adding a star entry, with fields for the person's name and a description, a counter of
 * remaining description characters out of 300, and a grid of chosen photos held by an
 * ImageFileAdapter. onActivityResult either appends newly picked files or replaces the list after
 * deletions, and recomputes the grid height each time. validate() first requires at least one
 * photo, then a name, then a description. submit() posts the fields and files to "/star". On
 * success it sets result 0 and finishes, and on failure it re-enables the button.
 */
package cn.com.minovio.child.module.classes.star;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.FormActivity;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.DeleteImageActivity;
import cn.com.minovio.child.module.ImageFileAdapter;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.squarelayout.SquareGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StarAddActivity extends FormActivity implements View.OnTouchListener {

	private ImageFileAdapter adapter;
	private EditText personNameEt, descriptionEt;

	private SquareGridView photoGridView;
	private TextView submitImage, restDescriptionSizeTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		personNameEt = (EditText) findViewById(R.id.star_add_person_name);
		descriptionEt = (EditText) findViewById(R.id.star_add_honor_description);
		restDescriptionSizeTv = (TextView) findViewById(R.id.star_add_rest_description_of_honor);
		photoGridView = (SquareGridView) findViewById(R.id.star_add_gridview);

		submitImage = (TextView) findViewById(R.id.submit);
		submitImage.setText("完成");
		submitImage.setVisibility(View.VISIBLE);
		// The activity itself is the click listener, which FormActivity handles.
		submitImage.setOnClickListener(this);

		adapter = new ImageFileAdapter(this, R.layout.weibo_pic_list);
		adapter.getFileList();
		// Sets the grid height from its current children; this is repeated after every change to
		// the file list so that all cells stay visible.
		UIUtils.setGridViewHeightBasedOnChildren(photoGridView, 3);
		photoGridView.setAdapter(adapter);

		// Both fields share onTouch below, which keeps a parent from stealing their scroll
		// gestures.
		personNameEt.setOnTouchListener(this);
		descriptionEt.setOnTouchListener(this);
		descriptionEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter is 300 minus the current length, so 12 typed characters show
				// "288/300".
				restDescriptionSizeTv.setText(
						(300 - descriptionEt.getText().toString().length())
								+ "/300");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 with result 1 carries newly picked files, which are appended to the ones
		// already chosen.
		if (requestCode == 1 && resultCode == 1) {
			@SuppressWarnings("unchecked")
			List<File> fileList = (List<File>) data
					.getSerializableExtra("fileList");
			if (fileList != null) {
				adapter.getFileList().addAll(fileList);
				UIUtils.setGridViewHeightBasedOnChildren(photoGridView, 3);
				adapter.notifyDataSetChanged();
			}
		}
		// A deletion result replaces the whole list. If the extra is null the old list stays, but
		// the grid is still resized and redrawn.
		if (requestCode == 1 && resultCode == DeleteImageActivity.RESULT_CODE_DELETE_CHANGED) {
			List<File> fileList = new ArrayList<File>();
			fileList = (List<File>) data.getSerializableExtra("fileList");
			if (fileList != null) {
				adapter.setFileList(fileList);
			}
			UIUtils.setGridViewHeightBasedOnChildren(photoGridView, 3);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_star_add;
	}

	@Override
	protected int getTitleId() {
		return R.string.starAdd;
	}

	@Override
	protected boolean validate() {
		String personName = personNameEt.getText().toString();
		String description = descriptionEt.getText().toString();
		// Photos are checked first. With photos present, only the first empty text field gets an
		// error and the method returns false.
		if (adapter.getFileList() != null && adapter.getFileList().size() > 0) {
			if (TextUtils.isEmpty(personName)) {
				personNameEt.setError(getString(R.string.error_field_required));
			} else if (TextUtils.isEmpty(description)) {
				descriptionEt.setError(getString(R.string.error_field_required));
			} else {
				return true;
			}
			return false;
		} else {
			// With no photo chosen, the user gets a toast and neither text field is marked.
			Toast.makeText(this, "请选择上传图片", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	@Override
	public void submit() {
		// Disabled so a second tap cannot post again while the request runs. Only failure
		// re-enables it, because success finishes the activity.
		submitImage.setClickable(false);
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setPath("/star");
		task.addParameter("classesId", Session.getInstance().getClassesId());
		task.addParameter("name", personNameEt.getText().toString());
		task.addParameter("description", descriptionEt.getText().toString());
		// The whole chosen file list goes under the single parameter "pic". How it is encoded is
		// left to HttpAsyncTask.
		task.addParameter("pic", adapter.getFileList());
		task.post(new HttpAsyncTask.Callback() {

			@Override
			public void success(int statusCode, byte[] body) {
				// Result 0 is the code StarActivity reloads on.
				setResult(0);
				finish();
			}

			@Override
			public void failure(int statusCode, byte[] body) {
				submitImage.setClickable(true);
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.star_add_person_name) {
			// While a finger is on the field, the parent may not intercept, so the text can scroll
			// inside it. ACTION_UP hands control back.
			v.getParent().requestDisallowInterceptTouchEvent(true);
			// ACTION_MASK strips the pointer-index bits, so multi-touch variants still match
			// ACTION_UP.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				v.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
		} else if (v.getId() == R.id.star_add_honor_description) {
			v.getParent().requestDisallowInterceptTouchEvent(true);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				v.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		// Returning false leaves the EditText to handle the event itself, for focus, cursor and
		// keyboard.
		return false;
	}

}
