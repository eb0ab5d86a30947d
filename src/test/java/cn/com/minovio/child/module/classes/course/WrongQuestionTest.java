package cn.com.minovio.child.module.classes.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.minovio.child.R;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.module.classes.course.newwrong.CourseUrlItems;
import cn.com.minovio.child.module.classes.course.newwrong.activity.CourseChooseUserActivity;
import cn.com.minovio.child.module.classes.course.newwrong.activity.CourseWrongAddActivity;
import cn.com.minovio.child.module.classes.course.newwrong.activity.CourseWrongDetailActivity;
import cn.com.minovio.child.module.classes.course.newwrong.activity.NewCourseWrongActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The wrong-question book: jobs J to M. */
public class WrongQuestionTest extends CourseTests {

	@Before
	public void setUp() {
		// The CourseUrlItems instance is shared beyond a single test, so it is destroyed first and
		// no filter choice from an earlier test reaches this one.
		CourseUrlItems.getInstance().destroy();
		TestSupport.login(TestSupport.TEACHER);
	}

	/** The book of course 1 as the course dialog opens it, once the exams have loaded. */
	private static NewCourseWrongActivity book() {
		NewCourseWrongActivity a = start(NewCourseWrongActivity.class, new Intent().putExtra("courseId", 1L));
		TestSupport.waitFor(() -> a.findViewById(R.id.ptv_list) != null);
		TestSupport.settle(); // the screen's own delayed refresh has come back: no late answer crosses a filter
		return a;
	}

	/** The list of tab i (0 all, 1 mine). */
	private static View tab(NewCourseWrongActivity a, int i) {
		ViewGroup main = (ViewGroup) a.findViewById(R.id.main_fragment);
		// The tab pages are added as they load; tab i can be read only once the container has that
		// many children.
		TestSupport.waitFor(() -> main.getChildCount() > i);
		return main.getChildAt(i).findViewById(R.id.ptv_list);
	}

	/** Opens a filter of the all tab and picks row i of its choices. */
	private static void filter(View tab, int filter, int i) {
		// The tab's list sits two levels below the page that holds the filter buttons and the
		// choices list.
		View page = (View) tab.getParent().getParent();
		page.findViewById(filter).performClick();
		ListView choices = (ListView) page.findViewById(R.id.lv_choose);
		// The choice rows carry their own click listeners, so a fresh row view from the adapter is
		// clicked rather than the list item.
		choices.getAdapter().getView(i, null, choices).performClick();
	}

	/** Job J: the class's wrong questions of the course, narrowed by type, source and author. */
	@Test
	public void teacherFiltersTheBook() {
		NewCourseWrongActivity a = book();
		View all = tab(a, 0);
		rows(all, 2);
		filter(all, R.id.lin_typical, 1); // 典型错题
		rows(all, 1);
		assertEquals("典型错题", ((TextView) a.findViewById(R.id.tv_typical)).getText().toString());
		filter(all, R.id.lin_typical, 0); // 全部
		rows(all, 2);
		filter(all, R.id.lin_select, 1); // 作业错题
		rows(all, 1);
		assertEquals("作业错题", ((TextView) adapter(all).getView(0, null, null).findViewById(R.id.tv_type)).getText().toString());
		filter(all, R.id.lin_select, 0);
		rows(all, 2);

		a.findViewById(R.id.lin_from).performClick();
		CourseChooseUserActivity choose = follow(a, CourseChooseUserActivity.class);
		BaseAdapter users = rows(choose.findViewById(R.id.list), 2); // the class's teacher, then 张小明
		users.getView(1, null, null).performClick();
		// Robolectric does not hand back results by itself: the chooser's result code is delivered
		// to the book by hand.
		shadowOf(a).receiveResult(new Intent(a, CourseChooseUserActivity.class), shadowOf(choose).getResultCode(), null);
		rows(all, 1);
		assertEquals("张爸爸", ((TextView) adapter(all).getView(0, null, null).findViewById(R.id.tv_user_name)).getText().toString());
		a.findViewById(R.id.lin_from).performClick(); // opened again and left with Back: the author stays chosen
		follow(a, CourseChooseUserActivity.class).onBackPressed();
		// Changing another filter reloads the list; the author chosen before must still apply, so
		// one row remains.
		filter(all, R.id.lin_typical, 0);
		// Letting late answers come back first keeps a stale reply from passing the count.
		TestSupport.settle();
		assertEquals(1, adapter(all).getCount());

		a.findViewById(R.id.tv_right).performClick(); // mine: the teacher's own
		rows(tab(a, 1), 1);
	}

