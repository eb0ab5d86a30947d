/*
 * Lists child regions by name and opens a screen for the tapped region. getView inflates the
 * layout returned by getItemLayoutId and keeps the single name TextView directly as the view tag.
 * On tap it starts whatever Intent getItemIntent builds from the row's record, so subclasses swap
 * the layout or the target screen through these two hooks.
 */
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
 * 下级地区列表（一行一个），点击进入该地区的学段（YearsActivity）
 */
public class RegionListAdapter extends AbstractAdapter {

	/** 上级地区名称 */
	protected String name;

	public RegionListAdapter(Context context, String name) {
		super(context);
		this.name = name;
	}

	protected int getItemLayoutId() {
		return R.layout.region_list_items;
	}

	/**
	 * 点击条目时打开的页面：该地区的学段（YearsActivity）
	 */
	protected Intent getItemIntent(JSONullableObject object) {
		Intent i = new Intent(getContext(), YearsActivity.class);
		// The region code and display name both come from the tapped record, so the next screen
		// gets the child region rather than the parent name held in the field.
		i.putExtra("regionCode", object.getString("code"));
		i.putExtra("name", object.getString("name"));
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameView;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(getItemLayoutId(), null);
			nameView = (TextView) convertView.findViewById(R.id.name);
			// The TextView itself is the tag, so any layout returned by getItemLayoutId must hold
			// a TextView with id name.
			convertView.setTag(nameView);
		} else {
			nameView = (TextView) convertView.getTag();
		}
		final JSONullableObject object = getList().get(position);
		nameView.setText(object.getString("name"));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Intent is built at tap time through the possibly overridden hook, using the
				// record captured for this bind.
				getContext().startActivity(getItemIntent(object));
			}
		});
		return convertView;
	}
}
