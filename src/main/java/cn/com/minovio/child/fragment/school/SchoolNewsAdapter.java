package cn.com.minovio.child.fragment.school;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.education.news.NewsClickListener;
import cn.com.minovio.child.util.DateUtils;

/**
 * 学校首页最新资讯（/news/list）：标题、摘要、日期，有图（pic）时显示缩略图；点击打开学校资讯详情
 */
public class SchoolNewsAdapter extends AbstractAdapter {

	public SchoolNewsAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_school_news, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.summaryView = (TextView) convertView.findViewById(R.id.summary);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONullableObject object = getList().get(position);
		holder.titleView.setText(object.getString("title"));
		holder.summaryView.setText(object.getString("descriptionSummary"));
		holder.timeView.setText(DateUtils.format(object.getLong("createTime"), "yyyy-MM-dd"));
		if (object.getBoolean("pic")) {
			holder.imageView.setVisibility(View.VISIBLE);
			Helper.displayImage(holder.imageView, "news", object.getLong("id"), object.getLong("updateTime"));
		} else {
			holder.imageView.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new NewsClickListener(getContext(), object.getLong("id"), "news_child"));
		return convertView;
	}

	class ViewHolder {
		public ImageView imageView;
		public TextView titleView;
		public TextView summaryView;
		public TextView timeView;
	}
}
