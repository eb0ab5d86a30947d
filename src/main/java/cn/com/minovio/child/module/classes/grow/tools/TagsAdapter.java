/*
 * Shows a list of plain string tags, each in the tag item layout with a fixed background drawable.
 */
package cn.com.minovio.child.module.classes.grow.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.minovio.child.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 成长记录条目上显示的标签
 */
public class TagsAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * Starts empty so getCount returns 0 before setList is first called.
	 */
	private List<String> list = new ArrayList<String>();

	public TagsAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list reference and redraws; a null list would make getCount throw.
	 */
	public void setList(ArrayList<String> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_lable, null);
		}
		// There is no view holder here, so the text view is looked up again on every bind.
		TextView tagView = (TextView) convertView.findViewById(R.id.tv_health);
		tagView.setText(list.get(position));
		tagView.setBackgroundResource(R.drawable.textview_break_true);
		return convertView;
	}
}
