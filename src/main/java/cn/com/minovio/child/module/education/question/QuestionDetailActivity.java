/*
 * Shows one question with its answers. getUrl requests the question by the intent's "id" extra,
 * and ok fills the title, author, description and answer list from the JSON reply. The comment
 * button opens a QuestionCommentPopupWindow. A successful post there refreshes the context the
 * adapter was built with, which reruns ok.
 */
package cn.com.minovio.child.module.education.question;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;
import cn.com.minovio.child.component.HeightListView;
import cn.com.minovio.child.util.UIUtils;

import java.util.List;

public class QuestionDetailActivity extends RefreshableActivity {

	private TextView detailTitle;
	private TextView detailName;
	private TextView questionDetail;
	private HeightListView commentListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.detailTitle = (TextView) findViewById(R.id.question_detail_title);
		this.detailName = (TextView) findViewById(R.id.question_detail_name);
		this.questionDetail = (TextView) findViewById(R.id.question_detail_description);
		this.commentListView = (HeightListView) findViewById(R.id.question_detail_comments);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.question_detail_activity;
	}
	

	@Override
	protected String getUrl() {
		return ChildApplication.education.getEducationRestUrl() + "/question/"
				+ getIntent().getLongExtra("id", 0);
	}

	@Override
	protected void ok(byte[] bs, boolean more) {
		JSONullableObject jo = new JSONullableObject(bs);

		// A null string form of the parsed reply is treated as a missing question: the user sees a
		// toast and the activity is told to finish.
		if (jo.toString() == null) {
			Toast.makeText(getContext(), "内容获取失败(消息是否已被删除？)", Toast.LENGTH_SHORT).show();
			finish();
		}

		List<JSONullableObject> commentList = jo.getList("answerList");

		detailTitle.setText(jo.getString("title"));
		detailName.setText(jo.getString("userName"));
		final String descreption;
		if(jo.getString("description")==null){
			descreption="";
		}else{
			descreption=jo.getString("description");
		}
		questionDetail.setText(descreption);

		// A new adapter is built on every load, so each refresh replaces the previous answer list
		// outright.
		QuestionCommentAdapter commentAdapter = new QuestionCommentAdapter(
				getContext());
		commentAdapter.setList(commentList);
		commentListView.setAdapter(commentAdapter);
		UIUtils.setListViewHeightBasedOnChildren(commentListView);
		findViewById(R.id.comment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup receives the adapter so it can reach this context, the question id for
				// the answer URL, and no user id.
				new QuestionCommentPopupWindow(commentAdapter, jo.getLong("id"), null)
						.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	@Override
	public void refresh() {
		super.refresh();
	}
}
