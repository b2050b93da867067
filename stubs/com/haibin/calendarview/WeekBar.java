// Working replacement for haibin CalendarView's WeekBar (com.haibin.calendarview), which no registry serves: the
// row of weekday labels above the month, told when the week start is set and when a day is selected.
package com.haibin.calendarview;

import android.content.Context;
import android.widget.LinearLayout;

public abstract class WeekBar extends LinearLayout {
	public WeekBar(Context context) {
		super(context);
	}

	/** weekStart: 1 = Sunday, 2 = Monday, 7 = Saturday. */
	protected abstract void onWeekStartChange(int weekStart);

	protected abstract void onDateSelected(Calendar calendar, int weekStart, boolean isClick);

	/** The column of the day's weekday when weeks start on weekStart. */
	protected int getViewIndexByCalendar(Calendar calendar, int weekStart) {
		return (calendar.dayOfWeek() - weekStart + 7) % 7;
	}
}
