/*
 * Draws a circular control: a ring drawable, an arc filling the fraction (mHot + mDeltaHot) /
 * mBaseHot clockwise from the top, a two-segment pointer ending in a dot, and a thermometer
 * drawable. onMeasure fixes the centre and the pointer origin, onSizeChanged turns them into
 * drawable bounds and the pointer path, and onDraw paints from those, so measuring must come
 * before layout. Pressing inside the circle starts a 50 ms Timer that calls setHotNum on a
 * PictureActivity or ComicPictureActivity host; release cancels it and asks such a host to pause
 * music and show its animation. heat() raises mHot up to a cap and starts a bounce that onDraw
 * advances frame by frame.
 */
package viva.reader.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import viva.reader.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.ComicPictureActivity;
import viva.reader.activity.PictureActivity;

public class HeatButton extends TextView implements Runnable {
	private static final String TAG = "HeatButton";
	private int mHot;
	/**
	 * Denominator of the arc fraction; setHot keeps it at least 1, or about hot / 0.95 when hot
	 * exceeds the given base.
	 */
	private int mBaseHot;
	/**
	 * Extra amount added to mHot only while the bounce animation runs; nextStep sets it each frame
	 * and returns it to 0 at the end.
	 */
	private int mDeltaHot;
	private Drawable mCircleDrawable;
	private Drawable mThermometer;
	private ColorStateList mArcColor;//和计里面的色环颜色
	private ColorStateList mArcBgColor;//和计里面的底色
	private float mArcStrokeWidth;
	private int mLineColor;//和计里面的线条颜色
	private int mCurArcColor;
	private int mCurArcBgColor;
	private int mCurTextColor;
	private TextPaint mPaint;
	
	private float mPointerLineWidth;
	private float mPointerLine1Length;
	private float mPointerLine2Length;
	private float mPointerPointRadius;
	
	private int mPointerLine1Angle = 45;
	private int mPointerLine1CenterAngle = 30;
	
	private float density;
	
	private Path mPointerPath;
	private Rect mTextBounds;
	private RectF mArcRectF;
	
	private boolean isAnimating;

	float pointerX;
	float pointerY;
	
	private float cx;
	private float cy;
	
	private boolean pressed;
	private float animDuration = 800;
	long startMillis;
	
	float pointerEndX;
	float pointerEndY;
	
	private int tickCount = 0;
	private Timer timer;
	private TimerTask task;
	private Context mContext;
	/**
	 * True for an ArticleActivity or PictureActivity host; it picks which host type the press
	 * timer and the release handling address.
	 */
	private boolean mComeFrom = false;
	/**
	 * When set, onDraw draws only the pointer and skips the ring, the arc, the thermometer and the
	 * animation step.
	 */
	private boolean mAd;
	private Handler mHandler;
	public HeatButton(Context context, AttributeSet attrs) {// 直接从xml过来
		super(context, attrs);
		this.mContext = context;
		if(mContext instanceof ArticleActivity || mContext instanceof PictureActivity){
			mComeFrom = true;
		}else{
			mComeFrom = false;
		}
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.HeatButton, 0, 0);//将attrs中的所有属性的内容读到該空的自定义属性集
		
		try {
			// Only attributes present in the XML are visited, and getIndex gives their position
			// within R.styleable.HeatButton; the ring drawable, the thermometer and both arc color
			// lists must be supplied, since later methods use them without null checks.
			int attrCount = a.getIndexCount();
			for (int i = 0; i < attrCount; i++) {
				int index = a.getIndex(i);
				switch (index) {
				case 0:
					mCircleDrawable = a.getDrawable(index);
					break;
				case 1:
					mArcStrokeWidth = a.getDimension(index, 0);
					break;
				case 2:
					mArcColor = a.getColorStateList(index);
					break;
				case 3:
					mArcBgColor = a.getColorStateList(index);
				case 4:
					mLineColor = a.getColor(index, 0);
					break;
				case 5:
					mThermometer = a.getDrawable(index);
					break;
				}
			}
		} finally {
			a.recycle();
		}

