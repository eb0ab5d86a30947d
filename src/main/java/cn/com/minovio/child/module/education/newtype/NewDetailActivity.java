/*
 * Plugs into RefreshableListActivity through its four hooks, each of which returns 0 or null: no
 * layout, list view, adapter or URL.
 */
package cn.com.minovio.child.module.education.newtype;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.RefreshableListActivity;

public class NewDetailActivity extends RefreshableListActivity {

	@Override
	protected int getLayoutId() {
	   return 0;
	}

	@Override
	protected AbstractAdapter getAdapter() {
		return null;
	}

	@Override
	protected int getListId() {
	   return 0;
	}

	@Override
	protected String url() {
		return null;
	}
}
