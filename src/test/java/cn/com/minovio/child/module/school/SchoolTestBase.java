package cn.com.minovio.child.module.school;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.minovio.child.AppTestRunner;
import cn.com.minovio.child.Helper;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.module.school.source.utils.DownLoadList;
import cn.com.minovio.child.module.school.source.utils.ResSearchWords;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the school tests share: fresh server data and filters before each test, the activities a test started
 * destroyed after it (so their bus subscriptions and receivers end with it), and ways to reach lists and dialogs.
 */
@RunWith(AppTestRunner.class)
public abstract class SchoolTestBase {

	/**
	 * Static so the static start() can record every controller. It is cleared after each test, so
	 * no test's activities outlive it.
	 */
	private static final List<ActivityController<?>> STARTED = new ArrayList<>();

	@Before
	public void resetData() {
		TestSupport.reset();
		ResSearchWords.getInstance().destroy();
		DownLoadList.getInstance().destroy();
	}

	@After
	public void destroyStarted() {
		// A test may call this itself partway through to reopen screens, so activities that are
		// already destroyed are skipped.
		for (ActivityController<?> c : STARTED) {
			if (!c.get().isDestroyed()) {
				c.destroy();
			}
		}
		STARTED.clear();
	}

	/**
	 * Only activities started here are destroyed after the test. Ones built directly with
	 * Robolectric are not tracked.
	 */
	static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		STARTED.add(c);
		return c.get();
	}

	/** Logs in as the teacher in the identity of the given index (0: school 1; 1: the admin of school 2). */
	static void loginTeacher(int ruleIndex) {
		// Committed synchronously before the login, so the chosen identity is already stored when
		// the login runs.
		Helper.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("ruleIndex", ruleIndex).commit();
		TestSupport.login(TestSupport.TEACHER);
	}

	/** The ListView inside a pull-to-refresh list. */
	static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** The screen's own adapter of a list with headers or footers. */
	static Adapter rows(ListView list) {
		// Throws ClassCastException for a list without a header or footer wrapper.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Presses the positive button of the dialog shown last. */
	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the click posted to the main looper, so the button's action has taken place
		// when this returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static PopupWindow popup() {
		// The latest popup shown anywhere in the application, or null if none has been shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** A long press on a row (its listener; the row is not in a window). */
	static void longClick(View row) {
		// Calls the listener itself because a row outside a window does not handle
		// performLongClick the usual way. Its return value is dropped.
		shadowOf(row).getOnLongClickListener().onLongClick(row);
	}
}
