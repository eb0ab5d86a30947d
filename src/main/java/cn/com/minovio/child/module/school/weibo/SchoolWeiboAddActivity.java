/*
 * Form screen for writing a class or school microblog post: a text box with a 300-character
 * counter, plus a grid of picked image files. The intent extra "flag" picks the mode and is read
 * twice, once for the title and once for the class id. Picked or edited images come back through
 * onActivityResult with request code 1. The base FormActivity presumably runs validate and then
 * submit. Submit sends the text and files as a POST to /weibo. On success it broadcasts a refresh
 * event and calls finishSubmit.
 */
package cn.com.minovio.child.module.school.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.minovio.child.FormActivity;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.DeleteImageActivity;
import cn.com.minovio.child.module.ImageFileAdapter;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.util.edittextwatcher.MyTextWatcher;
import cn.com.minovio.child.widget.squarelayout.SquareGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class SchoolWeiboAddActivity extends FormActivity {
	

	private EditText descriptionText;
	private SquareGridView gridView;
	private ImageFileAdapter adapter;
	private TextView submitImage;
	/**
	 * 0 means a class post, which adds classesId when sending; any other value means a school
	 * post.
	 */
	private int flag=0;
	private TextView alert_text_num;
	private static final int TEXT_LENGTH = 300;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		descriptionText = (EditText) findViewById(R.id.weibo_add_description);
		alert_text_num = (TextView) findViewById(R.id.alert_text_num);
		
		
		gridView = (SquareGridView) findViewById(R.id.weibo_add_pic_grid);
		
		adapter = new ImageFileAdapter(this, R.layout.weibo_pic_list);
		adapter.setShowOriginal(false);
		gridView.setAdapter(adapter);
		
		Intent intent=getIntent();
		// getExtras() is used without a null check, so the launching intent must carry extras.
		flag=intent.getExtras().getInt("flag");
		submitImage = (TextView) findViewById(R.id.submit);
		submitImage.setVisibility(View.VISIBLE);
		submitImage.setOnClickListener(this);
		
		descriptionText.addTextChangedListener(new MyTextWatcher(descriptionText,
				alert_text_num, TEXT_LENGTH));

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		
		// Result code 1 appends the returned files to those already shown. The grid is then
		// resized for 3 columns, because it does not size itself.
		if (requestCode == 1 && resultCode == 1 ) {
			@SuppressWarnings("unchecked")
			List<File> list = (List<File>) data.getSerializableExtra("fileList");
			if (list != null) {
				adapter.getFileList().addAll(list);
				adapter.notifyDataSetChanged();
				UIUtils.setGridViewHeightBasedOnChildren(gridView, 3);
			}
				
		}
		// The delete screen returns the full remaining list, so it replaces the adapter's list
		// instead of being appended.
		if (requestCode == 1 && resultCode == DeleteImageActivity.RESULT_CODE_DELETE_CHANGED) {
			List<File> files = new ArrayList<>();
			files = (List<File>) data.getSerializableExtra("fileList");
			if (files != null) {
				adapter.setFileList(files);
			}
			UIUtils.setGridViewHeightBasedOnChildren(gridView, 3);
			adapter.notifyDataSetChanged();
		}
		
	}
	@Override
	protected int getLayoutId() {
		
		return R.layout.activity_weibo_add;
	}
	@Override
	protected String getTitleText() {
	
		// The title follows the same flag rule as submit: 0 gives the class-post title.
		return getIntent().getIntExtra("flag", 0)==0?"添加班级微博":"添加校园微博";
	}
	@Override
	protected boolean validate() {
		boolean valida = true;
		// A post is valid when it has at least one picture or non-empty text. With no pictures and
		// blank text, it fails.
		if (adapter.getFileList().size() <= 0) {
			String description = descriptionText.getText().toString();
			if (TextUtils.isEmpty(description) ) {
				valida = false;
			}
		}
		return valida;
	}
	@Override
	public void submit() {
		// The button is disabled while sending so that a second tap cannot post twice. Each path
		// that does not finish the screen turns it back on.
		submitImage.setClickable(false);
		// Sending is refused while the counter label contains the marker 超出 written next to the
		// text box.
		if(alert_text_num.getText().toString().contains("超出")){
			showToast("数超过限制，请精简后后重试！");
			submitImage.setClickable(true);
		} else{
		
			HttpAsyncTask task = new HttpAsyncTask(this);
			task.setPath("/weibo");
			task.addParameter("description", descriptionText.getText()
					.toString());
			task.addParameter("pic", adapter.getFileList());
			if(flag==0){
				  task.addParameter("classesId",Session.getInstance().getClassesId());
			}
		
			task.post(new HttpAsyncTask.Callback() {
			
				@Override
				public void success(int statusCode, byte[] bytes) {
					// The tagged event tells list screens subscribed to this tag to reload.
					EventBus.getDefault().post(true, "cn.com.minovio.child.module.classes.weibo_add_refresh");
					finishSubmit();
				}
				@Override
				public void failure(int statusCode, byte[] bytes) {
					showToast("发送失败");
					submitImage.setClickable(true);
				
				}
			});
				
		}
	}

}
