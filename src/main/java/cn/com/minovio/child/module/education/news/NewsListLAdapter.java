package cn.com.minovio.child.module.education.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.util.DateUtils;

/**
 * 资讯列表（大图）：大图、标题、摘要、日期
 */
public class NewsListLAdapter extends NewsAdapter {

	private String module;

	public NewsListLAdapter(Context context) {
		this(context, "news_education");
	}

	public NewsListLAdapter(Context context, String module) {
		super(context);
		this.module = module;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.news_list_l_items, null);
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
			NewsListSAdapter.displayImage(holder.imageView, module, object);
		} else {
			holder.imageView.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new NewsClickListener(getContext(), object.getLong("id"), module));
		return convertView;
	}

	class ViewHolder {
		public ImageView imageView;
		public TextView titleView;
		public TextView summaryView;
		public TextView timeView;
	}
}
