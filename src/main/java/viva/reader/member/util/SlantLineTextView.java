/*
 * A TextView that draws a straight line diagonally across its text, from the left edge to the
 * right edge, inset 3dp at top and bottom. All constructors chain into the three-argument one,
 * which stores the context and calls init to build the paint. The setters update that paint and
 * call invalidate, so the next onDraw uses the new colour or stroke width.
 */
package viva.reader.member.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import viva.reader.util.DataTools;

public class SlantLineTextView extends TextView {

    private int lineColor = Color.BLACK;
    /**
     * Holds a dp value only until init runs; after that, and after setLineHeight, it holds pixels.
     */
    private int lineHeight = 1;

    private Paint linePaint;
    private Context context;

    public SlantLineTextView(Context context) {
        this(context, null);
    }

    @SuppressWarnings("ResourceType")
    public SlantLineTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlantLineTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stored before init because both init and onDraw need it for dp-to-pixel conversion.
        this.context = context;
        init();
    }

    private void init() {
        linePaint = new Paint();
        linePaint.setColor(lineColor);
        lineHeight = DataTools.dip2px(context, lineHeight);
        linePaint.setStrokeWidth(lineHeight);

        linePaint.setAntiAlias(true);
    }

    @Override
    public void setLineHeight(int height) {
        // The argument is taken in dp and converted, so callers must not pass pixels.
        lineHeight = DataTools.dip2px(context, height);
        linePaint.setStrokeWidth(lineHeight);
        invalidate();
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        linePaint.setColor(this.lineColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text is drawn first, so the line is painted on top of it.
        super.onDraw(canvas);

        // Diagonal line from the top-left to the bottom-right, inset 3dp vertically
        canvas.drawLine(0, DataTools.dip2px(context, 3.0F), getMeasuredWidth(), getMeasuredHeight() - DataTools.dip2px(context, 3.0F), linePaint);
    }
}
