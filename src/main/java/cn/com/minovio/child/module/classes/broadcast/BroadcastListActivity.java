/*
 * Shows a refreshable list of notices and broadcasts. The `RefreshableListActivity` base takes its
 * adapter, list id, request URL, layout and title from the overrides here. The `fromSchool` intent
 * extra decides whether the request is school-wide or limited to the session's class, and which
 * add screen the add button opens. The add button's visibility depends on the user's role. The
 * activity is registered on the default EventBus from `onCreate` to `onDestroy`, and two tagged
 * subscribers update the list after a delete or an edit.
 */
package cn.com.minovio.child.module.classes.broadcast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableListActivity;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.school.notice.NoticeAddActivity;
import cn.com.minovio.child.util.URLUtils;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class BroadcastListActivity extends RefreshableListActivity {

	private AbstractAdapter adapter;

	private ImageView schooladd;
	/**
	 * Read from the intent in `onCreate`; it drives `url()` and the add button's route.
	 */
	private boolean fromSchool = false;

	@Override
	protected AbstractAdapter getAdapter() {
		if (adapter == null) {
			adapter = new BroadcastAdapter(this);
		}
		return adapter;
	}

	@Override
	protected int getListId() {
		return R.id.list;
	}

	@Override
	protected String url() {
		// The school entry requests without a class filter; otherwise `classesId` from the session
		// is added as a parameter.
		return fromSchool ? URLUtils.url(ChildApplication.education
				.getRestUrl() + "/notice2/noticeAndBroadcast") : URLUtils.url(
				ChildApplication.education.getRestUrl()
						+ "/notice2/noticeAndBroadcast", "classesId", Session
						.getInstance().getClassesId());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_broadcast;
	}

	@Override
	protected String getTitleText() {
		return getIntent().getStringExtra("title");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		schooladd = (ImageView) findViewById(R.id.notice_add);
		fromSchool = getIntent().getBooleanExtra("fromSchool", false);

		// Teachers always see the add button; the next check also shows it to a school admin on
		// the school entry.
		if (Session.getInstance().isTeacher()) {
			schooladd.setVisibility(View.VISIBLE);
		} else {
			schooladd.setVisibility(View.GONE);
		}
		
		if (fromSchool && Session.getInstance().isTeacherAdmin()){
			schooladd.setVisibility(View.VISIBLE);
		}
		
		schooladd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final Intent i = new Intent();
				if (fromSchool) {
					i.setClass(v.getContext(), BroadcastAddActivity.class);
					i.putExtra("flag", 1);
					i.putExtra("fromSchool", fromSchool);
					BroadcastListActivity.this.startActivityForResult(i, 0);
				} else {
					// 如果是校级管理员，并且是从班级入口进来的 那么可以选择发公告也可以选择发广播，如果不是那么只能添加广播
					if (Session.getInstance().isTeacherAdmin()) {
						// Option 0 opens `NoticeAddActivity` and option 1 opens
						// `BroadcastAddActivity`, both on the shared intent `i`, which in this
						// branch carries no `flag` or `fromSchool` extras.
						final String[] ss = new String[] { "学校公告", "班级通知" };
						new AlertDialog.Builder(getContext())
								.setTitle("请选择发布的广播类容:")
								.setSingleChoiceItems(ss, 0,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												switch (which) {
												case 0:
													//学校公告
													i.setClass(
															v.getContext(),
															NoticeAddActivity.class);
													BroadcastListActivity.this
															.startActivityForResult(
																	i, 0);
													break;
												case 1:
													//班级公告
													i.setClass(
															v.getContext(),
															BroadcastAddActivity.class);
													BroadcastListActivity.this
															.startActivityForResult(
																	i, 0);
													break;
												}
												dialog.dismiss();
											}
										}).setNegativeButton("取消", null).show();
					} else {
						i.setClass(v.getContext(), BroadcastAddActivity.class);
						i.putExtra("flag", 1);
						i.putExtra("fromSchool", fromSchool); 
						BroadcastListActivity.this.startActivityForResult(i, 0);
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list reloads only when the result code is 0, which is the value of
		// `RESULT_CANCELED`.
		if (resultCode == 0) {
			refresh();
		}
	}

	@Subscriber(tag = "cn.com.minovio.child.module.classes.broadcast_delete")
	public void deleteBroadCastRefresh(boolean b) {
		// Removes the row at the adapter's selected index, so that index must refer to the deleted
		// item when this event arrives.
		adapter.getList().remove(adapter.getSelectedIdex());
		adapter.notifyDataSetChanged();
	}

	@Subscriber(tag = "cn.com.minovio.child.module.classes.broadcast_refresh")
	public void refreshBroadCast(boolean b) {
		adapter.notifyDataSetChanged();
		// Redraws the current rows, then reloads the list from the server.
		refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in `onCreate`, so the bus holds no reference to the
		// destroyed activity and delivers it no events.
		EventBus.getDefault().unregister(this);
	}
}
