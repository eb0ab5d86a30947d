/*
 * Robolectric tests driving the growth-record screens end to end against the TestSupport server
 * store: the teacher's student grid, one student's timeline in GrowFragment, its tag, day and
 * summary filters, and adding, marking summaries, sharing, copying and deleting records.
 * teacherTimeline is the shared entry: it starts GrowTeacherActivity from the class tab, follows
 * the first cell's intent into GrowActivity and returns the fragment in R.id.frame, keeping both
 * activities in fields. Tests then wait for the timeline's three stored records and check both the
 * screens and what the store holds, using Vgs helpers to start activities, click rows and read
 * texts.
 */
package cn.com.minovio.child.module.classes.grow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.com.minovio.child.AbstractAdapter;
import cn.com.minovio.child.AppTestRunner;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.module.classes.Classes;
import cn.com.minovio.child.module.classes.grow.add.GrowAddActivity;
import cn.com.minovio.child.module.classes.grow.add.GrowSelecteStudents;
import cn.com.minovio.child.module.classes.grow.add.GrowTeacherAddActivity;
import cn.com.minovio.child.module.classes.grow.popupwindow.GrowStudentChooseActivity;
import cn.com.minovio.child.module.classes.vgs.Vgs;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The student grid, a student's timeline and its filters, adding, marking, sharing, copying, deleting. */
@RunWith(AppTestRunner.class)
public class GrowTest {

	/**
	 * REST path of growth records in the server store; Vgs.records reads them back in insertion
	 * order.
	 */
	private static final String GROW = "/child_spring/rest/grow";

	/**
	 * Set by teacherTimeline so tests can reach the activities behind the returned fragment.
	 */
	private GrowTeacherActivity grid;
	private GrowActivity growActivity;

	/** A teacher opens the class's student grid from the Class tab and taps a student. */
	private GrowFragment teacherTimeline() {
		grid = Vgs.start(GrowTeacherActivity.class, Vgs.fromClassTab(TestSupport.TEACHER, 4));
		// The grid must show its one stored student before the cell is clicked.
		Vgs.rows(grid.findViewById(R.id.student_grid), 1);
		// The cell's intent has to carry the student id, name and class id that GrowActivity loads
		// with.
		Intent open = Vgs.click(Vgs.adapter(grid.findViewById(R.id.student_grid)), 0);
		assertEquals("100", open.getStringExtra("id"));
		assertEquals("张小明", open.getStringExtra("name"));
		assertEquals("10", open.getStringExtra("classesId"));
		growActivity = Vgs.start(GrowActivity.class, open);
		return (GrowFragment) growActivity.getSupportFragmentManager().findFragmentById(R.id.frame);
	}

	/**
	 * Waits until the timeline list holds n rows and returns its adapter.
	 */
	private static ListAdapter timeline(GrowFragment f, int n) {
		return Vgs.rows(f.getView().findViewById(R.id.list), n);
	}

