/*
 * Form for adding a wrong question: text, optional question and answer photos, a typical flag, and
 * one source chosen from tag buttons. onCreate binds the views, builds the tags from the shared
 * CourseUrlItems exam list and wires the photo buttons. Those buttons open CaptureImageActivity
 * with different request codes, and onActivityResult keeps the first returned file for each code
 * and previews it. validate requires question text and a chosen source; submit posts everything to
 * /wrong and, in the callback, sets result 4 and finishes.
 */
package cn.com.minovio.child.module.classes.course.newwrong.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.FormActivity;
import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.callback.PostCallback;
import cn.com.minovio.child.component.CaptureImageActivity;
import cn.com.minovio.child.module.classes.course.newwrong.CourseUrlItems;
import cn.com.minovio.child.module.classes.course.newwrong.listmodel.CourseExamModel;
import cn.com.minovio.child.util.UIUtils;
import cn.com.minovio.child.widget.flowlayouts.FlowLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * 添加我的错题
 * 
 */
public class CourseWrongAddActivity extends FormActivity {
	private CheckBox mCb_typical;// 是否是典型例题复选框
	/**
	 * Request codes that tell onActivityResult which picture a capture belongs to.
	 */
	private static final int CAPTURE_IMAGE_Test = 0;
	private static final int CAPTURE_IMAGE_Answer = 1;
	/**
	 * Passed as the "w" and "h" extras to the capture screen.
	 */
	private static final int IMAGE_W = 800;
	private static final int IMAGE_H = 800;
	private TextView Question;
	private ImageView addQuestionPic;
	private ImageView addAnswerPic;
	private TextView Answer;
	/**
	 * Null until a question capture returns; sent as question_image.
	 */
	private File file;
	private File fileAnswer;
	private List<CourseExamModel> examList;// 错题来源
	private FlowLayout flowLayout;
	/**
	 * Set from a tag's id when it is tapped; while still null, validate blocks submission.
	 */
	private String examId = null;// ==0代表没选择来源
	private TextView flagTextView;// 临时存储：上一个选中的view

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextView submit = (TextView) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		submit.setVisibility(View.VISIBLE);
		Question = (TextView) findViewById(R.id.question);
		Answer = (TextView) findViewById(R.id.answer);
		addQuestionPic = (ImageView) findViewById(R.id.iv_question);
		addAnswerPic = (ImageView) findViewById(R.id.iv_answer);
		mCb_typical = (CheckBox) findViewById(R.id.cb_typical);
		mCb_typical.setChecked(false);
		flowLayout = (FlowLayout) findViewById(R.id.flow_layout);
		// Both photos start unset, so a submit without captures sends null images.
		file = null;
		fileAnswer = null;
		setTagsView();
		setListeners();

	}

	/**
	 * The loop starts at 1, so entry 0 of the shared list never gets a button; button i maps to
	 * examList.get(i).
	 */
	private void setTagsView() {
		examList = CourseUrlItems.getInstance().getExamList();
		for (int i = 1; i < examList.size(); i++) {
			addViewTagBtn(flowLayout, i, examList.get(i).getName());
		}
	}

	private void setListeners() {
		addQuestionPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CourseWrongAddActivity.this,
						CaptureImageActivity.class);
				intent.putExtra("w", IMAGE_W);
				intent.putExtra("h", IMAGE_H);
				intent.putExtra("custom", false);
				intent.putExtra("num", 1);
				intent.putExtra("module", "newCourse");
				startActivityForResult(intent, CAPTURE_IMAGE_Test);
			}
		});

		// Sends the same extras as the question button; only the request code differs.
		addAnswerPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CourseWrongAddActivity.this,
						CaptureImageActivity.class);
				intent.putExtra("w", IMAGE_W);
				intent.putExtra("h", IMAGE_H);
				intent.putExtra("custom", false);
				intent.putExtra("num", 1);
				intent.putExtra("module", "newCourse");
				startActivityForResult(intent, CAPTURE_IMAGE_Answer);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		List<File> fileList;
		// Result code 1 counts as a capture; only the first file of "fileList" is kept and
		// replaces any earlier answer photo.
		if (requestCode == CAPTURE_IMAGE_Answer
				&& resultCode == 1) {
			fileList = (List<File>) data.getSerializableExtra("fileList");
			if (null != fileList && fileList.size() > 0) {
				fileAnswer = fileList.get(0);
				Uri imageUri = Uri.fromFile(fileAnswer);
				ImageLoader.getInstance().displayImage(imageUri.toString(),
						addAnswerPic);
			}
		}
		if (requestCode == CAPTURE_IMAGE_Test
				&& resultCode == 1) {
			fileList = (List<File>) data.getSerializableExtra("fileList");
			if (null != fileList && fileList.size() > 0) {
				file = fileList.get(0);
				Uri imageUri = Uri.fromFile(file);
				ImageLoader.getInstance().displayImage(imageUri.toString(),
						addQuestionPic);
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.course_wrong_add_activity;
	}

	@Override
	protected int getTitleId() {
		return R.string.course_add;
	}

	@Override
	protected boolean validate() {
		String question = Question.getText().toString();
		boolean validate = true;

		// Returns at once on empty text, so the source check and its toast are skipped and only
		// the field error shows.
		if (TextUtils.isEmpty(question)) {
			Question.setError(getString(R.string.error_field_required));
			validate = false;
			return validate;
		}

		if (examId == null) {
			validate = false;
			Toast.makeText(this, "请选择一个来源", Toast.LENGTH_SHORT).show();
		}

		return validate;
	}

	@Override
	public void submit() {
		HttpAsyncTask asyncTask = new HttpAsyncTask(this);
		asyncTask.setPath("/wrong");
		// An examId of "0" leaves out the examId parameter; any other id is sent.
		if (Integer.parseInt(examId) != 0) {
			asyncTask.addParameter("examId", examId);
		}
		// The checkbox is sent as "1" for checked and "0" for not.
		asyncTask.addParameter("typical", mCb_typical.isChecked() ? "1" : "0");
		asyncTask.addParameter("classesId", Session.getInstance()
				.getClassesId());
		asyncTask.addParameter("courseId", CourseUrlItems.getInstance()
				.getCourseId());
		asyncTask.addParameter("question", Question.getText().toString());
		asyncTask.addParameter("question_image", file == null ? null : file);
		asyncTask.addParameter("answer", Answer.getText().toString());
		asyncTask.addParameter("answer_image", fileAnswer == null ? null
				: fileAnswer);
		// Parent accounts also send the session's student id.
		if (Session.getInstance().isParents()) {
			asyncTask.addParameter("studentId", Session.getInstance()
					.getStudentId());
		}

		asyncTask.post(new PostCallback(this) {
			@Override
			protected void more() {
				// Result code 4 tells the opening screen a wrong question was added.
				CourseWrongAddActivity.this.setResult(4);
				finishSubmit();
			}
		});
	}

	/**
	 * 添加标签
	 * 
	 * @param flowlayout
	 * @param position
	 *            来源在列表中的位置
	 * @param text
	 *            标签文本
	 */
	public void addViewTagBtn(FlowLayout flowlayout, int position, String text) {

		TextView textView = new TextView(this);
		textView.setText(text);
		// The tag holds the exam id, which the click handler reads back into examId.
		textView.setTag(examList.get(position).getId());
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击切换选中状态
				if (flagTextView != null) {
					flagTextView.setBackgroundResource(R.drawable.ic_white_checked);
				}
				v.setBackgroundResource(R.drawable.ic_blue_checked);
				// Prefixing "" turns whatever the tag holds into a string.
				examId = "" + ((TextView) v).getTag();
				flagTextView = (TextView) v;
			}
		});
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.parseColor("#323232"));
		textView.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.ic_white_checked));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins are left 0, then 5dp top, right and bottom, so tags wrap with a gap on the right
		// and below.
		params.setMargins(0, UIUtils.dp2px(this, 5), UIUtils.dp2px(this, 5),
				UIUtils.dp2px(this, 5));
		flowlayout.addView(textView, params);
	}
}
