/*
 * Lists second-level major names for selection and marks the row whose position equals the index
 * stored in the SearchItems singleton. Tapping a row stores its name and position there, then
 * redraws the list so the mark moves. It then posts true on the EventBus under the tag
 * "hideSearch_Voluntary_location_changed".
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
 * 二级专业分类选择Adapter
 * 
 *
 */
public class MajorListTwoAdapter extends AbstractAdapter {

	private int selectedPos;

	public MajorListTwoAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = super.getLayoutInflater().inflate(
					R.layout.item_voluntary_loc_select, null);
			holder.checked = (ImageView) convertView.findViewById(R.id.checked);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Items in the inherited list are cast to JSONullableObject, and only "majorName" is read.
		final String name = ((JSONullableObject) super.getList().get(position))
				.getString("majorName");
		holder.name.setText(name);
		// The selection lives in SearchItems rather than in this adapter and is matched by
		// position. If the list is reloaded in another order, the mark stays on the same position,
		// not on the same name.
		if (position == SearchItems.getInstance().getSearchIndexMajorName()) {
			holder.name.setTextColor(super.getContext().getResources()
					.getColor(R.color.blue_dash));
			holder.checked.setVisibility(View.VISIBLE);
		} else {
			holder.name.setTextColor(super.getContext().getResources()
					.getColor(R.color.gray));
			holder.checked.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchItems.getInstance().setMajorName(name);
				SearchItems.getInstance().setSearchIndexMajorName(position);
				// Rebinds every visible row, so the blue text and check mark move from the old
				// index to the tapped one.
				MajorListTwoAdapter.this.notifyDataSetChanged();
				EventBus.getDefault().post(true,
						"hideSearch_Voluntary_location_changed");
			}
		});

		return convertView;
	}

	private static class ViewHolder {
		private ImageView checked;
		private TextView name;
	}

}
