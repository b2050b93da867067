/*
 * Draws a vertical hour scale of 24 slots with one selected slot and reports the slots the user
 * touches. init loads sizes, colours, paints and the pointer bitmap, then selects slot 0. onDraw
 * lays the rows out from top to bottom. dispatchTouchEvent maps the touch y to a slot, updates
 * mChoose during the gesture and calls the listener on release, while setmChoose lets callers move
 * the selection from outside.
 */
package viva.reader.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import viva.reader.R;
import viva.reader.util.VivaLog;

public class CTimeLineSeek extends View
{
	/**
	 * Holds 24 labels, index 0 to 23. The empty first and last entries are drawn as the s1 and s24
	 * strings only when selected, and blank otherwise.
	 */
	public static String[] mtime =
	{"", "2", "3", "4", "5",
		"6", "7", "8", "9", "10",
		"11", "12", "13", "14", "15",
		"16", "17", "18", "19", "20",
		"21", "22", "23", ""};
	
	private String s1;
	private String s24;
	
	private OnTouchingTimeChangedListener onTouchingLetterChangedListener;
	private float smallTextSize;
	private float bigTextSize;
	private Paint paint = new Paint();
	private TextPaint mChoosePaint = new TextPaint();
	private int BigTextColor;
	private int smallTextColor;
	
	/**
	 * 显示默认选择时间
	 */
	private int mChoose = -1;
	
	private float mLineX;

	private int textRightPadding;
	private int mSelectBackground;

	private Bitmap mArraw;
	
	private Rect rectText = new Rect();

	private int mBitmapWidth;
	private int mBitmapHeight;

	private Paint mLinePaint;

	private Resources mRes;

	public CTimeLineSeek(Context context)
	{
		super(context);
		init(context, null);
	}

