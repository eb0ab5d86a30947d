package cn.com.minovio.child.module.user;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.minovio.child.MainActivity;
import cn.com.minovio.child.TestSupport;

import org.junit.Before;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** What the user area's tests share: fresh data, the main screen, the screens a click opens, photos and dialogs. */
public abstract class UserScreens {

	@Before
	public void fresh() {
		TestSupport.reset();
	}

	/** Logs in and shows the main screen, the way a user reaches the tabs. */
	protected static MainActivity main(String user) {
		TestSupport.login(user);
		// setup() runs create, start and resume and makes the activity visible.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.settle();
		return main;
	}

	/** The intent the click started from that activity. */
	protected static Intent started(Activity from, View clicked) {
		clicked.performClick();
		// Takes the next started intent off the queue, so a second call returns the one after it.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		return next;
	}

	/** Starts an activity with an intent (as Android does) and lets its first load finish. */
	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		TestSupport.settle();
		return activity;
	}

	/** The screen that the click opens, started. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Activity from, View clicked, Class<T> type) throws Exception {
		Intent next = started(from, clicked);
		// Works only for explicit intents, because an implicit one has no component. asSubclass
		// throws ClassCastException when the started screen is not a T.
		return start((Class<T>) Class.forName(next.getComponent().getClassName()).asSubclass(type), next);
	}

	/** A picked photo (any bytes do for the uploads). */
	protected static File photo(String name) throws IOException {
		// createTempFile needs a name of at least three characters.
		File file = File.createTempFile(name, ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(("photo " + name).getBytes());
		}
		return file;
	}

	/** What the photo picker (CaptureImageActivity) answers: resultCode 1 with fileList. */
	protected static Intent picked(File... files) {
		// Copied into a java.util.ArrayList rather than kept as the fixed-size list that
		// Arrays.asList returns.
		return new Intent().putExtra("fileList", (Serializable) new ArrayList<>(Arrays.asList(files)));
	}

	/** Clicks a button of the dialog on screen (AlertDialog.BUTTON_POSITIVE ...). */
	protected static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		TestSupport.settle();
	}

	/** Picks an item of the single-choice dialog on screen. */
	protected static void choose(int item) {
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		TestSupport.settle();
	}

	/** The rows' adapter of a screen's list (a PullToRefreshListView or a ListView, headers left out). */
	protected static ListAdapter rows(Activity activity, int id) {
		View view = activity.findViewById(id);
		// The view must be a PullToRefreshListView or a ListView; anything else fails the cast.
		ListAdapter adapter = (view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView()
				: (ListView) view).getAdapter();
		// Unwrapped so that position 0 is the first data row, not a header.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** A row's view as the list shows it. */
	protected static View row(ListAdapter rows, int position) {
		FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
		// A null convertView makes the adapter build a fresh view.
		parent.addView(rows.getView(position, null, parent));
		return parent.getChildAt(0);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * path starts with "/": records("/favorite") lists "/child_spring/rest/favorite".
	 */
	protected static List<Map<String, Object>> records(String path) {
		return TestSupport.server().store().list("/child_spring/rest" + path);
	}

	protected static Map<String, Object> record(String path, Object id) {
		return TestSupport.server().store().get("/child_spring/rest" + path, id);
	}
}
