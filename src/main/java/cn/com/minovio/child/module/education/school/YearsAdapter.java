package cn.com.minovio.child.module.education.school;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

/**
 * 某地区的学段（幼儿园、小学、初中……）列表，点击列出该学段的学校（SchoolActivity）
 */
public class YearsAdapter extends AbstractAdapter {

	private String regionCode;

	public YearsAdapter(Context context, String regionCode) {
		super(context);
		this.regionCode = regionCode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameView;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.region_list_items, null);
			nameView = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(nameView);
		} else {
			nameView = (TextView) convertView.getTag();
		}
		final JSONullableObject object = getList().get(position);
		nameView.setText(object.getString("name"));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getContext(), SchoolActivity.class);
				i.putExtra("years", object.getString("years"));
				i.putExtra("regionCode", regionCode);
				i.putExtra("name", object.getString("name"));
				getContext().startActivity(i);
			}
		});
		return convertView;
	}
}
