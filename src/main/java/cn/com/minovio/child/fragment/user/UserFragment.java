/*
 * Builds the "my" tab: name, round avatar, blurred avatar background and entry buttons to personal
 * screens. onResume calls refresh, which shows a login prompt when logged out or loads the avatar
 * from a URL built from session fields. onClick sends logged-out users to LoginActivity and
 * otherwise opens the screen for the tapped button. The static Unlogin reaches the main activity
 * through the handler saved by setHandler and sends it QUIT.
 */
package cn.com.minovio.child.fragment.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.minovio.child.LoginActivity;
import cn.com.minovio.child.MainActivityHandler;
import cn.com.minovio.child.R;
import cn.com.minovio.child.RefreshableFragment;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.education.OfficialEducation;
import cn.com.minovio.child.module.classes.download.DownloadActivity;
import cn.com.minovio.child.module.classes.message.MessageConfigActivity;
import cn.com.minovio.child.module.user.InstallActivity;
import cn.com.minovio.child.module.user.favorite.FavoriteActivity;
import cn.com.minovio.child.module.user.information.AboutActivity;
import cn.com.minovio.child.module.user.information.UserInfoActivity;
import cn.com.minovio.child.module.user.mykids.MyKidsListActivity;
import cn.com.minovio.child.util.UIUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import net.qiujuer.imageblurring.jni.BlurBitmap;

/**
 * 我的标签：头像、姓名和个人功能入口
 */
public class UserFragment extends RefreshableFragment implements View.OnClickListener {

	/**
	 * Static so the static Unlogin can use it; it holds the handler most recently passed to
	 * setHandler on any instance.
	 */
	private static Handler mainHandler;

	private ImageView head;
	private ImageView headBg;
	private TextView name;
	private TextView unreadLabel;
	private View myKids;

	/**
	 * 注销登录，由主页面处理
	 */
	public static void Unlogin(View view) {
		// Logging out does nothing until some instance has received a handler.
		if (mainHandler != null) {
			mainHandler.sendEmptyMessage(MainActivityHandler.QUIT);
		}
	}

	@Override
	public void setHandler(Handler handler) {
		super.setHandler(handler);
		mainHandler = handler;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_user;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		head = (ImageView) view.findViewById(R.id.head);
		headBg = (ImageView) view.findViewById(R.id.head_bg);
		name = (TextView) view.findViewById(R.id.name);
		unreadLabel = (TextView) view.findViewById(R.id.unread_msg_number);
		myKids = view.findViewById(R.id.my_kids);
		// Every id in this array must exist in fragment_user, or findViewById returns null here.
		// head, name and user_info fall through to the default UserInfoActivity in onClick.
		int[] ids = { R.id.head, R.id.name, R.id.user_info, R.id.my_kids, R.id.favorite, R.id.message_config, R.id.download, R.id.install,
				R.id.about };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void refresh() {
		// name is null before onCreateView; refresh can be called earlier.
		if (name == null) {
			return;
		}
		Session session = Session.getInstance();
		if (!session.isLogined()) {
			name.setText(R.string.click_to_login);
			head.setImageResource(R.drawable.default_head);
			myKids.setVisibility(View.GONE);
			return;
		}
		name.setText(session.getUserName());
		// Only parent accounts see the "my kids" entry.
		myKids.setVisibility(session.isParents() ? View.VISIBLE : View.GONE);
		// Example: school 12, teacher account, authed id 34 and update time 5 give
		// base/12/teacher/34.jpg?5. The query changes with the update time, so a new avatar gets a
		// new URL and is not served from the old cached copy.
		String url = OfficialEducation.CHILD_SPRING_FILE_IMGURL + "/" + session.getSchoolId() + "/"
				+ (session.isTeacher() ? "teacher" : "parents") + "/" + session.getAuthedId() + ".jpg?" + session.getUpdateTime();
		ImageLoader.getInstance().displayImage(url, head, UIUtils.getHeadRoundImageOption(90, session.getGender(), true, true));
		// The same avatar URL is blurred with radius 20 into the header background.
		BlurBitmap.getInstance().blurBitmap(headBg, url, 20);
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onClick(View v) {
		// While logged out, every button except about leads to the login screen.
		if (!Session.getInstance().isLogined() && v.getId() != R.id.about) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			return;
		}
		// Default target, used for the head, name and user_info ids, which have no case below.
		Class<?> target = UserInfoActivity.class;
		switch (v.getId()) {
		case R.id.my_kids:
			target = MyKidsListActivity.class;
			break;
		case R.id.favorite:
			target = FavoriteActivity.class;
			break;
		case R.id.message_config:
			target = MessageConfigActivity.class;
			break;
		case R.id.download:
			target = DownloadActivity.class;
			break;
		case R.id.install:
			target = InstallActivity.class;
			break;
		case R.id.about:
			target = AboutActivity.class;
			break;
		}
		startActivity(new Intent(getActivity(), target));
	}

	/**
	 * 未读聊天消息数
	 */
	public void refreshUnreadLabel(int count) {
		if (unreadLabel == null) {
			return;
		}
		// Same badge rule as the class tab: the number is always set, but shown only when above 0.
		unreadLabel.setText(String.valueOf(count));
		unreadLabel.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
	}
}
