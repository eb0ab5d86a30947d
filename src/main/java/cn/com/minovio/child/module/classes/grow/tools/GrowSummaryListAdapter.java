/*
 * Renders growth-record summaries as a title and a date per row, reading each row from a
 * JSONullableObject in the base adapter's list.
 */
package cn.com.minovio.child.module.classes.grow.tools;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.util.DateUtils;

/**
 * 成长记录总结列表（type为1的记录）：总结标题与时间
 */
public class GrowSummaryListAdapter extends AbstractAdapter {

	public GrowSummaryListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.grow_summary_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONullableObject object = (JSONullableObject) getList().get(position);
		String title = object.getString("title");
		// A null or empty title shows the fixed fallback "总结".
		holder.title.setText(TextUtils.isEmpty(title) ? "总结" : title);
		// The time field is formatted to a day only, such as "2024-03-05"; the time of day is
		// dropped.
		holder.time.setText(DateUtils.format(object.getLong("time"), "yyyy-MM-dd"));
		return convertView;
	}

	class ViewHolder {
		public TextView title;
		public TextView time;
	}
}
