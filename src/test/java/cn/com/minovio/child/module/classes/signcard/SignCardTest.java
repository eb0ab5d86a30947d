/*
 * Robolectric tests for attendance: the teacher's monthly class list in SignCardActivity, a
 * student's month calendar in SignDetailActivity and its single-day view, all fed by clock-in
 * records the tests add to the server store. clock writes one record for student 100 of class 10,
 * and TODAY anchors every date so the tests follow the real current month. The calendar screens
 * publish fetched records through the CalendarTool singleton, so each test empties its row list
 * before starting a screen and then waits for the expected size.
 */
package cn.com.minovio.child.module.classes.signcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;

import cn.com.minovio.child.AppTestRunner;
import cn.com.minovio.child.R;
import cn.com.minovio.child.TestSupport;
import cn.com.minovio.child.module.classes.vgs.Vgs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.LinkedHashMap;
import java.util.Map;

/** The class's monthly attendance, a student's calendar, one day's clock-in times. */
@RunWith(AppTestRunner.class)
public class SignCardTest {

	/**
	 * Taken once when the class loads; every test date is derived from it.
	 */
	private static final LocalDate TODAY = LocalDate.now();

	private static void clock(LocalDate day, String reach, String leave, int late) {
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("studentId", 100);
		c.put("classesId", 10);
		c.put("day", day.toString());
		// Times are stored as the day followed by the clock time, the form the screens show.
		c.put("reachTimeFormat", day + " " + reach);
		c.put("leaveTimeFormat", day + " " + leave);
		// A reachLate of 1 counts the day as abnormal.
		c.put("reachLate", late);
		c.put("leaveEarly", 0);
		TestSupport.server().store().add("/child_spring/rest/clock", c);
	}

	/**
	 * Counts the month's weekdays, e.g. a 31-day month starting on a Wednesday has 20 + 3 = 23.
	 */
	private static int schoolDays(YearMonth m) {
		int n = 0;
		for (int d = 1; d <= m.lengthOfMonth(); d++) {
			DayOfWeek w = m.atDay(d).getDayOfWeek();
			n += w == DayOfWeek.SATURDAY || w == DayOfWeek.SUNDAY ? 0 : 1;
		}
		return n;
	}

	/**
	 * A teacher sees all the class's students with this month's normal and abnormal days, opens a student's
	 * calendar, then picks May 2024 and opens the student's calendar of that month.
	 */
	@Test
	public void teacherSeesTheClassMonthAndPicksAnother() {
		Intent open = Vgs.fromClassTab(TestSupport.TEACHER, 9);
		// Twelve more students give thirteen rows together with the stored one.
		for (int i = 1; i <= 12; i++) {
			Map<String, Object> s = new LinkedHashMap<>();
			s.put("id", 200 + i);
			s.put("name", "学生" + i);
			s.put("classesId", 10);
			TestSupport.server().store().add("/child_spring/rest/student", s);
		}
		clock(TODAY, "07:50", "17:00", 0);
		// Uses day 1, or day 2 when today is day 1, so this record never lands on today; the next
		// line does the same with 3 and 4, keeping all three records on separate days.
		clock(TODAY.withDayOfMonth(TODAY.getDayOfMonth() == 1 ? 2 : 1), "08:30", "17:00", 1);
		clock(TODAY.withDayOfMonth(TODAY.getDayOfMonth() == 3 ? 4 : 3), "08:40", "17:00", 1);
		SignCardActivity screen = Vgs.start(SignCardActivity.class, open);
		ListAdapter rows = Vgs.rows(screen.findViewById(R.id.signList), 13);
		View row = Vgs.row(rows, 0);
		assertEquals("张小明", Vgs.text(row, R.id.user_name));
		// One normal and two late days; the bar weights below follow those counts.
		assertEquals("1", Vgs.text(row, R.id.totalrightsignTv));
		assertEquals("2", Vgs.text(row, R.id.totalworsesignTv));
		assertEquals(1f, ((LinearLayout.LayoutParams) row.findViewById(R.id.totalrightsignTv).getLayoutParams()).weight, 0);
		assertEquals(2f, ((LinearLayout.LayoutParams) row.findViewById(R.id.totalworsesignTv).getLayoutParams()).weight, 0);
		// Rebinds the first row's view for a student without records to check the weights are
		// reset, not carried over.
		View reused = rows.getView(1, row, null); // a pupil with no records
		assertEquals(0f, ((LinearLayout.LayoutParams) reused.findViewById(R.id.totalworsesignTv).getLayoutParams()).weight, 0);
		// Expected days are the current month's weekdays.
		assertEquals("应出勤" + schoolDays(YearMonth.now()) + "天", Vgs.text(screen.getWindow().getDecorView(), R.id.chuqinTv));
		// Emptied so the wait below sees only what the detail screen fetches.
		CalendarTool.getInstance().setrowList(new java.util.ArrayList<>());
		Vgs.start(SignDetailActivity.class, Vgs.click(rows, 0));
		TestSupport.waitFor(() -> CalendarTool.getInstance().getrowList().size() == 3);

		screen.findViewById(R.id.calendarIv).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((DatePicker) dialog.findViewById(R.id.dpPicker)).updateDate(2024, 4, 20);
		dialog.findViewById(R.id.YES).performClick();
		// The wait ends once the list has reloaded for the picked month and its first row shows
		// two normal days.
		TestSupport.waitFor(() -> "2".equals(Vgs.text(Vgs.row(Vgs.adapter(screen.findViewById(R.id.signList)), 0),
				R.id.totalrightsignTv)));
		assertEquals("2024年05月", Vgs.text(screen.getWindow().getDecorView(), R.id.timeTv));
		assertEquals("应出勤23天", Vgs.text(screen.getWindow().getDecorView(), R.id.chuqinTv));
		Intent may = Vgs.click(Vgs.adapter(screen.findViewById(R.id.signList)), 0);
		// The row click passes the month as a one-based number.
		assertEquals(5, may.getIntExtra("month", 0));
		CalendarTool.getInstance().setrowList(new java.util.ArrayList<>());
		SignDetailActivity detail = Vgs.start(SignDetailActivity.class, may);
		TestSupport.waitFor(() -> CalendarTool.getInstance().getrowList().size() == 3);
		assertEquals("2024-05-06 07:50", CalendarTool.getInstance().getrowList().get(0).getString("reachTimeFormat"));
		// Calendar cells carry DateEntity tags holding the shown year.
		assertEquals(2024, ((DateEntity) Vgs.row(Vgs.adapter(detail.findViewById(R.id.calendar_gridview)), 20).getTag()).year);
		assertEquals(2024, clickDay(Vgs.adapter(detail.findViewById(R.id.calendar_gridview)), 6).getIntExtra("year", 0));
	}

