/*
 * Paints a rounded, colour-coded badge behind the first text line, with the colour picked from an
 * experience value by a ladder of thresholds. setProgressNotUi stores the value and rebuilds the
 * paint. draw looks the colour up again on every frame, sizes the rectangle from the layout's
 * first line plus fixed dp paddings, then lets TextView paint the text over it.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

import viva.reader.R;

public class MasterTextView extends TextView {

    /** the step size of grade **/
    private final int GRADE_1 = 115;
    /**
     * Together with GRADE_1 above, these are the exclusive upper bounds of each grade in ascending
     * order, checked from the lowest up in getCurGrade.
     */
    private final int GRADE_2 = 400;
    private final int GRADE_3 = 856;
    private final int GRADE_4 = 1711;
    private final int GRADE_5 = 3421;
    private final int GRADE_6 = 5131;
    private final int GRADE_7 = 10375;

    private static final float CORNER_RADIUS = 7;
    private static final float PADDING_H = 5;
    private static final float PADDING_V = 1;
    private float mPaddingH;
    private float mPaddingV;
    private float mCornerRadius;
    private final RectF mRect = new RectF();
    private Paint mPaint;

    /**
     * The experience value behind the badge colour. It is 0 until setProgressNotUi is called, and
     * 0 maps to color_1.
     */
    int experence;
    Layout layout;
    int left;
    int top;

    public MasterTextView(Context context) {
        super(context);
        init();
    }

    public MasterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MasterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setProgressNotUi(int experence) {
        this.experence = experence;
        getCurGrade(experence);
        
        move();
        invalidate();
    }

    private void move() {
        init();
    }

    /**
     * Also rerun from setProgressNotUi through move, so the paint is recreated on each update.
     * Density scaling turns the dp constants into pixels: at density 2 the corner radius is 14 px
     * and the paddings are 10 px and 2 px.
     */
    private void init() {
        setFocusable(false);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getContext().getResources().getColor(getCurGrade(experence)));
        // convert from dip to pixel
        final float scale = getContext().getResources().getDisplayMetrics().density;
        mCornerRadius = CORNER_RADIUS * scale;
        mPaddingH = PADDING_H * scale;
        mPaddingV = PADDING_V * scale;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The paddings are cached here because draw uses them; draw reads the current layout, so
        // before the first measure nothing is painted behind the text.
        layout = getLayout();
        left = getCompoundPaddingLeft();
        top = getExtendedPaddingTop();
    }

    @Override
    public void draw(final Canvas canvas) {
        RectF r = mRect;

        mPaint.setColor(getContext().getResources().getColor(getCurGrade(experence)));

        layout = getLayout();
        if (layout != null) {
            r.set(left + layout.getLineLeft(0) - mPaddingH, top + layout.getLineTop(0) - mPaddingV,
                    left + layout.getLineRight(0) + mPaddingH, top + layout.getLineBottom(0)
                            + mPaddingV);
            canvas.drawRoundRect(r, mCornerRadius, mCornerRadius, mPaint);
        }
       
        // Called after the rectangle so the text is painted on top of it.
        super.draw(canvas);
    }

    /**
     * Returns a colour resource id. Negative values give color_0. A value of 500 passes the 115
     * and 400 checks and stops below 856, giving color_3. Values of 10375 and above also give
     * color_7.
     */
    private int getCurGrade(int experence) {
        if (experence < 0)
            return R.color.color_0;
        if (experence < GRADE_1) {
            return R.color.color_1;

        }
        if (experence < GRADE_2) {
            return R.color.color_2;
        }
        if (experence < GRADE_3) {
            return R.color.color_3;
        }
        if (experence < GRADE_4) {
            return R.color.color_4;
        }
        if (experence < GRADE_5) {
            return R.color.color_5;
        }
        if (experence < GRADE_6) {
            return R.color.color_6;
        }
        if (experence < GRADE_7) {
            return R.color.color_7;
        }
        return R.color.color_7;
    }
}
