/*
 * Robolectric tests of the homework screens, run as a teacher or as a parent against the fake
 * server's three fixture homeworks. Most tests start from list(3), tap a row with tap() and start
 * the returned intent themselves, so each following screen is built from exactly the extras the
 * previous one sent. Picker results and picked media are fed in by hand, through receiveResult or
 * an EventBus post with the tag the screen listens on. Assertions check both the widgets and the
 * rows the server stored, comparing some stored values by their text through String.valueOf.
 */
package cn.com.minovio.child.module.classes.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.module.classes.course.exercisebook.AddExerciseBookActivity;
import cn.com.minovio.child.module.classes.course.exercisebook.EvaluateExerciseActivty;
import cn.com.minovio.child.module.classes.course.exercisebook.ExerciseBookDetailActivity;
import cn.com.minovio.child.module.classes.course.exercisebook.ExerciseBookDetailForParentActivity;
import cn.com.minovio.child.module.classes.course.exercisebook.ExerciseBookListActivity;
import cn.com.minovio.child.module.classes.course.exercisebook.ReferSituactionActivity;
import cn.com.minovio.child.module.classes.course.exercisebook.SelectSubjectActivity;
import cn.com.minovio.child.module.classes.course.exercisebook.SubmitExerciseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The exercise book (homework): jobs B to I. */
public class ExerciseBookTest extends CourseTests {

	/**
	 * Both roles see three homeworks in the fixture, so every test here passes 3.
	 */
	private static ExerciseBookListActivity list(int n) {
		ExerciseBookListActivity a = start(ExerciseBookListActivity.class, new Intent().putExtra("title", "作业"));
		rows(a.findViewById(R.id.exercise_book_list), n);
		return a;
	}

