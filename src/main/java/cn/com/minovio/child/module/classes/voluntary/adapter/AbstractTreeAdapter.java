/*
 * Shared base for the expandable major-search adapters. Each group is one Node: its parent object
 * is the group title and its childs list holds the items. Group and child counts, lookups and ids
 * all read the node list. Subclasses build their views and can use getGroupRow for a standard
 * group header.
 */
package cn.com.minovio.child.module.classes.voluntary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 专业查询三级列表的适配器（SuperTreeViewAdapter、TreeViewAdapter）共用部分：
 * 一组节点，节点的parent为分组名称，childs为子项
 */
public abstract class AbstractTreeAdapter<N extends AbstractTreeAdapter.Node<?>> extends BaseExpandableListAdapter {

	/** 节点：parent为分组名称，childs为子项 */
	public static class Node<C> {
		public Object parent;
		public List<C> childs = new ArrayList<C>();
	}

	protected Context context;
	private List<N> treeNodes = new ArrayList<N>();

	public AbstractTreeAdapter(Context context) {
		this.context = context;
	}

	public List<N> GetTreeNode() {
		return treeNodes;
	}

	/**
	 * Replaces the node list without calling notifyDataSetChanged, so the caller must refresh the
	 * view afterwards.
	 */
	public void UpdateTreeNode(List<N> nodes) {
		treeNodes = nodes;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return treeNodes.get(groupPosition).childs.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are only positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return treeNodes.get(groupPosition).childs.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return treeNodes.get(groupPosition).parent;
	}

	@Override
	public int getGroupCount() {
		return treeNodes.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * 分组行（item_expandablelistview）：展开/收起图标和分组名称
	 */
	protected View getGroupRow(int groupPosition, boolean isExpanded, View convertView) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_expandablelistview, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_item_expandablelistview);
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_item_expandablelistview);
		iv.setImageResource(isExpanded ? R.drawable.ic_expandablelistview_indicator_down
				: R.drawable.ic_expandablelistview_indicator);
		tv.setText(getGroup(groupPosition).toString());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child is selectable, so child clicks reach the ExpandableListView's listener.
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
}
