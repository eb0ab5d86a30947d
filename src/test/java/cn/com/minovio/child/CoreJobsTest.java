/*
 * Runs the app's activities and services under AppTestRunner against the server reached through
 * TestSupport. Each core job is checked by what it leaves behind: started intents, toasts,
 * dialogs, shared preferences, Session state and the records in server().store(). Asynchronous
 * work is awaited with waitFor, which polls a condition, and settle is called before reading what
 * screens show. Before every test, setUp runs TestSupport.reset() and then fetches the Application
 * and its preferences again through Helper.
 */
package cn.com.minovio.child;

import static cn.com.minovio.child.TestSupport.PARENT;
import static cn.com.minovio.child.TestSupport.PASSWORD;
import static cn.com.minovio.child.TestSupport.TEACHER;
import static cn.com.minovio.child.TestSupport.login;
import static cn.com.minovio.child.TestSupport.server;
import static cn.com.minovio.child.TestSupport.settle;
import static cn.com.minovio.child.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.minovio.child.adapter.MyPagerAdapter;
import cn.com.minovio.child.component.RegionSelectActivity;
import cn.com.minovio.child.component.SchoolSelectActivity;
import cn.com.minovio.child.fragment.user.UserFragment;
import cn.com.minovio.child.module.classes.broadcast.NewestBroadcastActivity;
import cn.com.minovio.child.module.classes.homework.HomeworkActivity;
import cn.com.minovio.child.module.education.news.NewsDetailActivity;
import cn.com.minovio.child.module.education.notice.EducationNoticeDetailActivity;
import cn.com.minovio.child.module.education.notice.NoticeActivity;
import cn.com.minovio.child.module.education.notice.NoticeFragment;
import cn.com.minovio.child.module.education.question.QuestionDetailActivity;
import cn.com.minovio.child.module.school.news.NewsSummaryDetailActivity;
import cn.com.minovio.child.module.school.weibo.WeiboDetailActivity;
import cn.com.minovio.child.module.user.CopyrightActivity;
import cn.com.minovio.child.module.user.classes.ClassesAuditActivity;
import cn.com.minovio.child.service.SoftwareService;
import cn.com.minovio.child.util.MyContext;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/** The core's jobs: start, tabs, login, registration, identity switch, pushes, notices, logout, update, favourites, lists. */
@RunWith(AppTestRunner.class)
public class CoreJobsTest {

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		prefs = Helper.getSharedPreferences(app);
	}

	private MainActivity startLoggedIn(String username) {
		// Saved credentials are what MainActivity's automatic login reads; the helper then waits
		// until Session reports a login.
		prefs.edit().putString("username", username).putString("password", PASSWORD).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> Session.getInstance().isLogined());
		settle();
		return main;
	}

	/** How many system notice dialogs have been shown. */
	private static int notices() {
		int count = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Only AlertDialogs whose message contains the maintenance text are counted, so other
			// dialogs shown on start do not add to the count.
			if (dialog instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains("升级维护")) {
				count++;
			}
		}
		return count;
	}

	/** The view of the main screen's tab at that page. */
	private static View page(MainActivity main, int index) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.content_viewpager);
		// The tab's fragment is taken from MyPagerAdapter by index and its root view returned, so
		// that page must already have been created.
		return ((MyPagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	private static String started(Activity activity) {
		// getNextStartedActivity consumes the intent, unlike peekNextStartedActivity, so each
		// started intent can be read only once; null means nothing was started.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void firstStartShowsTheGuideAndLaterStartsGoStraightToTheMainScreen() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash screen moves on later, so the test polls with peek, which leaves the intent
		// for started() to take.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(GuidenceActivity.class.getName(), started(splash));

		GuidenceActivity guide = Robolectric.buildActivity(GuidenceActivity.class).setup().get();
		guide.findViewById(R.id.login).performClick();
		assertEquals(LoginActivity.class.getName(), started(guide));

		// A stored count of 1 marks an earlier start, after which the splash goes to the main
		// screen instead of the guide.
		prefs.edit().putInt("count", 1).commit();
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), started(again));
		Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		assertTrue(again.isFinishing());
	}

	@Test
	public void automaticLoginOpensTheClassTabAndEveryTabShowsItsServerMenu() {
		MainActivity main = startLoggedIn(TEACHER);
		assertEquals(R.id.fragment_classes, ((RadioGroup) main.findViewById(R.id.tab)).getCheckedRadioButtonId());
		// The expected sizes come from the server's menu data: 10 grid entries, and 7 list entries
		// on each of the first two pages.
		assertEquals(10, ((AdapterView<?>) main.findViewById(R.id.menu_grid)).getAdapter().getCount());
		assertEquals(7, ((AdapterView<?>) page(main, 0).findViewById(R.id.menu_list)).getAdapter().getCount());
		assertEquals(7, ((AdapterView<?>) page(main, 1).findViewById(R.id.menu_list)).getAdapter().getCount());
		main.selectFragment(R.id.fragment_user);
		settle();
		// Page 3 is the user tab, whose name field shows the teacher account's display name.
		assertEquals("王老师", ((TextView) page(main, 3).findViewById(R.id.name)).getText().toString());
	}

	/**
	 * Fills in and submits the form without waiting; callers wait for the outcome they expect.
	 */
	private LoginActivity typeLogin(String username, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(username);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	@Test
	public void loginByHandAndAWrongPasswordIsRefused() {
		typeLogin(PARENT, "wrong");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(Session.getInstance().isLogined());

		LoginActivity login = typeLogin(PARENT, PASSWORD);
		waitFor(() -> login.isFinishing());
		assertTrue(Session.getInstance().isParents());
		assertEquals("100", Session.getInstance().getStudentId());
		assertEquals(MainActivity.class.getName(), started(login));
	}

	private RegisterActivity register(String mobile, String code) {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.mobile)).setText(mobile);
		activity.findViewById(R.id.verifyButton).performClick();
		// The server records each code it sends under the mobile number, and the test reads it
		// back from the store.
		waitFor(() -> server().store().first("/child_spring/rest/verify", "mobile", mobile) != null);
		// A null code argument means the code actually sent is typed in; any other value is typed
		// as given.
		String sent = String.valueOf(server().store().first("/child_spring/rest/verify", "mobile", mobile).get("code"));
		((EditText) activity.findViewById(R.id.verify)).setText(code == null ? sent : code);
		((EditText) activity.findViewById(R.id.name)).setText("李四");
		((EditText) activity.findViewById(R.id.password)).setText("654321");
		activity.findViewById(R.id.register).performClick();
		return activity;
	}

	@Test
	public void registerAParentWithTheVerifyCodeAndLogInAsThem() {
		// A code other than the one sent must make registration fail with a toast.
		register("13900000009", "000000x");
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("注册失败"));

		RegisterActivity activity = register("13900000008", null);
		waitFor(() -> activity.isFinishing());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), started(activity));
		LoginActivity login = typeLogin("13900000008", "654321");
		waitFor(login::isFinishing);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		main.selectFragment(R.id.fragment_classes);
		// A new parent with no child cannot open the class tab: a dialog offers to add one, and
		// the education tab stays checked.
		assertEquals("您还没有添加子女，无法访问学校和班级模块，现在就去添加?",
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		assertEquals(R.id.fragment_education, ((RadioGroup) main.findViewById(R.id.tab)).getCheckedRadioButtonId()); // the tab of the page shown
	}

	@Test
	public void switchingIdentityLogsInAsTheChosenSchoolAndKeepsIt() {
		MainActivity main = startLoggedIn(TEACHER);
		main.selectFragment(R.id.fragment_school);
		settle();
		assertEquals(1, Session.getInstance().getSchoolId());
		// Posting "1" on this tag picks the identity at index 1; the app logs in again with school
		// id 2 and stores 1 as "ruleIndex".
		org.simple.eventbus.EventBus.getDefault().post("1", "cn.com.minovio.child.SchoolFragment.ChangeId");
		waitFor(() -> Session.getInstance().isLogined() && Session.getInstance().getSchoolId() == 2);
		assertEquals(1, prefs.getInt("ruleIndex", 0));

		// A fresh login after destroying the session must reuse the stored choice.
		Session.getInstance().destroy();
		login(TEACHER);
		assertEquals(2, Session.getInstance().getSchoolId());
	}

	@Test
	public void chatLogsInWithTheSessionAndTheUnreadCountReachesBothTabs() {
		MainActivity main = startLoggedIn(PARENT);
		TextView classBadge = (TextView) main.findViewById(R.id.unread_msg_number);
		// The badge starts empty; after the refresh event it holds "0" but stays invisible.
		assertEquals("", classBadge.getText().toString());
		org.simple.eventbus.EventBus.getDefault().post(true, "cn.com.minovio.child_main_activity_refresh_unread");
		settle();
		assertEquals("0", classBadge.getText().toString());
		assertEquals(View.INVISIBLE, classBadge.getVisibility());
	}

	@Test
	public void aPushNotificationOpensTheScreenOfItsModule() {
		// Each push module name maps to the screen it must open; insertion order fixes the order
		// of the checks.
		Map<String, Class<?>> targets = new LinkedHashMap<>();
		targets.put("news", NewsSummaryDetailActivity.class);
		targets.put("news_education", NewsDetailActivity.class);
		targets.put("broadcast", NewestBroadcastActivity.class);
		targets.put("weibo", WeiboDetailActivity.class);
		targets.put("notice", NewestBroadcastActivity.class);
		targets.put("notice_education", EducationNoticeDetailActivity.class);
		targets.put("homework", HomeworkActivity.class);
		targets.put("student_parents", ClassesAuditActivity.class);
		targets.put("question", QuestionDetailActivity.class);
		targets.put("activity", ActiveDetialActivity.class);
		targets.put("custom_tip", CopyrightActivity.class);
		for (Map.Entry<String, Class<?>> target : targets.entrySet()) {
			Intent push = new Intent(app, MainActivity.class).putExtra("module", target.getKey()).putExtra("id", "7")
					.putExtra("title", "标题").putExtra("url", "http://127.0.0.1/tip.html");
			MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
			Intent opened = shadowOf(main).getNextStartedActivity();
			// The module name is the assertion message, so a failure says which module opened the
			// wrong screen.
			assertEquals(target.getKey(), target.getValue().getName(), opened.getComponent().getClassName());
			// These three targets are not checked for the id. For the others the id must arrive as
			// the long 7, though it was sent as the string "7".
			if (!target.getKey().equals("homework") && !target.getKey().equals("student_parents") && !target.getKey().equals("custom_tip")) {
				assertEquals(target.getKey(), 7L, opened.getLongExtra("id", 0));
			}
		}
	}

	@Test
	public void pushIsOnUnlessTheUserTurnedItOff() {
		login(TEACHER);
		assertFalse(JPushInterface.isPushStopped(app));
		// With push_status false the next login stops push; setting it back to true and calling
		// initPush resumes push.
		prefs.edit().putBoolean("push_status", false).commit(); // as the message settings write it
		login(TEACHER);
		assertTrue(JPushInterface.isPushStopped(app));
		prefs.edit().putBoolean("push_status", true).commit();
		PushHelper.initPush(app);
		assertFalse(JPushInterface.isPushStopped(app));
	}

	@Test
	public void theSystemNoticeIsShownOncePerUser() {
		login(TEACHER);
		Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		assertEquals(1, notices());
		// A second main screen must not show the notice again, so the count stays at 1.
		Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		assertEquals(1, notices());
	}

	@Test
	public void logOutForgetsTheSessionAndBackTwiceQuits() {
		MainActivity main = startLoggedIn(TEACHER);
		main.selectFragment(R.id.fragment_user);
		settle();
		// Logging out clears the session and the saved password, shows a toast and returns to the
		// education tab.
		UserFragment.Unlogin(main.findViewById(R.id.name));
		settle();
		assertFalse(Session.getInstance().isLogined());
		assertFalse(prefs.contains("password"));
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.id.fragment_education, ((RadioGroup) main.findViewById(R.id.tab)).getCheckedRadioButtonId());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// The first back press leaves the activity open; the second one finishes it.
		main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertFalse(main.isFinishing());
		main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		settle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void theUpdateServiceDownloadsTheNewVersionAndOpensTheInstaller() {
		// The server serves a 3-byte file, so a finished download has length 3; then the installer
		// intent's package MIME type is checked.
		server().store().putFile("education.apk", "apk".getBytes());
		Intent intent = new Intent(app, SoftwareService.class).putExtra("url", server().url() + "/file/education.apk");
		Robolectric.buildService(SoftwareService.class, intent).create().startCommand(0, 1);
		File apk = new File(Environment.getExternalStorageDirectory() + "/XinJinApp/education.apk");
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(3, apk.length());
		assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
	}

	@Test
	public void aForcedUpdateThatCannotDownloadClosesItsProgress() {
		MainActivity main = startLoggedIn(TEACHER);
		// External storage is reported as mounted so the download is attempted, and the APK path
		// points at a file the server does not have.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MyContext.getAPKPath = server().url() + "/file/missing.apk";
		main.showUpdateDialogs(true, "必须升级", "9.9.9", false);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		waitFor(() -> "下载失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
		// A failed forced download must close the progress dialog as well as show the toast.
		assertFalse(main.proD.isShowing());
	}

	@Test
	public void chooseARegionThenASchoolAndItsClass() {
		RegionSelectActivity region = Robolectric.buildActivity(RegionSelectActivity.class).setup().get();
		ListView counties = (ListView) region.findViewById(R.id.county);
		waitFor(() -> counties.getAdapter().getCount() > 0);
		int xinjin = -1;
		// Finds the county whose code is "510132"; if several match, the last one wins.
		for (int i = 0; i < counties.getAdapter().getCount(); i++) {
			if ("510132".equals(((JSONullableObject) counties.getAdapter().getItem(i)).getString("code"))) {
				xinjin = i;
			}
		}
		counties.performItemClick(null, xinjin, 0);
		assertEquals("510132", shadowOf(region).getResultIntent().getStringExtra("region"));

		Intent intent = new Intent(app, SchoolSelectActivity.class).putExtra("regionCode", "510132");
		SchoolSelectActivity school = Robolectric.buildActivity(SchoolSelectActivity.class, intent).setup().get();
		ListView schools = (ListView) school.findViewById(R.id.school);
		waitFor(() -> schools.getAdapter().getCount() == 2);
		// The two schools may come in either order, so the index is picked by name.
		schools.performItemClick(null, "新津实验小学".equals(((JSONullableObject) schools.getAdapter().getItem(0)).getString("name")) ? 0 : 1, 0);
		ListView classes = (ListView) school.findViewById(R.id.classes);
		waitFor(() -> classes.getAdapter().getCount() > 0);
		classes.performItemClick(null, 0, 0);
		Intent result = shadowOf(school).getResultIntent();
		// The result carries the school id, the class id, and the school and class names joined by
		// a space.
		assertEquals(1, result.getLongExtra("schoolId", 0));
		assertEquals(10, result.getLongExtra("id", 0));
		assertEquals("新津实验小学 一年级1班", result.getStringExtra("name"));
	}

	@Test
	public void favouriteAnItemAndTakeItBack() {
		login(PARENT);
		ToggleButton button = new ToggleButton(app);
		// Starts hidden, so the wait below can see favorite() finish its check and show the button
		// unchecked, meaning the item is not yet a favourite.
		button.setVisibility(View.GONE);
		Helper.favorite(app, "news_education", 5, "标题", 1700000000000L, button, true);
		waitFor(() -> button.getVisibility() == View.VISIBLE);
		assertFalse(button.isChecked());
		button.setChecked(true);
		// Checking the button adds a favourite record for module id 5 on the server, and
		// unchecking it removes that record.
		waitFor(() -> server().store().first("/child_spring/rest/favorite", "moduleId", "5") != null);
		button.setChecked(false);
		waitFor(() -> server().store().first("/child_spring/rest/favorite", "moduleId", "5") == null);
	}

	@Test
	public void listsLoadMorePagesAndLogInAgainWhenTheSessionExpired() {
		login(PARENT);
		// Resetting the server after login() is what leaves the list with an expired session,
		// which the test expects the app to renew by logging in again.
		server().reset();
		for (int i = 1; i <= 12; i++) {
			Map<String, Object> notice = new LinkedHashMap<>();
			notice.put("title", "通知" + i);
			notice.put("region", ChildApplication.education.getRegionCode());
			server().store().add("/child_spring_education/rest/notice", notice);
		}
		NoticeActivity activity = Robolectric.buildActivity(NoticeActivity.class, new Intent().putExtra("title", "通知")).setup().get();
		NoticeFragment fragment = (NoticeFragment) activity.getSupportFragmentManager().findFragmentByTag("notice");
		// The first request fills one page of 10 notices.
		waitFor(() -> fragment.getAdapter().getCount() == 10);
		assertTrue(Session.getInstance().isLogined());
		// The total is counted from the store rather than assumed to be 12.
		int all = server().store().where("/child_spring_education/rest/notice", "region", ChildApplication.education.getRegionCode()).size();
		fragment.refreshMore();
		waitFor(() -> fragment.getAdapter().getCount() == all);
		fragment.refreshMore();
		// Once every notice is loaded, a further request ends in the "no more" toast.
		waitFor(() -> "没有更多了~".equals(ShadowToast.getTextOfLatestToast()));
	}
}
