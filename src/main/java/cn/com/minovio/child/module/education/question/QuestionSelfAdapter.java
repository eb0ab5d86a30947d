/*
 * Reuses the question rows with the asker's name hidden: answering false to the name hook sets the
 * name view to GONE and leaves it unfilled.
 */
package cn.com.minovio.child.module.education.question;

import android.content.Context;

/**
 * 我的提问：标题、时间（不显示提问人），点击打开QuestionDetailActivity
 */
public class QuestionSelfAdapter extends QuestionAdapter {

	public QuestionSelfAdapter(Context context) {
		super(context);
	}

	@Override
	protected boolean isShowUserName() {
		return false;
	}
}
