/*
 * Covers account tasks reached from the main screen and the login screen. Each test opens
 * MainActivity as the teacher or the parent through the inherited main helper and walks to a
 * screen with open. It then fills that screen's fields and checks the outcome in toasts, the
 * server store, shared preferences or the Session.
 */
package cn.com.minovio.child.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.LoginActivity;
import cn.com.minovio.child.MainActivity;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.component.CaptureImageActivity;
import cn.com.minovio.child.module.user.information.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.com.minovio.child.AppTestRunner;

/** The user tab's account jobs: profile and avatar, login mobile, password, log out. */
@RunWith(AppTestRunner.class)
public class AccountTest extends UserScreens {

	/**
	 * Returns once the name field shows the expected name, meaning the profile has loaded from the
	 * server.
	 */
	private static UserInfoActivity profile(MainActivity main, String name) throws Exception {
		UserInfoActivity info = open(main, main.findViewById(R.id.user_info), UserInfoActivity.class);
		TestSupport.waitFor(() -> name.equals(((TextView) info.findViewById(R.id.tv_name)).getText().toString()));
		return info;
	}

	/**
	 * Reads the verification code the test server stored for a mobile, as a string.
	 */
	private static String code(String mobile) {
		return String.valueOf(TestSupport.server().store().first("/child_spring/rest/verify", "mobile", mobile).get("code"));
	}

	@Test
	public void profileShowsNameAndMobileAndUploadsAvatar() throws Exception {
		UserInfoActivity info = profile(main(TestSupport.TEACHER), "王老师");
		assertEquals(TestSupport.TEACHER, ((TextView) info.findViewById(R.id.tv_num)).getText().toString());

		// The avatar picker must be asked for custom mode; its answer is then delivered by hand
		// through receiveResult.
		Intent capture = started(info, info.findViewById(R.id.img_head));
		assertEquals(CaptureImageActivity.class.getName(), capture.getComponent().getClassName());
		assertTrue(capture.getBooleanExtra("custom", false));
		shadowOf(info).receiveResult(capture, 1, picked(photo("head")));
		// The upload counts as done once the store holds the file, and its bytes must equal the
		// picked photo.
		TestSupport.waitFor(() -> TestSupport.server().store().file("1/teacher/1000.jpg") != null);
		assertEquals("photo head", new String(TestSupport.server().store().file("1/teacher/1000.jpg")));
	}

	@Test
	public void changeMobileNeedsTheSmsCodeThenLogsInAgain() throws Exception {
		UserInfoActivity info = profile(main(TestSupport.PARENT), "张爸爸");
		UsernameActivity username = open(info, info.findViewById(R.id.num), UsernameActivity.class);
		EditText mobile = username.findViewById(R.id.mobile);
		assertEquals(TestSupport.PARENT, mobile.getText().toString());
		mobile.setText("13900000009");
		username.findViewById(R.id.verifyButton).performClick();
		TestSupport.settle();
		((EditText) username.findViewById(R.id.password)).setText(TestSupport.PASSWORD);
		((EditText) username.findViewById(R.id.verify)).setText("000000".equals(code("13900000009")) ? "111111" : "000000");
		// The code entered surely differs from the stored one: if the stored code is 000000 the
		// field gets 111111, otherwise 000000, so the change must fail.
		username.findViewById(R.id.button).performClick();
		TestSupport.settle();
		// startsWith allows for whatever detail the screen appends to the failure toast.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("账号修改失败"));

		((EditText) username.findViewById(R.id.verify)).setText(code("13900000009"));
		username.findViewById(R.id.button).performClick();
		TestSupport.waitFor(username::isFinishing);
		// After a successful change the screen finishes and sends the user to log in again.
		assertEquals(LoginActivity.class.getName(), shadowOf(username).getNextStartedActivity().getComponent().getClassName());
		// A fresh login screen is prefilled with the new mobile.
		assertEquals("13900000009", ((EditText) start(LoginActivity.class, new Intent()).findViewById(R.id.username)).getText().toString());
		// The parent record, id 2000, now holds the new mobile, and a matching account record
		// exists.
		assertEquals("13900000009", record("/parents", 2000).get("mobile"));
		assertNotNull(TestSupport.server().store().first("/child_spring/rest/account", "username", "13900000009"));
	}

	@Test
	public void changePasswordChecksTheOldOne() throws Exception {
		UserInfoActivity info = profile(main(TestSupport.TEACHER), "王老师");
		PasswordActivity password = open(info, info.findViewById(R.id.password), PasswordActivity.class);
		((TextView) password.findViewById(R.id.password_old)).setText("654321");
		((TextView) password.findViewById(R.id.password_new)).setText("abcdef");
		((TextView) password.findViewById(R.id.password_new_re)).setText("abcdef");
		password.findViewById(R.id.password_submit).performClick();
		TestSupport.settle();
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		// A wrong old password shows a toast and keeps the screen open for another try.
		assertFalse(password.isFinishing());

		((TextView) password.findViewById(R.id.password_old)).setText(TestSupport.PASSWORD);
		// Only the old password is corrected here; the new fields still hold abcdef from the first
		// try.
		password.findViewById(R.id.password_submit).performClick();
		TestSupport.waitFor(password::isFinishing);
		assertEquals("abcdef", TestSupport.server().store().first("/child_spring/rest/account", "username", TestSupport.TEACHER).get("password"));
		Session.getInstance().destroy(); // the next start logs in with the new password
		Robolectric.buildActivity(MainActivity.class).setup();
		// Building a new MainActivity after the session is gone must log in again, and isLogined
		// turning true shows it did.
		TestSupport.waitFor(() -> Session.getInstance().isLogined());
	}

	@Test
	public void resetForgottenPasswordFromTheLoginScreen() throws Exception {
		LoginActivity login = start(LoginActivity.class, new Intent());
		PasswordResetActivity reset = open(login, login.findViewById(R.id.forget), PasswordResetActivity.class);
		((EditText) reset.findViewById(R.id.mobile)).setText(TestSupport.PARENT);
		// The verification code must be requested first, so that the store holds a code for this
		// mobile.
		reset.findViewById(R.id.verifyButton).performClick();
		TestSupport.settle();
		((EditText) reset.findViewById(R.id.verify)).setText(code(TestSupport.PARENT));
		((EditText) reset.findViewById(R.id.password)).setText("newpass");
		reset.findViewById(R.id.button).performClick();
		TestSupport.waitFor(reset::isFinishing);
		// The account record now holds the new password.
		assertEquals("newpass", TestSupport.server().store().first("/child_spring/rest/account", "username", TestSupport.PARENT).get("password"));
	}

	@Test
	public void logOutFromTheProfile() throws Exception {
		MainActivity main = main(TestSupport.PARENT);
		UserInfoActivity info = profile(main, "张爸爸");
		info.findViewById(R.id.quit).performClick();
		// Logging out asks first; answer presses the positive button.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(info.isFinishing());
		assertFalse(Session.getInstance().isLogined());
		// Logging out drops the saved password but keeps the username for the next login.
		assertFalse(Helper.getSharedPreferences(main).contains("password"));
		assertEquals(TestSupport.PARENT, Helper.getSharedPreferences(main).getString("username", null));
	}
}
