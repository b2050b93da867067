/*
 * Draws a fixed loading bitmap centred on half the display's width and height, a full ring around
 * it and a progress arc running clockwise from the top over progress/max of a turn. The ring size
 * comes from the bitmap plus a margin, and the colors, ring width, max and style come from
 * RoundProgressBar attributes read by index.
 */
package viva.reader.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import viva.reader.R;

/**
 * 带进度的圆环进度条，中间显示图片
 * 
 */
public class ImageRoundProgress extends View {

	/**
	 * 画笔对象
	 */
	private Paint paint;

	/**
	 * 圆环的颜色
	 */
	private int roundColor;

	/**
	 * 圆环进度的颜色
	 */
	private int roundProgressColor;

	/**
	 * 圆环的宽度
	 */
	private float roundWidth;

	/**
	 * 最大进度
	 */
	private int max;

	/**
	 * 当前进度
	 */
	private int progress;

	/**
	 * 是否隐藏中间的进度
	 */
	boolean isHideTextProgress;

	/**
	 * 进度的风格，实心或者空心
	 */
	private int style;

	/**
	 * 空心
	 */
	public static final int STROKE = 0;
	
	/**
	 * 实心
	 */
	public static final int FILL = 1;
	
	private Bitmap mBitmap;
	/**
	 * Ring diameter basis: bitmap size plus a 70 dp margin, taking the larger of the two sums.
	 */
	private int mBitmapWidth,mBitmapHeight,mMargin;
	private int width,height;
	/**
	 * Display size in pixels; onDraw centres on half of these, not on the view's own size, so the
	 * drawing lands at the display centre when the view starts at the screen's top-left.
	 */
	private int sw = getResources().getDisplayMetrics().widthPixels;
	private int sh = getResources().getDisplayMetrics().heightPixels;
	public ImageRoundProgress(Context context) {
		this(context, null);
	}

	public ImageRoundProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageRoundProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.night_img_loading);
		mBitmap.setDensity(getResources().getDisplayMetrics().densityDpi);
		// At density 2 the margin is 140 px, so a 100 x 80 bitmap gives 240 and 220, and width
		// becomes 240.
		mMargin = (int)(70 * getResources().getDisplayMetrics().density);
		mBitmapWidth = mBitmap.getWidth();
		mBitmapHeight = mBitmap.getHeight();
		width = mBitmapWidth + mMargin;
		height = mBitmapHeight + mMargin;
		width = Math.max(width, height);
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);

		// 获取自定义属性和默认值
		roundColor = mTypedArray.getColor(0, Color.parseColor("#2d2d2d"));
		roundProgressColor = mTypedArray.getColor(2, Color.BLACK);
		roundWidth = mTypedArray.getDimension(3, 5);
		max = mTypedArray.getInteger(7, 100);
		style = mTypedArray.getInt(9, 0);
		mTypedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centre = sw / 2;
		int centreY = sh / 2;
		canvas.drawBitmap(mBitmap, centre - mBitmapWidth/2, centreY - mBitmapHeight/2, paint);
		// Half the stroke is subtracted so the ring's outer edge sits at width/2; width 240 with a
		// 5 px stroke gives 117.5, truncated to 117.
		int radius = (int) (width / 2 - roundWidth / 2); // 圆环的半径
		paint.setColor(roundColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centre, centreY, radius, paint); // 画出圆环
		paint.setStrokeWidth(0); // 设置进度内圆的宽度
		paint.setStrokeWidth(roundWidth); // 设置进度内圆的宽度
		paint.setColor(roundProgressColor); // 设置进度的颜色
		RectF oval = new RectF(centre - radius, centreY - radius, centre
				+ radius, centreY + radius); // 用于定义的圆弧的形状和大小的界限
		paint.setStyle(Paint.Style.STROKE);
		if(max > 0){
			// The sweep is cut to whole degrees, e.g. 33 of 100 gives 118.8 and then 118; with max
			// 0 no arc is drawn.
			canvas.drawArc(oval, -90, (int) (((double)progress / (double)max) * 360), false, paint); // 根据进度画圆弧
		}
	}

	public synchronized long getMax() {
		return max;
	}

	/**
	 * 设置进度的最大值
	 */
	public synchronized void setMax(int max) {
		// Negative values are ignored; 0 is accepted and hides the arc, and the stored progress is
		// not re-clamped.
		if (max < 0) {
			return;
		}
		this.max = max;
	}

	/**
	 * 获取进度.需要同步
	 */
	public synchronized long getProgress() {
		return progress;
	}

	/**
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
	 */
	public synchronized void setProgress(int progress) {
		// Negative progress throws; a value larger than max is clamped to max before it is stored.
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}
	}

	public int getCricleColor() {
		return roundColor;
	}

	public void setCricleColor(int cricleColor) {
		this.roundColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return roundProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	public void hideTextProgress() {
		this.isHideTextProgress = true;
	}

	public void showTextProgress() {
		this.isHideTextProgress = false;
	}
}