		init(context);
	}

	private void init(Context context) {
		// mPaint is the TextView's own paint, so onDraw saves and restores its color and stroke
		// width around the custom drawing.
		mPaint = getPaint();
		mPaint.setFlags(TextPaint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);

		mPointerPath = new Path();
		mTextBounds = new Rect();

		// Pointer sizes are dp converted to pixels; at density 2 the first segment is 40 px, the
		// second 16 px and the dot radius 4 px.
		density = context.getResources().getDisplayMetrics().density;
		mPointerLineWidth = 1.0f * density;
		mPointerLine1Length = 20.0f * density;
		mPointerLine2Length = 8.0f * density;
		mPointerPointRadius = 2.0f * density;
	}
	
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		int[] state = getDrawableState();
		mCircleDrawable.setState(state);
		mCurArcColor = mArcColor.getColorForState(state, 0);
		mCurArcBgColor = mArcBgColor.getColorForState(state, 0);
		mCurTextColor = getTextColors().getColorForState(state, 0);
	}

	private boolean isPointInButton(float x, float y) {
		// Compares the distance from (cx, cy) with half the ring drawable's intrinsic width; with
		// radius 50, a touch 30 right of and 40 below the centre is at distance 50 and counts as
		// inside.
		float radius = mCircleDrawable.getIntrinsicWidth() / 2f;
		float xFromCenter = Math.abs(x - cx);
		float yFromCenter = Math.abs(y - cy);
		return Math.sqrt(xFromCenter * xFromCenter + yFromCenter * yFromCenter) <= radius;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down outside the circle starts nothing, but true is still returned, so the
			// following moves and the up still arrive here and the up still notifies the host.
			if (!isPointInButton(event.getX(), event.getY())) {
				break;
			}
			pressed = true;
			setPressed(true);
			if(mComeFrom){
				// A new Timer is made for each press; the field lets ACTION_UP cancel it, while
				// the task cancels its own captured t once its tick budget runs out.
				final Timer t = new Timer();
				timer = t;
				task = new TimerTask() {
					private int ticks = 0;
					
					@Override
					public void run() {
						if (mContext != null && mContext instanceof PictureActivity) {
							((PictureActivity) mContext).setHotNum();
						}
						ticks++;
						// At one tick per 50 ms, the hundredth run, about five seconds into a
						// hold, pauses the host's music and stops this timer.
						if(ticks > 99){
							if(mContext != null && mContext instanceof PictureActivity){
								((PictureActivity) mContext).pauseMusic();
							}
							t.cancel();
						}
					}
				};
				timer.schedule(task,0,50);
			}else{
				final Timer t = new Timer();
				timer = t;
				task = new TimerTask() {
					private int ticks = 0;
					
					@Override
					public void run() {
						if (mContext != null && mContext instanceof ComicPictureActivity) {
							((ComicPictureActivity) mContext).setHotNum();
						}
						ticks++;
						if(ticks > 99){
							if(mContext != null && mContext instanceof ComicPictureActivity){
								((ComicPictureActivity) mContext).pauseMusic();
							}
							t.cancel();
						}
					}
				};
				timer.schedule(task,0,50);
			}
			
			break;
		case MotionEvent.ACTION_MOVE:
			if (pressed && !isPointInButton(event.getX(), event.getY())) {
				setPressed(false);
				pressed = false;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if(mContext != null && mContext instanceof PictureActivity){
				((PictureActivity) mContext).pauseMusic();
			}else if(mContext != null && mContext instanceof ComicPictureActivity){
				((ComicPictureActivity) mContext).pauseMusic();
			}
			// tickCount is reset here; each new press's task also counts its own fresh 100-tick budget.
			if(mComeFrom){
				tickCount = 0;
				if(mContext != null && mContext instanceof PictureActivity){
					((PictureActivity) mContext).showAnimation();
				}
				if(timer != null){
					timer.cancel();
					timer = null;
				}
			}else{
				tickCount = 0;
				if(mContext != null && mContext instanceof ComicPictureActivity){
					((ComicPictureActivity) mContext).showAnimation();
				}
				if(timer != null){
					timer.cancel();
					timer = null;
				}
			}
			if (pressed) {
				isPointInButton(event.getX(), event.getY());
				setPressed(false);
				pressed = false;
			}
			break;
		}

		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		int left = (getWidth() - mCircleDrawable.getIntrinsicWidth()) / 2;
		int right = left + mCircleDrawable.getIntrinsicWidth();
		int top = getPaddingTop();
		int bottom = top + mCircleDrawable.getIntrinsicHeight();
		mCircleDrawable.setBounds(left, top, right, bottom);

		// The arc box is inset from the drawable bounds by 11 dp minus the stroke width; at
		// density 2 with a 4 px stroke that is 18 px on each side.
		float offset = 11f * getResources().getDisplayMetrics().density
				- mArcStrokeWidth;
		mArcRectF = new RectF(left + offset, top + offset, right - offset,
				bottom - offset);

		// The path starts at the ring point and climbs at 45 degrees, with y subtracted because
		// canvas y grows downward, then runs horizontally right; at density 2 the first leg moves
		// about 28.3 px right and up, and the second 16 px right.
		mPointerPath.moveTo(pointerX, pointerY);
		
		double lineAngle = mPointerLine1Angle * Math.PI / 180;

		float lineX = (float) (pointerX + mPointerLine1Length
				* Math.cos(lineAngle));
		float lineY = (float) (pointerY - mPointerLine1Length
				* Math.sin(lineAngle));
		mPointerPath.lineTo(lineX, lineY);
		
		pointerEndX = lineX + mPointerLine2Length;
		pointerEndY = lineY;
		mPointerPath.lineTo(pointerEndX, pointerEndY);

		int left2 = (int) cx - mThermometer.getIntrinsicWidth() / 2;
		int top2 = (int) cy - mThermometer.getIntrinsicHeight() / 2;
		int right2 = left2 + mThermometer.getIntrinsicWidth();
		int bottom2 = top2 + mThermometer.getIntrinsicHeight();
		mThermometer.setBounds(left2, top2, right2, bottom2);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the measure specs and sizes the view from the ring drawable alone: diameter plus
		// padding, widened on each side by how far the pointer reaches past the ring.
		float radius = (float) mCircleDrawable.getIntrinsicWidth() / 2;

		double arcCenterAngle = mPointerLine1CenterAngle * Math.PI / 180;
		double arcCenterX = (radius * Math.cos(arcCenterAngle));
		double arcCenterY = (radius * Math.sin(arcCenterAngle));
		// 指针超出圆环的水平宽度
		double pointerExtent = mPointerLine1Length * Math.cos(mPointerLine1Angle * Math.PI / 180)
				+ mPointerLine2Length + mPointerPointRadius - (radius - arcCenterX);
		
		// Example at density 2 with radius 50: the start offset is (43.3, 25), and the extent is
		// 28.3 + 16 + 4 - (50 - 43.3) ≈ 41.6, so cx is left padding + 50 + 41.
		cx = getPaddingLeft() + radius + (int) pointerExtent;
		cy = getPaddingTop() + radius;
		
		pointerX = (float) (cx + arcCenterX);
		pointerY = (float) (cy - arcCenterY);
		
		// The extent is added on both sides to keep the ring centred; with no padding the example
		// measures 183.2, and adding 0.5 before the cast rounds that to 183.
		double measureWidth = (double) (getPaddingLeft() + getPaddingRight()) + radius * 2
				+ pointerExtent * 2;
		float measureHeight = getPaddingTop() + radius * 2 + getPaddingBottom();
		
		setMeasuredDimension((int) (0.5 + measureWidth),
				(int) (0.5f + measureHeight));
		Log.d(TAG, "measureWidth="+measureWidth+",measureHeight"+measureHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int oldColor = mPaint.getColor();
		float oldStrokeWidth = mPaint.getStrokeWidth();

		if(!mAd){
			mCircleDrawable.draw(canvas);
		}
		
		float sweepAngle;
		if(!mAd){
			// E.g. mHot 40 plus mDeltaHot 10 over mBaseHot 200 sweeps 90 degrees from -90, the
			// top; the min caps the sweep at a full circle of 360.
			sweepAngle = 360f * Math.min((float) (mHot + mDeltaHot) / (float) mBaseHot, 1f);
		}else{
			sweepAngle = 0;
		}
		// 此处绘制和计的色环
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mArcStrokeWidth);
		mPaint.setColor(mCurArcColor);
		if(!mAd){
			canvas.drawArc(mArcRectF, -90f, sweepAngle, false, mPaint);
		}

		// 绘制指针
		mPaint.setColor(mLineColor);
		mPaint.setStrokeWidth(mPointerLineWidth);
		canvas.drawPath(mPointerPath, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(pointerEndX, pointerEndY, mPointerPointRadius, mPaint);

		if(!mAd){
			mThermometer.draw(canvas);
		}
		
		// 恢复画笔
		mPaint.setColor(oldColor);
		mPaint.setStrokeWidth(oldStrokeWidth);
		// Each frame computes the next mDeltaHot and invalidates again, so the animation is paced
		// by redraws, not by a timer.
		if(!mAd && isAnimating){
			nextStep();
		}
		
		
	}

	@Override
	public void run() {
		
	}
	
	public void startAnimation() {
		if (isAnimating) {//只要是正在动画就直接return
			return;
		}
		startMillis = System.currentTimeMillis();//开始执行的时候，调用startAnimation，在UI线程马上返回，只在开始的地方做标记。
		isAnimating = true;
		invalidate();
	}

	private void nextStep() {
		// With base 200, hot 150 and 800 ms, total is 100: at 200 ms progress 0.25 gives 25, at
		// 400 ms it gives 50 so the arc is full, and at 600 ms it gives 25 again.
		int total = (mBaseHot - mHot) * 2;
		int timeDelta = (int) (System.currentTimeMillis() - startMillis);
		float progress;
		if (timeDelta > animDuration) {
			
			mDeltaHot = 0;
			isAnimating = false;
			invalidate();
			return;
		} else {
			progress = (float) timeDelta / animDuration;
			if (progress > 0.5) {
				mDeltaHot = (int) (total * (1 - progress));
			} else {
				//mDeltaHot 先增加到 mBaseHot - mHot，再回落到0.
				mDeltaHot = (int) (total * progress);
			}
		}
		invalidate();
	}

	public float getAnimDuration() {
		return animDuration;
	}

	public void setAnimDuration(int animDuration) {
		this.animDuration = animDuration;
	}

	public int getHot(){
		return mHot;
	}
	/**
	 * E.g. hot 190 with base 100 raises the base to 190 * 100 / 95 = 200, so the arc shows 95%;
	 * hot * 100 is int arithmetic and leaves int range above 21474836.
	 */
	public void setHot(int hot, int base) {
		if (hot < 0) {
			hot = 0;
		}
		if (base <= 0) {
			base = 1;
		}
		if (hot > base) {
			mHot = hot;
			mBaseHot = hot * 100 / 95;
		} else {
			mHot = hot;
			mBaseHot = base;
		}
	}
	
	public void heat(){///更新hot值，同时调用startAnimation。
		// mHot climbs by one until it reaches 95% of mBaseHot, truncated, and then stays pinned
		// there; with base 200 it stops at 190. The bounce starts only if none is already running.
		if(mHot<(int)(0.95*mBaseHot)){
			mHot++;
		}else{
			mHot = (int)(0.95*mBaseHot);
		}
		startAnimation();
	}
	
	public void setBoolean(boolean ad){
		mAd = ad;
	}
	
	public void setHandler(Handler h){
		mHandler = h;
	}
	
}
