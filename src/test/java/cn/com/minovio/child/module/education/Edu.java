package cn.com.minovio.child.module.education;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.minovio.child.AppTestRunner;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.module.education.homepage.menu.NewHomeItemActivity;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** Shared steps of the education tests, and their start: fresh seed data, no session, bureau 47. */
@RunWith(AppTestRunner.class)
abstract class Edu {

	/**
	 * Path prefix of the education service on the test server; store paths such as EDU +
	 * "/question" are built on it.
	 */
	static final String EDU = "/child_spring_education/rest";

	/** Fresh seed, no session, and the built-in bureau (47, region 510132) again (TestSupport.reset). */
	@Before
	public void reset() {
		TestSupport.reset();
	}

	/**
	 * setClass sets the component, so a bare Intent, or one taken from getNextStartedActivity,
	 * starts exactly the given type; setup() runs create, start and resume.
	 */
	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/**
	 * Takes key/value pairs: even positions are keys, odd positions their values. A Long goes in
	 * as a long extra and anything else is cast to String. An odd count throws
	 * ArrayIndexOutOfBoundsException; any other value type throws ClassCastException.
	 */
	static Intent intent(Object... extras) {
		Intent i = new Intent();
		for (int k = 0; k < extras.length; k += 2) {
			Object v = extras[k + 1];
			if (v instanceof Long) {
				i.putExtra((String) extras[k], (long) (Long) v);
			} else {
				i.putExtra((String) extras[k], (String) v);
			}
		}
		return i;
	}

	/** The adapter of a list view or of a pull-to-refresh list. */
	static Adapter adapter(View list) {
		// A pull-to-refresh list holds its adapter on the inner refreshable view, not on itself.
		if (list instanceof PullToRefreshAdapterViewBase) {
			list = ((PullToRefreshAdapterViewBase<?>) list).getRefreshableView();
		}
		Adapter a = ((AdapterView<?>) list).getAdapter();
		return a;
	}

	/** Waits for the list to hold n rows (header rows not counted). */
	static Adapter rows(View list, int n) {
		// The adapter is looked up again on every poll, because the list may set or replace it
		// after loading.
		TestSupport.waitFor(() -> count(adapter(list)) == n);
		return adapter(list);
	}

	static int count(Adapter a) {
		// Headers and footers are subtracted, so n counts data rows only. No adapter gives -1, so
		// waiting for 0 rows also waits for an adapter to be set.
		if (a instanceof android.widget.HeaderViewListAdapter) {
			android.widget.HeaderViewListAdapter h = (android.widget.HeaderViewListAdapter) a;
			return h.getCount() - h.getHeadersCount() - h.getFootersCount();
		}
		return a == null ? -1 : a.getCount();
	}

	/** Clicks row i of an adapter's own view and returns the activity it started. */
	static Intent clickRow(Activity from, Adapter a, int i) {
		// The wrapped adapter is used, so i is a data position that is not shifted by headers.
		// Only the row view's own click listener fires, not the list's item listener. The result
		// is null if nothing was started.
		if (a instanceof android.widget.HeaderViewListAdapter) {
			a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
		}
		a.getView(i, null, new FrameLayout(from)).performClick();
		return shadowOf(from).getNextStartedActivity();
	}

	/** Waits for n rows, clicks row i and checks that it opened the target screen. */
	static Intent open(Activity from, View list, int n, int i, Class<?> target) {
		rows(list, n);
		Intent next = clickRow(from, adapter(list), i);
		org.junit.Assert.assertEquals(target.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The module page of a one-child menu item (the tab strip hidden). */
	static NewHomeItemActivity page(String title, int tag) {
		// One child whose title equals the item's title. For example, page("建议课", 13) passes
		// [{"title":"建议课","tag":13}].
		return start(NewHomeItemActivity.class,
				intent("title", title, "childenList", "[{\"title\":\"" + title + "\",\"tag\":" + tag + "}]"));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static List<Map<String, Object>> records(String path) {
		return TestSupport.server().store().list(path);
	}
}
