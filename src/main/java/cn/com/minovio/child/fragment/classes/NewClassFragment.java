/*
 * Builds the class tab. A button shows the current class name for teachers or student name for
 * parents, a grid holds the class menu loaded from /userMenu, and a contact button opens
 * MessageContactActivity. Tapping the button opens ChangeIdPop. A choice there posts an EventBus
 * event tagged ChangeId, and changeId then dismisses the popup and calls refresh. refresh relabels
 * the button and reloads the menu only when the grid is empty or the session asks for it. The
 * EventBus registration spans onCreate to onDestroy, outlasting the views, so refresh guards
 * against a missing view.
 */
package cn.com.minovio.child.fragment.classes;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.os.Bundle;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.minovio.child.HttpAsyncTask;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.module.classes.changeid.ChangeIdPop;
import cn.com.minovio.child.module.classes.message.contact.MessageContactActivity;
import cn.com.minovio.child.util.JSONUtils;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 班级标签：当前班级（或子女），切换班级，班级功能菜单
 */
public class NewClassFragment extends RefreshableFragment {

	private Button classesBtn;
	private GridView menuGrid;
	private TextView unreadLabel;
	private ClassesMenuAdapter menuAdapter;
	private ChangeIdPop changeIdPop;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_new_class;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		classesBtn = (Button) view.findViewById(R.id.classes_btn);
		menuGrid = (GridView) view.findViewById(R.id.menu_grid);
		unreadLabel = (TextView) view.findViewById(R.id.unread_msg_number);
		menuAdapter = new ClassesMenuAdapter(getActivity());
		menuGrid.setAdapter(menuAdapter);
		classesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built on each tap; the field keeps the latest one so changeId can
				// dismiss it.
				changeIdPop = new ChangeIdPop(getActivity(), menuGrid, classesBtn);
				changeIdPop.showAsDropDown(classesBtn);
			}
		});
		view.findViewById(R.id.contact).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MessageContactActivity.class));
			}
		});
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lasts as long as the fragment, so events can arrive when no view exists;
		// refresh returns early in that case.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	// 在 ChangeIdPop 里选了班级（子女）之后
	@Subscriber(tag = "cn.com.minovio.child.module.classes.changeid.ChangeId")
	public void changeId(Integer index) {
		// Runs when IdAdapter posts on this tag after switching identity. It closes the open
		// popup, if there is one, before redrawing for the new class or child.
		if (changeIdPop != null) {
			changeIdPop.dismiss();
		}
		refresh();
	}

	@Override
	public void refresh() {
		Session session = Session.getInstance();
		// Nothing is shown until the view exists, a user is logged in and a class is set in the
		// session.
		if (classesBtn == null || !session.isLogined() || session.getClassesId() == null) {
			return;
		}
		classesBtn.setText(session.isTeacher() ? session.getClassesName() : session.getStudentName());
		// The flag is cleared before the request starts, so a second refresh while the request is
		// in flight does not fetch again.
		if (menuAdapter.getCount() == 0 || session.isRefreshClassMenu()) {
			session.setRefreshClassMenu(false);
			getClassesMenu();
		}
	}

	// 获取班级功能菜单
	private void getClassesMenu() {
		HttpAsyncTask task = new HttpAsyncTask(getContext());
		task.setPath("/userMenu");
		task.addParameter("type", "classes");
		try {
			// If the package info cannot be read, the request is sent without the version
			// parameter.
			task.addParameter("version", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (Exception e) {
		}
		// On failure the grid keeps whatever menu it already had.
		task.get(new HttpAsyncTask.Callback() {
			@Override
			public void success(int statusCode, byte[] bs) {
				List<JSONullableObject> list = JSONUtils.nullableList(bs);
				menuAdapter.setList(list);
				menuAdapter.notifyDataSetChanged();
			}

			@Override
			public void failure(int statusCode, byte[] bs) {
			}
		});
	}

	/**
	 * 未读聊天消息数
	 */
	public void refreshUnreadLabel(int count) {
		// The label is null before onCreateView. INVISIBLE, unlike GONE, keeps the badge's space
		// in the layout when the count is 0.
		if (unreadLabel == null) {
			return;
		}
		unreadLabel.setText(String.valueOf(count));
		unreadLabel.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
	}
}
