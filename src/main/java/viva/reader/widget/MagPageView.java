/*
 * Draws mCount dots of radius 3 dp, spaced 6 dp apart and centred in the view. The dot at
 * mSelected gets one colour and the rest another. setCount changes the row width and so requests a
 * new layout, while setSelected only redraws.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator: one dot per page in a centred row, the dot of the selected page highlighted.
 */
public class MagPageView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final float mGap;
	private int mCount;
	private int mSelected;

	public MagPageView(Context context) {
		this(context, null);
	}

	public MagPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mGap = 6 * density;
	}

	public void setCount(int count) {
		mCount = count;
		// Keeps the selection in range when the count shrinks. A count of zero leaves it at 0,
		// with no dot drawn.
		if (mSelected >= count) {
			mSelected = 0;
		}
		requestLayout();
		invalidate();
	}

	/** Highlights the dot of the given page. */
	public void setSelected(int position) {
		// Any int is accepted; a position outside 0..count-1 leaves no dot highlighted.
		mSelected = position;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example at density 2: radius 6 and gap 12, so 5 dots need 5*12 + 4*12 = 108 px plus
		// padding.
		int width = (int) (mCount * 2 * mRadius + Math.max(mCount - 1, 0) * mGap) + getPaddingLeft() + getPaddingRight();
		int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float rowWidth = mCount * 2 * mRadius + Math.max(mCount - 1, 0) * mGap;
		// Moving in by half the leftover width and then one radius puts the row's centre at the
		// view's centre, even when the view is wider than measured.
		float x = (getWidth() - rowWidth) / 2 + mRadius;
		float y = getHeight() / 2f;
		for (int i = 0; i < mCount; i++) {
			mPaint.setColor(i == mSelected ? Color.parseColor("#ff4848") : Color.parseColor("#66cccccc"));
			canvas.drawCircle(x, y, mRadius, mPaint);
			x += 2 * mRadius + mGap;
		}
	}
}
