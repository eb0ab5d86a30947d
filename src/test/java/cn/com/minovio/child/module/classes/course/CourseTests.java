package cn.com.minovio.child.module.classes.course;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import cn.com.minovio.child.AppTestRunner;
import cn.com.minovio.child.TestSupport;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The course tests' common set-up (fresh server data; started screens destroyed afterwards) and small helpers. */
@RunWith(AppTestRunner.class)
public abstract class CourseTests {

	/**
	 * The server store keys its records by this prefix plus the REST path.
	 */
	static final String REST = "/child_spring/rest";

	@Before
	public void resetServer() {
		// Each test starts from the seed data, so counts such as 3 homeworks and 2 resources hold.
		TestSupport.reset();
	}

	@After
	public void destroyScreens() {
		destroyAll();
	}

	/**
	 * Static, so helpers can start screens without a test instance. It is emptied after every
	 * test.
	 */
	private static final List<ActivityController<?>> STARTED = new ArrayList<>();

	/** Starts an activity as Android does (created, started, resumed, visible). */
	static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, as a real launch
		// does.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		STARTED.add(c);
		return c.get();
	}

	/** Destroys the activities the test started, so that none of them stays on the event bus for the next test. */
	static void destroyAll() {
		for (ActivityController<?> c : STARTED) {
			// The lifecycle is run in order. Skipping destroy would leave the activity registered
			// on the event bus.
			c.pause().stop().destroy();
		}
		STARTED.clear();
	}

	/** The activity the given one started last, as Android would start it. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = next(from);
		// The failure names the screen that was actually started.
		if (!next.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + next.getComponent().getClassName());
		}
		// The followed screen goes through start() too, so it is also destroyed after the test.
		return start(type, next);
	}

	static Intent next(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity consumes the intent, so a second call returns the next one
		// started, or null.
		assertNotNull("nothing started", next);
		return next;
	}

	/** The adapter behind a list, a pull-to-refresh list or a grid (without header wrappers). */
	static BaseAdapter adapter(Object view) {
		// A pull-to-refresh widget wraps the AbsListView that holds the adapter.
		AbsListView list = view instanceof PullToRefreshAdapterViewBase
				? (AbsListView) ((PullToRefreshAdapterViewBase<?>) view).getRefreshableView() : (AbsListView) view;
		ListAdapter a = list.getAdapter();
		// Headers make the list wrap its adapter. Unwrapping keeps counts and positions to data
		// rows only.
		return (BaseAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	/** Waits until the list shows n rows and returns its adapter. */
	static BaseAdapter rows(Object view, int n) {
		// The adapter can still be null before the screen sets it, so null is checked first.
		TestSupport.waitFor(() -> adapter(view) != null && adapter(view).getCount() == n);
		return adapter(view);
	}

	/** Presses the positive button of the alert dialog shown last, then lets its request finish. */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.settle();
	}

	static List<Map<String, Object>> stored(String path, Object... pairs) {
		// The pairs alternate field name and value.
		return TestSupport.server().store().where(REST + path, pairs);
	}
}
