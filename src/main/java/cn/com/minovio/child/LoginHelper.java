/*
 * Logs a user in against the education REST service in two stages. The username and password
 * overload fetches the user's role list and saves it, with the credentials, in shared preferences.
 * The context-only overload reads them back, picks one role entry, posts to the matching auth path
 * and fills the Session singleton from the reply. For roles other than ANONYMOUS it then signs
 * into the chat service and sets push tags. Outcomes reach the caller through LoginCallback, and
 * errors also appear as toasts.
 */
package cn.com.minovio.child;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import cn.com.easemob.chatui.DemoHelper;
import cn.com.minovio.child.callback.LoginCallback;
import cn.com.minovio.child.util.JSONUtils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import java.util.List;

public class LoginHelper {

	/**
	 * Role codes: TEACHER and PARENTS are compared with the "type" field of a stored role entry,
	 * and ANONYMOUS is used when no role list is stored.
	 */
	public static final int ANONYMOUS = -1;
	public static final int TEACHER = 0;
	public static final int PARENTS = 1;

	/**
	 * Sends a GET to /auth with the credentials and stores a non-null body as the "rule" role
	 * list, so the later login overload can choose a role.
	 */
	public static void login(final Context context,final String username,final String password,final LoginCallback callback)
	{
		HttpAsyncTask task = new HttpAsyncTask(context);
		task.setUrl(ChildApplication.education.getRestUrl()+"/auth");
		task.addParameter("username",username);
		task.addParameter("password",password);
		task.get( new HttpAsyncTask.Callback() {
			@Override
			public void success(int code, byte[] data) {
				// A null body means there is no child information, so the user is told a guest
				// login will be tried and unlogin is called.
				if(data!=null)
				{
					SharedPreferences.Editor editor = Helper.getSharedPreferences(context).edit();
					editor.putString("rule",new String(data));
					editor.putString("username",username);
					editor.putString("password",password);
					editor.commit();
					callback.logined();
				}
				else
				{
					Toast.makeText(context, "没有子女信息，正在尝试以游客身份登录", Toast.LENGTH_SHORT).show();
					callback.unlogin();
				}

			}

			@Override
			public void failure(int code, byte[] data) {
				// A 401 shows a wrong username or password message and any other code shows a
				// network error; LoginCallback is not invoked on this path.
				if(code==401)
				{
					Toast.makeText(context, "用户名或密码错误", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(context, "连接错误，请检查网络连接状态", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Without both a stored username and password it calls unlogin and sends no request.
	 */
	public static void login(final Context context,final LoginCallback callback)
	{
		SharedPreferences preferences = Helper.getSharedPreferences(context);
		String username = preferences.getString("username",null);
		String password = preferences.getString("password",null);
		if(username==null||password==null)
		{
			callback.unlogin();
			return;
		}

		String jsonString = preferences.getString("rule",null);
		List<JSONullableObject> list = JSONUtils.nullableList(jsonString);

		int type = -1;
		String schoolId = null;
		int index = preferences.getInt("ruleIndex",0);
		// A missing or empty role list selects ANONYMOUS and leaves schoolId null.
		if(list==null||list.size()==0)
		{
			type = ANONYMOUS;
		}
		else
		{
			// A stale stored ruleIndex falls back to the first entry, e.g. index 3 with two
			// entries becomes 0.
			if(index>=list.size()) index=0;
			JSONullableObject object = list.get(index);
			type = object.getInt("type");
			schoolId = object.getString("schoolId");
		}

		// Type 0 gives /auth/teacher and any other type gives /auth/parents, but a null schoolId
		// overrides this to /auth, which is always the case for ANONYMOUS.
		String path = "/auth/"+(type==TEACHER?"teacher":"parents");
		if(schoolId==null)
		{
			path="/auth";
		}
		HttpAsyncTask task;
		task = new HttpAsyncTask(context);
		task.setPath(path);
		task.setMessage("登录中...");
		if(schoolId!=null) task.addParameter("schoolId",schoolId);
		task.addParameter("username",username);
		task.addParameter("password",password);
		// A final copy of the role type, for use inside the anonymous callback.
		final int userType = type;
		task.post(new HttpAsyncTask.Callback() {
			@Override
			public void success(int code, byte[] data) {
				JSONullableObject object = new JSONullableObject(data);
				String rsessionid = object.getString("rsessionid");
				List<JSONullableObject> classesList = object.getList("classes");
				List<JSONullableObject> studentList = object.getList("student");
				// A reply without rsessionid counts as not logged in, even though the HTTP call
				// succeeded.
				if(rsessionid==null)
				{
					callback.unlogin();
				}
				else
				{
					Session session = Session.getInstance();
					session.setSchool(object.getObject("school"));
					session.setGlobal(object.getObject("global"));
					session.setParents(object.getObject("parents"));
					session.setTeacher(object.getObject("teacher"));
					session.setClassesList(classesList);
					session.setStudentList(studentList);
					session.setId(rsessionid);
					session.setType(userType);
					// ANONYMOUS gets fixed education settings and skips chat and push setup. Other
					// roles take the reply's "education" block when it is present and marked
					// available; if it is present but unavailable, the current values stay; if it
					// is absent, the same fixed defaults apply.
					switch (userType)
					{
						case ANONYMOUS:
							ChildApplication.education.setCode("47");
							ChildApplication.education.setName("新津教育");
							ChildApplication.education.setRegionCode("510100");
							break;
						default:
							if (object.getObject("education") != null) {
								JSONullableObject education = object.getObject("education");
								if (education.getBoolean("available")) {
									ChildApplication.education.setCode(education.getString("id"));
									ChildApplication.education.setName(education.getString("name"));
									ChildApplication.education.setRegionCode(education.getString("region"));
								}
							} else {
								ChildApplication.education.setCode("47");
								ChildApplication.education.setName("新津教育");
								ChildApplication.education.setRegionCode("510100");
							}
							// These calls must follow the Session and education updates above,
							// because chat login reads the authed id and push tags read the region
							// code and Session fields.
							loginEMChat(context);
							DemoHelper.getInstance().registerGroupAndContactListener();
							changeIdentify(context);
							break;
					}
					Session.getInstance().setRefreshEducationMenu(true);
					Session.getInstance().setSchoolChanged(true);
					Session.getInstance().setRefreshClassMenu(true);
					callback.logined();
				}
			}

			@Override
			public void failure(int code, byte[] data) {
				// Any HTTP failure here shows a login failed toast and reports unlogin.
				Toast.makeText(context,"登陆失败",Toast.LENGTH_SHORT).show();
				callback.unlogin();
			}
		});
	}

	/**
	 * Saves the chosen identity under "index", then applies it through the overload below.
	 */
	public static void changeIdentify(Context context,int index)
	{
		SharedPreferences.Editor editor = Helper.getSharedPreferences(context).edit();
		editor.putInt("index",index);
		editor.commit();
		changeIdentify(context);
	}

	/**
	 * Copies the stored "index" (default 0) into Session and rebuilds push tags so they follow the
	 * current identity.
	 */
	public static void changeIdentify(Context context)
	{
		SharedPreferences prefs = Helper.getSharedPreferences(context);
		Session.getInstance().setCurrentIndex(prefs.getInt("index",0));
		PushHelper.initPush(context);
	}

	public static  void loginEMChat(Context context)
	{
		// Logs into chat using the authed id as the user name. On success it registers listeners,
		// loads groups and conversations and sets the nickname to the Session user name. Errors
		// are ignored.
		EMChatManager.getInstance().login(Session.getInstance().getAuthedId()+"", "EASEMOB_PASSWORD_PLACEHOLDER", new EMCallBack() {

			//回调
			@Override
			public void onSuccess() {
				DemoHelper.getInstance().setCurrentUserName(Session.getInstance().getAuthedId()+"");

				DemoHelper.getInstance().registerGroupAndContactListener();

				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();

				boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(Session.getInstance().getUserName());
				if (!updatenick) {
					Log.e("LoginActivity", "update current user nick fail");
				}
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String message) {
			}
		});
	}

}
