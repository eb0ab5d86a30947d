package cn.com.minovio.child.module.education.homepage;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.education.advice.AdviceDetailActivity;
import cn.com.minovio.child.module.education.news.NewsDetailActivity;
import cn.com.minovio.child.module.education.notice.EducationNoticeDetailActivity;
import cn.com.minovio.child.module.education.question.QuestionDetailActivity;
import cn.com.minovio.child.util.DateUtils;

/**
 * 教育首页动态（/index）：标题、摘要、时间，有图时显示缩略图；
 * 按module打开详情：notice通知、advice征求意见、question问答，其余为资讯
 */
public class NewEducaionListAdapter extends AbstractAdapter {

	public NewEducaionListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.education_index_items, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.summaryView = (TextView) convertView.findViewById(R.id.summary);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONullableObject object = getList().get(position);
		holder.titleView.setText(object.getString("title"));
		holder.summaryView.setText(object.getString("descriptionSummary"));
		holder.timeView.setText(DateUtils.format(object.getLong("createTime"), "yyyy-MM-dd"));
		if (object.getBoolean("pic")) {
			holder.imageView.setVisibility(View.VISIBLE);
			Helper.displayEducationImage(holder.imageView, "news", object.getLong("id"), object.getLong("updateTime"));
		} else {
			holder.imageView.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String module = object.getString("module") == null ? "news_education" : object.getString("module");
				Intent i = new Intent();
				i.putExtra("id", object.getLong("id"));
				if (module.contains("notice")) {
					i.setClass(getContext(), EducationNoticeDetailActivity.class);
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
		});
		return convertView;
	}

	class ViewHolder {
		public ImageView imageView;
		public TextView titleView;
		public TextView summaryView;
		public TextView timeView;
	}
}
