/*
 * Shows CalendarBean entries as full-width rows whose height is 60% of the screen width, computed
 * once in the constructor. On a 1080px-wide screen each row is 648px tall. Each row is a
 * template_calendar view, and getView passes the bean into it with getData(bean, -1, position).
 */
package viva.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.List;

import viva.reader.R;
import viva.reader.bean.CalendarBean;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.util.DeviceUtil;

public class MyCalendarListAdapter extends BaseAdapter {

    private Context context;
    private List<CalendarBean> calendarBeanList;
    private CalendarBean calendarBean;
    private int convertViewHight;

    public MyCalendarListAdapter(Context context, List<CalendarBean> calendarBeanList) {
        this.context = context;
        this.calendarBeanList = calendarBeanList;
        convertViewHight = (int) (DeviceUtil.getScreenWidth(context) * 0.6);
    }

    @Override
    public int getCount() {
        return calendarBeanList == null ? 0 : calendarBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list instead of throwing.
        if (calendarBeanList != null && calendarBeanList.size() > 0) {
            return calendarBeanList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast below needs the root of template_calendar to implement TopicFragmentData;
        // recycled views are refilled the same way as new ones.
        calendarBean = calendarBeanList.get(position);
        if (convertView == null) {
            // Inflated without a parent, so the root gets no layout params from XML; they are set
            // here to full width and the stored height.
            convertView = LayoutInflater.from(context).inflate(R.layout.template_calendar, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, convertViewHight));
        }
        ((TopicFragmentData)convertView).getData(calendarBean, -1, position);
        return convertView;
    }

}