	/** Taps row i of the homework list and returns the started intent. */
	private static Intent tap(ExerciseBookListActivity a, int i) {
		// The click goes to the row's inner item view; the intent is returned, not started, so a
		// test can check its extras or start it.
		BaseAdapter rows = adapter(a.findViewById(R.id.exercise_book_list));
		rows.getView(i, null, null).findViewById(R.id.ll_exercisebook_item).performClick();
		return next(a);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Job B: the class's homework, newest first; a parent's rows carry the child's state into the detail. */
	@Test
	public void parentBrowsesTheHomework() {
		TestSupport.login(TestSupport.PARENT);
		ExerciseBookListActivity a = list(3);
		// Row 0 is the newest homework, id 502 as the extras below show.
		assertEquals("英语作业", ((TextView) adapter(a.findViewById(R.id.exercise_book_list)).getView(0, null, null)
				.findViewById(R.id.tv_exercisebook_course)).getText().toString());
		Intent detail = tap(a, 0);
		assertEquals(502L, detail.getLongExtra("id", 0));
		// The parent's state travels as int extras, while isMustSubmit is a String.
		assertEquals(1, detail.getIntExtra("hadSubmit", 0));
		assertEquals(1, detail.getIntExtra("hadEvaluation", 0));
		assertEquals("1", detail.getStringExtra("isMustSubmit"));
		assertEquals(View.GONE, a.findViewById(R.id.add_image).getVisibility());
	}

	/** Job C: a teacher long-presses a homework and deletes it; the list reloads without it. */
	@Test
	public void teacherDeletesAHomework() {
		TestSupport.login(TestSupport.TEACHER);
		ExerciseBookListActivity a = list(3);
		// Row 2, the oldest, is homework 500, which the long press and confirm remove.
		adapter(a.findViewById(R.id.exercise_book_list)).getView(2, null, null)
				.findViewById(R.id.ll_exercisebook_item).performLongClick();
		confirm();
		rows(a.findViewById(R.id.exercise_book_list), 2);
		assertTrue(stored("/newhomework", "id", 500).isEmpty());
	}

	/** Job D: a teacher picks the subject, adds a picture and a voice, and publishes; the list shows it. */
	@Test
	public void teacherPublishesAHomework() throws Exception {
		TestSupport.login(TestSupport.TEACHER);
		ExerciseBookListActivity list = list(3);
		list.findViewById(R.id.add_image).performClick();
		AddExerciseBookActivity add = follow(list, AddExerciseBookActivity.class);
		add.findViewById(R.id.tv_add_subject).performClick();
		// Robolectric does not run the started picker, so the test starts SelectSubjectActivity
		// itself with the same intent and hands its result back.
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		SelectSubjectActivity select = start(SelectSubjectActivity.class, pick);
		ListView subjects = (ListView) select.findViewById(R.id.lv_popuwindow);
		rows(subjects, 2);
		// Item 1 of the two subjects is picked; its name then shows on the add screen.
		subjects.performItemClick(null, 1, 1);
		select.findViewById(R.id.add).performClick();
		// The picker answers with code 110, which is passed on unchanged.
		assertEquals(110, shadowOf(select).getResultCode());
		shadowOf(add).receiveResult(pick, 110, shadowOf(select).getResultIntent());
		assertEquals("数学", text(add, R.id.tv_add_subject));

		add.findViewById(R.id.iv_add_exercise_pic).performClick();
		Intent capture = shadowOf(add).getNextStartedActivityForResult().intent;
		File pic = File.createTempFile("homework", ".jpg");
		Files.write(pic.toPath(), new byte[] {1, 2, 3});
		// The picture comes back as an ArrayList of Files under "fileList", with result code 1.
		shadowOf(add).receiveResult(capture, 1, new Intent().putExtra("fileList", new ArrayList<>(Arrays.asList(pic))));
		File voice = File.createTempFile("homework", "_child.amr");
		Bundle recorded = new Bundle();
		recorded.putString("voicePath", voice.getPath());
		recorded.putInt("voiceLength", 7);
		// The recorded voice arrives as a Bundle with its path and a length of 7, posted with the
		// tag the add screen subscribes to.
		EventBus.getDefault().post(recorded, "cn.com.minovio.child.module.classes.course.exercisebook.refresh_voice_gridview");

		((EditText) add.findViewById(R.id.et_add_exercise_content)).setText("抄写生字");
		add.findViewById(R.id.iv_add_exercise_is_need_submit).performClick(); // no online submission
		add.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(add::isFinishing);
		Map<String, Object> h = stored("/newhomework", "description", "抄写生字").get(0);
		assertEquals("数学", h.get("courseName"));
		// assertEquals compares boxed values, so the store must hold isMustSubmit as a Long 0 but
		// the picture and sound counts as Integers, and the voice length 7 as the text "7".
		assertEquals(0L, h.get("isMustSubmit"));
		assertEquals(1, h.get("imagesPic"));
		assertEquals(1, h.get("soundsPic"));
		assertEquals("7", h.get("soundLengths"));
		rows(list.findViewById(R.id.exercise_book_list), 4); // reloaded on the "refresh" broadcast
	}

	/** Job D's rule: without a subject nothing is published. */
	@Test
	public void aHomeworkNeedsASubject() {
		TestSupport.login(TestSupport.TEACHER);
		ExerciseBookListActivity list = list(3);
		list.findViewById(R.id.add_image).performClick();
		AddExerciseBookActivity add = follow(list, AddExerciseBookActivity.class);
		((EditText) add.findViewById(R.id.et_add_exercise_content)).setText("抄写生字");
		add.findViewById(R.id.submit).performClick();
		// settle lets the pending work finish, so the unchanged count of three shows that nothing
		// was posted.
		TestSupport.settle();
		assertEquals("请选择课程", ShadowToast.getTextOfLatestToast());
		assertEquals(3, stored("/newhomework").size());
	}

	/** Job E: the teacher's detail counts the submissions and opens who submitted. */
	@Test
	public void teacherOpensAHomework() {
		TestSupport.login(TestSupport.TEACHER);
		// Row 0, homework 502, has one submission out of one.
		ExerciseBookDetailActivity d = start(ExerciseBookDetailActivity.class, tap(list(3), 0));
		// The label gains a slash only once the counts have loaded.
		TestSupport.waitFor(() -> text(d, R.id.tv_exercise_detail_refer_situation).contains("/"));
		assertEquals("完成情况(1/1)", text(d, R.id.tv_exercise_detail_refer_situation));
		assertEquals("朗读第一课", text(d, R.id.tv_exercise_detail_teacher_content));
		d.findViewById(R.id.tv_exercise_detail_refer_situation).performClick();
		Intent refer = next(d);
		// The detail passes type 1 and the id as the String "502", the same form situation() uses.
		assertEquals(1, refer.getIntExtra("type", -1));
		assertEquals("502", refer.getStringExtra("newhomeworkId"));
	}

	/** Job E for a parent: opening a homework that needs no submission marks it read. */
	@Test
	public void parentReadsAHomework() {
		TestSupport.login(TestSupport.PARENT);
		ExerciseBookListActivity a = list(3);
		// A one-element array lets the anonymous receiver count the broadcasts, since a captured
		// local must be effectively final.
		int[] refreshes = new int[1];
		a.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refreshes[0]++;
			}
		}, new IntentFilter("refresh"));
		// Row 1 is homework 501, which needs no submission.
		ExerciseBookDetailActivity d = start(ExerciseBookDetailActivity.class, tap(a, 1));
		TestSupport.waitFor(() -> "预习第三单元".equals(text(d, R.id.tv_exercise_detail_teacher_content)));
		// Waits until the list behind, once reloaded, shows row 1 as read.
		TestSupport.waitFor(() -> ((JSONullableObject) adapter(a.findViewById(R.id.exercise_book_list)).getItem(1))
				.getInt("hadCheck") == 1); // the list behind, reloaded, shows it read
		// Settling first gives any second broadcast the chance to arrive before the count is
		// checked.
		TestSupport.settle();
		assertEquals(1, refreshes[0]); // once: the screen's own reload on it sends no more
		// The read mark is stored on student 100's stats row of homework 501.
		assertEquals("1", String.valueOf(stored("/newhomeworkStats", "newhomeworkId", 501, "studentId", 100).get(0).get("hadCheck")));
		// With no submission needed, the bottom bar stays hidden.
		assertEquals(View.GONE, d.findViewById(R.id.ll_exercise_detail_bottom).getVisibility());
	}

	/** Job F: a parent submits the homework; the submission is stored and then shown. */
	@Test
	public void parentSubmitsAHomework() {
		TestSupport.login(TestSupport.PARENT);
		// Row 2 is homework 500, not yet submitted, so the detail's action is the submit button.
		ExerciseBookDetailActivity d = start(ExerciseBookDetailActivity.class, tap(list(3), 2));
		TestSupport.waitFor(() -> "背诵《静夜思》".equals(text(d, R.id.tv_exercise_detail_teacher_content)));
		assertEquals("提交作业", text(d, R.id.tv_exercise_detail_refer_situation));
		d.findViewById(R.id.tv_exercise_detail_refer_situation).performClick();
		SubmitExerciseActivity submit = follow(d, SubmitExerciseActivity.class);
		((EditText) submit.findViewById(R.id.et_submit_exercise_content)).setText("已背熟");
		submit.findViewById(R.id.submit).performClick();
		// The submit screen closes only after the submission is saved.
		TestSupport.waitFor(submit::isFinishing);
		assertEquals("已背熟", stored("/newhomeworkComplete", "newhomeworkId", 500, "studentId", 100).get(0).get("description"));
		// It then opens the submission view, with the homework id as a String and isShowDone set.
		Intent shown = next(submit);
		assertEquals("500", shown.getStringExtra("homeworkId"));
		assertTrue(shown.getBooleanExtra("isShowDone", false));
	}

	/** Job G: from the list, a parent opens the evaluated homework and sees the work and the evaluation block. */
	@Test
	public void parentSeesTheSubmissionAndTheEvaluation() {
		TestSupport.login(TestSupport.PARENT);
		// Row 0, homework 502, is already submitted and evaluated, so the same action opens the
		// parent's detail instead.
		ExerciseBookDetailActivity d = start(ExerciseBookDetailActivity.class, tap(list(3), 0));
		TestSupport.waitFor(() -> "朗读第一课".equals(text(d, R.id.tv_exercise_detail_teacher_content)));
		d.findViewById(R.id.tv_exercise_detail_refer_situation).performClick();
		ExerciseBookDetailForParentActivity p = follow(d, ExerciseBookDetailForParentActivity.class);
		// The student's block becomes visible once its data has loaded.
		TestSupport.waitFor(() -> p.findViewById(R.id.ll_exercise_detail_student).getVisibility() == View.VISIBLE);
		assertEquals("已朗读三遍", text(p, R.id.tv_exercise_detail_student_content));
		assertEquals("刘老师", text(p, R.id.tv_exercise_detail_name));
		assertEquals(View.VISIBLE, p.findViewById(R.id.ll_exercise_detail_teacher_evaluated).getVisibility());
	}

	/**
	 * Type 1 lists submissions and type 0 reading, as the count labels in the tests below show;
	 * the homework id is passed as a String.
	 */
	private static ReferSituactionActivity situation(int type, String homeworkId) {
		return start(ReferSituactionActivity.class, new Intent().putExtra("type", type).putExtra("newhomeworkId", homeworkId));
	}

	/** The list of tab i of the situation screen, once it shows n rows. */
	private static BaseAdapter tab(ReferSituactionActivity a, int i, int n) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.refer_situationi_viewpager);
		pager.setCurrentItem(i);
		// Tab 0 holds those who have not yet acted, tab 1 the others; the wait ends once the pager
		// has built that page's list.
		int id = i == 0 ? R.id.unrefered_list : R.id.refered_list;
		TestSupport.waitFor(() -> pager.findViewById(id) != null);
		return rows(pager.findViewById(id), n);
	}

	/** Job H: the teacher sees who has not submitted, with the counts, and reminds the student. */
	@Test
	public void teacherRemindsWhoHasNotSubmitted() {
		TestSupport.login(TestSupport.TEACHER);
		ReferSituactionActivity a = situation(1, "500");
		// The counts are filled in after loading, hence the wait on the label.
		TestSupport.waitFor(() -> text(a, R.id.tv_exercise_refer_situation_unrefered).equals("未完成(1)"));
		assertEquals("已完成(0)", text(a, R.id.tv_exercise_refer_situation_refered));
		BaseAdapter undone = tab(a, 0, 1);
		// The right-hand text of the row is the remind action.
		TextView remind = (TextView) undone.getView(0, null, null).findViewById(R.id.tv_refer_situation_right);
		assertEquals("提醒", remind.getText().toString());
		remind.performClick();
		TestSupport.waitFor(() -> "提醒成功".equals(ShadowToast.getTextOfLatestToast()));
		// The remind flag is stored on student 100's stats row of homework 500.
		assertEquals("1", String.valueOf(stored("/newhomeworkStats", "newhomeworkId", 500, "studentId", 100).get(0).get("submitRemind")));
		// A fresh row is built from the adapter to see its updated state.
		TestSupport.waitFor(() -> "已提醒".equals(((TextView) undone.getView(0, null, null)
				.findViewById(R.id.tv_refer_situation_right)).getText().toString()));
	}

	/** Job H for reading: "remind all" marks every student who has not read the homework. */
	@Test
	public void teacherRemindsEveryoneToRead() {
		TestSupport.login(TestSupport.TEACHER);
		ReferSituactionActivity a = situation(0, "501");
		// Homework 501 has one student who has not read it.
		TestSupport.waitFor(() -> text(a, R.id.tv_exercise_refer_situation_unrefered).equals("未查阅(1)"));
		tab(a, 0, 1);
		a.findViewById(R.id.tv_exercise_refer_situation_notice_all).performClick();
		// Done once any stats row of homework 501 has checkRemind set to 1.
		TestSupport.waitFor(() -> !stored("/newhomeworkStats", "newhomeworkId", 501, "checkRemind", 1).isEmpty());
	}

	/** Job I: the teacher opens a submitted student's work from the "done" tab. */
	@Test
	public void teacherOpensAStudentsWork() {
		TestSupport.login(TestSupport.TEACHER);
		ReferSituactionActivity a = situation(1, "502");
		// Tab 1 holds the one student who submitted homework 502; tapping that row opens the
		// evaluate screen.
		BaseAdapter done = tab(a, 1, 1);
		done.getView(0, null, null).performClick();
		EvaluateExerciseActivty e = follow(a, EvaluateExerciseActivty.class);
		// The name loads later, hence the wait; the content is the student's submitted text.
		TestSupport.waitFor(() -> "张小明".equals(text(e, R.id.tv_evaluate_exercise_name)));
		assertEquals("已朗读三遍", text(e, R.id.tv_evaluate_exercise_content));
	}
}
