/*
 * First-level major category list with one highlighted row chosen by index. The selected row has
 * blue text on white and the others gray text on light gray, with the check mark hidden on every
 * row. A tap only posts its position on EventBus and leaves selectedIdex unchanged. The name field
 * and the tag are overridable hooks.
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

import org.simple.eventbus.EventBus;

/**
 * 一级专业分类选择Adapter
 */
public class MajorListOneAdapter extends AbstractAdapter {

	/**
	 * Starts at 0, so the first row is highlighted until a caller sets another index.
	 */
	private int selectedIdex = 0;

	public MajorListOneAdapter(Context context) {
		super(context);
	}

	/**
	 * Only stores the index; the caller must call notifyDataSetChanged for the highlight to move.
	 */
	public void setSelectedIdex(int selectedIdex) {
		this.selectedIdex = selectedIdex;
	}

	/**
	 * 条目名称的字段
	 */
	protected String getNameKey() {
		return "majorCate";
	}

	/**
	 * 点击条目时在 EventBus 上发出位置用的 tag
	 */
	protected String getChangedTag() {
		return "Voluntary_search_item_major_changed";
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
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
		holder.name.setText(((JSONullableObject) getList().get(position)).getString(getNameKey()));
		// This list marks selection by colour only, so the shared layout's check mark is always
		// hidden.
		holder.checked.setVisibility(View.GONE);
		if (position == selectedIdex) {
			holder.name.setTextColor(getContext().getResources().getColor(R.color.blue_dash));
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
		} else {
			holder.name.setTextColor(getContext().getResources().getColor(R.color.gray));
			// The background is set on both paths so that a recycled row never keeps the white
			// background of an earlier selected row.
			convertView.setBackgroundColor(getContext().getResources().getColor(R.color.light_gray_line));
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the position is sent; a subscriber has to call setSelectedIdex and refresh
				// for the highlight to follow the tap.
				EventBus.getDefault().post(position, getChangedTag());
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		private ImageView checked;
		private TextView name;
	}
}
