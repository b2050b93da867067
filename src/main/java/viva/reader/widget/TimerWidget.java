/*
 * Draws a clock face bitmap with a fixed line pointing to twelve and a second hand that sweeps to
 * an hour position. setTime picks the target hour and starts a background thread. That thread
 * steps mCurrentTime by one hour every 10 ms toward the target and posts MSG_INVALIDATE through a
 * Handler, so onDraw runs on the UI thread and rotates the hand by 30 degrees per hour. The fields
 * shared between the worker thread and onDraw are mCurrentTime, mTempTime, isPosiDirection and
 * isThreadCanRun.
 */
package viva.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import viva.reader.R;
import viva.reader.util.DateUtil;

public class TimerWidget extends View implements Runnable {
	/**
	 * 秒针颜色
	 */
	private int mLineColor;

	private Bitmap mbg;
	/**
	 * 画笔
	 */
	private Paint mPaint;
	/**
	 * 秒针没在外框的距离
	 */
	private int mLineStopY;

	/**
	 * The needle's pivot is (mRadius, mRadius), with mRadius taken from the bitmap width alone.
	 */
	private int mbgWidth;

	/**
	 * 半径
	 */
	private int mRadius;
	/**
	 * 指针每小时转过的角度
	 */
	private float mDegress = 30;

	/**
	 * The hour the needle is currently drawn at. The animation thread changes it and onDraw reads
	 * it.
	 */
	private int mCurrentTime = 0;

	private final int MSG_INVALIDATE = 1002;

	/**
	 * The hour the animation is heading toward.
	 */
	private int mTempTime;

	/**
	 * Signed step count from the current hour to the target; only its sign is used, to choose the
	 * direction.
	 */
	private int mOffsetIndex = 0;

	private boolean isPosiDirection = true;

	private Handler mHandler;

	/**
	 * Loop flag for the animation thread. setTime sets it true and run clears it when the target
	 * or a bound is reached.
	 */
	private boolean isThreadCanRun;

	public TimerWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public TimerWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public TimerWidget(Context context) {
		super(context);
		init(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.SlideTimer);
		// Index 0 of the SlideTimer styleable gives the needle colour, with black as the default.
		mLineColor = typedArray.getColor(0, Color.BLACK);
		mbg = BitmapFactory.decodeResource(getResources(), R.drawable.clock_bg);
		// Converts 3 dp to pixels; with a density of 2.0 the needle tip stops 6 px from the top
		// edge.
		mLineStopY = (int) (3 * getResources().getDisplayMetrics().density);
		mbgWidth = mbg.getWidth();
		mRadius = mbg.getWidth() / 2;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(mLineColor);
		mPaint.setStrokeWidth(2);
		mPaint.setStyle(Paint.Style.STROKE);
		// This Handler is bound to the Looper of the thread that runs init, so invalidate runs
		// there rather than on the worker thread.
		mHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case MSG_INVALIDATE:
					invalidate();
					break;
				}
				super.handleMessage(msg);
			}
		};
		typedArray.recycle();
	}

	/**
	 * Outside one day the needle restarts from 0 and sweeps to 24, a full turn. Otherwise it moves
	 * from the hour it currently shows to the hour DateUtil derives. For example, moving from 3 to
	 * 9 goes forward 6 steps, ending at 270 degrees.
	 */
	public void setTime(long publicTime) {
		boolean isOverDay = DateUtil.isOverOneDay(publicTime);
		if (isOverDay) {
			mCurrentTime = 0;
			mTempTime = 24;
		} else {
			mTempTime = DateUtil.getHourTime(publicTime);
		}
		mOffsetIndex = mTempTime - mCurrentTime;
		isPosiDirection = mOffsetIndex >= 0;
		isThreadCanRun = true;
		// Each call starts a new thread.
		new Thread(this).start();
	}

	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mbg, 0, 0, mPaint);
		canvas.drawLine(mRadius, mRadius, mRadius, mLineStopY, mPaint);

		// 用画布移动状态的保持来画
		canvas.save();
		canvas.rotate(mCurrentTime * mDegress, mRadius, mRadius);
		// 画针画笔
		canvas.drawLine(mRadius, mRadius, mRadius, mLineStopY, mPaint);
		canvas.restore();
	}

	/**
	 * Each pass checks first whether the target is reached, then whether the value is out of
	 * range. In the forward direction, 0 to 24 takes 24 passes of about 10 ms each before
	 * mCurrentTime >= mTempTime ends the loop.
	 */
	@Override
	public void run() {
		while (isThreadCanRun) {
			try {
				Thread.sleep(10);
				if (isPosiDirection) {
					if (mCurrentTime >= mTempTime) {
						isThreadCanRun = false;
						break;
					}
				} else if (mCurrentTime <= mTempTime) {
					isThreadCanRun = false;
					break;
				}
				if (isPosiDirection) {
					if (mCurrentTime > 24) {
						mCurrentTime = 0;
						isThreadCanRun = false;
						break;
					}
				} else if (mCurrentTime < 0) {
					mCurrentTime = 0;
					isThreadCanRun = false;
					break;
				}
				mCurrentTime += (isPosiDirection ? 1 : -1);
				mHandler.sendEmptyMessage(MSG_INVALIDATE);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
