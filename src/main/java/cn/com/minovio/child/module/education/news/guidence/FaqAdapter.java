/*
 * Binds each FAQ entry to a row showing only its title, reusing rows through a ViewHolder tag.
 * Tapping a row opens GuidenceDetailActivity with the entry's long id. The FragmentActivity it
 * takes is handed to AbstractAdapter as the context.
 */
package cn.com.minovio.child.module.education.news.guidence;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

/**
 * 入学指南常见问题列表，点击打开GuidenceDetailActivity
 */
public class FaqAdapter extends AbstractAdapter {

	public FaqAdapter(FragmentActivity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.education_faq_items, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONullableObject object = getList().get(position);
		holder.titleView.setText(object.getString("title"));
		// Set on each bind, so a recycled row opens the entry it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getContext(), GuidenceDetailActivity.class);
				i.putExtra("id", object.getLong("id"));
				getContext().startActivity(i);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView titleView;
	}
}
