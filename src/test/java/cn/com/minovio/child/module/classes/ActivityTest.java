/*
 * Robolectric tests for class activities, run against the stub server's seed data as a parent or
 * as the teacher. Each test resets state, logs in through TestSupport, and starts screens directly
 * or from the intent that a tap started. It then checks both the rows shown and the records and
 * files the stub server stored. fill writes the form, picks a photo and submits, then waits for
 * the add screen to finish; the tests treat that finish as the send being done.
 */
package cn.com.minovio.child.module.classes;

import static cn.com.minovio.child.module.classes.Classes.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.minovio.child.AppTestRunner;
import cn.com.minovio.child.R;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.module.classes.extracurriculum.AddExtraCurricularActivity;
import cn.com.minovio.child.module.classes.extracurriculum.ExtraCurricularActivity;
import cn.com.minovio.child.module.classes.extracurriculum.ExtraCurricularDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Map;

/** Class activities ("活动": homework of type 1). Nothing in the tree opens their list: it is started as Android would. */
@RunWith(AppTestRunner.class)
public class ActivityTest {

	private static final int LIST = R.id.extra_curricular_list;

	@Before
	public void setUp() {
		// Runs before every test, so each one sees the seed data and no session left over from the
		// one before.
		TestSupport.reset();
	}


	/** Writes the text, adds a photo through the picker and sends the form. */
	private static void fill(AddExtraCurricularActivity add, String content) throws Exception {
		((TextView) add.findViewById(R.id.et_add_curricular_content)).setText(content);
		pickWith(add, add.findViewById(R.id.broadcast_add_pic_add), photo("work.jpg"));
		add.findViewById(R.id.submit).performClick();
		// Waiting on isFinishing, rather than settling for a fixed time, means the caller
		// continues only once the screen has closed itself after sending.
		TestSupport.waitFor(add::isFinishing);
	}

	/** A parent sees the class's activities with their counts: one to hand in, one already handed in; a row opens the detail. */
	@Test
	public void browsesActivities() {
		TestSupport.login(TestSupport.PARENT);
		ExtraCurricularActivity a = start(ExtraCurricularActivity.class);
		// The parent's class has two seeded activities: the first already handed in, the second
		// still open.
		Adapter rows = rows(list(a, LIST), 2);
		View done = row(rows, 0);
		assertEquals("手工作品展", text(done, R.id.tv_extra_curricular_content));
		assertEquals("查看成果", text(done, R.id.tv_extra_curricular_look));
		// The count in brackets is handed in over expected, so the open row reads (0/1) beside the
		// submit label.
		assertEquals("(1/1)", text(done, R.id.tv_extra_curricular_complete));
		View todo = row(rows, 1);
		assertEquals("提交成果", text(todo, R.id.tv_extra_curricular_look));
		assertEquals("(0/1)", text(todo, R.id.tv_extra_curricular_complete));
		// A parent gets no add button; only the teacher test taps it.
		assertEquals(View.GONE, a.findViewById(R.id.add).getVisibility());
		todo.performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ExtraCurricularDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The open row carries seeded activity 5302 as its id extra.
		assertEquals(5302, detail.getLongExtra("id", 0));
	}

	/** A teacher publishes an activity with a photo; a parent hands in a result for it; the lists follow. */
	@Test
	public void teacherPublishesAndParentHandsIn() throws Exception {
		TestSupport.login(TestSupport.TEACHER);
		ExtraCurricularActivity teacher = start(ExtraCurricularActivity.class);
		rows(list(teacher, LIST), 2);
		teacher.findViewById(R.id.add).performClick();
		fill(start(AddExtraCurricularActivity.class, shadowOf(teacher).getNextStartedActivity()), "秋游照片征集");
		// The type field "1" is what makes the new homework an activity; it comes back as a
		// string.
		Map<String, Object> posted = newest("/homework");
		assertEquals("1", posted.get("type"));
		// The photo is stored under the new record's id, so the path is built from the posted id.
		assertNotNull(TestSupport.server().store().file("1/homework/" + posted.get("id") + ".jpg"));
		// Three rows with the new text first show that the list reloaded, newest first, after the
		// add screen closed.
		assertEquals("秋游照片征集", text(row(rows(list(teacher, LIST), 3), 0), R.id.tv_extra_curricular_content));
		teacher.finish();

		// Logging in again switches the session to the parent without a reset, so the teacher's
		// new activity stays on the server.
		TestSupport.login(TestSupport.PARENT);
		ExtraCurricularActivity parent = start(ExtraCurricularActivity.class);
		// The tap goes to the row's look area, not the row itself, and opens the add screen for
		// handing in a result.
		row(rows(list(parent, LIST), 3), 0).findViewById(R.id.ll_extra_curricular_look).performClick();
		fill(start(AddExtraCurricularActivity.class, shadowOf(parent).getNextStartedActivity()), "我们去了植物园");
		Map<String, Object> result = newest("/homeworkUpload");
		assertEquals(String.valueOf(posted.get("id")), result.get("homeworkId"));
		// The result is stored for student 100, the same id the upload file is named after.
		assertEquals("100", result.get("studentId"));
		assertNotNull(TestSupport.server().store().file("1/homework/" + posted.get("id") + "/upload/100.jpg"));
		// This is a wait rather than an assert, because the row's label changes only after the
		// list reloads in the background.
		TestSupport.waitFor(() -> text(row(adapter(list(parent, LIST)), 0), R.id.tv_extra_curricular_look).equals("查看成果"));
	}

	/** The teacher comments on an activity, deletes the comment, and reads the results handed in. */
	@Test
	public void activityDetailCommentsAndResults() {
		TestSupport.login(TestSupport.TEACHER);
		// Started with the extras a list row would pass, here for seeded activity 5303.
		ExtraCurricularDetailActivity a = start(ExtraCurricularDetailActivity.class,
				new Intent().putExtra("index", 1).putExtra("id", 5303L).putExtra("completed", false));
		assertEquals("手工作品展", text(a.getWindow().getDecorView(), R.id.tv_extra_curriculum_detail_content));
		((TextView) a.findViewById(R.id.et_extra_curriculum_detail)).setText("大家做得很用心");
		a.findViewById(R.id.bt_extra_curriculum_detail).performClick();
		ListView comments = (ListView) a.findViewById(R.id.lv_extra_curriculum_detail_comment);
		View comment = row(rows(comments, 1), 0);
		assertEquals("大家做得很用心", text(comment, R.id.tv_exercise_detail_comment_content));
		// The long-click listener is called directly; the delete control on the row is clicked
		// only after it.
		comments.getOnItemLongClickListener().onItemLongClick(comments, comment, 0, 0);
		comment.findViewById(R.id.tv_exercise_detail_delete).performClick();
		rows(comments, 0);
		// Checks the server as well as the list, so a comment removed only on screen would fail.
		assertTrue(store("/homeworkComment").stream().noneMatch(c -> "5303".equals(c.get("homeworkId"))));

		a.findViewById(R.id.ll_extra_curriculum_detail_look).performClick();
		ListView results = (ListView) a.findViewById(R.id.lv_extra_curriculum_detail_look);
		assertEquals(View.VISIBLE, results.getVisibility());
		// The results list becomes visible after the tap and shows the one seeded result.
		assertEquals("张小明", text(row(rows(results, 1), 0), R.id.tv_exercise_detail_homework_name));
	}
}