	/** Opens the add screen from the book and types the question. */
	private static CourseWrongAddActivity add(NewCourseWrongActivity a, String question) {
		// The all tab must have loaded before the add screen is opened.
		rows(tab(a, 0), 2);
		a.findViewById(R.id.add).performClick();
		CourseWrongAddActivity add = follow(a, CourseWrongAddActivity.class);
		((EditText) add.findViewById(R.id.question)).setText(question);
		return add;
	}

	/** Job K: the teacher records a typical wrong question of an exam; the book reloads with it. */
	@Test
	public void teacherRecordsAWrongQuestion() {
		NewCourseWrongActivity a = book();
		CourseWrongAddActivity add = add(a, "“疑是地上霜”的上一句");
		((EditText) add.findViewById(R.id.answer)).setText("床前明月光");
		((ViewGroup) add.findViewById(R.id.flow_layout)).getChildAt(1).performClick(); // 期末考试 (exams newest first)
		add.findViewById(R.id.cb_typical).performClick();
		add.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(add::isFinishing);
		// Exam 701 is the one chosen in the add screen.
		Map<String, Object> w = stored("/wrong", "answer", "床前明月光", "examId", 701).get(0);
		assertEquals(true, w.get("typical"));
		assertEquals("期末考试", w.get("examName"));
		// The result is handed back by hand; the reload then shows the new question as a third
		// row.
		shadowOf(a).receiveResult(new Intent(a, CourseWrongAddActivity.class), shadowOf(add).getResultCode(), null);
		rows(tab(a, 0), 3);
	}

	/** Job K's rule: without a source the question is not sent. */
	@Test
	public void aWrongQuestionNeedsASource() {
		NewCourseWrongActivity a = book();
		CourseWrongAddActivity add = add(a, "题目");
		// No exam is chosen, so the send is refused.
		add.findViewById(R.id.submit).performClick();
		TestSupport.settle();
		assertEquals(false, add.isFinishing());
		// The store still holds only the two questions it started with.
		assertEquals(2, stored("/wrong").size());
	}

	/** Job L: on the mine tab the teacher deletes a wrong question. */
	@Test
	public void teacherDeletesAWrongQuestion() {
		NewCourseWrongActivity a = book();
		rows(tab(a, 0), 2);
		a.findViewById(R.id.tv_right).performClick();
		View mine = tab(a, 1);
		// On the mine tab the bottom-right action of a row deletes it, after the confirmation.
		rows(mine, 1).getView(0, null, null).findViewById(R.id.lin_bottom_right).performClick();
		confirm();
		rows(mine, 0);
		assertTrue(stored("/wrong", "id", 800).isEmpty());
		a.findViewById(R.id.tv_left).performClick(); // nor on the all tab
		// The deletion also shows on the all tab, which drops to one row.
		rows(tab(a, 0), 1);
	}

	/** Job M: the detail with its comments; the teacher comments, replies and deletes a comment of their own. */
	@Test
	public void teacherCommentsOnAWrongQuestion() {
		NewCourseWrongActivity a = book();
		rows(tab(a, 0), 2).getView(1, null, null).findViewById(R.id.lin_comment).performClick();
		CourseWrongDetailActivity d = follow(a, CourseWrongDetailActivity.class);
		View comments = d.findViewById(R.id.lv_comment);
		BaseAdapter list = rows(comments, 2);
		assertEquals("“床前明月光”的下一句", ((TextView) d.findViewById(R.id.tv_question)).getText().toString());

		((EditText) d.findViewById(R.id.comment_text)).setText("要多读");
		d.findViewById(R.id.comment_submit).performClick();
		rows(comments, 3);

		list.getView(0, null, null).findViewById(R.id.description).performClick(); // reply to 张小明
		PopupWindow reply = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) reply.getContentView().findViewById(R.id.description)).setText("加油");
		reply.getContentView().findViewById(R.id.submit).performClick();
		// The reply is sent asynchronously; the test waits until the store has it.
		TestSupport.waitFor(() -> !stored("/wrongComment", "description", "加油").isEmpty());
		Map<String, Object> r = stored("/wrongComment", "description", "加油").get(0);
		assertEquals("张小明", r.get("toUserName"));
		assertEquals("1", r.get("toUserType"));

		list.getView(1, null, null).findViewById(R.id.description).performLongClick(); // 王老师's own
		confirm();
		assertTrue(stored("/wrongComment", "id", 901).isEmpty());
	}
}
