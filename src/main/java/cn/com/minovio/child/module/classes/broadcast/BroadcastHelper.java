/*
 * Builds the Chinese scope label of a circular from its int type: 0 is the whole school; 1 lists
 * the years joined with 、 followed by 年级, so "1,2" becomes 1、2年级; 2 is the class name. Any other
 * type returns null.
 */
package cn.com.minovio.child.module.classes.broadcast;

import android.text.TextUtils;

import cn.com.minovio.child.JSONullableObject;

class BroadcastHelper {

	static String getScope(JSONullableObject circular) {
		String scope = null;
		switch (circular.getInt("type")) {
		case 0:
			scope = "全校广播";
			break;
		case 1:
			StringBuilder sb = new StringBuilder();
			circular.getInt("grade");
			String years = circular.getString("years");
			if (!TextUtils.isEmpty(years)) {
				years = years.replace(",", "、");
			}
			sb.append(years);
			scope = sb + "年级";
			break;
		case 2:
			scope = circular.getString("classesName");
			break;
		}
		return scope;
	}
}
