/*
 * Builds month grids for the punch-card calendar and reports the current year and month.
 * getDateEntityList always returns 42 cells: six weeks, starting on the Sunday on or before the
 * 1st of the month. A lazily created singleton also holds the most recently set list of punch
 * records.
 */
package cn.com.minovio.child.module.classes.signcard;

import android.graphics.Point;

import cn.com.minovio.child.JSONullableObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @ClassName: CalendarTool
 * 日历工具：当前年月，某月的日历方格（6周42格，周日开始）；
 * 单例保存最近一次查询到的打卡记录
 */
public class CalendarTool {

	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private static CalendarTool instance;

	/**
	 * Replaced wholesale by setrowList; the getter returns the same reference, not a copy.
	 */
	private List<JSONullableObject> rowList = new ArrayList<JSONullableObject>();// 打卡记录

	public static CalendarTool getInstance() {
		if (instance == null) {
			instance = new CalendarTool();
		}
		return instance;
	}

	public void setrowList(List<JSONullableObject> rowList) {
		this.rowList = rowList;
	}

	public List<JSONullableObject> getrowList() {
		return rowList;
	}

	/** 当前日期的年(x)、月(y, 1-12) */
	public Point getNowCalendar() {
		Calendar now = Calendar.getInstance();
		// Calendar months start at 0, so 1 is added to give 1 to 12.
		return new Point(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
	}

	/** 某年某月(1-12)的日历方格：上月末尾几天、本月、下月开头几天，共42格 */
	public List<DateEntity> getDateEntityList(int year, int month) {
		List<DateEntity> list = new ArrayList<DateEntity>();
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		// Clearing zeroes the time fields so the date steps below move whole days from midnight.
		cal.clear();
		cal.set(year, month - 1, 1);
		// Reading the year and month back gives normalised values; for example, month 13 of 2024
		// becomes January 2025.
		int selfYear = cal.get(Calendar.YEAR);
		int selfMonth = cal.get(Calendar.MONTH);
		// 回到本月第一天所在周的周日
		cal.add(Calendar.DAY_OF_MONTH, -(cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		for (int i = 0; i < 42; i++) {
			DateEntity entity = new DateEntity();
			entity.year = cal.get(Calendar.YEAR);
			entity.month = cal.get(Calendar.MONTH) + 1;
			entity.day = cal.get(Calendar.DAY_OF_MONTH);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, which maps to indexes 0 to 6 of WEEK_DAYS.
			entity.weekDay = WEEK_DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1];
			entity.isSelfMonthDate = cal.get(Calendar.YEAR) == selfYear && cal.get(Calendar.MONTH) == selfMonth;
			// A cell is today only if both the year and the day of the year match.
			entity.isNowDate = cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)
					&& cal.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
			list.add(entity);
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return list;
	}
}
