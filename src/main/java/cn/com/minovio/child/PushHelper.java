/*
 * Builds push tags from the education region and the Session's role, user id, school and class,
 * registers them, and then starts or stops push to match the education setting and the user's
 * saved switch.
 */
package cn.com.minovio.child;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.HashSet;
import java.util.Set;

public class PushHelper {

	public static void initPush(final Context context) {
		SharedPreferences prefs = Helper.getSharedPreferences(context);
		// On first run the "push_status" switch defaults to on and is saved, so later runs read
		// the stored choice.
		boolean shouldOpen = true;
		if(prefs.contains("push_status"))
		{
			shouldOpen = prefs.getBoolean("push_status", false);
		}
		else
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("push_status", shouldOpen);
			editor.commit();
		}

		// 自定义标签选择
		Session session = Session.getInstance();
		// With region code R, a teacher gets "child", "child_education_R" and
		// "child_education_R_teacher", plus user, school and class tags when those are set.
		Set<String> tags = new HashSet<>();
		tags.add("child");
		tags.add("child_education_" + ChildApplication.education.getRegionCode());
		tags.add("child_education_" + ChildApplication.education.getRegionCode() + (session.isTeacher() ? "_teacher" : "_parents"));

		// An id of 0 or a null class id means the value is unset, so its tags are left out.
		if (session.getAuthedId() != 0)
			tags.add("child_" + session.getAuthedId());

		if (session.getSchoolId() != 0) {
			tags.add("child_school_" + session.getSchoolId());
			tags.add("child_school_" + session.getSchoolId() + (session.isTeacher() ? "_teacher" : "_parents"));
		}
		if (session.getClassesId() != null) {
			tags.add("child_classes_" + session.getClassesId());
			tags.add("child_classes_" + session.getClassesId() + (session.isTeacher() ? "_teacher" : "_parents"));
		}

		// 调试模式
		JPushInterface.setDebugMode(true);
		// 初始化
		JPushInterface.init(context);
		// 标签选择
		JPushInterface.setTags(context, tags ,new TagAliasCallback(){
			@Override
			public void gotResult(int i, String s, Set<String> strings) {
				JPushInterface.init(context);
			}
		});

		// Push runs only when the education allows it and the user switch is on; otherwise it is
		// stopped if running.
		if(ChildApplication.education.isPushAvailable()&&shouldOpen)
		{
			if (JPushInterface.isPushStopped(context))
				JPushInterface.resumePush(context);
		}
		else
		{
			if (!JPushInterface.isPushStopped(context))
				JPushInterface.stopPush(context);
		}
	}
}
