// Working replacement for haibin CalendarView's Calendar (com.haibin.calendarview), which no registry serves:
// one day of the calendar view, with an optional mark (scheme text and colour). toString() is its yyyyMMdd
// key, which the view uses to find a day's mark in the map given to setSchemeDate.
package com.haibin.calendarview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Calendar implements Serializable {
	private int year;
	private int month;
	private int day;
	private boolean currentMonth;
	private String scheme;
	private int schemeColor;
	private List<Scheme> schemes;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public int getSchemeColor() {
		return schemeColor;
	}

	public void setSchemeColor(int schemeColor) {
		this.schemeColor = schemeColor;
	}

	/**
	 * Marks added here are stored but never drawn, and this Scheme is empty, unlike the library's,
	 * which carries a type, colour and text.
	 */
	public void addScheme(Scheme scheme) {
		if (schemes == null) {
			schemes = new ArrayList<Scheme>();
		}
		schemes.add(scheme);
	}

	/** True when the day belongs to the month the view shows. */
	public boolean isCurrentMonth() {
		return currentMonth;
	}

	void setCurrentMonth(boolean currentMonth) {
		this.currentMonth = currentMonth;
	}

	public boolean isCurrentDay() {
		java.util.Calendar today = java.util.Calendar.getInstance();
		return year == today.get(java.util.Calendar.YEAR) && month == today.get(java.util.Calendar.MONTH) + 1
				&& day == today.get(java.util.Calendar.DAY_OF_MONTH);
	}

	public boolean isWeekend() {
		int dayOfWeek = dayOfWeek();
		return dayOfWeek == java.util.Calendar.SATURDAY || dayOfWeek == java.util.Calendar.SUNDAY;
	}

	/** 1 = Sunday ... 7 = Saturday. */
	int dayOfWeek() {
		java.util.Calendar date = java.util.Calendar.getInstance();
		date.clear();
		date.set(year, month - 1, day);
		return date.get(java.util.Calendar.DAY_OF_WEEK);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Calendar && ((Calendar) o).year == year && ((Calendar) o).month == month
				&& ((Calendar) o).day == day;
	}

	@Override
	public int hashCode() {
		return (year * 100 + month) * 100 + day;
	}

	@Override
	public String toString() {
		return year + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
	}

	/** One more mark on a day. */
	public static class Scheme implements Serializable {
	}
}
