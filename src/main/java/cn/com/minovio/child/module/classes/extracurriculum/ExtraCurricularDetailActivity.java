/*
 * Detail screen for one extracurricular activity, fetched from /homework/v2/{id} and rendered in
 * ok(). It shows the creation date and time, the description, an optional picture and two lists:
 * comments and uploaded results. The index field picks which list is visible: 1 shows comments
 * with the input bar, other values show uploads, and 3 also makes ok() fill the upload list.
 * Comments are posted to /homeworkComment and deleted through a long press, each followed by
 * refresh(). A receiver for "refreshactivitydetail", sent by the submit form, switches to the
 * upload view and reloads.
 */
package cn.com.minovio.child.module.classes.extracurriculum;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.ImageActivity;
import cn.com.minovio.child.module.classes.course.exercisebook.ExerciseDetailCommentAdapter;
import cn.com.minovio.child.module.classes.course.exercisebook.ExerciseDetailHomeworkAdapter;
import cn.com.minovio.child.util.UIUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 活动详情
 *
 * */
public class ExtraCurricularDetailActivity extends RefreshableActivity {

	/**
	 * Both lists are replaced on each ok() and read by the click and delete handlers, so they are
	 * null until the first load completes.
	 */
	private List<JSONullableObject> homeworkCommentList;
	private List<JSONullableObject> lookList;
	private long homeworkId;
	private TextView content;
	private LinearLayout comment, lookExercise;
	private ExerciseDetailCommentAdapter commentAdapter;
	private ExerciseDetailHomeworkAdapter lookAdapter;
	private TextView time, date;
	private TextView commentNum;
	private TextView completeNum;
	private ListView lvComment,lvLookExercise;
	private LinearLayout llComment;
	private Button send;
	private EditText etCommentContent;
	private ImageView photo;
	/**
	 * 1 is the comments view, 2 means the screen opened on the uploads view, and 3 means a reload
	 * after a submission. ok() fills the upload adapter only for 3 and the comment adapter for
	 * every other value.
	 */
	private int index;
	private TextView checkOrSubmit;
	/**
	 * Whether this parent's result is already submitted; it decides between the check and submit
	 * labels.
	 */
	private boolean completed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(refreshActivtyDetailBroadcast, new IntentFilter("refreshactivitydetail"));
		homeworkId = getIntent().getLongExtra("id", 0);
		index = getIntent().getIntExtra("index", 1);
		completed = getIntent().getBooleanExtra("completed", false);
		date = (TextView) findViewById(R.id.tv_extra_curriculum_detail_date);
		time = (TextView) findViewById(R.id.tv_extra_curriculum_detail_time);
		completeNum = (TextView) findViewById(R.id.tv_extra_curriculum_detail_complete);
		content = (TextView) findViewById(R.id.tv_extra_curriculum_detail_content);
		commentNum = (TextView) findViewById(R.id.tv_extra_curriculum_detail_comment_nums);
		lookExercise = (LinearLayout) findViewById(R.id.ll_extra_curriculum_detail_look);
		lvLookExercise = (ListView) findViewById(R.id.lv_extra_curriculum_detail_look);
		llComment = (LinearLayout) findViewById(R.id.ll_extra_curriculum_detail_bottom);
		lvComment = (ListView) findViewById(R.id.lv_extra_curriculum_detail_comment);
		photo = (ImageView) findViewById(R.id.iv_extra_curriculum_detail_content);
		etCommentContent = (EditText) findViewById(R.id.et_extra_curriculum_detail);
		comment = (LinearLayout) findViewById(R.id.ll_extra_curriculum_detail_comment);
		send = (Button) findViewById(R.id.bt_extra_curriculum_detail);
		checkOrSubmit = (TextView) findViewById(R.id.tv_extra_curriculum_detail_look);
		if (index == 1) {
			lvLookExercise.setVisibility(View.GONE);
			llComment.setVisibility(View.VISIBLE);
			lvComment.setVisibility(View.VISIBLE);
		}else {
			lvLookExercise.setVisibility(View.VISIBLE);
			llComment.setVisibility(View.GONE);
			lvComment.setVisibility(View.GONE);
		}
		// Parents who have not completed the activity get the submit label. Teachers, and parents
		// who have completed it, get the check label.
		if (Session.getInstance().isParents()) {
			if (completed) {
				checkOrSubmit.setText(R.string.extra_curricular_check);
			}else {
				checkOrSubmit.setText(R.string.extra_curricular_submit);
			}
		}else {
			checkOrSubmit.setText(R.string.extra_curricular_check);
		}
		
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String commentContent = etCommentContent.getText().toString().trim();
				// Rejects empty input and the literal word "null". Because of trim(), a comment
				// made only of spaces counts as empty.
				if (commentContent == null || "null".equals(commentContent) || commentContent.length() <1) {
					Toast.makeText(ExtraCurricularDetailActivity.this, "内容不能为空", Toast.LENGTH_LONG).show();
				}else {
					HttpAsyncTask task = new HttpAsyncTask(ExtraCurricularDetailActivity.this);
					task.setPath("/homeworkComment");
					task.addParameter("homeworkId", homeworkId+"");
					task.addParameter("description", commentContent);
					task.post(new HttpAsyncTask.Callback() {

						@Override
						public void success(int statusCode, byte[] bs) {
							Toast.makeText(ExtraCurricularDetailActivity.this, "发送成功", Toast.LENGTH_LONG).show();
							// Reloads the detail so the new comment and its updated count appear.
							refresh();
							etCommentContent.setText("");
						}

						@Override
						public void failure(int statusCode, byte[] bs) {
							Toast.makeText(ExtraCurricularDetailActivity.this, "发送失败", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
		lookExercise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Compares the label's current text with this fixed caption. A match shows the
				// uploads from the last load; any other text opens the submit form with index 2,
				// so the form broadcasts back to this screen.
				if ("查看成果".equals(checkOrSubmit.getText().toString())) {
					lvLookExercise.setVisibility(View.VISIBLE);
					llComment.setVisibility(View.GONE);
					lvComment.setVisibility(View.GONE);
					getLookAdapter().setList(lookList);
					getLookAdapter().notifyDataSetChanged();
					lvLookExercise.setAdapter(getLookAdapter());
					UIUtils.setListViewHeightBasedOnChildren(lvLookExercise);
				}else {
					Intent intent = new Intent(getContext(), AddExtraCurricularActivity.class);
					intent.putExtra("index", 2);
					intent.putExtra("id", homeworkId);
					startActivity(intent);
				}
			}
		});
		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets index to 1 so later reloads in ok() keep filling the comment list.
				index = 1;
				lvLookExercise.setVisibility(View.GONE);
				llComment.setVisibility(View.VISIBLE);
				lvComment.setVisibility(View.VISIBLE);
				getCommentAdapter().setList(homeworkCommentList);
				getCommentAdapter().notifyDataSetChanged();
				lvComment.setAdapter(getCommentAdapter());
				UIUtils.setListViewHeightBasedOnChildren(lvComment);
			}
		});
		lvComment.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View v,
					final int position, long arg3) {
				// A long press only reveals the delete button in that row. The deletion happens
				// when that button is tapped, using the row position to pick the comment id from
				// homeworkCommentList as it stands at tap time.
				TextView delete = (TextView) v.findViewById(R.id.tv_exercise_detail_delete);
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						HttpAsyncTask task = new HttpAsyncTask(getContext());
						task.setPath("/homeworkComment/" + homeworkCommentList.get(position).getLong("id"));
						task.delete(new HttpAsyncTask.Callback() {

							@Override
							public void success(int statusCode, byte[] bs) {
								Toast.makeText(getContext(), "删除成功", Toast.LENGTH_LONG).show();
								refresh();
							}

							@Override
							public void failure(int statusCode, byte[] bs) {
								Toast.makeText(getContext(), "删除失败", Toast.LENGTH_LONG).show();
							}
						});
					}
				});
				// Returning true consumes the long press, so no normal item click follows it.
				return true;
			}
		});
	}

	private BroadcastReceiver refreshActivtyDetailBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Setting 3 before refresh() makes ok() fill the upload list instead of the comments.
			index = 3;
			refresh();
			// Only a true extra switches the label to check; false leaves the current label as it
			// is.
			completed = intent.getBooleanExtra("completed", false);
			if (completed) {
				checkOrSubmit.setText(R.string.extra_curricular_check);
			}
			lvLookExercise.setVisibility(View.VISIBLE);
			llComment.setVisibility(View.GONE);
			lvComment.setVisibility(View.GONE);
		}
	};
	
	private AbstractAdapter getCommentAdapter() {
		if (commentAdapter == null) {
			commentAdapter = new ExerciseDetailCommentAdapter(this);
		}
		return commentAdapter;
	}
	
	private AbstractAdapter getLookAdapter() {
		if (lookAdapter == null) {
			lookAdapter = new ExerciseDetailHomeworkAdapter(this);
		}
		return lookAdapter;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_extra_curricular_detail;
	}

	@Override
	protected int getTitleId() {
		return R.string.extra_curricular_detail;
	}

	@Override
	protected String getPath() {
		// Reads the id extra again rather than homeworkId; both default to 0 when the extra is
		// absent.
		return "/homework/v2/" + getIntent().getLongExtra("id", 0);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void ok(byte[] bs, boolean more) {
		final JSONullableObject object = new JSONullableObject(bs);
		if (object != null) {
			long timeanddate = object.getLong("createTime");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			Date dt = new Date(timeanddate);
			String sDateTime = sdf.format(dt);
			// The pattern "yyyy/MM/dd HH:mm" yields 16 characters. The first 11 are the date plus
			// the separating space, and the remaining 5 are "HH:mm".
			String dateStr = sDateTime.substring(0, 11); 
			String timeStr = sDateTime.substring(11);
			if (null != date) {date.setText(dateStr);}
			if (null != time) {time.setText(timeStr);}
			long total = object.getLong("total");
			long id = object.getLong("id");
			long pic = object.getLong("pic");
			long schoolId = object.getLong("schoolId");
			String description = object.getString("description");
			if (null != content) {content.setText(description);}
			// The picture is shown only when pic is positive. Its URL is built from schoolId and
			// the activity id, so school 7 with id 42 gives the base URL plus
			// "/7/homework/42.jpg".
			if (pic > 0 && photo != null) {
				photo.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + schoolId
								+ "/homework/" + id + ".jpg", photo);
				photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(), ImageActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Passes a one-element list with start index 0, so the viewer opens on
						// this picture.
						intent.putExtra("urlList", (Serializable) Arrays.asList(OfficialEducation.CHILD_SPRING_FILE_IMGURL + 
								"/" + object.getLong("schoolId") + 
								"/homework/" + object.getLong("id") + ".jpg"));
						intent.putExtra("index", 0);
						v.getContext().startActivity(intent);
					}
				});
			}
			homeworkCommentList = object.getList("homeworkCommentList");
			lookList = object.getList("homeworkUploadList");
			if (null != commentNum) {
				commentNum.setText("("+homeworkCommentList.size()+")");
			}
			if (null != completeNum) {
				// Shows uploads over total; for example, 3 results out of a total of 20 reads
				// "(3/20)".
				completeNum.setText("("+lookList.size()+"/"+total+")");
			}
			// Only the list chosen by index gets its adapter set and its height recalculated here.
			// The other list keeps whatever it showed before.
			if (index == 3) {
				getLookAdapter().setList(lookList);
				getLookAdapter().notifyDataSetChanged();
				lvLookExercise.setAdapter(getLookAdapter());
				UIUtils.setListViewHeightBasedOnChildren(lvLookExercise);
			}else {
				getCommentAdapter().setList(homeworkCommentList);
				getCommentAdapter().notifyDataSetChanged();
				lvComment.setAdapter(getCommentAdapter());
				UIUtils.setListViewHeightBasedOnChildren(lvComment);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate, then sends the same "refresh" action
		// that the submit form uses.
		unregisterReceiver(refreshActivtyDetailBroadcast);
		Intent in = new Intent("refresh");
		sendBroadcast(in);
	}
}
