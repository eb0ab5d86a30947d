/*
 * Renders the second and third levels of the major tree. Group rows come from
 * AbstractTreeAdapter's getGroupRow and are then restyled. Child rows are inflated here as
 * smaller, indented grey text. SuperTreeViewAdapter creates one instance per nested list and adds
 * a single node to it.
 */
package cn.com.minovio.child.module.classes.voluntary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.util.UIUtils;

/**
 * 专业查询三级列表：第二级（专业二级分类）与第三级（专业名称）的适配器
 */
public class TreeViewAdapter extends AbstractTreeAdapter<TreeViewAdapter.TreeNode> {

	/** 二级分类节点：parent为分类名称，childs为专业名称 */
	public static class TreeNode extends AbstractTreeAdapter.Node<Object> {
	}

	public TreeViewAdapter(Context context) {
		super(context);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// Inflates only when no row is recycled. The styling below is applied on every call, so a
		// recycled row ends up in the same state.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_expandablelistview_smaller_height, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_item_expandablelistview);
		tv.setTextSize(14);
		tv.setTextColor(context.getResources().getColor(R.color.color_7f7f7f));
		tv.setPadding(UIUtils.dp2px(context, 21), 0, 0, 0);
		// Third-level rows show neither the arrow icon nor a divider.
		convertView.findViewById(R.id.iv_item_expandablelistview).setVisibility(View.GONE);
		convertView.findViewById(R.id.view_choose_photo_type_child_divider).setVisibility(View.GONE);
		// The label comes from the child's toString, because TreeNode children are typed as
		// Object.
		tv.setText(getChild(groupPosition, childPosition).toString());
		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		convertView = getGroupRow(groupPosition, isExpanded, convertView);
		convertView.findViewById(R.id.view_choose_photo_type_child_divider).setVisibility(View.GONE);
		// Group rows are indented 12 dp, less than the 21 dp of their children, so the two levels
		// read as nested.
		convertView.findViewById(R.id.tv_item_expandablelistview).setPadding(UIUtils.dp2px(context, 12), 0, 0, 0);
		return convertView;
	}
}
