/*
 * A form screen that posts a weibo with text and picked image files, to the class (flag 0) or the
 * school (flag 1). onCreate saves an entry timestamp, wires the file grid and the text counter,
 * and reads the flag. onActivityResult adds picked files to, or replaces, the grid's file list.
 * validate requires either text or at least one image. submit checks the counter label, then posts
 * to /weibo; on success it broadcasts a refresh event and closes.
 */
package cn.com.minovio.child.module.classes.weibo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.FormActivity;
import cn.com.minovio.child.Helper;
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

/**
 * 班级-新增班级微博
 */
public class ClassesWeiboAddActivity extends FormActivity {

	private ImageFileAdapter adapter;
	private EditText descriptionText;
	private SquareGridView gridView;
	private TextView submitImage;

	/**
	 * Maximum text length given to MyTextWatcher; the watcher writes its status into
	 * alert_text_num, and submit reads that label back.
	 */
	private static final int TEXT_LENGTH = 300;
	private TextView alert_text_num;

	// flag为0表示班级，为1表示校园
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 记录进入发微博页面的时间戳
		SharedPreferences sp = Helper.getSharedPreferences(this);
		// Stored as epoch milliseconds under the key "weibo"; commit writes it synchronously.
		long count = System.currentTimeMillis();
		
		SharedPreferences.Editor spEditor = sp.edit();
		spEditor.putLong("weibo", count);
		spEditor.commit();
		
		descriptionText = (EditText) findViewById(R.id.weibo_add_description);
		alert_text_num = (TextView) this.findViewById(R.id.alert_text_num);
		gridView = (SquareGridView) findViewById(R.id.weibo_add_pic_grid);
		adapter = new ImageFileAdapter(this, R.layout.weibo_pic_list);
		adapter.setShowOriginal(false);
		gridView.setAdapter(adapter);
		
		Intent intent = getIntent();
		// getExtras() is used without a null check, so the launching intent must carry extras; a
		// missing "flag" key gives 0 (class).
		flag = intent.getExtras().getInt("flag");
		
		submitImage = (TextView) findViewById(R.id.submit);
		submitImage.setVisibility(View.VISIBLE);
		submitImage.setOnClickListener(this);
		
		descriptionText.addTextChangedListener(new MyTextWatcher(descriptionText,alert_text_num,TEXT_LENGTH));
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 with result 1 means new files were picked; they are appended to the current
		// list, and the grid is resized to fit its children.
		if (requestCode == 1 && resultCode == 1) {
			@SuppressWarnings("unchecked")
			List<File> list = (List<File>) data.getSerializableExtra("fileList");
			if (list != null) {
				adapter.getFileList().addAll(list);
				adapter.notifyDataSetChanged();
				UIUtils.setGridViewHeightBasedOnChildren(gridView, 3);
			}
		}
		// The delete screen returns the full remaining list, which replaces the adapter's files
		// rather than being appended; a null extra keeps the current list but still resizes and
		// refreshes.
		if (requestCode == 1 && resultCode == DeleteImageActivity.RESULT_CODE_DELETE_CHANGED) {// 更新图片粗略索引表
			List<File> list = new ArrayList<File>();
			list = (List<File>) data.getSerializableExtra("fileList");
			if (list != null) {
				adapter.setFileList(list);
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
		// Reads the same "flag" extra as onCreate, and shows the class title when it is absent.
		return getIntent().getIntExtra("flag", 0) == 0 ? "添加班级微博" : "添加校园微博";
	}

	@Override
	protected boolean validate() {
		boolean isValidate = true;
		// Passes whenever an image is attached; otherwise the text must be non-empty. Zero images
		// with "" fails, one image with "" passes, and whitespace-only text passes because isEmpty
		// only checks length.
		if (adapter.getFileList().size() <= 0) {
			String description = descriptionText.getText().toString();
			if (TextUtils.isEmpty(description)) {
				isValidate = false;
			}
		}
		return isValidate;
	}

	@Override
	public void submit() {
		// Disabled first so repeat taps cannot start a second upload; every path that does not
		// close the screen turns it back on.
		submitImage.setClickable(false);
		
		//数量限制
		String alertNumString = alert_text_num.getText().toString();
		// Treats a counter label containing "超出" as over TEXT_LENGTH and sends nothing.
		if (alertNumString.contains("超出")) {
			this.showToast("数超过限制，请精简后后重试！");
			submitImage.setClickable(true);
		} else
		{
			HttpAsyncTask task = new HttpAsyncTask(this);
			task.setPath("/weibo");
			task.addParameter("description", descriptionText.getText().toString());
			task.addParameter("pic", adapter.getFileList());
			task.setMessage("上传中...");
			// Only class posts carry classesId; school posts (flag 1) are sent without it.
			if (flag == 0) {
				task.addParameter("classesId", Session.getInstance().getClassesId());
			}

			task.post(new HttpAsyncTask.Callback() {

				@Override
				public void success(int statusCode, byte[] data) {
					// 刷新
					EventBus.getDefault().post(true, "cn.com.minovio.child.module.classes.weibo_add_refresh");
					// The refresh event has already been posted under the tag for subscribers;
					// finishSubmit runs before the activity is closed.
					ClassesWeiboAddActivity.this.finishSubmit();
					finish();
				}

				@Override
				public void failure(int statusCode, byte[] data) {
					Toast.makeText(ClassesWeiboAddActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					// Turned back on so the user can retry after a failed upload.
					submitImage.setClickable(true);
				}
			});
		}
		
	}
}
