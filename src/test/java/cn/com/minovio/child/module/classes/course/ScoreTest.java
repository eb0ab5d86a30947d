package cn.com.minovio.child.module.classes.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.minovio.child.Helper;
import cn.com.minovio.child.JSONullableObject;
import cn.com.minovio.child.R;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.module.classes.course.score.CourseScoreAddActivity;
import cn.com.minovio.child.module.classes.course.score.GradeBookDetailForParentActivity;
import cn.com.minovio.child.module.classes.course.score.GradeBookDetailForTeacherActivity;
import cn.com.minovio.child.module.classes.course.score.activity.NewScoreDetailActivity;
import cn.com.minovio.child.module.classes.course.score.activity.RankingActivity;
import cn.com.minovio.child.module.classes.course.score.activity.ShowInfoActivity;
import cn.com.minovio.child.module.classes.course.score.activity.StudentScoreListActivity;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The grade book: jobs S to W, checked by what the screens hand to the charts and lists. */
public class ScoreTest extends CourseTests {

	/** The chart's data once it has some. */
	private static LineData chart(Activity a, int id) {
		LineChart chart = (LineChart) a.findViewById(id);
		// The chart is filled after the data arrives; before that getData() is null and any data
		// set lookup would fail.
		TestSupport.waitFor(() -> chart.getData() != null);
		return chart.getData();
	}

	private static LineDataSet line(LineData data, int i) {
		return (LineDataSet) data.getDataSets().get(i);
	}

