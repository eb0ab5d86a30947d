/*
 * Lists pending parent–child link requests for the current class, building the request URL from
 * the class id held in Session and rendering rows with one ClassesAuditAdapter.
 */
package cn.com.minovio.child.module.user.classes;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.util.URLUtils;

/**
 * 班主任审核家长与孩子的关联申请（由推送 student_parents 打开）
 */
public class ClassesAuditActivity extends RefreshableListActivity {

	private ClassesAuditAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_classes_audit;
	}

	@Override
	protected int getTitleId() {
		return R.string.classes_audit;
	}

	@Override
	protected AbstractAdapter getAdapter() {
		// The adapter is created on the first call and reused, so every caller works on the same
		// instance that the refresh fills.
		if (adapter == null) {
			adapter = new ClassesAuditAdapter(this);
		}
		return adapter;
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}

	// 本班待审核的申请
	@Override
	protected String url() {
		return URLUtils.url("/studentParents/audit", "classesId", Session.getInstance().getClassesId());
	}
}
