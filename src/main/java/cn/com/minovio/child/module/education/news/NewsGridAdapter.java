package cn.com.minovio.child.module.education.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

/**
 * 资讯宫格：图片和标题
 */
public class NewsGridAdapter extends NewsAdapter {

	private String module;

	public NewsGridAdapter(Context context, String module) {
		super(context);
		this.module = module;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.news_grid_items, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONullableObject object = getList().get(position);
		holder.titleView.setText(object.getString("title"));
		NewsListSAdapter.displayImage(holder.imageView, module, object);
		convertView.setOnClickListener(new NewsClickListener(getContext(), object.getLong("id"), module));
		return convertView;
	}

	class ViewHolder {
		public ImageView imageView;
		public TextView titleView;
	}
}