	private static List<Float> values(LineData data, int i) {
		List<Float> out = new ArrayList<>();
		for (Entry e : line(data, i).getYVals()) {
			out.add(e.getVal());
		}
		return out;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static GradeBookDetailForParentActivity parentBook() {
		TestSupport.login(TestSupport.PARENT);
		return start(GradeBookDetailForParentActivity.class, new Intent().putExtra("title", "成绩单"));
	}

	private static GradeBookDetailForTeacherActivity teacherBook() {
		TestSupport.login(TestSupport.TEACHER);
		return start(GradeBookDetailForTeacherActivity.class, new Intent().putExtra("title", "成绩单"));
	}

	/** Job S for a parent: the child's totals against the class over the exams, the last exam in the boxes. */
	@Test
	public void parentSeesTheScoreChart() {
		GradeBookDetailForParentActivity a = parentBook();
		LineData data = chart(a, R.id.lineChart_grade_book_detail);
		// The x labels carry an empty label at each end, so two exams give four labels with the
		// points in the middle.
		assertEquals(Arrays.asList("", "期中考试", "期末考试", ""), data.getXVals());
		assertEquals("我的成绩", line(data, 0).getLabel());
		assertEquals(Arrays.asList(175f, 186f), values(data, 0));
		assertEquals(Arrays.asList(170f, 170.33333f), values(data, 1));
		// Data set 3 is the lowest-total line, the one the lowest-score box toggles.
		assertEquals(Arrays.asList(162f, 160f), values(data, 3));
		assertEquals("期末考试", text(a, R.id.tv_grade_book_detail_exam_name));
		assertEquals("2", text(a, R.id.tv_grade_book_detail_grade_ranking));
		// The box rounds the average to one decimal: 170.33333 shows as 170.3.
		assertEquals("170.3", text(a, R.id.tv_grade_book_detail_class_average_score));
		// The lowest line starts hidden; each box toggles its own line, so a tap on the average
		// box hides the average line that was showing.
		assertFalse(line(data, 3).isVisible());
		a.findViewById(R.id.ll_grade_book_detail_lowest_score).performClick(); // the lowest line can be shown
		assertTrue(line(data, 3).isVisible());
		a.findViewById(R.id.ll_grade_book_detail_class_average_score).performClick();
		assertFalse(line(data, 1).isVisible());
	}

	/** Job S's rule: a grade rank other than the one seen last time is marked. */
	@Test
	public void aChangedRankIsMarked() {
		// The last-seen grade rank is seeded as "3" so the rank of 2 that the book loads differs
		// from it and the mark must show; once shown, the stored value is replaced by the new
		// rank.
		Helper.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("100_701", "3").commit();
		GradeBookDetailForParentActivity a = parentBook();
		// Waiting for the chart makes sure the rank comparison has run before the mark and the
		// stored value are checked.
		chart(a, R.id.lineChart_grade_book_detail);
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_grade_book_detail_grade_ranking).getVisibility());
		assertEquals("2", Helper.getSharedPreferences(a).getString("100_701", null));
	}

	/** Job S for a teacher: the class's average, highest and lowest totals, and its rank in the grade. */
	@Test
	public void teacherSeesTheClassChart() {
		GradeBookDetailForTeacherActivity a = teacherBook();
		LineData data = chart(a, R.id.lineChart_grade_book_detail);
		assertEquals(Arrays.asList(170f, 170.33333f), values(data, 0));
		assertEquals(Arrays.asList(175f, 186f), values(data, 1));
		assertEquals("2", text(a, R.id.tv_grade_book_detail_grade_ranking)); // 170.3 against class 11's 171.5
		assertEquals("3", text(a, R.id.tv_grade_book_detail_total_people));
	}

	/** Waits for the book's chart, taps one of its boxes and follows to the screen it opens. */
	private static <T extends Activity> T open(Activity book, int box, Class<T> type) {
		// The boxes open their screens only once the chart has its data.
		chart(book, R.id.lineChart_grade_book_detail);
		book.findViewById(box).performClick();
		return follow(book, type);
	}

	/** The page i of a score detail screen, once its list shows n courses. */
	private static View page(NewScoreDetailActivity a, int i, int n) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.fragment_context);
		// The pager moves to the page of the chosen exam on its own; the page is read only once it
		// has arrived there.
		TestSupport.waitFor(() -> pager.getCurrentItem() == i);
		Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
		// A fragment has no view until it is attached, so its list cannot be read before then.
		TestSupport.waitFor(() -> f.getView() != null);
		rows(f.getView().findViewById(R.id.score_list), n);
		return f.getView();
	}

	/** Job T for a parent: the total box opens the exam's per-course scores with the previous exam's. */
	@Test
	public void parentOpensAnExamsDetails() {
		NewScoreDetailActivity d = open(parentBook(), R.id.rl_grade_book_detail_average, NewScoreDetailActivity.class);
		View page = page(d, 1, 2);
		assertEquals("186", ((TextView) page.findViewById(R.id.score)).getText().toString());
		JSONullableObject chinese = (JSONullableObject) adapter(page.findViewById(R.id.score_list)).getItem(0);
		assertEquals("语文", chinese.getString("course"));
		assertEquals(90, chinese.getInt("score"));
		assertEquals(85, chinese.getInt("preScore"));
	}

	/** Job T for a teacher: the class's per-course averages; the info icon opens the explanation. */
	@Test
	public void teacherOpensAnExamsDetails() {
		NewScoreDetailActivity d = open(teacherBook(), R.id.rl_grade_book_detail_average, NewScoreDetailActivity.class);
		View page = page(d, 1, 2);
		assertEquals("170.4", ((TextView) page.findViewById(R.id.score)).getText().toString());
		JSONullableObject maths = (JSONullableObject) adapter(page.findViewById(R.id.score_list)).getItem(1);
		// Only the first four characters are compared, so the long tail of the average's decimals
		// cannot break the check.
		assertEquals("84.3", maths.getString("avgScore").substring(0, 4));
		d.findViewById(R.id.iv_right).performClick();
		assertEquals(ShowInfoActivity.class.getName(), next(d).getComponent().getClassName());
	}

	/** Job U: the teacher's table of the class's students for the exam; a row opens that student's details. */
	@Test
	public void teacherOpensTheScoreTable() {
		StudentScoreListActivity table = open(teacherBook(), R.id.add, StudentScoreListActivity.class);
		View list = table.findViewById(R.id.list);
		rows(list, 3);
		ViewGroup head = (ViewGroup) table.findViewById(R.id.score_title).findViewById(R.id.title_context);
		assertEquals("数学", ((TextView) head.getChildAt(head.getChildCount() - 1)).getText().toString());
		JSONullableObject wang = (JSONullableObject) adapter(list).getItem(2);
		assertEquals("王芳", wang.getString("studentName"));
		assertEquals(3, wang.getInt("classRank"));
		((android.widget.ListView) list).performItemClick(null, 2, 2);
		// Row 2 of the table is the student checked above; the tap opens that student's details.
		NewScoreDetailActivity d = follow(table, NewScoreDetailActivity.class);
		// From the table the detail opens on page 2, not on page 1 as from the book's box.
		View page = page(d, 2, 2);
		assertEquals("160", ((TextView) page.findViewById(R.id.score)).getText().toString());
	}

	/** Job V: a parent's class and grade rank over the exams. */
	@Test
	public void parentSeesTheRankingTrend() {
		RankingActivity r = open(parentBook(), R.id.ll_grade_book_detail_grade_ranking, RankingActivity.class);
		assertEquals(Arrays.asList(1f, 1f), values(chart(r, R.id.lineChart_ranking_class_ranking), 0));
		assertEquals(Arrays.asList(2f, 2f), values(chart(r, R.id.lineChart_ranking_grade_ranking), 0));
		assertEquals("年级排名：2/5  年级班级共：5个  其中已上传：5个", text(r, R.id.tv_ranking_grade_ranking));
	}

	/** Job V for a teacher: the class's rank in the grade only. */
	@Test
	public void teacherSeesTheClassRankingTrend() {
		RankingActivity r = open(teacherBook(), R.id.ll_grade_book_detail_grade_ranking, RankingActivity.class);
		assertEquals(Arrays.asList(1f, 2f), values(chart(r, R.id.lineChart_ranking_grade_ranking), 0));
		// The class rank block is hidden for a teacher; only the grade rank chart is filled.
		assertEquals(View.GONE, r.findViewById(R.id.ll_ranking_class_ranking).getVisibility());
	}

	/** Job W: a screen nothing opens, started by Android with the course id it reads, posts a knowledge point and closes. */
	@Test
	public void teacherAddsAKnowledgePoint() {
		TestSupport.login(TestSupport.TEACHER);
		CourseScoreAddActivity a = start(CourseScoreAddActivity.class, new Intent().putExtra("courseId", 2L));
		((EditText) a.findViewById(R.id.broadcast_add_title)).setText("分数的加法");
		((EditText) a.findViewById(R.id.broadcast_add_description)).setText("同分母");
		a.findViewById(R.id.submit).performClick();
		// Sending is asynchronous; the toast marks the end of it, and the stored record is read
		// only after.
		TestSupport.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The course id is passed as a long extra and stored as the text "2".
		assertEquals("2", stored("/knowledge", "name", "分数的加法", "classesId", "10").get(0).get("courseId"));
		// After a successful send the screen closes itself.
		assertTrue(a.isFinishing());
	}
}
