/*
 * Orders contact rows by their "letter" label. Equal labels compare as 0, "教师" sorts before
 * everything, "@" sorts after everything, and other labels use String.compareTo. For example, this
 * gives "教师", "A", "B", "@".
 */
package cn.com.minovio.child.module.classes.message.contact;

import cn.com.minovio.child.JSONullableObject;

import java.util.Comparator;

public class MyComparator implements Comparator<JSONullableObject> {
	
	@Override
	public int compare(JSONullableObject lhs, JSONullableObject rhs) {
		if(lhs.getString("letter").equals(rhs.getString("letter")))
		{
			return 0;
		}
		if(lhs.getString("letter").equals("@")||rhs.getString("letter").equals("教师"))
		{
			return 1;
		}else if(lhs.getString("letter").equals("教师")||rhs.getString("letter").equals("@"))
		{
			return -1;
		}else
		return lhs.getString("letter").compareTo(rhs.getString("letter"));
	}

}
