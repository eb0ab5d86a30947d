package cn.com.minovio.child.module.classes.vgs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.fragment.classes.NewClassFragment;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** Shared steps of the vgs tests: the Class tab's menu, starting screens, reading and clicking list rows. */
public final class Vgs {

	private Vgs() {
	}

	/** Logs in (fresh seed), opens the Class tab and taps its menu entry with that tag; returns the started screen. */
	public static Intent fromClassTab(String user, int tag) {
		// Reset comes before login, so each test starts from a fresh seed and anything stored
		// earlier is lost.
		TestSupport.reset();
		TestSupport.login(user);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		NewClassFragment tab = new NewClassFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
		// Runs the commit immediately so that tab.getView() is not null on the next line.
		host.getSupportFragmentManager().executePendingTransactions();
		AdapterView<?> grid = (AdapterView<?>) tab.getView().findViewById(R.id.menu_grid);
		// The menu loads asynchronously; clicking before it fills would find no entries.
		TestSupport.waitFor(() -> grid.getAdapter().getCount() > 0);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((JSONullableObject) grid.getAdapter().getItem(i)).getInt("tag") == tag) {
				return click(grid.getAdapter(), i);
			}
		}
		throw new AssertionError("no menu entry " + tag);
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		// Fails here when a click opened a different screen, instead of starting the wrong
		// activity.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Extras alternate key and value. Values other than Integer or Long are cast to String, and an
	 * odd count throws ArrayIndexOutOfBoundsException.
	 */
	public static <T extends Activity> T start(Class<T> type, Object... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
		for (int k = 0; k < extras.length; k += 2) {
			Object v = extras[k + 1];
			if (v instanceof Integer) {
				i.putExtra((String) extras[k], (int) (Integer) v);
			} else if (v instanceof Long) {
				i.putExtra((String) extras[k], (long) (Long) v);
			} else {
				i.putExtra((String) extras[k], (String) v);
			}
		}
		return start(type, i);
	}

	/** The adapter of a list, grid or pull-to-refresh view, without header rows. */
	public static ListAdapter adapter(View list) {
		if (list instanceof PullToRefreshAdapterViewBase) {
			list = ((PullToRefreshAdapterViewBase<?>) list).getRefreshableView();
		}
		Adapter a = ((AdapterView<?>) list).getAdapter();
		// Unwrapping the header adapter makes index 0 the first data row.
		return (ListAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	/** Waits for the list to hold n rows and returns its adapter. */
	public static ListAdapter rows(View list, int n) {
		TestSupport.waitFor(() -> adapter(list) != null && adapter(list).getCount() == n);
		return adapter(list);
	}

	/** Row i as the adapter draws it. */
	public static View row(Adapter a, int i) {
		// A null convertView and a fresh parent make every call inflate and bind a new view.
		return a.getView(i, null, new FrameLayout(RuntimeEnvironment.getApplication()));
	}

	/** Clicks row i and returns the screen it started (null if none). */
	public static Intent click(Adapter a, int i) {
		row(a, i).performClick();
		return next();
	}

	public static Intent next() {
		// Consumes the intent, so each started screen is returned once; returns null when nothing
		// was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static String text(View root, int id) {
		return ((android.widget.TextView) root.findViewById(id)).getText().toString();
	}

	public static List<Map<String, Object>> records(String path) {
		return TestSupport.server().store().list(path);
	}
}
