/*
 * Shows school entries as rows of name and address and, on tap, starts the activity chosen by
 * getDetailActivity with the entry's id and name. It replaces the row building of NewsAdapter with
 * its own layout and ViewHolder, recycled through the view tag. Subclasses change only the target
 * screen, by overriding getDetailActivity.
 */
package cn.com.minovio.child.module.education.school;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.education.news.NewsAdapter;

/**
 * 学校概况列表：名称、地址，点击打开NewsSchoolDetailActivity
 */
public class NewsSummaryAdapter extends NewsAdapter {

	public NewsSummaryAdapter(Context context) {
		super(context);
	}

	/**
	 * 点击条目打开的学校详情页
	 */
	protected Class<?> getDetailActivity() {
		return NewsSchoolDetailActivity.class;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.school_list_items, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.addressView = (TextView) convertView.findViewById(R.id.address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener below captures this row's record; the listener is
		// replaced on every bind so a recycled row never opens a previous entry.
		final JSONullableObject object = getList().get(position);
		holder.nameView.setText(object.getString("name"));
		holder.addressView.setText(object.getString("address"));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getContext(), getDetailActivity());
				// Both extras are read with getString, so the id travels as a String here, unlike
				// the long id used by the question screens.
				i.putExtra("id", object.getString("id"));
				i.putExtra("name", object.getString("name"));
				getContext().startActivity(i);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView nameView;
		public TextView addressView;
	}
}
