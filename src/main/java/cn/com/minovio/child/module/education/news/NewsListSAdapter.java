package cn.com.minovio.child.module.education.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.util.DateUtils;

/**
 * 资讯列表（小图）：标题、日期，有图（pic）时显示缩略图
 */
public class NewsListSAdapter extends NewsAdapter {

	private String module;

	public NewsListSAdapter(Context context, String module) {
		super(context);
		this.module = module;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.news_list_s_items, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONullableObject object = getList().get(position);
		holder.titleView.setText(object.getString("title"));
		holder.timeView.setText(DateUtils.format(object.getLong("createTime"), "yyyy-MM-dd"));
		if (object.getBoolean("pic")) {
			holder.imageView.setVisibility(View.VISIBLE);
			displayImage(holder.imageView, module, object);
		} else {
			holder.imageView.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new NewsClickListener(getContext(), object.getLong("id"), module));
		return convertView;
	}

	/** 学校资讯的图片在学校文件服务器，其余在教育局文件服务器 */
	static void displayImage(ImageView imageView, String module, JSONullableObject object) {
		if ("news_child".equals(module)) {
			Helper.displayImage(imageView, "news", object.getLong("id"), object.getLong("updateTime"));
		} else {
			Helper.displayEducationImage(imageView, "news", object.getLong("id"), object.getLong("updateTime"));
		}
	}

	class ViewHolder {
		public ImageView imageView;
		public TextView titleView;
		public TextView timeView;
	}
}
