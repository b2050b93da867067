// Working replacement for haibin CalendarView (com.haibin.calendarview.CalendarView), which no registry serves: a
// week bar over one month, starting at today's month with today selected (weeks start on Sunday). The month and
// week-bar classes come from the layout attributes month_view / week_bar_view (class names, each with a (Context)
// constructor), else plain built-in ones. It moves by month (buttons or, when scrollable, a horizontal swipe),
// marks the days given to setSchemeDate (keyed by Calendar.toString()) and reports taps and month/year changes.
package com.haibin.calendarview;

import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library, which pages months in a ViewPager, one MonthView is refilled in place for
 * each month: a horizontal drag past an eighth of the width is taken from the children, and
 * lifting the finger past a quarter of the width moves one month at once and selects its first
 * day.
 */
public class CalendarView extends LinearLayout {
	private static final int WEEK_START = java.util.Calendar.SUNDAY;

	private final MonthView monthView;
	private final WeekBar weekBar;
	private final Map<String, Calendar> schemes = new HashMap<String, Calendar>();
	private final int curYear;
	private final int curMonth;
	private int shownYear;
	private int shownMonth;
	private boolean monthViewScrollable = true;
	private float downX;
	Calendar selected;
	private OnCalendarSelectListener selectListener;
	private OnMonthChangeListener monthChangeListener;
	private OnYearChangeListener yearChangeListener;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		String monthClass = null;
		String weekBarClass = null;
		for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
			if ("month_view".equals(attrs.getAttributeName(i))) {
				monthClass = attrs.getAttributeValue(i);
			} else if ("week_bar_view".equals(attrs.getAttributeName(i))) {
				weekBarClass = attrs.getAttributeValue(i);
			}
		}
		MonthView month = create(monthClass, context);
		monthView = month != null ? month : new PlainMonthView(context);
		WeekBar bar = create(weekBarClass, context);
		weekBar = bar != null ? bar : new PlainWeekBar(context);
		monthView.calendarView = this;
		addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		weekBar.onWeekStartChange(WEEK_START);
		java.util.Calendar today = java.util.Calendar.getInstance();
		curYear = today.get(java.util.Calendar.YEAR);
		curMonth = today.get(java.util.Calendar.MONTH) + 1;
		showMonth(curYear, curMonth);
		selected = day(curYear, curMonth, today.get(java.util.Calendar.DAY_OF_MONTH));
		weekBar.onDateSelected(selected, WEEK_START, false);
	}

	@SuppressWarnings("unchecked")
	private static <T> T create(String className, Context context) {
		if (className == null) {
			return null;
		}
		try {
			return (T) Class.forName(className).getConstructor(Context.class).newInstance(context);
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot create " + className, e);
		}
	}

	private static Calendar day(int year, int month, int dayOfMonth) {
		Calendar day = new Calendar();
		day.setYear(year);
		day.setMonth(month);
		day.setDay(dayOfMonth);
		return day;
	}

	private void showMonth(int year, int month) {
		shownYear = year;
		shownMonth = month;
		java.util.Calendar date = java.util.Calendar.getInstance();
		date.clear();
		date.set(year, month - 1, 1);
		int leading = (date.get(java.util.Calendar.DAY_OF_WEEK) - WEEK_START + 7) % 7;
		int length = date.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
		date.add(java.util.Calendar.DAY_OF_MONTH, -leading);
		monthView.days.clear();
		for (int i = 0; i < ((leading + length + 6) / 7) * 7; i++) {
			Calendar day = day(date.get(java.util.Calendar.YEAR), date.get(java.util.Calendar.MONTH) + 1,
					date.get(java.util.Calendar.DAY_OF_MONTH));
			day.setCurrentMonth(day.getMonth() == month);
			monthView.days.add(day);
			date.add(java.util.Calendar.DAY_OF_MONTH, 1);
		}
		monthView.requestLayout();
		monthView.invalidate();
	}

	private void changeMonth(int delta) {
		int index = shownYear * 12 + shownMonth - 1 + delta;
		int oldYear = shownYear;
		showMonth(index / 12, index % 12 + 1);
		if (yearChangeListener != null && shownYear != oldYear) {
			yearChangeListener.onYearChange(shownYear);
		}
		if (monthChangeListener != null) {
			monthChangeListener.onMonthChange(shownYear, shownMonth);
		}
	}

	/** Shows another month and selects its first day. */
	private void moveMonth(int delta) {
		changeMonth(delta);
		for (Calendar day : monthView.days) {
			if (day.isCurrentMonth()) {
				select(day, false);
				return;
			}
		}
	}

	Calendar schemeOf(Calendar day) {
		return schemes.get(day.toString());
	}

	/** A tapped day of a neighbouring month first brings that month in. */
	void select(Calendar day, boolean isClick) {
		if (!day.isCurrentMonth()) {
			changeMonth(day.getYear() * 12 + day.getMonth() - (shownYear * 12 + shownMonth));
			for (Calendar shown : monthView.days) {
				if (shown.equals(day)) {
					day = shown;
				}
			}
		}
		selected = day;
		weekBar.onDateSelected(day, WEEK_START, isClick);
		monthView.invalidate();
		if (selectListener != null) {
			selectListener.onCalendarSelect(day, isClick);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		}
		return monthViewScrollable && event.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.abs(event.getX() - downX) > getWidth() / 8f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP && monthViewScrollable) {
			float dx = event.getX() - downX;
			if (Math.abs(dx) > getWidth() / 4f) {
				moveMonth(dx < 0 ? 1 : -1);
			}
		}
		return true;
	}

	/** Today's year. */
	public int getCurYear() {
		return curYear;
	}

	/** Today's month, 1 to 12. */
	public int getCurMonth() {
		return curMonth;
	}

	/**
	 * smoothScroll is ignored here and in scrollToPre, so the month always changes at once, where
	 * the library animates the move when it is true.
	 */
	public void scrollToNext(boolean smoothScroll) {
		moveMonth(1);
	}

	public void scrollToPre(boolean smoothScroll) {
		moveMonth(-1);
	}

	public void setMonthViewScrollable(boolean scrollable) {
		monthViewScrollable = scrollable;
	}

	public void setSchemeDate(Map<String, Calendar> schemeDates) {
		schemes.putAll(schemeDates);
		monthView.invalidate();
	}

	public void clearSchemeDate() {
		schemes.clear();
		monthView.invalidate();
	}

	public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
		selectListener = listener;
	}

	public void setOnMonthChangeListener(OnMonthChangeListener listener) {
		monthChangeListener = listener;
	}

	public void setOnYearChangeListener(OnYearChangeListener listener) {
		yearChangeListener = listener;
	}

	public interface OnCalendarSelectListener {
		/**
		 * Never called by this view, which has no date range; the library calls it for a tapped
		 * day outside its range.
		 */
		void onCalendarOutOfRange(Calendar calendar);

		void onCalendarSelect(Calendar calendar, boolean isClick);
	}

	public interface OnMonthChangeListener {
		void onMonthChange(int year, int month);
	}

	public interface OnYearChangeListener {
		void onYearChange(int year);
	}

	/** Month view used when the layout names none: a filled circle behind the selected day, a dot under marked days. */
	private static class PlainMonthView extends MonthView {
		PlainMonthView(Context context) {
			super(context);
		}

		@Override
		protected void onPreviewHook() {
		}

		@Override
		protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
			canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) * 0.4f,
					mSelectedPaint);
			return true;
		}

		@Override
		protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
			canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight * 0.85f, mItemHeight / 20f, mCurDayTextPaint);
		}

		@Override
		protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
				boolean isSelected) {
			canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, y + mTextBaseLine,
					isSelected ? mSelectTextPaint : calendar.isCurrentDay() ? mCurDayTextPaint
							: calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
		}
	}

	/** Week bar used when the layout names none: the short weekday names. */
	private static class PlainWeekBar extends WeekBar {
		PlainWeekBar(Context context) {
			super(context);
			for (int i = 0; i < 7; i++) {
				TextView label = new TextView(context);
				label.setGravity(Gravity.CENTER);
				addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			}
		}

		@Override
		protected void onWeekStartChange(int weekStart) {
			String[] names = new DateFormatSymbols().getShortWeekdays();
			for (int i = 0; i < 7; i++) {
				((TextView) getChildAt(i)).setText(names[(weekStart - 1 + i) % 7 + 1]);
			}
		}

		@Override
		protected void onDateSelected(Calendar calendar, int weekStart, boolean isClick) {
		}
	}
}
