package cn.com.minovio.child.module.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.Session;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.component.CaptureImageActivity;
import cn.com.minovio.child.fragment.classes.NewClassFragment;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import javax.imageio.ImageIO;

import java.util.List;
import java.util.Map;

/** Shared steps of the class-feature tests: the Class tab, lists, dialogs, the server's store. */
public class Classes {

	static final String REST = "/child_spring/rest";

	/** Logs in as the teacher's second identity: the school admin of school 2 (class 20). */
	public static void loginSchoolAdmin() {
		// Stored before login so that login takes the second identity (index 1). The assertion
		// checks that the admin rights came with it.
		Helper.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("ruleIndex", 1).commit();
		TestSupport.login(TestSupport.TEACHER);
		assertTrue(Session.getInstance().isTeacherAdmin());
	}

	/** Opens the Class tab as the app shows it and taps the menu cell with this tag; returns the started intent. */
	public static Intent tapMenu(int tag) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.setTheme(android.R.style.Theme_Light_NoTitleBar);
		// commit() only schedules the transaction. Running it at once creates the fragment's
		// views, so findViewById can find the grid.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewClassFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		final GridView grid = (GridView) host.findViewById(R.id.menu_grid);
		// The menu cells arrive after the fragment is shown. Until then the grid is empty and no
		// tag can match.
		TestSupport.waitFor(() -> grid.getAdapter().getCount() > 0);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((JSONullableObject) grid.getAdapter().getItem(i)).getInt("tag") == tag) {
				// The cell is built and clicked directly. The activity it starts is recorded by
				// the shadow, not launched.
				grid.getAdapter().getView(i, null, grid).performClick();
				return shadowOf(host).getNextStartedActivity();
			}
		}
		// A tag that no cell carries fails the test here rather than returning null.
		throw new AssertionError("no menu tag " + tag);
	}

	/** Starts the activity of an intent and waits for its first load (refresh() runs 500 ms after onCreate). */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Lets the delayed first load run, so callers see the loaded screen.
		TestSupport.settle();
		return activity;
	}

	public static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent());
	}

	/** The list inside a pull-to-refresh list view. */
	public static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The list's own adapter (without header and footer views) once it holds n rows. */
	public static Adapter rows(final ListView list, final int n) {
		// Waits for exactly n rows. A list that is still loading, or already holds more, does not
		// pass.
		TestSupport.waitFor(() -> list.getAdapter() != null && adapter(list).getCount() == n);
		return adapter(list);
	}

	public static Adapter adapter(ListView list) {
		Adapter a = list.getAdapter();
		// Pull-to-refresh lists wrap their adapter to add header and footer views. Counting the
		// wrapper would include those views.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Builds row i of an adapter (a list or grid adapter) the way its list would, inside a parent. */
	public static View row(Adapter a, int i) {
		View v = a.getView(i, null, null);
		// The FrameLayout is never shown. It only gives the row a parent, as its list would.
		new FrameLayout(v.getContext()).addView(v);
		return v;
	}

	/** Waits for an alert with this title (a loading dialog may show first) and gives its message. */
	public static String alert(final String title) {
		// The latest dialog may still be the loading one, so this waits for an alert that is
		// showing and has this exact title.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing()
				&& title.equals(String.valueOf(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
		android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		d.dismiss();
		return String.valueOf(shadowOf(d).getMessage());
	}

	/** Confirms the latest alert dialog with its positive button. */
	public static void confirm() {
		android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper before the test goes on.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** A small JPEG photo in the app's storage, as the camera or album gives it. */
	public static File photo(String name) throws IOException {
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		f.getParentFile().mkdirs();
		// A 40 x 30 RGB image with all pixels left black is enough for a readable JPEG file.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(image, "jpg", f);
		return f;
	}

	/** Taps the photo grid's "add" cell and returns these files from the picker it opens. */
	public static void pick(Activity a, GridView grid, File... files) {
		// The last cell of the photo grid is the "add" cell.
		pickWith(a, row(grid.getAdapter(), grid.getAdapter().getCount() - 1).findViewById(R.id.image), files);
	}

	/** Taps a view that opens the photo picker and returns these files from it. */
	public static void pickWith(Activity a, View opener, File... files) {
		opener.performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		assertEquals(CaptureImageActivity.class.getName(), picker.getComponent().getClassName());
		// Answers the picker with an ArrayList in "fileList", so the extra is stored as
		// Serializable.
		shadowOf(a).receiveResult(picker, 1, new Intent().putExtra("fileList", new ArrayList<File>(Arrays.asList(files))));
	}

	/** Holds the "press to talk" button for some seconds while the microphone records. */
	public static void record(View button, int seconds) throws IOException {
		// Down time, event time and the x, y and meta values are all 0. Only the action matters.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Robolectric's MediaRecorder writes nothing: put down what the microphone would have recorded
		File temp = new File(Environment.getExternalStorageDirectory(), "child/child_temp.amr");
		temp.getParentFile().mkdirs();
		Files.write(temp.toPath(), "recorded voice".getBytes("UTF-8"));
		try {
			// Seconds are widened to long before multiplying. For 3 seconds it sleeps 3050 ms, the
			// 50 ms keeping the press past the full count.
			Thread.sleep(seconds * 1000L + 50); // the listener times the press with the wall clock
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** The latest record of a collection of the server's store. */
	public static Map<String, Object> newest(String collection) {
		List<Map<String, Object>> all = store(collection);
		// The last record in the list is taken as the newest. An empty collection throws
		// IndexOutOfBoundsException.
		return all.get(all.size() - 1);
	}

	public static List<Map<String, Object>> store(String collection) {
		// Store keys are the full REST path, e.g. "/child_spring/rest/homework".
		return TestSupport.server().store().list(REST + collection);
	}
}