	public CTimeLineSeek(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public CTimeLineSeek(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs)
	{
		mRes = context.getResources();
		smallTextSize = mRes.getDimensionPixelSize(R.dimen.timeline_normal_textsize);
		bigTextSize = mRes.getDimensionPixelSize(R.dimen.timeline_big_textsize);
		
		mChoosePaint.setColor(mRes.getColor(R.color.day_002));
		mChoosePaint.setTextSize(bigTextSize);
		mChoosePaint.setAntiAlias(true);
		mChoosePaint.setFakeBoldText(true);
		
		paint.setTextSize(smallTextSize);
		paint.setFakeBoldText(false);
		paint.setAntiAlias(true);
		mArraw = BitmapFactory.decodeResource(context.getResources(), R.drawable.timeline_seeker);
		mBitmapWidth = mArraw.getWidth();
		mBitmapHeight = mArraw.getHeight();
		
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setStrokeWidth(1);
		
		textRightPadding = mRes.getDimensionPixelSize(R.dimen.timeline_textRight_padding);
		s1 = mRes.getText(R.string.homepage_hour_1).toString();
		s24 = mRes.getText(R.string.homepage_hour_24).toString();
		
		// Overrides the -1 initializer, so a newly built view shows the first slot selected.
		mChoose = 0;
	}
	
	/**
	 * 
	 *<ul>
	 *<li>方法说明:设置选中的时间位置，isEnd为true时选中最后一项，否则选中前一项。</li>
	 *<li>@param mChoose
	 *<li>@param isEnd<li>
	 *</ul>
	 */
	public void setmChoose(int mChoose,boolean isEnd) 
	{
		// isEnd forces the last slot. Otherwise a positive index shifts down by one, so 5 selects
		// slot 4, while 0 or a negative value is kept.
		if (isEnd) {
			mChoose = 23;
		}else {
			if (mChoose > 0) {
				mChoose--;
			}else if (mChoose >= 24) {
				mChoose=23;
			}
		}
		this.mChoose = mChoose;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth(); 
		float singleHeight = height / (float) mtime.length;
		// The selected row is 1.5 slots tall, so the height is split into 24.5 parts: 23 rows plus
		// 1.5 fill it exactly. A height of 490 gives 20 px rows and a 30 px selected row.
		float singleHeightWithPointer = height / (mtime.length + 0.5f);
		// The scale line sits 10 px left of the right text padding, with 16 px ticks closing its
		// top and bottom.
		mLineX = width - textRightPadding - 10;
		canvas.drawLine(mLineX, 0, mLineX, height, mLinePaint);
		canvas.drawLine(mLineX - 8, 0, mLineX + 8,0, mLinePaint);
		canvas.drawLine(mLineX - 8, height -1, mLineX + 8,height -1, mLinePaint);
		if (mChoose>=0) {
			singleHeight = singleHeightWithPointer;
		}
		for (int i = 0; i < mtime.length; i++)
		{
			if (i == mChoose)
			{
				float absoulteHeight = singleHeight * 1.5f;
				paint.setColor(mRes.getColor(R.color.day_100));
				canvas.drawRect(0, 0, getWidth(), absoulteHeight, paint);
				String time = mtime[i];
				if (mChoose == 0) {					
					time = s1;
				}else if (mChoose == mtime.length -1) {
					time = s24;
				}
				mChoosePaint.getTextBounds(time, 0, time.length(), rectText);
				canvas.drawText(time, 10, (rectText.height() + absoulteHeight) / 2, mChoosePaint);
				canvas.drawBitmap(mArraw, mLineX - mBitmapWidth / 2, 
						(absoulteHeight - mBitmapHeight) / 2, paint);
				
				// Each row translates the canvas down by its own height, so every row draws
				// relative to y 0 and the translations add up down the view.
				canvas.translate(0, absoulteHeight);
			}else 
			{
				paint.setColor(mRes.getColor(R.color.day_009));
				Rect rect = new Rect();
				paint.getTextBounds(mtime[i], 0, mtime[i].length(), rect);
				// Unselected labels are right-aligned 10 px left of the line and centred in their
				// row using the text bounds height.
				float x = mLineX - paint.measureText(mtime[i]) - 10;
				float y = (rect.height() + singleHeight) / 2;
				canvas.drawText(mtime[i], x ,y, paint);
				canvas.translate(0, singleHeight);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		final int action = event.getAction();
		final float y = event.getY();

		final int oldChoose = mChoose;
		final OnTouchingTimeChangedListener listener = onTouchingLetterChangedListener;
		// Maps y to a slot as if all 24 slots were equal. For example, y 250 on a 480 px view
		// gives 12.5, which is truncated to 12; touches above or below the view give out-of-range
		// values and are ignored.
		final int c = (int) (y / getHeight() * mtime.length);
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			if (oldChoose != c)
			{
				if (c >= 0 && c >= 0 && c < mtime.length)
				{
					mChoose = c;
					invalidate();
				}
			}
			break;
		// Moves and other actions follow the finger the same way as ACTION_DOWN, redrawing only
		// when the slot changes.
		default:
			if (oldChoose != c)
			{
				if (c >= 0 && c >= 0 && c < mtime.length)
				{
					mChoose = c;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			VivaLog.d("Seek", "oldChoose ==" + oldChoose + "  c==="+c  + "listener===" + (listener == null));
			if (c >= 0 && c < mtime.length)
			{
				// On release the selection is committed and reported only when a listener is set;
				// without one, mChoose keeps the value set during the move.
				if (listener != null)
				{
					mChoose = c;
					listener.onTouchingTimeChanged(mtime[c],c);
				}
			}
			invalidate();
			break;
		}
		// Returning true consumes every event, so the view receives the whole gesture through
		// ACTION_UP.
		return true;
	}

	/**  
	 * 时间选择变化回调接口
	 *
	 */
	public interface OnTouchingTimeChangedListener
	{
		void onTouchingTimeChanged(String times, int index);
	}

	public void setOnTouchingTimeChangedListener(OnTouchingTimeChangedListener onTouchingLetterChangedListener)
	{
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}
}
