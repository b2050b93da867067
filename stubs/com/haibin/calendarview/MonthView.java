// Working replacement for haibin CalendarView's MonthView (com.haibin.calendarview), which no registry serves: lays
// out one month as week rows of seven cells (with the neighbouring months' days filling the first and last week),
// lets a subclass draw each cell through the hooks, and reports a tapped day to its CalendarView.
package com.haibin.calendarview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Handles single taps only: unlike the library's MonthView, a long press gives no callback and no
 * date range is checked before a tapped day is selected.
 */
public abstract class MonthView extends View {
	protected int mItemWidth;
	protected int mItemHeight;
	protected float mTextBaseLine;
	protected Paint mCurMonthTextPaint = textPaint(0xff333333, 15);
	protected Paint mOtherMonthTextPaint = textPaint(0xffe1e1e1, 15);
	protected Paint mCurMonthLunarTextPaint = textPaint(0xffcfcfcf, 10);
	protected Paint mOtherMonthLunarTextPaint = textPaint(0xffe1e1e1, 10);
	protected Paint mSchemeLunarTextPaint = textPaint(0xffcfcfcf, 10);
	protected Paint mSchemeTextPaint = textPaint(0xff333333, 15);
	protected Paint mSelectTextPaint = textPaint(0xffffffff, 15);
	protected Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected Paint mCurDayTextPaint = textPaint(0xffe75767, 15);

	final List<Calendar> days = new ArrayList<Calendar>();
	CalendarView calendarView;
	private float downX;
	private float downY;

	public MonthView(Context context) {
		super(context);
		mItemHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
		mSelectedPaint.setStyle(Paint.Style.FILL);
		mSelectedPaint.setColor(0xff489dff);
		Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
		mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2;
	}

	private Paint textPaint(int color, int sp) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(sp * getContext().getResources().getDisplayMetrics().scaledDensity);
		return paint;
	}

	protected abstract void onPreviewHook();

	/** Draws the selection; returns true when the day's scheme should be drawn too. */
	protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

	protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

	protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
			boolean isSelected);

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int rows = (days.size() + 6) / 7;
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rows * mItemHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mItemWidth = getWidth() / 7;
		onPreviewHook();
		for (int i = 0; i < days.size(); i++) {
			Calendar day = days.get(i);
			int x = (i % 7) * mItemWidth;
			int y = (i / 7) * mItemHeight;
			Calendar mark = calendarView.schemeOf(day);
			boolean hasScheme = mark != null;
			day.setScheme(hasScheme ? mark.getScheme() : null);
			day.setSchemeColor(hasScheme ? mark.getSchemeColor() : 0);
			boolean isSelected = day.equals(calendarView.selected);
			boolean drawScheme = hasScheme;
			if (isSelected) {
				drawScheme = onDrawSelected(canvas, day, x, y, hasScheme) && hasScheme;
			}
			if (drawScheme) {
				onDrawScheme(canvas, day, x, y);
			}
			onDrawText(canvas, day, x, y, hasScheme, isSelected);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			float slop = mItemHeight / 4f;
			if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop && mItemWidth > 0) {
				int column = Math.min(6, (int) (event.getX() / mItemWidth));
				int index = (int) (event.getY() / mItemHeight) * 7 + column;
				if (index >= 0 && index < days.size()) {
					calendarView.select(days.get(index), true);
				}
			}
			return true;
		default:
			return true;
		}
	}
}
