package cn.com.minovio.child.module.classes.voluntary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 专业查询三级列表：第二级（专业二级分类）与第三级（专业名称）的适配器
 */
public class TreeViewAdapter extends BaseExpandableListAdapter {

	/** 二级分类节点：parent为分类名称，childs为专业名称 */
	public static class TreeNode {
		public Object parent;
		public List<Object> childs = new ArrayList<Object>();
	}

	private Context context;
	private List<TreeNode> treeNodes = new ArrayList<TreeNode>();

	public TreeViewAdapter(Context context) {
		this.context = context;
	}

	public List<TreeNode> GetTreeNode() {
		return treeNodes;
	}

	public void UpdateTreeNode(List<TreeNode> nodes) {
		treeNodes = nodes;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return treeNodes.get(groupPosition).childs.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return treeNodes.get(groupPosition).childs.size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_expandablelistview_smaller_height, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_item_expandablelistview);
		tv.setTextSize(14);
		tv.setTextColor(context.getResources().getColor(R.color.color_7f7f7f));
		tv.setPadding(UIUtils.dp2px(context, 21), 0, 0, 0);
		convertView.findViewById(R.id.iv_item_expandablelistview).setVisibility(View.GONE);
		convertView.findViewById(R.id.view_choose_photo_type_child_divider).setVisibility(View.GONE);
		tv.setText(getChild(groupPosition, childPosition).toString());
		return convertView;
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

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_expandablelistview, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_item_expandablelistview);
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_item_expandablelistview);
		convertView.findViewById(R.id.view_choose_photo_type_child_divider).setVisibility(View.GONE);
		tv.setPadding(UIUtils.dp2px(context, 12), 0, 0, 0);
		iv.setImageResource(isExpanded ? R.drawable.ic_expandablelistview_indicator_down
				: R.drawable.ic_expandablelistview_indicator);
		tv.setText(getGroup(groupPosition).toString());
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
