/*
 * Screen for the class contact list; it sets only the title and the layout.
 */
package cn.com.minovio.child.module.classes.message.contact;

import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableActivity;

/**
 * 班级通讯录：MessageContactFragment 的页面
 */
public class MessageContactActivity extends RefreshableActivity {

	@Override
	protected int getTitleId() {
		return R.string.classmate;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_message_contact;
	}
}
