/*
 * Lists contact names with their phone numbers, reusing rows through a ViewHolder tag. Tapping a
 * row opens the dialer with the number filled in. ACTION_DIAL only fills in the number; the user
 * still places the call, so no call permission is involved.
 */
package cn.com.minovio.child.module.education.news.guidence;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

/**
 * 入学咨询电话列表：名称和号码，点击拨号
 */
public class phoneAdapter extends AbstractAdapter {

	public phoneAdapter(FragmentActivity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.education_phone_items, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.phoneView = (TextView) convertView.findViewById(R.id.phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONullableObject object = getList().get(position);
		holder.nameView.setText(object.getString("name"));
		holder.phoneView.setText(object.getString("phone"));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is read from the bound object at tap time, which is the same value
				// the row displays.
				Intent call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + object.getString("phone")));
				getContext().startActivity(call);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView nameView;
		public TextView phoneView;
	}
}
