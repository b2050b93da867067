/*
 * Week header for the calendar view, inflated from the custom_week_bar layout, whose children are
 * TextViews. On each date selection it clears the previously highlighted child and marks the child
 * for that date. When the week start changes it relabels every child from a string array.
 */
package viva.reader.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekBar;

import viva.reader.R;

/**
 * 自定义周栏
 */
public class CustomWeekBar extends WeekBar {
    /**
     * Index of the highlighted child; it starts at 0, so the first selection clears child 0.
     */
    private int mPreSelectedIndex;

    public CustomWeekBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.custom_week_bar, this, true);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * 触发选择
     *  @param calendar  日历
     * @param isClick   是否点击
     */
    @Override
    protected void onDateSelected(Calendar calendar, int index, boolean isClick) {

        getChildAt(mPreSelectedIndex).setSelected(false);
        int viewIndexByCalendar = getViewIndexByCalendar(calendar, index);
        getChildAt(viewIndexByCalendar).setSelected(true);
        mPreSelectedIndex = viewIndexByCalendar;
    }

    @Override
    protected void onWeekStartChange(int weekStart) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tv = (TextView) getChildAt(i);
            tv.setText(getWeekString(i, weekStart));
        }
    }

    /**
     * 修改周栏文字
     *
     * @param position  position
     * @param weekStart 起始日
     * @return 周栏文字
     */
    private String getWeekString(int position, int weekStart) {
        // Read from resources on each call, so once per child during a relabel.
        String[] weekArray = getContext().getResources().getStringArray(R.array.chinese_week_string_array);
        // Value 1 uses the array as is; 2 shifts labels by one, so position 0 takes index 1 and
        // position 6 wraps to 0; any other value shifts the other way, so position 0 takes index 6
        // and position 1 takes 0.
        if (weekStart == 1) {
            return weekArray[position];
        }
        if (weekStart == 2) {
            return weekArray[position == 6 ? 0 : position + 1];
        }
        return weekArray[position == 0 ? 6 : position - 1];
    }
}
