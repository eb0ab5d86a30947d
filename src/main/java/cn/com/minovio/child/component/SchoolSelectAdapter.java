/*
 * Reuses RegionSelectAdapter unchanged for school and class lists; only a constructor is declared.
 */
package cn.com.minovio.child.component;

import android.content.Context;

/**
 * 学校、班级选择列表：与地区选择列表相同，每行显示name，选中的一行高亮
 */
public class SchoolSelectAdapter extends RegionSelectAdapter {

	public SchoolSelectAdapter(Context context) {
		super(context);
	}
}
