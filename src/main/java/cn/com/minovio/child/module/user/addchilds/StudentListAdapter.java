/*
 * Fills rows for students who share a name with each student's name and numeric id, recycling rows
 * through a ViewHolder stored in the view tag. It sets no click listener, so selection is left to
 * the list's own item click handling.
 */
package cn.com.minovio.child.module.user.addchilds;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

/**
 * 重名学生列表（学生姓名和编号），点击由列表处理
 */
public class StudentListAdapter extends AbstractAdapter {

	public StudentListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(R.layout.item_student_choose, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.idText = (TextView) convertView.findViewById(R.id.student_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONullableObject object = getList().get(position);
		holder.nameText.setText(object.getString("name"));
		// The id is read as a long and appended to the label, so an id of 1024 shows as the label
		// followed by 1024.
		holder.idText.setText("学生编号：" + object.getLong("id"));
		return convertView;
	}

	class ViewHolder {
		public TextView nameText;
		public TextView idText;
	}
}