	/**
	 * Collects each row's description text in adapter order.
	 */
	private static List<String> descriptions(ListAdapter rows) {
		List<String> out = new java.util.ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			out.add(Vgs.text(Vgs.row(rows, i), R.id.description));
		}
		return out;
	}

	/**
	 * Stores another student of class 10, so grids and choosers loaded afterwards list them.
	 */
	private static void addStudent(long id, String name) {
		Map<String, Object> s = new LinkedHashMap<>();
		s.put("id", id);
		s.put("name", name);
		s.put("gender", "0");
		s.put("schoolId", 1);
		s.put("classesId", 10);
		TestSupport.server().store().add("/child_spring/rest/student", s);
	}

	/** The grid leads to the student's timeline: records newest first with their tags, and the summaries. */
	@Test
	public void teacherOpensAStudentsTimeline() {
		GrowFragment f = teacherTimeline();
		ListAdapter rows = timeline(f, 3);
		assertEquals(java.util.Arrays.asList("五月表现很好", "班级运动会", "第一次参加升旗仪式"), descriptions(rows));
		// The second row's record carries exactly one tag.
		assertEquals(1, Vgs.adapter(Vgs.row(rows, 1).findViewById(R.id.tags)).getCount());
		assertEquals(View.VISIBLE, Vgs.row(rows, 0).findViewById(R.id.tip).getVisibility());
		ListAdapter summaries = Vgs.adapter(f.getView().findViewById(R.id.summary_list));
		assertEquals(1, summaries.getCount());
		assertEquals("五月总结", Vgs.text(Vgs.row(summaries, 0), R.id.title));
		// Keeps the first page's list instance so the wait below notices when loading the next
		// page replaces it.
		List<?> page0 = ((AbstractAdapter) summaries).getList();
		f.refreshMore(); // the next page keeps the summaries
		TestSupport.waitFor(() -> ((AbstractAdapter) summaries).getList() != page0);
		// The summary count is still one after the next page arrives.
		assertEquals(1, summaries.getCount());
		ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.list)).getRefreshableView();
		// The student's name appears in the last header view once the student has loaded.
		View head = list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list);
		TestSupport.waitFor(() -> "张小明".equals(Vgs.text(head, R.id.name)));
		growActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(growActivity.isFinishing()); // only Back leaves
	}

	/** The timeline, rebuilt by the system (a rotation), shows the same student's records. */
	@Test
	public void aRebuiltTimelineKeepsItsStudent() {
		teacherTimeline();
		// recreate destroys and rebuilds the activity from the same intent, as a rotation does;
		// the rebuilt fragment must load the same three records.
		GrowActivity rebuilt = Robolectric.buildActivity(GrowActivity.class, growActivity.getIntent()).setup().recreate().get();
		GrowFragment f = (GrowFragment) rebuilt.getSupportFragmentManager().findFragmentById(R.id.frame);
		assertEquals(java.util.Arrays.asList("五月表现很好", "班级运动会", "第一次参加升旗仪式"), descriptions(timeline(f, 3)));
	}

	/** A parent's timeline pages through the children; the child's records show, without the teacher's menu. */
	@Test
	public void parentSeesTheChildsTimeline() {
		GrowActivity screen = Vgs.start(GrowActivity.class, Vgs.fromClassTab(TestSupport.PARENT, 4));
		ViewPager pager = (ViewPager) screen.findViewById(R.id.news_viewpage);
		// The pager adapter is set asynchronously, so the test waits for a single page.
		TestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
		GrowFragment f = (GrowFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
		ListAdapter rows = timeline(f, 3);
		// Parents see neither the per-row more button nor the add button.
		assertEquals(View.GONE, Vgs.row(rows, 0).findViewById(R.id.more).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.add).getVisibility());
	}

	/** The side buttons filter the timeline by tags, by one day and by the span of a summary. */
	@Test
	public void sideButtonsFilterTheTimeline() {
		GrowFragment f = teacherTimeline();
		timeline(f, 3);
		View v = f.getView();

		// The tags button is looked up inside the side buttons container, since row views reuse
		// the same id.
		v.findViewById(R.id.buttons).findViewById(R.id.tags).performClick();
		ListView tags = (ListView) v.findViewById(R.id.listview);
		Vgs.rows(tags, 3);
		Vgs.row(tags.getAdapter(), 0).performClick(); // 运动 (newest first)
		// Tapping the mask closes the tag panel and applies the chosen tag, leaving only the
		// record with that tag.
		v.findViewById(R.id.context_mask).performClick();
		TestSupport.waitFor(() -> descriptions(Vgs.adapter(v.findViewById(R.id.list))).equals(
				java.util.Arrays.asList("班级运动会")));

		v.findViewById(R.id.calender).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2024, 4, 6);
		// Confirming the picked day narrows the list to that day's single record; DatePicker
		// months are zero-based.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> descriptions(Vgs.adapter(v.findViewById(R.id.list))).equals(
				java.util.Arrays.asList("第一次参加升旗仪式")));

		// Copies the oldest stored record, drops its id so the store assigns a new one, and stamps
		// it with the current time so it falls after the summaries.
		Map<String, Object> later = new LinkedHashMap<>(Vgs.records(GROW).get(0));
		later.remove("id");
		later.put("time", System.currentTimeMillis());
		later.put("description", "总结之后");
		TestSupport.server().store().add(GROW, later);
		v.findViewById(R.id.summary).performClick();
		ListView summaries = (ListView) v.findViewById(R.id.summary_list);
		// The summary entry at position 0 yields four rows, the new record included; the entry at
		// position 1 then brings the list back to the three older records.
		summaries.performItemClick(null, 0, 0);
		timeline(f, 4);
		v.findViewById(R.id.summary).performClick();
		summaries.performItemClick(null, 1, 0); // up to the summary of May
		timeline(f, 3);
	}

	/** A teacher writes a record with a photo for the student, shared to the class weibo; the timeline reloads with it. */
	@Test
	public void teacherAddsARecordForOneStudent() throws Exception {
		GrowFragment f = teacherTimeline();
		timeline(f, 3);
		growActivity.findViewById(R.id.add).performClick();
		// The add button starts GrowAddActivity for a result; that intent is replayed into a new
		// activity here.
		Intent open = shadowOf(growActivity).getNextStartedActivityForResult().intent;
		GrowAddActivity add = Vgs.start(GrowAddActivity.class, open);
		Vgs.rows(add.findViewById(R.id.add_tags), 3);
		add.findViewById(R.id.submit).performClick(); // no text: refused
		// The refused submit stored nothing.
		assertEquals(3, Vgs.records(GROW).size());
		((android.widget.GridView) add.findViewById(R.id.add_tags)).performItemClick(null, 1, 1);
		((EditText) add.findViewById(R.id.description)).setText("学会了跳绳");
		// Classes.pick attaches a test photo through the image grid.
		Classes.pick(add, (android.widget.GridView) add.findViewById(R.id.grid_images), Classes.photo("rope.jpg"));
		add.findViewById(R.id.share).performClick();
		// The post count is taken after toggling share, so the check below sees exactly the post
		// made by this submit.
		int posts = Vgs.records("/child_spring/rest/weibo").size();
		add.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(add::isFinishing);

		// The new record is the fourth one in the store.
		Map<String, Object> rec = Vgs.records(GROW).get(3);
		assertEquals("100", rec.get("studentIds"));
		assertEquals("10", rec.get("classesId"));
		// Picking the tag cell at position 1 stores label "2," with a trailing comma.
		assertEquals("2,", rec.get("label"));
		assertEquals("学会了跳绳", rec.get("description"));
		// The photo is uploaded as 0.jpg under a path holding the student id and the new record's
		// id.
		assertNotNull(TestSupport.server().store().file("1/student/100/grow/" + rec.get("id") + "/0.jpg"));
		assertEquals(posts + 1, Vgs.records("/child_spring/rest/weibo").size());
		assertEquals("张小明的成长记录：学会了跳绳", Vgs.records("/child_spring/rest/weibo").get(posts).get("description"));
		// The add screen returns REFRESH; handing that result to GrowActivity reloads the timeline
		// with the new record first.
		assertEquals(GrowActivity.REFRESH, shadowOf(add).getResultCode());
		shadowOf(growActivity).receiveResult(open, shadowOf(add).getResultCode(), null);
		assertEquals("学会了跳绳", descriptions(timeline(f, 4)).get(0));
	}

	/** A teacher writes one record for chosen students of the class; the student grid then reloads. */
	@Test
	public void teacherAddsARecordForChosenStudents() {
		// The intent is built before the second student is stored; the grid started after it shows
		// two cells.
		Intent open = Vgs.fromClassTab(TestSupport.TEACHER, 4);
		addStudent(101, "李小红");
		grid = Vgs.start(GrowTeacherActivity.class, open);
		Vgs.rows(grid.findViewById(R.id.student_grid), 2);
		grid.findViewById(R.id.add).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(grid).getNextStartedActivityForResult();
		assertTrue(started.requestCode >= 0); // a result is asked for
		Intent toAdd = started.intent;
		// The add screen is told how many students the class has.
		assertEquals(2, toAdd.getIntExtra("nums", 0));
		GrowTeacherAddActivity add = Vgs.start(GrowTeacherAddActivity.class, toAdd);
		Vgs.rows(add.findViewById(R.id.add_tags), 3);

		// The title works as the button that opens the student chooser.
		add.findViewById(R.id.head_title).performClick();
		Intent choose = shadowOf(add).getNextStartedActivityForResult().intent;
		GrowSelecteStudents students = Vgs.start(GrowSelecteStudents.class, choose);
		ListAdapter all = Vgs.rows(students.findViewById(R.id.student_grid), 2);
		// indexOf finds the row by id, so the test does not depend on grid order.
		Vgs.row(all, indexOf(all, 101)).performClick(); // 李小红
		students.findViewById(R.id.confirm).performClick();
		assertTrue(students.isFinishing());
		// Hands the chooser's result back to the add screen, whose title then reads one of two
		// chosen.
		shadowOf(add).receiveResult(choose, shadowOf(students).getResultCode(), shadowOf(students).getResultIntent());
		assertEquals("点击添加给谁（1/2）", Vgs.text(add.getWindow().getDecorView(), R.id.head_title));

		((EditText) add.findViewById(R.id.description)).setText("一起去春游");
		add.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(add::isFinishing);
		Map<String, Object> rec = Vgs.records(GROW).get(3);
		// The record is stored for the chosen student only, with that student's name.
		assertEquals("101", rec.get("studentIds"));
		assertEquals("李小红", rec.get("studentNames"));
		assertEquals("一起去春游", rec.get("description"));

		addStudent(102, "赵小刚");
		// A third student stored before the result comes back shows that the grid reloads from the
		// server on that result.
		shadowOf(grid).receiveResult(toAdd, shadowOf(add).getResultCode(), null);
		Vgs.rows(grid.findViewById(R.id.student_grid), 3);
	}

	/**
	 * Opens a row's more popup, clicks one action in the latest popup window and returns the
	 * popup's content view.
	 */
	private static View popupAction(ListAdapter rows, int row, int action) {
		Vgs.row(rows, row).findViewById(R.id.more).performClick();
		View popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(action).performClick();
		return popup;
	}

	/** "设为总结" with a title marks the record; the summary list shows it; "取消总结" unmarks it. */
	@Test
	public void markAndUnmarkASummary() {
		GrowFragment f = teacherTimeline();
		ListAdapter rows = timeline(f, 3);
		// set_as on the oldest row asks for a title; confirming marks the first stored record with
		// summary "1".
		popupAction(rows, 2, R.id.set_as);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("第一周");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ListAdapter summaries = Vgs.adapter(f.getView().findViewById(R.id.summary_list));
		TestSupport.waitFor(() -> summaries.getCount() == 2);
		// The new summary is listed second.
		assertEquals("第一周", Vgs.text(Vgs.row(summaries, 1), R.id.title));
		assertEquals("1", Vgs.records(GROW).get(0).get("summary"));

		// set_as on the first row, which is already a summary, unmarks it after confirmation; the
		// newest stored record, index 2, gets summary "0" and the list drops back to one.
		popupAction(Vgs.adapter(f.getView().findViewById(R.id.list)), 0, R.id.set_as);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> Vgs.adapter(f.getView().findViewById(R.id.summary_list)).getCount() == 1);
		assertEquals("0", Vgs.records(GROW).get(2).get("summary"));
	}

	/** Share a record to the class weibo, copy it to another student, delete it. */
	@Test
	public void shareCopyAndDeleteARecord() {
		GrowFragment f = teacherTimeline();
		// The second student lets the copy chooser offer two.
		addStudent(101, "李小红");
		ListAdapter rows = timeline(f, 3);

		List<Map<String, Object>> weibo = Vgs.records("/child_spring/rest/weibo");
		int posts = weibo.size();
		// Shares the oldest row; confirming posts it with the class id and a description made of
		// the student's name and the record text.
		popupAction(rows, 2, R.id.share);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> weibo.size() == posts + 1);
		Map<String, Object> post = weibo.get(posts);
		assertEquals("10", String.valueOf(post.get("classesId")));
		assertEquals("张小明的成长记录：第一次参加升旗仪式", post.get("description"));

		popupAction(rows, 2, R.id.copy);
		Intent choose = Vgs.next();
		// The chooser receives the record's store id, the same id checked as deleted at the end.
		assertEquals(7101L, choose.getLongExtra("id", 0));
		GrowStudentChooseActivity students = Vgs.start(GrowStudentChooseActivity.class, choose);
		ListAdapter grid = Vgs.rows(students.findViewById(R.id.student_grid), 2);
		Vgs.row(grid, indexOf(grid, 101)).performClick();
		students.findViewById(R.id.confirm).performClick();
		TestSupport.waitFor(students::isFinishing);
		// Copying adds the chosen student to the record's studentIds instead of creating a new
		// record.
		assertEquals("100,101", Vgs.records(GROW).get(0).get("studentIds"));

		popupAction(rows, 2, R.id.delete_item);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After deletion two rows remain and the record is gone from the store.
		timeline(f, 2);
		assertNull(TestSupport.server().store().get(GROW, 7101));
	}

	/** The row of the student with that id. */
	private static int indexOf(ListAdapter students, long id) {
		// Compares each row's JSONullableObject id; -1 is returned when no row matches.
		for (int i = 0; i < students.getCount(); i++) {
			if (((JSONullableObject) students.getItem(i)).getLong("id") == id) {
				return i;
			}
		}
		return -1;
	}
}
