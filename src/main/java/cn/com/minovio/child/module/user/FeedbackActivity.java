/*
 * Collects feedback text, an optional phone number and a set of picked image files, then posts
 * them to "/feedback/v2". The ImageFileAdapter holds the file list shown in the square grid.
 * onActivityResult adds to or replaces that list from the picker and delete screens, and the
 * submit handler sends whatever list it holds at that moment.
 */
package cn.com.minovio.child.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.module.DeleteImageActivity;
import cn.com.minovio.child.module.ImageFileAdapter;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.squarelayout.SquareGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends RefreshableActivity {

	protected static final String NAME = "feedback";
	private TextView submit;
	private EditText Text;
	private SquareGridView gridView;
	private EditText phoneText;
	
	private ImageFileAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.feedback_activity;
	}

	@Override
	protected String getTitleText() {
		return "意见反馈";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		submit = (TextView) findViewById(R.id.submit);
		submit.setVisibility(View.VISIBLE);
		Text = (EditText) findViewById(R.id.text);
		phoneText = (EditText) findViewById(R.id.phone);
		gridView = (SquareGridView) findViewById(R.id.pic_grid);
		
		// The adapter is kept in a field because both the submit handler and onActivityResult read
		// and change its file list.
		gridView.setAdapter(adapter = new ImageFileAdapter(this,R.layout.weibo_pic_list));
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submit is disabled before validation so repeated taps do not send twice. It is
				// re-enabled on empty text or a failed request, but stays disabled on success
				// because the screen finishes.
				submit.setEnabled(false);
				UIUtils.closeKeyboard(FeedbackActivity.this);
				String text = Text.getText().toString();
				// Concatenating with "" turns the Editable into a String; an empty field sends an
				// empty mobile value.
				String phone = phoneText.getText()+"";
				if (TextUtils.isEmpty(text)) {
					Text.setError(getString(R.string.error_field_required));
					submit.setEnabled(true);
				} else {
					HttpAsyncTask asyncTask = new HttpAsyncTask(FeedbackActivity.this);
					asyncTask.setMessage("反馈中...");
					asyncTask.setPath("/feedback/v2");
					// The whole current file list is passed as the single "pic" parameter.
					asyncTask.addParameter("pic", adapter.getFileList());
					asyncTask.addParameter("mobile", phone);
					asyncTask.addParameter("description",text);
					asyncTask.post(new HttpAsyncTask.Callback() {
						@Override
						public void success(int statusCode, byte[] response) {
							Toast.makeText(FeedbackActivity.this, "反馈成功",
									Toast.LENGTH_SHORT).show();
							submit.setEnabled(false);
							FeedbackActivity.this.finish();
						}
						@Override
						public void failure(int statusCode, byte[] response) {
							Toast.makeText(FeedbackActivity.this, "反馈失败",
									Toast.LENGTH_SHORT).show();
							submit.setEnabled(true);
						}
					});
				}
			}
		});
	}
	@SuppressWarnings("unchecked")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from request 1 appends the returned files to the current list; for
		// example, 2 shown plus 3 returned gives 5. The grid height is then recomputed from its
		// children.
		if(requestCode==1&&resultCode==1){
			List<File> fileList = (List<File>) data.getSerializableExtra("fileList");
			if(fileList!=null){//set to adapter
				adapter.getFileList().addAll(fileList);
				adapter.notifyDataSetChanged();
				UIUtils.setGridViewHeightBasedOnChildren(gridView,3);
			}
		}
		// The delete-changed result replaces the whole list with the one returned, so removed
		// files disappear. A null list keeps the current one, but the grid is still resized and
		// refreshed.
		if(requestCode==1&&resultCode==DeleteImageActivity.RESULT_CODE_DELETE_CHANGED){
			List<File> fileList = new ArrayList<>();
			fileList = (List<File>) data.getSerializableExtra("fileList");
			if(fileList!=null){//set to adapter
				adapter.setFileList(fileList);
			}
			UIUtils.setGridViewHeightBasedOnChildren(gridView,3);
			adapter.notifyDataSetChanged();
		}
	}

}
