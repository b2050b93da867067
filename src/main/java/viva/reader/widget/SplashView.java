/*
 * Plays a fixed, timed splash animation of sixteen steps, numbered 0 to 15, on a custom Android
 * view by drawing preloaded bitmaps through moving clip rectangles, scaling and colour overlays.
 * start() records the start time and triggers the first draw. Each onDraw call computes progress
 * through the current step, moves on with nextStep() once that step's duration has passed, draws
 * the step, then measures elapsed time and calls invalidate() so the framework draws again. The
 * loop ends when nextStep() moves past step 15 or when the view is detached. The timing state
 * (step, stepStart, stepNow, stepDuration) and the single Paint and RectF are shared by all
 * frames.
 */
package viva.reader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Region.Op;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class SplashView extends View {
	
	public static final String TAG = SplashView.class.getName();
	
	/**
	 * True while the draw loop runs; onDraw calls invalidate() only while it is set, and start()
	 * ignores calls while it is true.
	 */
	private boolean mRun;

	private Paint mPaint;
	private Matrix matrix;

	private Interpolator mAccInterpolator;
	private Interpolator mDecInterpolator;
	private Interpolator mInterpolator;
	private Interpolator mSinInterpolator;

	/**
	 * Milliseconds elapsed in the current step, sampled at the end of the previous frame, so the
	 * progress a frame draws lags the clock by one frame.
	 */
	private long stepNow;
	/**
	 * Wall-clock time in ms when the current step began; start() and nextStep() reset it.
	 */
	private long stepStart;
	/**
	 * Length of the current step in ms; the initial 1400 serves step 0, because start() sets step
	 * to 0 without calling nextStep().
	 */
	private long stepDuration = 1400;
	

	/**
	 * Index of the current step: 0 through 15 are drawn, and 16 is reached only as the loop stops.
	 */
	private int step;
	/**
	 * onDraw reads indices 0 through 6, so the bitmaps must be loaded from mIds in that order with
	 * at least seven entries.
	 */
	private Bitmap[] mBitmap;
	/**
	 * onDraw reads indices 0 through 10 of these text bitmaps, loaded from mTextIds in the same
	 * order.
	 */
	private Bitmap[] mBitmapText;
	/**
	 * Multiplier applied to each step duration in nextStep(); 1 keeps the listed times, and 2
	 * would double each one.
	 */
	private static final long DURATION_STEP_SPEED = 1;
	private static final int mColor0 = 0xff333333;
	/**
	 * Has no alpha bits, which does not matter here because drawAlphaColor() takes only the red,
	 * green and blue parts and gets alpha from its own argument.
	 */
	private static final int mColor1 = 0x0d0d0d;
	private static final int mColor3 = 0xffff4d2f;
	private static final int mColor4 = 0xffffb228;
	private static final int mColor5 = 0xff005383;
	private static final int mColor6 = 0xff0fb091;
	private static final int mColor7 = 0xffffff;

	/**
	 * Scratch rectangle shared by case 4 of onDraw and by drawBitmapText(); its content is
	 * meaningful only right after it is set.
	 */
	private RectF mBitmapRect;
	Path mPath;

	private int[] mIds = new int[] {  };
	private int[] mTextIds = new int[] {  };

	public SplashView(Context context) {
		super(context);
		initView(context);
	}

	public SplashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * Builds the shared drawing objects and decodes all bitmaps up front, so onDraw does no
	 * decoding per frame; each array is sized from its id array and filled index by index.
	 */
	private void initView(Context context) {
		matrix = new Matrix();
		mPath = new Path();
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setStyle(Style.FILL);
		mBitmapRect = new RectF();
		mBitmap = new Bitmap[mIds.length];
		mBitmapText = new Bitmap[mTextIds.length];
		for (int i = 0; i < mBitmap.length; i++) {
			mBitmap[i] = BitmapFactory.decodeResource(context.getResources(), mIds[i]);
		}
		for (int i = 0; i < mBitmapText.length; i++) {
			mBitmapText[i] = BitmapFactory.decodeResource(context.getResources(), mTextIds[i]);
		}
		mAccInterpolator = new AccelerateInterpolator();
		mDecInterpolator = new DecelerateInterpolator();
		// Used as a scale factor in step 0; for example, input 0.125 gives sin(π/2) = 1 and so
		// returns 1.02, the top of its 1.00 to 1.02 range.
		mSinInterpolator = new Interpolator() {
			@Override
			public float getInterpolation(float input) {
				// Small pulse around 1.01, two full waves over the input range
				return (float) (1.01f + 0.01f * Math.sin(input * Math.PI * 4f));
			}
		};
		// Linear mapping, used for most reveals so that clip sizes grow in proportion to time.
		mInterpolator = new LinearInterpolator();
	}

	/**
	 * Resetting step, stepNow and stepStart restarts the timeline at step 0; invalidate() queues
	 * the first onDraw, which then drives all later frames.
	 */
	public void start() {
		// A second call while running returns early, so the timing of a running animation is not
		// reset.
		if (mRun) {
			return;
		}
		mRun = true;
		stepNow = 0;
		stepStart = System.currentTimeMillis();
		step = 0;
		invalidate();
	}

	/**
	 * Clearing the flag is enough to stop: the next onDraw skips invalidate(), so no further frame
	 * is requested.
	 */
	private void stop() {
		mRun = false;
	}

	// Advances to the next animation step and sets its duration; stops after the last step.
	private void nextStep() {
		// The increment runs first, so the switch below sees the new step; the first call after
		// start() lands on 1, and a call from step 15 reaches 16.
		step++;
		stepNow = 0;
		stepStart = System.currentTimeMillis();
		// Past step 15 the loop flag is cleared; step 16 takes the default duration, onDraw's
		// switch has no case for it, and no further invalidate() follows.
		if (step > 15) {
			mRun = false;
		}
		matrix.reset();
		switch (step) {
			case 0:
				stepDuration = 1400;
				break;
			case 1:
				stepDuration = 300;
				break;
			case 2:
				stepDuration = 300;
				break;
			case 3:
				stepDuration = 300;
				break;
			case 4:
				stepDuration = 2400;
				break;
			case 5:
				stepDuration = 800;
				break;
			case 6:
				stepDuration = 1300;
				break;
			case 7:
				stepDuration = 1600;
				break;
			case 8:
				stepDuration = 1460;
				break;
			case 9:
				stepDuration = 160;
				break;
			case 10:
				stepDuration = 1460;
				break;
			case 11:
				stepDuration = 1530;
				break;
			case 12:
				stepDuration = 1530;
				break;
			case 13:
				stepDuration = 230;
				break;
			case 14:
				stepDuration = 2700;
				break;
			case 15:
				stepDuration = 300;
				break;
			default:
				stepDuration = 1000;
				break;
		}
		// Scaling after the switch lets one constant stretch or shrink the whole timeline.
		stepDuration *= DURATION_STEP_SPEED;
	}


	/**
	 * Each frame picks the step, computes its 0 to 1 progress, and draws inside a save/restore
	 * pair so the step's clips and transforms do not carry into the next frame.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		final int width = getWidth();
		final int height = getHeight();
		final int widthHalf = width >> 1;
		final int heightHalf = height >> 1;
		// Op.REPLACE discards any earlier clip, so each frame starts from the full view; the steps
		// below also use REPLACE, so each clipRect sets a new area instead of narrowing the
		// previous one.
		canvas.clipRect(0, 0, width, height, Op.REPLACE);
		// The check comes before progress is computed, which keeps interpolation between 0 and 1:
		// once stepNow passes the duration, nextStep() resets it to 0.
		if (stepNow > stepDuration) {
			nextStep();
		}
		// Fits the artwork to the view width: a 1080-pixel view and a 540-pixel first bitmap give
		// 2.0, which also scales the text bitmaps and the slide distance.
		final float scale = (float) width / mBitmap[0].getWidth();
		// Progress within the current step, from 0 to 1
		final float interpolation = (float) stepNow / (float) stepDuration;
		float interpolation2;
		float bitmapScale, bitmapScale1, bitmapScale2;
		// Drift distance for the text panels, 10 bitmap pixels in view pixels; with a scale of 2.0
		// it is 20.
		final float slide = 10.0f * scale;
		canvas.save();
		// Case 4 lowers the shared paint's alpha for its text, so it is set back to opaque on each
		// frame before drawing.
		mPaint.setAlpha(0xFF);
		switch (step) {
			case 0:
				final int color00 = mColor0;
				canvas.drawColor(color00);
				float f0, f1;
				float i0 = 1.0f;
				// While f0 rises, the white overlay thickens and the image shrinks from 3x toward
				// 1x, and the clip square grows only in this first phase. At interpolation 0.2, f0
				// = decelerate(0.7) = 0.91, so the image scale is 3 − 1.82 = 1.18 times scale and
				// the overlay alpha is 232.
				if (interpolation < 0.1758242f) {
					i0 = mInterpolator.getInterpolation(interpolation / 0.1758242f);
					f0 = mDecInterpolator.getInterpolation(interpolation / (400f / 1400f));
					f1 = 3.0f - 2.0f * f0;
				} else if (interpolation < (400f / 1400f)) {
					f0 = mDecInterpolator.getInterpolation(interpolation / (400f / 1400f));
					f1 = 3.0f - 2.0f * f0;
				} else if (interpolation < (600f / 1400f)) {
					// Here the overlay fades back out: at interpolation 0.35 the inner value is
					// (0.35 − 0.2857) / 0.1429 = 0.45, decelerate gives 0.6975, so f0 = 0.3025 and
					// the overlay alpha is 77.
					f0 = 1 - mDecInterpolator.getInterpolation((interpolation - (400f / 1400f)) / 0.14285715f);
					f1 = 1.0f;
				} else {
					f1 = mSinInterpolator.getInterpolation((interpolation - 0.14285715f) / 0.85714287f);
					f0 = 0.0f;
				}
				bitmapScale = scale * f1;
				// The clip is a square centred in the view with sides up to the view height; i0
				// stays 1 after the first phase.
				float radius = i0 * heightHalf;
				canvas.clipRect(widthHalf - radius, heightHalf - radius, widthHalf + radius, heightHalf + radius, Region.Op.REPLACE);
				drawBitmap(canvas, mBitmap[0], bitmapScale);
				int color = 0xFFFFFFFF;
				// f0 drives the white overlay: 0 leaves the image as drawn, and 1 covers it fully.
				drawAlphaColor(canvas, color, (int) (f0 * 0xFF));
				break;
			case 1:
				// Step 1 opens a vertical strip from the centre: at progress 0.5 the strip spans
				// half the width, the first image outside it is veiled at alpha 127, and the
				// second image inside it at alpha 128.
				float interpolation1 = mInterpolator.getInterpolation(interpolation);
				float rateHalfSecond = widthHalf * interpolation1;
				int alphaFirst = (int) (0xFF * interpolation1);
				int colorFirst = 0xFFFFFFFF;
				drawBitmap(canvas, mBitmap[0], scale);
				drawAlphaColor(canvas, colorFirst, alphaFirst);
				canvas.clipRect(widthHalf - rateHalfSecond, 0, widthHalf + rateHalfSecond, height, Op.REPLACE);
				drawBitmap(canvas, mBitmap[1], scale);
				int colorNext = 0xFFFFFFFF;
				drawAlphaColor(canvas, colorNext, 0xFF - alphaFirst);
				break;
			case 2:
				// The second image stays underneath while the third is revealed from the right
				// edge leftward, its white veil fading from opaque to clear.
				float interpolation2_1 = mInterpolator.getInterpolation(interpolation);
				rateHalfSecond = width * interpolation2_1 * 1.0f;
				drawBitmap(canvas, mBitmap[1], scale);
				canvas.clipRect(width - rateHalfSecond, 0, width, height, Op.REPLACE);
				drawBitmap(canvas, mBitmap[2], scale);
				drawAlphaColor(canvas, 0xFFFFFFFF, 0xFF - (int) (interpolation2_1 * 0xFF));
				break;
			case 3:
				// Same pattern as step 2, but the fourth image is revealed from the left edge
				// rightward.
				final float interpolation3_1 = mInterpolator.getInterpolation(interpolation);
				final float rate3 = interpolation3_1 * 1.0f;
				drawBitmap(canvas, mBitmap[2], scale);
				canvas.clipRect(0, 0, width * rate3, height, Op.REPLACE);
				drawBitmap(canvas, mBitmap[3], scale);
				final int rate3_alpha = 0xFF - (int) (interpolation3_1 * 0xFF);
				drawAlphaColor(canvas, 0xFFFFFFFF, rate3_alpha);
				break;
			case 4:
				// Step 4 splits into phases at 1/8, 1/4 and 7/8 of its time. bitmapScale1 places
				// the first text's centre as a fraction of the width from the left (0 to 0.45,
				// 0.45 to 0.5, 0.5 to 0.55, then 0.55 to 1.0), and bitmapScale2 does the same for
				// the second text measured from the right. The values match at each boundary, so
				// the text moves without jumps.
				float x1 = 0;
				float x2 = 0;
				float a0 = 0;
				float a1 = 0;
				float a2 = 0;
				float a3 = 0;
				float reveal4 = 1.0f;
				final float k1 = 0.45f;
				final float k2 = 0.55f;
				final float dk1 = 0.05f;
				drawBitmap(canvas, mBitmap[3], scale);
				if (interpolation < (1 / 8f)) {
					interpolation2 = mInterpolator.getInterpolation(interpolation / (1 / 8f));
					reveal4 = interpolation2;
					bitmapScale1 = k1 * interpolation2;
					bitmapScale2 = 0.0f;
					a0 = interpolation2;
				} else if (interpolation < (1 / 4f)) {
					interpolation2 = mInterpolator.getInterpolation((interpolation - (1 / 8f)) / (1 / 4f - 1 / 8f));
					bitmapScale1 = k1 + (dk1 * (interpolation - (1 / 8f)) / (1 / 8f));
					bitmapScale2 = k1 * interpolation2;
					a0 = 1.0f;
					a1 = interpolation2;
					a2 = interpolation2;
				} else if (interpolation < (7 / 8f)) {
					bitmapScale1 = 0.5f + dk1 * (interpolation - (1 / 4f)) / (7 / 8f - 1 / 4f);
					a0 = 1.0f;
					a1 = 1.0f;
					a2 = 1.0f;
					bitmapScale2 = k1 + (0.1f * (interpolation - (1 / 4f)) / (7 / 8f - 1 / 4f));
				} else {
					interpolation2 = mInterpolator.getInterpolation((interpolation - (7 / 8f)) / (1 - 7 / 8f));
					bitmapScale1 = k2 + k1 * interpolation2;
					a0 = 1 - interpolation2;
					a1 = 1.0f;
					a2 = 1 - interpolation2;
					bitmapScale2 = bitmapScale1;
					a3 = interpolation2;
				}
				// The upper half is uncovered from the left as reveal4 grows, and the dark fill
				// under the first text is painted inside that area.
				canvas.clipRect(0, 0, width * reveal4, height / 2, Op.REPLACE);
				canvas.drawColor(mColor0);
				bitmapScale = 1.0f * scale;
				float wText = bitmapScale * mBitmapText[0].getWidth();
				float hText = bitmapScale * mBitmapText[0].getHeight();
				float w2Text = bitmapScale * mBitmapText[1].getWidth();
				float h2Text = bitmapScale * mBitmapText[1].getHeight();
				float deltaY = 15 * scale;
				// The first text sits deltaY above the centre line and the second deltaY below it.
				float y2 = heightHalf - hText - deltaY;
				x1 = width * bitmapScale1 - wText * 0.5f;
				x2 = width - width * bitmapScale2 - w2Text * 0.5f;
				mBitmapRect.set(x1, y2, x1 + wText, y2 + hText);
				mPaint.setAlpha((int) (0xFF * a0));
				canvas.drawBitmap(mBitmapText[0], null, mBitmapRect, mPaint);
				y2 = heightHalf + deltaY;
				// The lower half is uncovered from the right edge as a1 grows.
				canvas.clipRect(width - width * a1, heightHalf, width, height, Op.REPLACE);
				canvas.drawColor(mColor0);
				mBitmapRect.set(x2, y2, x2 + w2Text, y2 + h2Text);
				mPaint.setAlpha((int) (0xFF * a2));
				canvas.drawBitmap(mBitmapText[1], null, mBitmapRect, mPaint);
				canvas.clipRect(0, 0, width, height, Op.REPLACE);
				// a3 darkens the whole view in the last phase, matching the full fill of step 5 so
				// the change of step does not jump.
				drawAlphaColor(canvas, mColor1, (int) (0xFF * a3));
				break;
			case 5:
				// Holds a full dark fill for the whole step.
				drawAlphaColor(canvas, mColor1, 0xFF);
				break;
			case 6:
				float scale6 = 1.0f;
				final float k6;
				// k6 falls from 3.0 to 1.2 on a decelerating curve over the first 0.2308 of the
				// step, then falls linearly to 1.0 by the end, while the clip band grows from the
				// centre line to full height.
				if (interpolation < 0.23076925f) {
					scale6 = mInterpolator.getInterpolation(interpolation / 0.23076925f);
					k6 = 3.0f - 1.8f * mDecInterpolator.getInterpolation(interpolation / 0.23076925f);
				} else {
					k6 = 1.2f - 0.2f * (interpolation - 0.23076925f) / 0.7692307f;
				}
				final float scaleRadius6 = scale6 * heightHalf;
				drawAlphaColor(canvas, mColor1, 0xFF);
				canvas.clipRect(0, heightHalf - scaleRadius6, width, heightHalf + scaleRadius6, Op.REPLACE);
				drawBitmapText(canvas, mBitmapText[2], 0, mColor3, k6 * scale);
				break;
			case 7:
				float scale70_1 = 1.0f;
				float k7_1;
				float k7_2;
				// k7_1 falls from 3.0 to 1.1 and then to 0.9, and k7_2 rises from 0 to 0.9 and
				// then to 1.1, ending at the 1.1 and 0.9 scales that step 8 uses for the same two
				// bitmaps.
				if (interpolation < (0.1875f)) {
					scale70_1 = mInterpolator.getInterpolation(interpolation / 0.1875f);
					k7_1 = 3.0f - 1.9f * mDecInterpolator.getInterpolation(interpolation / 0.1875f);
					k7_2 = 0.9f * mDecInterpolator.getInterpolation(interpolation / 0.1875f);
				} else {
					final float d7 = (interpolation - (0.1875f)) * 0.2f / (1 - (0.1875f));
					k7_1 = 1.1f - d7;
					k7_2 = d7 + 0.9f;
				}
				// Step 6's text stays behind while the new panel is uncovered from the right edge.
				drawBitmapText(canvas, mBitmapText[2], 0, mColor3, 1.0f * scale);
				canvas.clipRect(width - width * scale70_1, 0, width, height, Op.REPLACE);
				drawBitmapText(canvas, mBitmapText[3], 0, mColor4, k7_2 * scale);
				// Colour 0 skips the background fill, so this text is drawn over the panel just
				// filled.
				drawBitmapText(canvas, mBitmapText[4], 0, 0, k7_1 * scale);
				break;
			case 8:
				float scale8_1 = mInterpolator.getInterpolation(interpolation);
				float scale8_2 = 1.0f;
				// Both half panels are uncovered over the first 0.089 of the step: the left one
				// grows upward from the bottom, and the right one downward from the top. dx
				// shrinks from slide to 0, so the left text settles downward and the right text
				// upward.
				if (interpolation < 0.08904109f) {
					scale8_2 = mInterpolator.getInterpolation(interpolation / 0.08904109f);
				}
				drawBitmapText(canvas, mBitmapText[3], 0, mColor4, 1.1f * scale);
				drawBitmapText(canvas, mBitmapText[4], 0, 0, 0.9f * scale);
				final float scaleHeight = scale8_2 * height;
				final float leftEnd = (int) ((width / 2f));
				canvas.clipRect(0, height - scaleHeight, leftEnd, height, Op.REPLACE);
				// Integer division centres the text by its unscaled height; drawBitmapText then
				// scales about the bitmap's own centre.
				float ty = (height - mBitmapText[5].getHeight()) / 2;
				float dx = (1 - scale8_1) * slide;
				drawBitmapText(canvas, mBitmapText[5], 1, mColor5, scale, (width / 2 - mBitmapText[5].getWidth()) / 2, ty - dx);
				canvas.clipRect(leftEnd, 0, width, scaleHeight, Op.REPLACE);
				ty = (height - mBitmapText[6].getHeight()) / 2 + dx;
				drawBitmapText(canvas, mBitmapText[6], 2, mColor6, scale, width / 2 + (width / 2 - mBitmapText[6].getWidth()) / 2, ty);
				break;
			case 9:
				// Step 9 reverses step 8: the left clip's bottom edge rises and the right clip's
				// top edge falls, uncovering the fifth image, while both texts keep drifting the
				// same way as before.
				final float scaleHeight9 = mInterpolator.getInterpolation(interpolation) * height;
				drawBitmap(canvas, mBitmap[4], scale);
				canvas.clipRect(0, 0, width / 2, height - scaleHeight9, Op.REPLACE);
				float ty9 = (height - mBitmapText[5].getHeight()) / 2;
				float dx9 = interpolation * slide;
				drawBitmapText(canvas, mBitmapText[5], 1, mColor5, scale, (width / 2 - mBitmapText[5].getWidth()) / 2, ty9 + dx9);
				canvas.clipRect(width / 2, scaleHeight9, width, height, Op.REPLACE);
				ty9 = (height - mBitmapText[6].getHeight()) / 2 - dx9;
				drawBitmapText(canvas, mBitmapText[6], 2, mColor6, scale, width / 2 + (width / 2 - mBitmapText[6].getWidth()) / 2, ty9);
				break;
			case 10:
				float scale10 = 1.0F;
				// The left panel opens from the centre line toward the left edge over the first
				// 0.089 of the step, while its text drifts right by slide to its centred spot.
				if (interpolation < 0.08904109f) {
					scale10 = mInterpolator.getInterpolation(interpolation / 0.08904109f);
				}
				drawBitmap(canvas, mBitmap[4], scale);
				float scaleWidth10 = scale10 * (int) ((width / 2f));
				canvas.clipRect((int) (width / 2f) - scaleWidth10, 0, (int) (width / 2f), height, Op.REPLACE);
				float tx10 = (width / 2 - mBitmapText[7].getWidth()) / 2 - (1 - interpolation) * slide;
				drawBitmapText(canvas, mBitmapText[7], 1, mColor3, scale, tx10, (int) ((height - mBitmapText[7].getHeight()) / 2));
				break;
			case 11:
				float scale11 = 1.0F;
				// The left panel closes from its left edge toward the centre, showing the sixth
				// image in the left half, while a right panel opens outward from the centre; the
				// left text drifts right and the right text drifts left.
				if (interpolation < 0.1503268f) {
					scale11 = mInterpolator.getInterpolation(interpolation / 0.1503268f);
				}
				final float scaleWidth11 = scale11 * (int) ((width / 2f));
				drawBitmap(canvas, mBitmap[4], scale);
				canvas.clipRect(0, 0, (int) (width / 2f), height, Op.REPLACE);
				drawBitmap(canvas, mBitmap[5], scale);
				float tx11 = (width / 2 - mBitmapText[7].getWidth()) / 2 + interpolation * slide;
				canvas.clipRect(scaleWidth11, 0, (int) (width / 2f), height, Op.REPLACE);
				drawBitmapText(canvas, mBitmapText[7], 1, mColor3, scale, tx11, (int) ((height - mBitmapText[7].getHeight()) / 2));
				canvas.clipRect((int) (width / 2f), 0, (int) (width / 2f) + scaleWidth11, height, Op.REPLACE);
				tx11 = (width / 2 + (width / 2 - mBitmapText[8].getWidth()) / 2) + (1 - interpolation) * slide;
				drawBitmapText(canvas, mBitmapText[8], 2, mColor5, scale, tx11, (int) ((height - mBitmapText[8].getHeight()) / 2));
				break;
			case 12:
				float scale12 = 1.0F;
				// Mirror of step 11: the seventh image fills the right half, the right panel
				// closes from the right edge toward the centre, and a left panel opens from the
				// centre toward the left edge.
				if (interpolation < 0.1503268f) {
					scale12 = mInterpolator.getInterpolation(interpolation / 0.1503268f);
				}
				final float scaleWidth12 = scale12 * (int) ((width / 2f));
				drawBitmap(canvas, mBitmap[5], scale);
				canvas.clipRect((int) (width / 2f), 0, width, height, Op.REPLACE);
				drawBitmap(canvas, mBitmap[6], scale);
				canvas.clipRect((int) (width / 2f), 0, width - scaleWidth12, height, Op.REPLACE);
				float tx12 = (width / 2 - mBitmapText[8].getWidth()) / 2 + width / 2 - interpolation * slide;
				drawBitmapText(canvas, mBitmapText[8], 2, mColor5, scale, tx12, (int) ((height - mBitmapText[8].getHeight()) / 2));
				canvas.clipRect((int) (width / 2f) - scaleWidth12, 0, (int) (width / 2f), height, Op.REPLACE);
				tx12 = (width / 2 - mBitmapText[9].getWidth()) / 2 - (1 - interpolation) * slide;
				drawBitmapText(canvas, mBitmapText[9], 1, mColor4, scale, tx12, (int) ((height - mBitmapText[9].getHeight()) / 2));
				break;
			case 13:
				// The last left panel closes toward the centre while its text drifts right,
				// leaving the seventh image.
				final float scaleWidth13 = mInterpolator.getInterpolation(interpolation) * widthHalf;
				drawBitmap(canvas, mBitmap[6], scale);
				canvas.clipRect(scaleWidth13, 0, widthHalf, height, Op.REPLACE);
				float tx13 = (width / 2 - mBitmapText[9].getWidth()) / 2 + interpolation * slide;
				drawBitmapText(canvas, mBitmapText[9], 1, mColor4, scale, tx13, (int) ((height - mBitmapText[9].getHeight()) / 2));
				break;
			case 14:
				final float scaleWidth14, k14;
				float scale14;
				float k14_0;
				scale14 = 1.0F;
				// k14 falls from 3.0 to 1.2 as the panel opens from the centre, rises to 1.3 by
				// 0.148 of the step, then eases to 1.0 at the end; at interpolation 0.5 it is 1.3
				// − 0.3 × 0.3519 / 0.8519 ≈ 1.176.
				if (interpolation < 0.11111111f) {
					scale14 = mInterpolator.getInterpolation(interpolation / 0.11111111f);
					k14 = 3.0F - 1.8f * scale14;
				} else if (interpolation < 0.14814815f) {
					k14 = 1.2f + ((interpolation - 0.11111111f) / 0.037037037f * 0.1f);
				} else {
					k14_0 = ((interpolation - 0.14814815f) * 0.3f / 0.8518518f);
					k14 = 1.3f - k14_0;
				}
				scaleWidth14 = scale14 * (int) ((width / 2f));
				drawBitmap(canvas, mBitmap[6], scale);
				canvas.clipRect((int) (width / 2f) - scaleWidth14, 0, (int) (width / 2f) + scaleWidth14, height, Op.REPLACE);
				drawBitmapText(canvas, mBitmapText[10], 0, mColor3, k14 * scale);
				break;
			case 15:
				// The final panel splits at the centre line: the left clip retreats to the left
				// edge and the right clip to the right edge, and both draw the same centred image
				// so it appears cut in two.
				final float scale15 = 1.0F * scale;
				float scaleWidth15 = mInterpolator.getInterpolation(interpolation) * (int) ((width / 2f));
				canvas.clipRect(0, 0, (int) (width / 2f) - scaleWidth15, height, Op.REPLACE);
				drawBitmapText(canvas, mBitmapText[10], 0, mColor3, scale15);
				canvas.clipRect((int) (width / 2f) + scaleWidth15, 0, width, height, Op.REPLACE);
				drawBitmapText(canvas, mBitmapText[10], 0, mColor3, scale15);
				// Called on each frame of this last step, so the view no longer takes clicks once
				// the animation ends.
				setClickable(false);
				break;

		}
		// Undoes the save before the switch, dropping the step's clip and any transforms.
		canvas.restore();
		if (mRun) {
			// Elapsed time is measured after drawing and used by the next frame; the invalidate()
			// call below is what keeps the loop going.
			stepNow = System.currentTimeMillis() - stepStart;
			canvas.clipRect(0, 0, width, height, Op.REPLACE);
			invalidate();
		}
	}

	/**
	 * Fills the current clip with the colour's RGB at the given alpha and ignores the colour's own
	 * alpha byte; alpha 0 draws nothing visible, and 255 covers fully.
	 */
	private void drawAlphaColor(final Canvas canvas, final int color, final int alpha) {
		canvas.drawARGB(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * Centres the bitmap on the canvas, then scales about the bitmap's own centre so it stays
	 * centred: a 540-wide bitmap on a 1080-wide canvas is shifted by 270, and at scale 2.0 it
	 * spans the full width.
	 */
	private void drawBitmap(final Canvas canvas, final Bitmap bitmap, final float scale) {
		canvas.save();
		canvas.translate((canvas.getWidth() - bitmap.getWidth()) / 2, (canvas.getHeight() - bitmap.getHeight()) / 2);
		canvas.scale(scale, scale, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		canvas.drawBitmap(bitmap, 0, 0, mPaint);
		canvas.restore();
	}

	/**
	 * Centres the bitmap on the canvas by its unscaled size, using integer division, then
	 * delegates.
	 */
	private void drawBitmapText(final Canvas canvas, final Bitmap bitmap, final int rect, final int color, final float scale) {
		drawBitmapText(canvas, bitmap, rect, color, scale, (canvas.getWidth() - bitmap.getWidth()) / 2, (canvas.getHeight() - bitmap.getHeight()) / 2);
	}

	/**
	 * rect selects the left half (1), the right half (2) or the whole canvas (any other value) for
	 * mBitmapRect. A non-zero color fills the current clip before the bitmap is drawn, so 0 means
	 * no background. tx and ty set the unscaled top-left corner, and the scale is taken about the
	 * bitmap's centre.
	 */
	private void drawBitmapText(final Canvas canvas, final Bitmap bitmap, final int rect, final int color, final float scale,
			final float tx, final float ty) {
		final float width = canvas.getWidth();
		final float height = canvas.getHeight();
		switch (rect) {
			case 1:
				final float middle1 = (int) (canvas.getWidth() / 2f);
				mBitmapRect.set(0, 0, middle1, height);
				break;
			case 2:
				final float middle2 = (int) (canvas.getWidth() / 2f);
				mBitmapRect.set(middle2, 0, canvas.getWidth(), height);
				break;
			default:
				mBitmapRect.set(0, 0, width, height);
				break;
		}
		canvas.save();
		if (color != 0) {
			canvas.drawColor(color);
		}
		canvas.translate(tx, ty);
		canvas.scale(scale, scale, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		canvas.drawBitmap(bitmap, 0, 0, mPaint);
		canvas.restore();
	}

	/**
	 * Stopping here means no further invalidate() is requested once the view is no longer
	 * attached.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stop();
	}
}
