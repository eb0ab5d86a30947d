/*
 * A plain tree node whose children must be adapter TreeNode entries and whose parent is untyped.
 * Both fields are public and are changed directly.
 */
package cn.com.minovio.child.module.classes.voluntary.utils;

import cn.com.minovio.child.module.classes.voluntary.adapter.TreeViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class SuperTreeNode {
	public List<TreeViewAdapter.TreeNode> childs = new ArrayList<TreeViewAdapter.TreeNode>();
	public Object parent;
}
