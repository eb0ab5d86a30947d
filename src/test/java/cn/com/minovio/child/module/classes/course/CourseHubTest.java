/*
 * Robolectric tests of the Class tab's menu and of the course grid. openMenu hosts the tab's
 * fragment in a bare FragmentActivity, finds a menu item by its "tag" and returns the intent its
 * click starts, so the tests check which screen each tag opens for a teacher or a parent. The
 * course tests start CourseActivity directly, wait for the grid through courses(), and follow a
 * cover through its dialog to the intents that dialog starts.
 */
package cn.com.minovio.child.module.classes.course;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import cn.com.minovio.child.R;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.fragment.classes.NewClassFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The Class tab's menu and the course hub (job A). */
public class CourseHubTest extends CourseTests {

	/** Opens the Class tab's menu item with the given tag and returns the started intent. */
	private static Intent openMenu(int tag) {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// executePendingTransactions attaches the fragment at once, so its grid can be looked up
		// right after.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewClassFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		GridView grid = (GridView) host.findViewById(R.id.menu_grid);
		// The menu is filled in asynchronously; the wait ends once the adapter exists and holds at
		// least one item.
		TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		ListAdapter menu = grid.getAdapter();
		for (int i = 0; i < menu.getCount(); i++) {
			// Items are matched on their "tag" value, not on their position, so the order of the
			// menu does not matter here.
			if (((cn.com.minovio.child.JSONullableObject) menu.getItem(i)).getInt("tag") == tag) {
				menu.getView(i, null, grid).performClick();
				// Each call builds a new host, so this returns the intent started by this click
				// alone.
				return shadowOf(host).getNextStartedActivity();
			}
		}
		// Reached only when no item of the loaded menu carries the tag.
		throw new AssertionError("no menu item " + tag);
	}

	/** The course grid once loaded. */
	private static GridView courses(Activity a) {
		GridView grid = (GridView) a.findViewById(R.id.content_gridview);
		TestSupport.waitFor(() -> grid.getAdapter().getCount() > 0);
		return grid;
	}

	/**
	 * For a teacher, tag 1 opens CourseActivity with its title, tag 2 the exercise book list and
	 * tag 8 the teacher's grade book.
	 */
	@Test
	public void classTabOpensTheCourseScreensForATeacher() {
		TestSupport.login(TestSupport.TEACHER);
		Intent course = openMenu(1);
		assertEquals(CourseActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("课程", course.getStringExtra("title"));
		assertEquals("cn.com.minovio.child.module.classes.course.exercisebook.ExerciseBookListActivity",
				openMenu(2).getComponent().getClassName());
		assertEquals("cn.com.minovio.child.module.classes.course.score.GradeBookDetailForTeacherActivity",
				openMenu(8).getComponent().getClassName());
	}

	/**
	 * The same tag 8 leads a parent to the parent's grade book instead.
	 */
	@Test
	public void classTabOpensTheParentGradeBook() {
		TestSupport.login(TestSupport.PARENT);
		assertEquals("cn.com.minovio.child.module.classes.course.score.GradeBookDetailForParentActivity",
				openMenu(8).getComponent().getClassName());
	}

	/** Job A: the teacher's courses; a cover opens the dialog whose items open resources and wrong questions. */
	@Test
	public void teacherPicksACourse() {
		TestSupport.login(TestSupport.TEACHER);
		Activity a = Robolectric.buildActivity(CourseActivity.class, new Intent().putExtra("title", "课程")).setup().get();
		GridView grid = courses(a);
		assertEquals(2, grid.getAdapter().getCount()); // 语文, 数学: the teacher's own courses in class 10
		// Position 1 is the second course; the first child of its view is the cover that opens the
		// dialog.
		ViewGroup cover = (ViewGroup) grid.getAdapter().getView(1, null, grid);
		cover.getChildAt(0).performClick();
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.res);
		dialog.performClick();
		Intent res = shadowOf(a).getNextStartedActivity();
		assertEquals("cn.com.minovio.child.module.classes.course.resource.ClassCourseResDetailActivity",
				res.getComponent().getClassName());
		// Course id 2 and its name are passed on from the second course.
		assertEquals(2L, res.getLongExtra("courseId", 0));
		assertEquals("数学", res.getStringExtra("courseName"));
		// The cover is clicked again to show the dialog anew, and getLatestDialog picks that new
		// one.
		cover.getChildAt(0).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.wrong).performClick();
		assertEquals(2L, shadowOf(a).getNextStartedActivity().getLongExtra("courseId", 0));
	}

	/** Job A for a parent: every course of the child's class. */
	@Test
	public void parentSeesTheClassCourses() {
		TestSupport.login(TestSupport.PARENT);
		// Started without a title extra; the parent's class has three courses.
		GridView grid = courses(Robolectric.buildActivity(CourseActivity.class).setup().get());
		assertEquals(3, grid.getAdapter().getCount());
	}
}