	/** A parent opens the child's calendar of this month (today's date on top), then another month's tab. */
	@Test
	public void parentSeesTheChildsMonthsOfClockRecords() {
		Intent open = Vgs.fromClassTab(TestSupport.PARENT, 9);
		clock(TODAY, "07:50", "17:00", 0);
		// Day 3 of the previous month, or of the next one when today is in January, so this date
		// is never in the current month.
		LocalDate other = TODAY.withDayOfMonth(3).plusMonths(TODAY.getMonthValue() == 1 ? 1 : -1);
		clock(other, "07:40", "16:50", 0);
		CalendarTool.getInstance().setrowList(new java.util.ArrayList<>());

		SignDetailActivity screen = Vgs.start(SignDetailActivity.class, open);
		assertEquals(open.getStringExtra("timeday"), Vgs.text(screen.getWindow().getDecorView(), R.id.timeTv));
		// The month grid has 42 cells, six rows of seven.
		assertEquals(42, Vgs.adapter(screen.findViewById(R.id.calendar_gridview)).getCount());
		TestSupport.waitFor(() -> CalendarTool.getInstance().getrowList().size() == 1);
		assertEquals(TODAY + " 07:50", CalendarTool.getInstance().getrowList().get(0).getString("reachTimeFormat"));

		((RadioButton) screen.findViewById(700 + other.getMonthValue() - 1)).setChecked(true);
		// Checking a month tab, whose id is 700 plus the zero-based month, refetches; the wait
		// ends when only that month's record is listed.
		TestSupport.waitFor(() -> CalendarTool.getInstance().getrowList().size() == 1
				&& (other + " 07:40").equals(CalendarTool.getInstance().getrowList().get(0).getString("reachTimeFormat")));
	}

	/** A day of the calendar opens that day's detail with its morning and afternoon clock-in times. */
	@Test
	public void dayCellShowsThatDaysTimes() {
		Intent open = Vgs.fromClassTab(TestSupport.PARENT, 9);
		clock(TODAY, "07:50", "17:00", 0);
		CalendarTool.getInstance().setrowList(new java.util.ArrayList<>());
		SignDetailActivity screen = Vgs.start(SignDetailActivity.class, open);
		TestSupport.waitFor(() -> CalendarTool.getInstance().getrowList().size() == 1);
		ListAdapter cells = Vgs.adapter(screen.findViewById(R.id.calendar_gridview));

		// Clicking today's cell passes the morning and afternoon times in the intent.
		Intent day = clickDay(cells, TODAY.getDayOfMonth());
		assertEquals(TODAY + " 07:50", day.getStringExtra("amtime"));
		assertEquals(TODAY + " 17:00", day.getStringExtra("pmtime"));
		assertEquals(TODAY.getMonthValue(), day.getIntExtra("month", 0));
		SignDetailActivity detail = Vgs.start(SignDetailActivity.class, day);
		View root = detail.getWindow().getDecorView();
		assertEquals(TODAY + " 07:50", Vgs.text(root, R.id.amSingtimeTv));
		assertEquals(TODAY + " 17:00", Vgs.text(root, R.id.pmSingtimeTv));
		assertEquals(day.getStringExtra("timeday"), Vgs.text(root, R.id.timeTv));

		// A day without a record passes no times, and the detail shows the placeholder.
		Intent empty = clickDay(cells, TODAY.getDayOfMonth() == 1 ? 2 : 1);
		assertNull(empty.getStringExtra("amtime"));
		assertEquals("—— ——", Vgs.text(Vgs.start(SignDetailActivity.class, empty).getWindow().getDecorView(),
				R.id.amSingtimeTv));
	}

	/**
	 * Finds the shown month's cell for that day, skipping filler cells of neighbouring months,
	 * clicks its day text and returns the intent it started; fails when no such cell exists.
	 */
	private static Intent clickDay(ListAdapter cells, int dayOfMonth) {
		for (int i = 0; i < cells.getCount(); i++) {
			View cell = Vgs.row(cells, i);
			DateEntity d = (DateEntity) cell.getTag();
			if (d.isSelfMonthDate && d.day == dayOfMonth) {
				cell.findViewById(R.id.calendar_item_tv_day).performClick();
				return Vgs.next();
			}
		}
		throw new AssertionError("no day " + dayOfMonth);
	}
}
