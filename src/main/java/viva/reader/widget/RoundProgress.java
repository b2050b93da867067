package viva.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download ring over a magazine cover: the arc shows progress/max, the centre shows the percent
 * or, once hideTextProgress was called, a status text (waiting, stopped, failed). It remembers the
 * id of the magazine it shows, so that a recycled view can tell whether an update is for it.
 */
public class RoundProgress extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mMax = 100;
	private int mProgress;
	private boolean mShowTextProgress = true;
	private String mTextStatus;
	private String mMagId = "";

	public RoundProgress(Context context) {
		this(context, null);
	}

	public RoundProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Text size is 12 scaled pixels, so it follows the user's font size setting.
		mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setMax(int max) {
		mMax = max;
	}

	public void setProgress(int progress) {
		mProgress = progress;
	}

	public void setTextStatus(String textStatus) {
		mTextStatus = textStatus;
	}

	public void showTextProgress() {
		mShowTextProgress = true;
	}

	public void hideTextProgress() {
		mShowTextProgress = false;
	}

	public String getMagId() {
		return mMagId;
	}

	public void setMagId(String magId) {
		mMagId = magId;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = 3 * getResources().getDisplayMetrics().density;
		// Keeps one stroke width between the circle and the view's edge, so the ring's stroke
		// stays inside the bounds.
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.parseColor("#88000000"));
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.parseColor("#66ffffff"));
		canvas.drawCircle(cx, cy, radius, mPaint);
		// Widened to long so that 100 * progress cannot overflow when progress counts bytes. A max
		// of 0 or less gives 0% instead of dividing by zero. For example, progress 512 and max
		// 2048 give 25%, an arc of 90 degrees.
		int percent = mMax > 0 ? (int) (100L * mProgress / mMax) : 0;
		mPaint.setColor(Color.parseColor("#ff4848"));
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Starts at -90 degrees, the top of the circle, and sweeps clockwise.
		canvas.drawArc(mOval, -90, 360f * percent / 100, false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);
		// In status mode a status text that was never set (null) draws no text at all.
		String text = mShowTextProgress ? percent + "%" : mTextStatus;
		if (text != null) {
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// Moves the baseline by half of ascent plus descent, so the text's middle lands on cy
			// instead of its baseline.
			canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}
}
