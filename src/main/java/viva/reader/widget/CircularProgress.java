/*
 * Draws a 270-degree arc. While spinning and visible, each draw advances the start angle by 12
 * degrees and schedules the next draw 16 ms later, so onDraw itself drives the animation and no
 * separate timer is used. stopSpinning resets the angle to zero and ends the loop at the next
 * draw.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate loading spinner: a ring arc that turns while spinning. It starts spinning when
 * shown; stopSpinning halts the turning until startSpinning is called again.
 */
public class CircularProgress extends View {

	private static final int ARC_SWEEP = 270;
	private static final int STEP_DEGREES = 12;
	private static final long FRAME_DELAY = 16;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mAngle;
	private boolean mSpinning = true;

	public CircularProgress(Context context) {
		this(context, null);
	}

	public CircularProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircularProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setColor(Color.parseColor("#ff4848"));
		mPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
	}

	public void startSpinning() {
		mSpinning = true;
		invalidate();
	}

	public void stopSpinning() {
		mSpinning = false;
		mAngle = 0;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 24 dp square unless the parent's measure spec decides otherwise. At density 2
		// that is 48 px.
		int size = (int) (24 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insetting the oval by half the stroke width keeps the whole stroke inside the padded
		// area instead of cutting off its outer half.
		float half = mPaint.getStrokeWidth() / 2;
		mOval.set(getPaddingLeft() + half, getPaddingTop() + half,
				getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
		canvas.drawArc(mOval, mAngle, ARC_SWEEP, false, mPaint);
		// A hidden view stops rescheduling itself; startSpinning, or any redraw after it becomes
		// visible, starts the loop again.
		if (mSpinning && getVisibility() == VISIBLE) {
			// The angle wraps at 360: 348 + 12 gives 0.
			mAngle = (mAngle + STEP_DEGREES) % 360;
			postInvalidateDelayed(FRAME_DELAY);
		}
	}
}
