/*
 * Keeps NewsListLAdapter's row binding with the education index layout and changes only what a tap
 * does. The entry's own module string picks the detail screen. The checks run in the order notice,
 * advice, question, so a module containing more than one of these words goes to the first match.
 * Anything else opens NewsDetailActivity as education news.
 */
package cn.com.minovio.child.module.education.homepage;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.education.advice.AdviceDetailActivity;
import cn.com.minovio.child.module.education.news.NewsDetailActivity;
import cn.com.minovio.child.module.education.news.NewsListLAdapter;
import cn.com.minovio.child.module.education.notice.EducationNoticeDetailActivity;
import cn.com.minovio.child.module.education.question.QuestionDetailActivity;

/**
 * 教育首页动态（/index）：标题、摘要、时间，有图时显示缩略图；
 * 按module打开详情：notice通知、advice征求意见、question问答，其余为资讯
 */
public class NewEducaionListAdapter extends NewsListLAdapter {

	public NewEducaionListAdapter(Context context) {
		super(context, "news_education");
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.education_index_items;
	}

	@Override
	protected View.OnClickListener getItemClickListener(final JSONullableObject object) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing module falls back to "news_education", which reaches the last branch.
				String module = object.getString("module") == null ? "news_education" : object.getString("module");
				Intent i = new Intent();
				// Every branch receives the id as a long; only the notice and news screens also
				// get a module extra.
				i.putExtra("id", object.getLong("id"));
				if (module.contains("notice")) {
					i.setClass(getContext(), EducationNoticeDetailActivity.class);
					// The notice screen always gets "notice_education", so a module such as
					// "notice_school" still opens with this fixed value.
					i.putExtra("module", "notice_education");
				} else if (module.contains("advice")) {
					i.setClass(getContext(), AdviceDetailActivity.class);
				} else if (module.contains("question")) {
					i.setClass(getContext(), QuestionDetailActivity.class);
				} else {
					i.setClass(getContext(), NewsDetailActivity.class);
					i.putExtra("module", "news_education");
				}
				getContext().startActivity(i);
			}
		};
	}
}
