/*
 * Robolectric tests that drive the user tab's other rows by clicking real views, then check what
 * the app left behind: shared preferences, push state, toasts and dialogs, started intents, web
 * view URLs, and records posted to the test server's store. The helpers inherited from UserScreens
 * (main, open, start and started) log in and open screens. TestSupport.settle and waitFor let
 * background requests finish before an assertion reads their effect. Some tests change the store
 * mid-test, such as the version record, so that the next request takes a different branch.
 */
package cn.com.minovio.child.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.minovio.child.AppTestRunner;
import cn.com.minovio.child.ChildApplication;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.LoginActivity;
import cn.com.minovio.child.MainActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.SharedActivity;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.model.ShareObject;
import cn.com.minovio.child.module.AgreementActivity;
import cn.com.minovio.child.module.classes.message.MessageConfigActivity;
import cn.com.minovio.child.module.user.favorite.FavoriteActivity;
import cn.com.minovio.child.module.user.information.AboutActivity;
import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The user tab's other rows: favourites, message settings, about, update and feedback, install code, agreement. */
@RunWith(AppTestRunner.class)
public class AppInfoTest extends UserScreens {

	@Test
	public void messageSettingsStopAndResumePush() throws Exception {
		MainActivity main = main(TestSupport.PARENT);
		MessageConfigActivity config = open(main, main.findViewById(R.id.message_config), MessageConfigActivity.class);
		SharedPreferences prefs = Helper.getSharedPreferences(config);
		ToggleButton push = config.findViewById(R.id.push_btn);
		assertTrue(push.isChecked());
		push.performClick();
		// The default given to getBoolean is the opposite of the expected value, so this passes
		// only if the click really wrote push_status; the next line checks is_set_push the same
		// way.
		assertFalse(prefs.getBoolean("push_status", true));
		assertTrue(prefs.getBoolean("is_set_push", false));
		// Turning the toggle off must also stop the push service, and the second click below must
		// start it again.
		assertTrue(JPushInterface.isPushStopped(config));
		push.performClick();
		assertTrue(prefs.getBoolean("push_status", false));
		assertFalse(JPushInterface.isPushStopped(config));

		config.findViewById(R.id.btn_shake).performClick();
		assertFalse(prefs.getBoolean("shake_status", true));
		config.finish();
		// A new instance started with an empty intent can only show the shake toggle off if it
		// reads the saved shake_status back from preferences.
		MessageConfigActivity again = start(MessageConfigActivity.class, new Intent());
		assertFalse(((ToggleButton) again.findViewById(R.id.btn_shake)).isChecked());
	}

