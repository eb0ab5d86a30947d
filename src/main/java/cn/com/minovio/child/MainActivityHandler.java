/*
 * Handles login-state messages for MainActivity. LOGINED and UNLOGIN open the classes fragment
 * when Session has a class id. UNLOGIN also clears stored role and credential keys. QUIT ends the
 * Session and the chat login, clears push tags and returns to the education fragment.
 */
package cn.com.minovio.child;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.com.easemob.chatui.DemoHelper;
import cn.com.minovio.child.widget.loadingdialog.CustomProgressDialog;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.EMCallBack;

import java.util.HashSet;
import java.util.Set;

public class MainActivityHandler extends Handler {

	public static final int LOGIN = 1;
	public static final int LOGINED = 2;
	public static final int HOME = 3;
	public static final int QUIT = 4;
	public static final int UNLOGIN = 5;

	private MainActivity mainActivity;

	public MainActivityHandler(MainActivity mainActivity)
	{
		this.mainActivity = mainActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		// The editor is created for every message, but only the QUIT and UNLOGIN branches commit
		// it.
		SharedPreferences.Editor editor = Helper.getSharedPreferences(mainActivity).edit();
		switch (msg.what)
		{
			case LOGINED:
				if(Session.getInstance().getClassesId()!=null) mainActivity.selectFragment(R.id.fragment_classes);
                break;
			case QUIT:
				// Removing "password" is enough to stop automatic re-login, because LoginHelper's
				// context-only login returns unlogin when no password is stored; "rule" and
				// "username" are kept here.
				logout();
				editor.remove("type");
                editor.remove("schoolId");
                editor.remove("password");
                editor.remove("index");
                editor.remove("ruleIndex");
				editor.commit();
				ChildApplication.education.setHomePageItems(null);
				mainActivity.selectFragment(R.id.fragment_education);

				// An empty tag set clears the device's push tags, and the callback then
				// reinitialises push.
				JPushInterface.setTags(mainActivity, (new HashSet<String>()) ,new TagAliasCallback(){
					@Override
					public void gotResult(int arg0, String arg1, Set<String> arg2) {
						JPushInterface.init(mainActivity);
					}
				});
				Toast.makeText(mainActivity, "注销成功", Toast.LENGTH_SHORT).show();
				break;
			// Unlike QUIT, this also removes "rule", so the role list must be fetched again by the
			// credential login.
			case UNLOGIN:
                editor.remove("type");
                editor.remove("rule");
                editor.remove("schoolId");
                editor.remove("password");
                editor.remove("index");
                editor.remove("ruleIndex");
                editor.commit();
                if(Session.getInstance().getClassesId()!=null) mainActivity.selectFragment(R.id.fragment_classes);
				break;
		}
	}

	/**
	 * Destroys the Session first, then shows a progress dialog that a touch outside cannot cancel,
	 * and dismisses it when chat logout reports back; onSuccess posts the dismiss to the UI
	 * thread.
	 */
	void logout() {
		Session.getInstance().destroy();
		final CustomProgressDialog pd = new CustomProgressDialog(mainActivity, R.style.new_circle_progress, mainActivity.getResources().getString(R.string.Are_logged_out));
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		DemoHelper.getInstance().logout(false,new EMCallBack() {

			@Override
			public void onSuccess() {
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.dismiss();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				pd.dismiss();
			}
		});
	}
}
