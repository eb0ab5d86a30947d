/*
 * Shows one star entry, whose id arrives as the "id" long extra, with its details, picture grid
 * and comment list, and lets the user add comments or delete the entry. onCreate binds the views
 * and listeners, then calls the inherited refresh(). ok fills the detail fields from the response
 * JSON and then sends a second GET for the comments. Posting a comment, pulling the scroll view,
 * or returning with request code 1 each call refresh() again, so details and comments are reloaded
 * together.
 */
package cn.com.minovio.child.module.classes.star;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.AuthorizedCallback;
import cn.com.minovio.child.callback.DeleteCallback;
import cn.com.minovio.child.component.HeightListView;
import cn.com.minovio.child.module.ImageAdapter;
import cn.com.minovio.child.util.DateUtils;
import cn.com.minovio.child.util.JSONUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

public class StarDetailActivity extends RefreshableActivity {

	private long starId;
	private TextView nameText;
	private TextView descriptionWeb;
	private TextView timeText;
	private ImageAdapter adapter;
	private GridView gridView;
	private TextView scopeText;
	private TextView teacherText;

	private EditText commentEdit;
	private ImageView commentSubmitImage;
	private StarCommentAdapter commentAdapter;
	private HeightListView commentListView;
	private PullToRefreshScrollView listView;

	private TextView deleteText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() must be non-null; if "id" is absent getLong yields 0, giving the path
        // "/star/0".
        starId = getIntent().getExtras().getLong("id");
        this.nameText = (TextView) findViewById(R.id.star_name);
        this.descriptionWeb = (TextView) findViewById(R.id.star_description);
        this.timeText = (TextView) findViewById(R.id.star_time);
        this.teacherText = (TextView) findViewById(R.id.star_teacher);
        
        this.adapter = new ImageAdapter(this, R.layout.list_notice_pic);
        this.gridView =  (GridView) findViewById(R.id.star_pic_grid);
        this.gridView.setAdapter(adapter);
        
        this.deleteText = (TextView) findViewById(R.id.star_delete);
        deleteText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(StarDetailActivity.this).setTitle("删除")
				.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The DELETE targets the same "/star/{id}" path that getPath uses for
						// loading, and DeleteCallback is given this activity.
						HttpAsyncTask task = new HttpAsyncTask(StarDetailActivity.this);
						task.setPath("/star/" + starId);
						task.setMessage("删除中...");
						task.delete(new DeleteCallback(StarDetailActivity.this));
						// setResult(0) runs as soon as the request is started rather than inside
						// its callback; 0 is the value of Activity.RESULT_CANCELED.
						setResult(0);
					}
				}).setNegativeButton("取消", null).show();
			}
		});
        this.scopeText = (TextView) findViewById(R.id.star_scope);
        this.commentEdit = (EditText) findViewById(R.id.star_detail_comment_add);
        this.commentAdapter = new StarCommentAdapter(this);
        this.commentListView = (HeightListView) findViewById(R.id.star_detail_comment);
        this.commentListView.setAdapter(this.commentAdapter);
        this.commentSubmitImage = (ImageView) findViewById(R.id.star_detail_comment_submit);
        this.commentSubmitImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				String comment = commentEdit.getText().toString();
				// An empty field shows the required-field error and sends nothing; whitespace-only
				// text is not empty and is posted.
				if (TextUtils.isEmpty(comment)) {
					commentEdit.setError(getString(R.string.error_field_required));
				} else {
					HttpAsyncTask task = new HttpAsyncTask(v.getContext());
					task.setPath("/starComment");
					task.setMessage("保存中...");
					task.addParameter("starId", Long.toString(starId));
					task.addParameter("description", commentEdit.getText().toString());
					task.post(new HttpAsyncTask.Callback() {
						
						@Override
						public void success(int statusCode, byte[] responseBody) {
							Toast.makeText(StarDetailActivity.this, "保存成功！", Toast.LENGTH_SHORT).show();
							commentEdit.setText("");
							// After a successful post the field is cleared, the keyboard is
							// toggled with HIDE_NOT_ALWAYS, and refresh() reloads the entry so the
							// new comment shows up through ok.
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
							refresh();
						}
						
						@Override
						public void failure(int statusCode, byte[] response) {
							Toast.makeText(StarDetailActivity.this, "保存失败！", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
        listView = (PullToRefreshScrollView) findViewById(R.id.home_listview);
        // Mode.BOTH lets a pull from either the top or the bottom trigger the same full refresh;
        // there is no separate paging.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        	@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				refresh();
			}
        });
        
        // The initial load comes after all view setup because ok writes into these fields.
        refresh();
	}
	
	@Override
	protected String getPath() {
		// For starId 42 this yields "/star/42".
		return "/star/" + starId;
	}
	
	protected String getTag() {
		return "star";
	}

	@Override
	protected void ok(byte[] response, boolean isKeep) {
		JSONullableObject jObj = new JSONullableObject(response);
		nameText.setText(jObj.getString("name"));
		scopeText.setText(jObj.getString("classesName"));
		timeText.setText(DateUtils.format(jObj.getLong("createTime")));
		teacherText.setText(jObj.getString("createTeacherName"));
		descriptionWeb.setText(jObj.getString("description"));
		
		// The picture grid is keyed by "star" and the id read from the response, not by starId.
		adapter.setSchoolStarImage("star", jObj.getLong("id"));
        adapter.notifyDataSetChanged();
		
		// The delete control is shown to any teacher and to the user whose authed id equals
		// createTeacherId; for example, a non-teacher with id 7 viewing an entry created by id 9
		// has it hidden.
		if (!Session.getInstance().isTeacher() && Session.getInstance().getAuthedId() != jObj.getLong("createTeacherId")){
			deleteText.setVisibility(View.GONE);
        } else {
        	deleteText.setVisibility(View.VISIBLE);
        }
		
		// Comments are requested only after the entry details arrive, as page 0 with rows set to
		// 100. listView is passed to AuthorizedCallback along with this activity.
		HttpAsyncTask task = new HttpAsyncTask(this);
		task.setPath("/starComment");
		task.addParameter("page", "0");
		task.addParameter("rows", "100");
		task.addParameter("starId", Long.toString(starId));
		task.get(new AuthorizedCallback(this, listView){
			
			@Override
			public void logined(byte[] responseBody) {
				commentAdapter.setList(JSONUtils.nullableList(responseBody));
				commentAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 reloads the entry; any other code falls through to the base class
		// handling.
		if (requestCode == 1) {
			refresh();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
    }

	@Override
	protected int getLayoutId() {
		return R.layout.activity_star;
	}
}