	@Test
	public void aboutOpensHelpAndOffersTheNewVersion() throws Exception {
		MainActivity main = main(TestSupport.TEACHER);
		AboutActivity about = open(main, main.findViewById(R.id.about), AboutActivity.class);
		Intent help = started(about, about.findViewById(R.id.helper));
		// The help row passes its title as an extra, and the same intent then starts the help
		// page, whose web view must load help.html from the test server.
		assertEquals("使用帮助", help.getStringExtra("title"));
		CopyrightActivity page = start(CopyrightActivity.class, help);
		assertEquals(TestSupport.server().url() + "/help.html",
				shadowOf((WebView) page.findViewById(R.id.copyright)).getLastLoadedUrl());

		about.findViewById(R.id.update).performClick();
		TestSupport.settle();
		assertEquals("暂无可用更新", org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); // the server's 1.0.0 is installed
		// Raising the stored version record makes the next update check see a newer version, so it
		// shows the update dialog instead of the toast.
		TestSupport.server().store().get("/child_spring_education/rest/version", 1).put("version", "1.0.1");
		about.findViewById(R.id.update).performClick();
		TestSupport.settle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本：1.0.1", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		// The dialog's OK button hands the APK address to a view intent rather than downloading
		// inside the app.
		Intent download = started(about, dialog.findViewById(R.id.button_ok));
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(TestSupport.server().url() + "/child_spring/file/app/education.apk", download.getDataString());

		// The add row shares an install page through SharedActivity, and the page's address
		// travels in the ShareObject extra.
		Intent share = started(about, about.findViewById(R.id.add));
		assertEquals(SharedActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(((ShareObject) share.getSerializableExtra("shareObject")).getUrl().endsWith("/file/47/install.html"));
	}

	@Test
	public void feedbackWithTextAndAPhoto() throws Exception {
		AboutActivity about = start(AboutActivity.class, new Intent());
		FeedbackActivity feedback = open(about, about.findViewById(R.id.suggest), FeedbackActivity.class);
		GridView grid = feedback.findViewById(R.id.pic_grid);
		// The grid's first cell is the add-photo tile; its click starts a picker, and
		// receiveResult feeds back one picked photo under request code 1.
		Intent pick = started(feedback, grid.getAdapter().getView(0, null, grid).findViewById(R.id.image));
		shadowOf(feedback).receiveResult(pick, 1, picked(photo("screen")));
		// Two cells: the picked photo plus the add tile.
		assertEquals(2, grid.getAdapter().getCount());

		feedback.findViewById(R.id.submit).performClick();
		// Submitting with empty text sets the required-field error on the text box instead of
		// posting.
		assertEquals(feedback.getString(R.string.error_field_required), ((EditText) feedback.findViewById(R.id.text)).getError());
		((EditText) feedback.findViewById(R.id.text)).setText("希望增加夜间模式");
		((EditText) feedback.findViewById(R.id.phone)).setText("13800000002");
		feedback.findViewById(R.id.submit).performClick();
		// The activity finishing is the sign that the post completed, so the posted record is read
		// only after that.
		TestSupport.waitFor(feedback::isFinishing);
		Map<String, Object> sent = records("/feedback/v2").get(0);
		assertEquals("希望增加夜间模式", sent.get("description"));
		assertEquals("13800000002", sent.get("mobile"));
		// With one photo attached, the posted record's pic field is 1.
		assertEquals(1, sent.get("pic"));
	}

	@Test
	public void installCodeIsSharedAndNeedsALogin() throws Exception {
		// Building MainActivity without logging in leaves no session, so the install row must send
		// the user to the login screen.
		MainActivity anonymous = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent login = started(anonymous, anonymous.findViewById(R.id.install));
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		MainActivity main = main(TestSupport.PARENT);
		InstallActivity install = open(main, main.findViewById(R.id.install), InstallActivity.class);
		Intent share = started(install, install.findViewById(R.id.submit));
		ShareObject object = (ShareObject) share.getSerializableExtra("shareObject");
		// The shared image is the education's install QR code URL with the "?1" suffix.
		assertEquals(ChildApplication.education.getInstallQrcodeUrl() + "?1", object.getImageUrl());
	}

	@Test
	public void favouritesAreListedAndOpenTheirScreen() throws Exception {
		MainActivity main = main(TestSupport.PARENT);
		ToggleButton star = new ToggleButton(main);
		// Helper.favorite binds each toggle to its item, and checking the toggle afterwards stores
		// the favourite on the server; settle waits for that request.
		Helper.favorite(main, "weibo", 5101, "今天的手工课", 1700000000000L, star, true);
		TestSupport.settle();
		star.setChecked(true);
		ToggleButton news = new ToggleButton(main);
		Helper.favorite(main, "news_child", 7001, "运动会", 1700000000000L, news, true);
		TestSupport.settle();
		news.setChecked(true);
		TestSupport.settle();

		FavoriteActivity favourites = open(main, main.findViewById(R.id.favorite), FavoriteActivity.class);
		// The weibo list's adapter is only read once the favourites have loaded, so the wait
		// checks it for null before any rows are read.
		TestSupport.waitFor(() -> rows(favourites, R.id.weibo_list) != null);
		View row = row(rows(favourites, R.id.weibo_list), 0);
		assertEquals("今天的手工课", text(row, R.id.description));
		Intent detail = started(favourites, row);
		assertEquals(cn.com.minovio.child.module.school.weibo.WeiboDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The row opens the weibo detail screen with the favourited item's id.
		assertEquals(5101, detail.getLongExtra("id", 0));
		// No notice was favourited, so that list is empty, while the news item appears in its own
		// list.
		assertEquals(0, rows(favourites, R.id.notice_list).getCount());
		assertEquals(1, rows(favourites, R.id.news_list).getCount());
		assertEquals(cn.com.minovio.child.module.school.news.NewsSummaryDetailActivity.class.getName(),
				started(favourites, row(rows(favourites, R.id.news_list), 0)).getComponent().getClassName());

		star.setChecked(false); // taken back on the weibo's page, then Back to the favourites
		TestSupport.settle();
		// Calling onRestart stands for coming back to the favourites screen; the lists reload, so
		// the unstarred weibo disappears.
		new android.app.Instrumentation().callActivityOnRestart(favourites);
		TestSupport.waitFor(() -> rows(favourites, R.id.weibo_list).getCount() == 0);
	}

	@Test
	public void agreementPageOfTheEducation() {
		TestSupport.login(TestSupport.PARENT);
		AgreementActivity agreement = start(AgreementActivity.class, new Intent());
		// The agreement web view loads the logged-in education's agreement URL with the "?1"
		// suffix.
		assertEquals(ChildApplication.education.getAgreementUrl() + "?1",
				shadowOf((WebView) agreement.findViewById(R.id.agreement)).getLastLoadedUrl());
	}
}
