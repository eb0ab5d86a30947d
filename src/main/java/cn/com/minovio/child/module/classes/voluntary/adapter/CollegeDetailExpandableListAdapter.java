/*
 * Backs an expandable list of a school's majors. Each entry of the constructor's list is a group:
 * its "majorSecondCate" string is the header, and its "childs" list holds the rows, each showing
 * its "majorName". Group views show the header with a child count and an expand indicator. Child
 * views use a smaller layout that is restyled in code. Every child lookup first refills one shared
 * scratch list from the group's "childs" entry, so child data never carries over from one call to
 * the next.
 */
package cn.com.minovio.child.module.classes.voluntary.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 学校开设专业ExpandbleListView 适配器
 * 
 *
 */
public class CollegeDetailExpandableListAdapter extends BaseExpandableListAdapter {

	private Activity context;
	/**
	 * Held by reference from the constructor, so the caller's list is the adapter's data; the
	 * empty list only exists until the constructor replaces it.
	 */
	private List<JSONullableObject> firstList = new ArrayList<JSONullableObject>();
	/**
	 * Scratch list shared by getChild, getChildrenCount and getChildView. Each of them clears it
	 * and refills it from the requested group, so its contents are only valid within that one
	 * call.
	 */
	private List<JSONullableObject> secondList = new ArrayList<JSONullableObject>();

	public CollegeDetailExpandableListAdapter(
			Activity majorDetailActivity,
			List<JSONullableObject> majorList) {
		super();
		this.context = majorDetailActivity;
		this.firstList = majorList;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		secondList.clear();
		secondList.addAll(firstList.get(groupPosition).getList("childs"));
		return secondList.get(childPosition).getString("majorName");
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds reporting false.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		secondList.clear();
		secondList.addAll(firstList.get(groupPosition).getList("childs"));
		return secondList.size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_expandablelistview_smaller_height, null);
		}
		View divider = convertView
				.findViewById(R.id.view_choose_photo_type_child_divider);
		TextView tv = (TextView) convertView
				.findViewById(R.id.tv_item_expandablelistview);
		// Styling is applied on every bind, not only on inflation, so a recycled view always gets
		// the child look: 14sp gray text indented 21dp, with the icon and divider hidden.
		tv.setTextSize(14);
		tv.setTextColor(context.getResources().getColor(R.color.color_7f7f7f));
		tv.setPadding(UIUtils.dp2px(context, 21), 0, 0, 0);
		ImageView iv = (ImageView) convertView
				.findViewById(R.id.iv_item_expandablelistview);
		iv.setVisibility(View.GONE);
		divider.setVisibility(View.GONE);
		secondList.clear();
		secondList.addAll(firstList.get(groupPosition).getList("childs"));
		if (secondList.size() > 0) {
			if(!TextUtils.isEmpty(secondList.get(childPosition).getString("majorName"))){
				tv.setText(secondList.get(childPosition).getString("majorName"));
			}else{
				tv.setText("");
			}
		}
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return firstList.get(groupPosition).getString("majorSecondCate");
	}

	@Override
	public int getGroupCount() {
		return firstList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_expandablelistview, null);
		}
		View divider = convertView
				.findViewById(R.id.view_choose_photo_type_child_divider);
		TextView tv = (TextView) convertView
				.findViewById(R.id.tv_item_expandablelistview);
		ImageView iv = (ImageView) convertView
				.findViewById(R.id.iv_item_expandablelistview);
		// Only the first group hides the divider; every later group shows it.
		if (groupPosition == 0) {
			divider.setVisibility(View.GONE);
		} else {
			divider.setVisibility(View.VISIBLE);
		}
		if (isExpanded) {
			iv.setImageResource(R.drawable.ic_expandablelistview_indicator_down);
		} else {
			iv.setImageResource(R.drawable.ic_expandablelistview_indicator);
		}
		// The header is the category name plus the child count in full-width brackets, e.g. a
		// category with 3 entries in "childs" shows its name followed by （3）. An empty category
		// name blanks the header even when children exist.
		if(!TextUtils.isEmpty(firstList.get(groupPosition).getString("majorSecondCate"))){
			tv.setText(firstList.get(groupPosition).getString("majorSecondCate")
					+ "（"
					+ firstList.get(groupPosition).getList("childs").size()
					+ "）");
		}else{
			tv.setText("");
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

}
