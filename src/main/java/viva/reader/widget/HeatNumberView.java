/*
 * Draws an integer itself and animates changes by flashing random digits. handleHeat adds to the
 * total and starts a partial animation that randomises only the digits that changed, while
 * perfromWholeAnim steps the leading digit upward and randomises the rest. A low-priority
 * background thread running run() computes frames into mFrameNumber and calls postInvalidate;
 * onDraw shows that field, and onAnimEnd settles it on the total.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Random;

public class HeatNumberView extends TextView implements Runnable {

	private final static String TAG = "HeatNumberView";
	private final static int ANIM_TYPE_PART = 1;
	private final static int ANIM_TYPE_WHOLE = 2;
	private int mAnimType = ANIM_TYPE_WHOLE;

	public final static int DEFAULT_ANIM_DURATION = 1500;
	public final static int PART_ANIM_DURATION = 800;
	/**
	 * Starts at 1500; performPartAnim sets it to 800, and perfromWholeAnim runs with whatever
	 * value is stored at that point.
	 */
	private int mAnimDuration = DEFAULT_ANIM_DURATION;

	private String DRAWING_SPACE = "  ";

	private int mTotalNumber;
	private int mFrameNumber = -1;
	private long mAnimStartTime;
	private int mChangedDigits;
	private boolean isAnimating;

	public HeatNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * This method will be called outside the HeatNumberView to update the hot,
	 * and start animation.
	 */
	public void handleHeat(final int num) {
		//给和计并上计数器
		int tempTotal = mTotalNumber + num;
		// E.g. 1234 to 1250 changes 2 trailing digits, 999 to 1000 differs in length so all 4
		// count, and an equal value gives 0, which makes each partial frame equal the total.
		mChangedDigits = computeChangedDigits(mTotalNumber, tempTotal);
		mTotalNumber = tempTotal;
		performPartAnim();
	}

	private int computeChangedDigits(int fromNum, int toNum) {
		String localStr = String.valueOf(fromNum);
		String serverStr = String.valueOf(toNum);

		int localLen = localStr.length();
		int serverLen = serverStr.length();

		int changedDigits = 0;
		if (localLen == serverLen) {
			int size = serverStr.length();
			for (int i = 0; i < size; i++) {
				if (serverStr.charAt(i) != localStr.charAt(i)) {
					changedDigits = size - i;
					break;
				}
			}
		} else {
			changedDigits = serverStr.length();
		}
		return changedDigits;
	}

	// 保留高位，把最后 digitCount 位换成随机数字
	private int buildFrameForPartAnimation(int digitCount) {
		Random random = new Random();
		// E.g. total 1250 with 2 digits: i is 100, so the frames run from 1200 to 1299.
		int i = (int) Math.pow(10, digitCount);
		int j = random.nextInt(i);
		return mTotalNumber / i * i + j;
	}

	// 根据已经过的毫秒数生成整体动画的一帧
	private int buildFrameForWholeAnimation(long milliseconds) {
		
		Random random = new Random();
		
		if (mTotalNumber <= 0) {//和计值不大于0时直接返回
			return mTotalNumber;
		}
		String localStr = String.valueOf(mTotalNumber);
		int firstDigit = localStr.charAt(0) - '0';
		
		// E.g. total 3456 over 1500 ms gives 500 ms per step, so the leading digit shows 0, 1 and
		// 2 and reaches 3 only at 1500 ms.
		int amount = mAnimDuration / firstDigit;//把动画时间按首位数字均分
		
		StringBuffer buff = new StringBuffer(localStr);

		int charAt = (int) (milliseconds / amount);
		
		buff.setCharAt(0, (char) (charAt + '0'));//首位随时间递增，其余各位取随机数字
		// Each other digit is redrawn at random from 0-9, excluding its true value.
		for (int i = 1; i < localStr.length(); i++) {
			int theChar = buff.charAt(i) - '0';
			int x = 0;
			do {
				x = (random.nextInt('9' - '0' + 1));
			} while (x == theChar);
			x = x + '0';
			buff.setCharAt(i, (char) (x));
		}

		String txt = buff.toString();
		String fv = format(txt);
		return Integer.parseInt(fv);
	}
	/**
	 * 对影响数字显示的一些特殊字符进行替换
	 */
	private String format(String s) {
		String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]";
		return s.replaceAll(regEx, "");
	}

	private void performPartAnim() {
		mAnimType = ANIM_TYPE_PART;
		mAnimDuration = PART_ANIM_DURATION;
		startAnimation();
	}

	public void perfromWholeAnim() {
		mAnimType = ANIM_TYPE_WHOLE;
		startAnimation();
	}

	@Override
	public void run() {
		// Busy loop on the worker thread: it builds a new frame and calls postInvalidate on every
		// pass until the duration passes or a frame comes out negative.
		isAnimating = true;
		mAnimStartTime = System.currentTimeMillis();
		while (true) {
			int timeDelta = (int) (System.currentTimeMillis() - mAnimStartTime);
			if (timeDelta > mAnimDuration) {
				break;
			}
			switch (mAnimType) {
			case ANIM_TYPE_PART:
				mFrameNumber = buildFrameForPartAnimation(mChangedDigits);
				break;
			case ANIM_TYPE_WHOLE:
				mFrameNumber = buildFrameForWholeAnimation(timeDelta);
				break;
			}
			if (mFrameNumber < 0) {
				break;
			}
			postInvalidate();
		}
		isAnimating = false;
		mAnimStartTime = 0;
		onAnimEnd();
	}

	private void onAnimEnd() {
		mFrameNumber = mTotalNumber;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int top = getPaddingTop();
		int bottom = getPaddingBottom();
		int left = getPaddingLeft();
		int h = getHeight();
		TextPaint paint = getPaint();
		paint.setColor(getTextColors().getDefaultColor());
		String text = String.valueOf(mFrameNumber);
		if (!TextUtils.isEmpty(text)) {
			// super.onDraw is not called, so only mFrameNumber is drawn, at the left padding with
			// a baseline at height minus both paddings minus 2.
			canvas.drawText(text, left, h - top - bottom - 2, paint);
		}
	}

	public int getTotalNumber() {
		return mTotalNumber;
	}

	public void setTotalNumber(int totalNumber) {
		// Shows the value at once; setText with two trailing spaces sizes the TextView, while
		// onDraw draws mFrameNumber.
		mTotalNumber = totalNumber;
		mFrameNumber = mTotalNumber;
		setText("" + mTotalNumber +DRAWING_SPACE);
	}

	private void startAnimation() {
		if (isAnimating) {
			return;
		}

		Thread thread = new Thread(this);
		thread.setPriority(Thread.MIN_PRIORITY);
		// If starting the thread throws OutOfMemoryError, the animation is skipped and the number
		// shown stays unchanged.
		try {
			thread.start();
		} catch (OutOfMemoryError e) {
		}
	}

}
