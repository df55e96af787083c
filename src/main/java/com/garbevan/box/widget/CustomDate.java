/*
 * Keeps a day as plain public fields, filled either from today's Calendar or from given numbers.
 * Only reset sets week, so dates built from numbers or by modifiDayForObject keep week 0.
 */
package com.garbevan.box.widget;

import java.util.Calendar;
import java.util.Locale;

/**
 * A calendar day: month runs 1 to 12, week 0 (Sunday) to 6. toString gives "yyyy-MM-dd", the
 * form of the day keys and of the date sent to the server.
 */
public class CustomDate {
	public int year;
	public int month;
	public int day;
	public int week;

	/**
	 * Today.
	 */
	public CustomDate() {
		reset();
	}

	public CustomDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	/**
	 * Sets this date back to today.
	 */
	public void reset() {
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		// Calendar counts months from 0 and weekdays from 1 (Sunday), so both are shifted: March
		// becomes 3 and Sunday becomes 0.
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}

	/**
	 * A new date in the same year and month as date, on the given day.
	 */
	public static CustomDate modifiDayForObject(CustomDate date, int day) {
		// The day is not checked against the month's length, and week stays 0.
		return new CustomDate(date.year, date.month, day);
	}

	@Override
	public String toString() {
		// Locale.US keeps the digits ASCII in any device language. Year 5, month 3, day 7 formats
		// as "0005-03-07".
		return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
	}
}
