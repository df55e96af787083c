/*
 * Holds one date string and whether that day was normal;
 * CalendarCard.initCurMonthCalendarDayStatus turns it into a day state.
 */
package com.garbevan.box.widget;

public class CDateStatus {
	private String date;
	private boolean normal;

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return this.date;
	}

	public void setNormal(boolean normal) {
		this.normal = normal;
	}

	public boolean getNormal() {
		return this.normal;
	}
}
