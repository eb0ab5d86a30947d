/*
 * Builds the first level of a three-level list. Each child row of a top-level group is a newly
 * built ExpandableListView that wraps a TreeViewAdapter holding one second-level node, and that
 * adapter draws the second and third levels. The nested list gets an explicit height through its
 * layout params. It starts at one row tall and resizes in its own expand and collapse listeners.
 * The click listener passed in is attached to every nested list. Each nested list carries the tag
 * "group,child", so that listener can recover the outer positions.
 */
package cn.com.minovio.child.module.classes.voluntary.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.util.UIUtils;

import java.util.List;

/**
 * 专业查询三级列表：第一级（专业门类）的适配器，
 * 每个子项是一个内嵌的ExpandableListView（第二、三级，见TreeViewAdapter），
 * 内嵌列表的tag为"一级位置,二级位置"，点击专业时由OnChildClickListener解析。
 */
public class SuperTreeViewAdapter extends AbstractTreeAdapter<SuperTreeViewAdapter.SuperTreeNode> {

	/** 一级分类节点：parent为门类名称，childs为二级分类节点 */
	public static class SuperTreeNode extends AbstractTreeAdapter.Node<TreeViewAdapter.TreeNode> {
	}

	/**
	 * Every nested list gets this listener, and it receives that nested list as its parent view,
	 * so it can read the outer positions from the view's tag.
	 */
	private ExpandableListView.OnChildClickListener stvClickEvent;

	public SuperTreeViewAdapter(Context context, ExpandableListView.OnChildClickListener stvClickEvent) {
		super(context);
		this.stvClickEvent = stvClickEvent;
	}

	/** 二级分类行高 */
	private int itemHeight() {
		return UIUtils.dp2px(context, 45);
	}

	/** 专业名称行高 */
	private int smallItemHeight() {
		return UIUtils.dp2px(context, 40);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final TreeViewAdapter.TreeNode node = (TreeViewAdapter.TreeNode) getChild(groupPosition, childPosition);
		// A new nested list is built on every call and convertView is not used, so these rows are
		// never recycled.
		final ExpandableListView treeView = new ExpandableListView(context);
		// Starts collapsed, at the height of a single second-level row.
		treeView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight()));
		treeView.setGroupIndicator(null);
		treeView.setDivider(null);
		treeView.setTag(groupPosition + "," + childPosition);
		TreeViewAdapter treeViewAdapter = new TreeViewAdapter(context);
		// Adds this one node to the fresh adapter's node list and hands the list back before
		// attaching the adapter.
		List<TreeViewAdapter.TreeNode> nodes = treeViewAdapter.GetTreeNode();
		nodes.add(node);
		treeViewAdapter.UpdateTreeNode(nodes);
		treeView.setAdapter(treeViewAdapter);
		treeView.setOnChildClickListener(stvClickEvent);
		// 内嵌列表展开/收起时调整自身高度
		treeView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Expanded height is one group row plus one small row per third-level item, so 3
				// items give 45 dp + 3 × 40 dp.
				treeView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						itemHeight() + node.childs.size() * smallItemHeight()));
			}
		});
		treeView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				treeView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						itemHeight()));
			}
		});
		return treeView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		convertView = getGroupRow(groupPosition, isExpanded, convertView);
		View divider = convertView.findViewById(R.id.view_choose_photo_type_child_divider);
		// Hides the divider on the first group only, so the list does not open with a line.
		divider.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
