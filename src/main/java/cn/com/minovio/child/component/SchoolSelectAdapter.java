package cn.com.minovio.child.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;

/**
 * 学校、班级选择列表：每行显示name，选中的一行高亮
 */
public class SchoolSelectAdapter extends AbstractAdapter {

	private int selectedPosition = -1;

	public SchoolSelectAdapter(Context context) {
		super(context);
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			convertView = super.getLayoutInflater().inflate(R.layout.component_select_item, null);
			name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(((JSONullableObject) getItem(position)).getString("name"));
		if (position == selectedPosition) {
			name.setTextColor(getContext().getResources().getColor(R.color.select_item_text_selected));
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.select_item_bg_selected));
		} else {
			name.setTextColor(getContext().getResources().getColor(R.color.select_item_text));
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.select_item_bg));
		}
		return convertView;
	}
}
