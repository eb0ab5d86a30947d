/*
 * Single-choice list of region names for the college search. Each row shows the name in blue with
 * a check mark when it equals the selection stored in the SearchItems singleton, and in gray
 * otherwise. A tap stores the new name, redraws and posts true on EventBus. The name field and the
 * storage place are hooks that subclasses can override.
 */
package cn.com.minovio.child.module.classes.voluntary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.module.classes.voluntary.utils.SearchItems;

import org.simple.eventbus.EventBus;

/**
 * 院校库-地区选择Adapter
 */
public class LocationListAdapter extends AbstractAdapter {

	public LocationListAdapter(Context context) {
		super(context);
	}

	/**
	 * 条目名称的字段
	 */
	protected String getNameKey() {
		return "loc_name";
	}

	/**
	 * 当前选中的名称（SearchItems 中）
	 */
	protected String getSelected() {
		return SearchItems.getInstance().getLocation();
	}

	/**
	 * 选中名称记入 SearchItems
	 */
	protected void setSelected(String name) {
		SearchItems.getInstance().setLocation(name);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = super.getLayoutInflater().inflate(R.layout.item_voluntary_loc_select, null);
			holder.checked = (ImageView) convertView.findViewById(R.id.checked);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The name must be non-null, because equals is called on it below.
		final String name = ((JSONullableObject) getList().get(position)).getString(getNameKey());
		holder.name.setText(name);
		// Matching is by name, so two rows with the same name are both marked as selected.
		if (name.equals(getSelected())) {
			holder.name.setTextColor(getContext().getResources().getColor(R.color.blue_dash));
			holder.checked.setVisibility(View.VISIBLE);
		} else {
			holder.name.setTextColor(getContext().getResources().getColor(R.color.gray));
			holder.checked.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSelected(name);
				// The redraw moves the check mark to the tapped row, since getView reads the
				// selection again for each row.
				notifyDataSetChanged();
				// Listeners on this tag learn that the location changed; the payload is always
				// true.
				EventBus.getDefault().post(true, "hideSearch_Voluntary_location_changed");
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private ImageView checked;
		private TextView name;
	}
}
