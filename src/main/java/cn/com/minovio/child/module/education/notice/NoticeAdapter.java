/*
 * Binds each notice entry to a row showing its title and creation time, reusing rows through a
 * ViewHolder tag. Tapping a row opens EducationNoticeDetailActivity with the entry's long id and
 * the fixed module "notice_education".
 */
package cn.com.minovio.child.module.education.notice;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.util.DateUtils;

/**
 * 教育局通知列表：标题、时间，点击打开EducationNoticeDetailActivity
 */
public class NoticeAdapter extends AbstractAdapter {

	public NoticeAdapter(FragmentActivity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.education_notice_items, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final JSONullableObject object = getList().get(position);
		holder.titleView.setText(object.getString("title"));
		// Uses the one-argument DateUtils.format, the same call the detail screen uses for its
		// time.
		holder.timeView.setText(DateUtils.format(object.getLong("createTime")));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getContext(), EducationNoticeDetailActivity.class);
				i.putExtra("id", object.getLong("id"));
				// Matches the fallback the detail screen would apply if this extra were absent.
				i.putExtra("module", "notice_education");
				getContext().startActivity(i);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView titleView;
		public TextView timeView;
	}
}
