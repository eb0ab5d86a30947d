/*
 * Binds each opinion-request entry to a row showing its title, publisher name and end date,
 * reusing rows through a ViewHolder tag. Tapping a row opens AdviceDetailActivity with the entry's
 * id as a long.
 */
package cn.com.minovio.child.module.education.advice;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

/**
 * 征求意见列表：标题、发布人、截止日期，点击打开AdviceDetailActivity
 */
public class AdviceAdapter extends AbstractAdapter {

	public AdviceAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.advice_list_items, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The object is final so the click listener below can capture it.
		final JSONullableObject object = getList().get(position);
		holder.titleView.setText(object.getString("title"));
		holder.nameView.setText(object.getString("userName"));
		holder.timeView.setText("截止日期：" + object.getString("endDate"));
		// The listener is replaced on every bind, so a recycled row opens the entry it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getContext(), AdviceDetailActivity.class);
				i.putExtra("id", object.getLong("id"));
				getContext().startActivity(i);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView titleView;
		public TextView nameView;
		public TextView timeView;
	}
}
