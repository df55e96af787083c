/*
 * Answers a month grid's questions with java.util.Calendar: how many days the month has, the
 * weekday it starts on, whether a CustomDate falls in the current month, and how a day is
 * formatted. Every month-based answer goes through firstDayOfMonth, a cleared Calendar set to day
 * 1.
 */
package com.garbevan.box.widget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Calendar helpers for CalendarCard. Months are 1 to 12; 0 stands for December of the year
 * before.
 */
public class DateUtil {

	public static int getCurrentMonthDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	public static int getMonthDays(int year, int month) {
		// getActualMaximum follows leap years, so month 2 gives 29 or 28 depending on the year.
		return firstDayOfMonth(year, month).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Weekday of the 1st of the month, Sunday = 0.
	 */
	public static int getWeekDayFromDate(int year, int month) {
		// A result of 3 means the 1st is a Wednesday, so a grid that starts on Sunday needs three
		// leading cells.
		return firstDayOfMonth(year, month).get(Calendar.DAY_OF_WEEK) - 1;
	}

	public static boolean isCurrentMonth(CustomDate date) {
		Calendar calendar = Calendar.getInstance();
		// Only year and month are compared; the day is ignored.
		return date.year == calendar.get(Calendar.YEAR)
				&& date.month == calendar.get(Calendar.MONTH) + 1;
	}

	/**
	 * Same form as CustomDate.toString.
	 */
	public static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	private static Calendar firstDayOfMonth(int year, int month) {
		// Calendar is lenient, so month 0 rolls back into December of the year before.
		Calendar calendar = Calendar.getInstance();
		// clear empties every field first, so none of the current hour, minute or other "now"
		// values carries into the result.
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar;
	}
}
