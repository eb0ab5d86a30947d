/*
 * Drives the homework screens through Robolectric and checks both what they show and what reaches
 * the server's store. Each test logs in as a parent or a teacher and opens the list the way a push
 * would. Rows are read only after rows() has waited for the expected count, because loads finish
 * asynchronously. The counts rest on the seeded store: one homework (id 5301) in class 10 with one
 * existing comment. A count of 2 therefore always means exactly one new record.
 */
package cn.com.minovio.child.module.classes;

import static cn.com.minovio.child.module.classes.Classes.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.TextView;

import cn.com.minovio.child.AppTestRunner;
import cn.com.minovio.child.R;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.module.classes.homework.HomeworkActivity;
import cn.com.minovio.child.module.classes.homework.HomeworkAddActivity;
import cn.com.minovio.child.module.classes.homework.HomeworkCommentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

@RunWith(AppTestRunner.class)
public class HomeworkTest {

	/**
	 * One id serves both the homework list and the comment list; both are pull-to-refresh views
	 * that list() unwraps.
	 */
	private static final int LIST = R.id.list;

	@Before
	public void setUp() {
		// Every count asserted below assumes each test starts from the same seeded store, which
		// this call is relied on to give back.
		TestSupport.reset();
	}


	/** The homework list as a "homework" push opens it. */
	private static HomeworkActivity homework() {
		// The new-task flag starts the list as a push notification would, and start() returns only
		// after the delayed first load.
		return start(HomeworkActivity.class, new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** A parent sees the class's homework (not its activities), with course, text and counts. */
	@Test
	public void parentBrowsesHomework() {
		TestSupport.login(TestSupport.PARENT);
		// Ten extra type-1 records go into class 10's homework collection, newer than the seeded
		// homework. The single-row assertion below holds only if they stay out of the list and do
		// not fill its first page.
		for (int i = 0; i < 10; i++) { // newer activities don't push the homework off the first page
			Map<String, Object> act = new java.util.HashMap<>();
			act.put("type", 1);
			act.put("classesId", 10);
			TestSupport.server().store().add("/child_spring/rest/homework", act);
		}
		HomeworkActivity a = homework();
		// rows(..., 1) waits until the wrapped adapter holds exactly one row, so any of the ten
		// added records showing up would make this wait fail.
		View row = row(rows(list(a, LIST), 1), 0);
		assertEquals("语文", text(row, R.id.name));
		assertEquals("抄写生字两遍", text(row, R.id.description));
		assertEquals("请签收", text(row, R.id.complete));
		assertEquals("家长评论（1）", text(row, R.id.comment));
		// Parents get no add button; the teacher test clicks this same view.
		assertEquals(View.GONE, a.findViewById(R.id.add).getVisibility());
	}

	/** A teacher picks a course, writes the homework, adds a photo and assigns it; the list shows it. */
	@Test
	public void teacherAssignsHomeworkWithAPhoto() throws Exception {
		TestSupport.login(TestSupport.TEACHER);
		HomeworkActivity list = homework();
		// Waiting for the seeded row first means the later count of 2 is exactly the seeded
		// homework plus the new one.
		rows(list(list, LIST), 1);
		list.findViewById(R.id.add).performClick();
		HomeworkAddActivity add = start(HomeworkAddActivity.class, shadowOf(list).getNextStartedActivity());
		add.findViewById(R.id.course).performClick();
		AlertDialog courses = (AlertDialog) ShadowDialog.getLatestDialog();
		Adapter names = courses.getListView().getAdapter();
		// The dialog offers the teacher's two courses in no assumed order, so the maths entry's
		// index is picked by its name.
		assertEquals(2, names.getCount());
		shadowOf(courses).clickOnItem("数学".equals(names.getItem(0)) ? 0 : 1);
		assertEquals("数学", text(add.getWindow().getDecorView(), R.id.course));
		((TextView) add.findViewById(R.id.description)).setText("口算练习一页");

		// The picker's result comes straight back to the add screen as a file list, the way
		// CaptureImageActivity returns one.
		pickWith(add, add.findViewById(R.id.image), photo("sheet.jpg"));
		add.findViewById(R.id.submit).performClick();
		// The store is read only after the add screen has finished.
		TestSupport.waitFor(add::isFinishing);

		Map<String, Object> posted = newest("/homework");
		// Ids are stored as strings here: courseId "2" for the chosen course and classesId "10"
		// for the teacher's class.
		assertEquals("2", posted.get("courseId"));
		assertEquals("10", posted.get("classesId"));
		// Homework photos are filed under the record's creation month, given as yyyyMM from
		// createTime in milliseconds.
		String month = new SimpleDateFormat("yyyyMM").format(new Date((Long) posted.get("createTime")));
		// The photo path is school 1, then homework, then the month, then the record id with a
		// .jpg ending.
		assertNotNull(TestSupport.server().store().file("1/homework/" + month + "/" + posted.get("id") + ".jpg"));
		// The new homework lists first, above the seeded one.
		View first = row(rows(list(list, LIST), 2), 0);
		assertEquals("数学", text(first, R.id.name));
		assertEquals("口算练习一页", text(first, R.id.description));
	}

	/** A parent marks homework done; the teacher sees who finished it and deletes the homework. */
	@Test
	public void parentCompletesAndTeacherSeesWhoFinished() {
		TestSupport.login(TestSupport.PARENT);
		HomeworkActivity parent = homework();
		Adapter rows = rows(list(parent, LIST), 1);
		// Tapping the parent's sign-off label posts a completion, and the label then shows the
		// done text with a count of 1.
		row(rows, 0).findViewById(R.id.complete).performClick();
		// row() rebuilds the view from the adapter on each poll, so the wait sees the adapter's
		// updated data and not a view built earlier.
		TestSupport.waitFor(() -> text(row(rows, 0), R.id.complete).equals("已完成（1）"));
		// The completion record carries student id "100".
		assertEquals("100", newest("/homeworkComplete").get("studentId"));

		// Logging in again within the same test keeps the store, so the teacher's list reads back
		// the completion just posted.
		TestSupport.login(TestSupport.TEACHER);
		HomeworkActivity teacher = homework();
		View row = row(rows(list(teacher, LIST), 1), 0);
		assertEquals("已完成（1）", text(row, R.id.complete));
		row.findViewById(R.id.complete).performClick();
		// alert() waits past any loading dialog for the alert titled with the done label, and
		// returns its message: the one student who finished.
		assertEquals("张小明", alert("已完成（1）"));

		// A long press asks before deleting; confirm() presses the positive button and runs the
		// main looper.
		row.performLongClick();
		confirm();
		TestSupport.waitFor(() -> adapter(list(teacher, LIST)).getCount() == 0);
		// Homework 5301 is gone from the store as well as from the list.
		assertNull(TestSupport.server().store().get(REST + "/homework", 5301));
	}

	/** A parent opens the homework's comments, adds one and deletes it again. */
	@Test
	public void commentsOnHomework() {
		TestSupport.login(TestSupport.PARENT);
		HomeworkActivity list = homework();
		// The row's comment label opens the comment screen for that homework.
		row(rows(list(list, LIST), 1), 0).findViewById(R.id.comment).performClick();
		HomeworkCommentActivity a = start(HomeworkCommentActivity.class, shadowOf(list).getNextStartedActivity());
		// The single seeded comment is there before one is added.
		rows(list(a, LIST), 1);
		((TextView) a.findViewById(R.id.comment)).setText("孩子已经写完了");
		a.findViewById(R.id.button).performClick();
		// The sent comment lists first, above the seeded one, making two rows.
		Adapter rows = rows(list(a, LIST), 2);
		assertEquals("孩子已经写完了", text(row(rows, 0), R.id.description));
		assertEquals("张爸爸", text(row(rows, 0), R.id.name));
		// The comment points to homework 5301, stored as a string.
		assertEquals("5301", newest("/homeworkComment").get("homeworkId"));
		// Deleting the parent's own comment leaves only the seeded one. The wait polls the store,
		// and the adapter is checked after it.
		row(rows, 0).findViewById(R.id.del).performClick();
		confirm();
		TestSupport.waitFor(() -> store("/homeworkComment").size() == 1);
		assertEquals(1, adapter(list(a, LIST)).getCount());
	}
}
