/*
 * Fills a calendar card from a CalendarBean: cover image, day, year and month, lunar text, author
 * and description. Only the (data, width, height) overload of getData binds; the other two are
 * empty. Views are looked up in onFinishInflate, which must run before binding, and there they get
 * a font loaded from assets. Date and lunar strings are split on '-' and '#', and they only show
 * when the split yields the expected number of parts.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import viva.reader.R;
import viva.reader.bean.CalendarBean;
import viva.reader.glideutil.GlideUtil;
import viva.reader.interface_viva.TopicFragmentData;
import viva.reader.util.ViewHolderUtils;

public class TemplateCalendarView extends RelativeLayout implements TopicFragmentData {
    private Context mContext;
    private ImageView coverIV;
    private TextView dayTV;
    private TextView yearAndMonthTV;
    private TextView autorTV;
    private TextView des;
    private TextView lunar;
    private Typeface tf;
    public TemplateCalendarView(Context context) {
        super(context);
        this.mContext = context;
    }

    public TemplateCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public TemplateCalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    void loadTemplateCalendarViewId() {
        // The font is created from assets on every inflate and shared by the five text views
        // below.
        tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/FZSSJW.TTF");
        coverIV = ViewHolderUtils.getViewHolderView(this, R.id.template_calendar_cover);
        dayTV = ViewHolderUtils.getViewHolderView(this, R.id.template_calendar_day);
        dayTV.setTypeface(tf);
        yearAndMonthTV = ViewHolderUtils.getViewHolderView(this, R.id.template_calendar_year_and_month);
        yearAndMonthTV.setTypeface(tf);
        autorTV = ViewHolderUtils.getViewHolderView(this, R.id.template_calendar_autor);
        autorTV.setTypeface(tf);
        des = ViewHolderUtils.getViewHolderView(this, R.id.template_calendar_des);
        des.setTypeface(tf);
        lunar = ViewHolderUtils.getViewHolderView(this, R.id.template_lunar_calendar);
        lunar.setTypeface(tf);
        coverIV = ViewHolderUtils.getViewHolderView(this,R.id.template_calendar_cover);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        loadTemplateCalendarViewId();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void getData(Object data, int width, int height) {
        // The bean's date, lunar and autor fields must be non-null, since equals is called on each
        // of them.
        if (mContext == null || data == null || !(data instanceof CalendarBean)) {
            return;
        }
        CalendarBean bean = (CalendarBean) data;
        GlideUtil.loadImage(mContext,bean.coverUrl,1f, R.drawable.my_calendar_list_default_pic,coverIV,null);
        // A date of the form "x-y-z" sets the day to z and the header to "x.y". Two parts set only
        // "x.y", and any other shape leaves both views with their previous text.
        if(!bean.date.equals("") && !bean.date.equals("-")) {
            String s[] = bean.date.split("-");
            if(s.length == 3)
                dayTV.setText(s[2]);
            if(s.length >=2)
                yearAndMonthTV.setText(s[0] + "." + s[1]);
        }
        if(!bean.lunar.equals("") && !bean.lunar.equals("#")) {
            String s2[] = bean.lunar.split("#");
            // Exactly two '#'-separated parts are needed, and only the second one is displayed.
            if(s2.length == 2) {
                lunar.setText(s2[1]);
                // Longer lunar text gets a smaller size: 4 characters get 13, 5 get 11 and 6 get 9
                // (scaled sp). Any other length keeps the size the view already has.
                switch (s2[1].length()) {
                    case 4:
                        lunar.setTextSize(13f);
                        break;
                    case 5:
                        lunar.setTextSize(11f);
                        break;
                    case 6:
                        lunar.setTextSize(9f);
                        break;
                }
            }
        }
        // An empty author hides its view.
        if(bean.autor.equals("")) {
            autorTV.setVisibility(GONE);
        } else {
            autorTV.setVisibility(VISIBLE);
            autorTV.setText(bean.autor);
        }
        des.setText(bean.content);
    }

    @Override
    public void getData(Object data, Bundle bundle, LayoutInflater inflater, String channelId) {

    }

    @Override
    public void getData(Object data, ArticleCommentBar articleBar, XListView listView, int mScrollState, int type, boolean isExposed, int id, int position) {

    }


}
