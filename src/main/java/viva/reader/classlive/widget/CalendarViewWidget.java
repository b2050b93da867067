/*
 * Declares a LinearLayout subclass with the three standard view constructors, each of which only
 * forwards its arguments to the matching LinearLayout constructor, plus a private helper that
 * inflates the class_calendarview layout with a null root and attachToRoot false.
 */
package viva.reader.classlive.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import viva.reader.R;

public class CalendarViewWidget extends LinearLayout {

    public CalendarViewWidget(Context context) {
        super(context);
    }

    public CalendarViewWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarViewWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.class_calendarview,null,false);

    }
}
