/*
 * Draws each day cell of a month grid for the haibin calendar library: a bitmap behind the
 * selected day, the day number, and for days with a scheme a small scheme label near the top right
 * plus a dot near the bottom. The constructor sets up the paints and dp-based sizes, and
 * onPreviewHook derives the solar term text size and a radius from the cell size. Day-number
 * colors are written into the base class's shared paints inside onDrawText, so they stay in effect
 * for later cells.
 */
package viva.reader.calendar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

import viva.reader.R;

/**
 * 此类用于自定义月视图
 */
public class CustomMonthView extends MonthView {

    /**
     * 绘制标记文本
     */
    private Paint mTextPaint = new Paint();

    /**
     * 绘制节气
     */
    private Paint mSolarTermTextPaint = new Paint();

    /**
     * 绘制圆点
     */
    private Paint mPointPaint = new Paint();


    /**
     * 绘制 默认背景
     */
    private Paint mSchemeBasicPaint = new Paint();

    /**
     * 圆形的半径
     */
    private float mCircleRadius;

    /**
     * 圆点的半径
     */
    private float mPointRadius;

    /**
     * 文本间隔（圈与字）
     */
    private int mPadding;

    /**
     * 标记文本的baseline
     */
    private float mSchemeBaseLine;

    /**
     * 按格子尺寸计算的半径
     */
    private int mRadius;

    public CustomMonthView(Context context) {
        super(context);
        // The scheme label is 8dp, white and fake-bold until onDrawText swaps in the scheme color.
        mTextPaint.setTextSize(dipToPx(context, 8));
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setFakeBoldText(true);

        mSolarTermTextPaint.setColor(0xff489dff);
        mSolarTermTextPaint.setAntiAlias(true);
        mSolarTermTextPaint.setTextAlign(Paint.Align.CENTER);

        mSchemeBasicPaint.setAntiAlias(true);
        mSchemeBasicPaint.setStyle(Paint.Style.FILL);
        mSchemeBasicPaint.setTextAlign(Paint.Align.CENTER);
        mSchemeBasicPaint.setFakeBoldText(true);
        mSchemeBasicPaint.setColor(Color.WHITE);

        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setTextAlign(Paint.Align.CENTER);
        mPointPaint.setColor(Color.RED);

        // dp values round to pixels in dipToPx; at density 2.0, 7dp becomes 14px, 3dp becomes 6px
        // and 2dp becomes 4px.
        mCircleRadius = dipToPx(getContext(), 7);
        mPadding = dipToPx(getContext(), 3);
        mPointRadius = dipToPx(context, 2);
        Paint.FontMetrics metrics = mSchemeBasicPaint.getFontMetrics();
        // Puts a text baseline inside a circle of mCircleRadius: the radius, minus the descent,
        // plus half the font's full height, plus a 1dp nudge.
        mSchemeBaseLine = mCircleRadius - metrics.descent + (metrics.bottom - metrics.top) / 2 + dipToPx(getContext(), 1);
        // A software layer is needed for the BlurMaskFilter below to render, because
        // hardware-accelerated drawing ignores mask filters; the second call replaces the layer
        // paint set by the first.
        setLayerType(View.LAYER_TYPE_SOFTWARE, mSelectedPaint);
        setLayerType(View.LAYER_TYPE_SOFTWARE, mSchemeBasicPaint);
        // SOLID blur keeps the shape opaque and adds a 28px glow around it.
        mSchemeBasicPaint.setMaskFilter(new BlurMaskFilter(28, BlurMaskFilter.Blur.SOLID));
    }


    @Override
    protected void onPreviewHook() {
        // Copies the lunar paint's current size here instead of in the constructor, so it follows
        // whatever size that paint holds when this hook runs.
        mSolarTermTextPaint.setTextSize(mCurMonthLunarTextPaint.getTextSize());
        // Divides before multiplying, so integer division truncates first; for a 100x90 cell,
        // 90/11 is 8 and times 5 gives 40.
        mRadius = Math.min(mItemWidth, mItemHeight) / 11 * 5;
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // The bitmap's top-left sits 1/16 of the width and 1/6 of the height into the cell; a
        // 96x120 cell at (0,0) gives (6,20).
        int cx = x + mItemWidth / 16;
        int cy = y + mItemHeight / 6;
        // The bitmap is decoded from resources again on every call.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.drawable.class_calendar_select_day_bg);
        canvas.drawBitmap(bmp,cx,cy,mSelectedPaint);
        return true;
    }

    /**
     * Left empty because scheme marks are drawn in onDrawText.
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
    }



    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        final int cx = x + mItemWidth / 2;
        final int cy = y + mItemHeight / 2;

        // The label starts at the cell's right edge minus padding and circle radius, with its
        // baseline mPadding plus mSchemeBaseLine below the cell top.
        if (hasScheme) {    //有特殊标记
            mTextPaint.setColor(calendar.getSchemeColor());
            canvas.drawText(calendar.getScheme(),
                    x + mItemWidth - mPadding - mCircleRadius,
                    y + mPadding + mSchemeBaseLine, mTextPaint);
            // The dot color is set on every scheme cell, replacing the red from the constructor;
            // with mPadding 6px and a 120px cell, its centre is at y+102.
            mPointPaint.setColor(Color.parseColor("#e75767"));
            canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight - mPadding*3, mPointRadius, mPointPaint);
        }

        // Applies to every day except a weekend day of the shown month, and the colors stay on
        // those shared paints for any cell drawn afterwards.
        if(!calendar.isWeekend() || !calendar.isCurrentMonth()){
            int curDayColor = Color.parseColor("#333333");//黑色日历
            int curLunarColor = Color.parseColor("#cfcfcf");//灰色农历
            mCurMonthTextPaint.setColor(curDayColor);
            mCurMonthLunarTextPaint.setColor(curLunarColor);
            mSchemeTextPaint.setColor(curDayColor);
            mSchemeLunarTextPaint.setColor(curLunarColor);
            mOtherMonthTextPaint.setColor(Color.parseColor("#e1e1e1"));
            mOtherMonthLunarTextPaint.setColor(Color.parseColor("#e1e1e1"));
        }
            // Selection wins over scheme, and scheme over the default; each branch draws the day
            // number centred at cx on the base class's text baseline offset by y.
            if (isSelected) {   //选中的日历
                canvas.drawText(String.valueOf(calendar.getDay()),
                        cx, mTextBaseLine + y,
                        mSelectTextPaint);
            } else if (hasScheme) {  //有日历标记
                canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + y,
                        calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);

            } else {  //默认日历
                // Today gets its own paint; otherwise days of the shown month use the
                // current-month paint and the rest the other-month paint.
                canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + y,
                        calendar.isCurrentDay() ? mCurDayTextPaint :
                                calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
            }


    }

    /**
     * dp转px
     *
     * @param context context
     * @param dpVal   dp
     * @return px
     */
    private static int dipToPx(Context context, float dpVal) {
        // Adding 0.5 before the int cast rounds to nearest; 7dp at density 1.5 gives 10.5 + 0.5 =
        // 11px.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
