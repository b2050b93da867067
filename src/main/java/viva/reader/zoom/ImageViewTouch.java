/*
 * Draws the picture through two matrices. A base matrix fits it centred in the view and is
 * recomputed when the size or drawable changes; a supplementary matrix holds the user's zoom and
 * pan. Pinch and double tap change the supplementary scale and drags change its translation. Every
 * change goes through applyMatrix, which combines the two, pulls the result back inside the view
 * and keeps the mapped rect that onTouchEvent uses for the pager. The zoom is read from the
 * supplementary matrix alone, so 1 means fitted.
 */
package viva.reader.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import viva.reader.widget.CustomViewPager;

/**
 * ImageView whose picture can be pinched (1x to 4x), dragged while zoomed and zoomed by a double
 * tap. While the picture is zoomed and not at its edge, the pager given by setViewPager does not
 * take the drag as a page swipe.
 */
public class ImageViewTouch extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mRect = new RectF();
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	private CustomViewPager mViewPager;

	public ImageViewTouch(Context context) {
		this(context, null);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				// The factor is clamped so the total zoom stays within 1..4: at scale 3 a pinch
				// factor of 2 becomes 4/3.
				float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Drags pan only while zoomed; at 1x they are consumed without moving.
				if (getScale() > 1f) {
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Toggles: any zoom resets to fitted, and a fitted picture doubles around the tap
				// point.
				if (getScale() > 1f) {
					mSuppMatrix.reset();
				} else {
					mSuppMatrix.postScale(2f, 2f, e.getX(), e.getY());
				}
				applyMatrix();
				return true;
			}
		});
	}

	public void setViewPager(CustomViewPager viewPager) {
		mViewPager = viewPager;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor can call this before this class's fields are set, so the matrix
		// can still be null here.
		if (mSuppMatrix == null) {
			return;
		}
		mSuppMatrix.reset();
		fitBase();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitBase();
	}

	/** Fits the picture centred inside the view; the zoom is applied on top of this. */
	private void fitBase() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// CENTER scales uniformly to fit wholly inside the view and centres: a 1000x500 picture in
		// a 500x500 view is scaled by 0.5 to 500x250, with 125px above and below.
		mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		applyMatrix();
	}

	private float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		// Only the x scale is read; every postScale here uses equal factors and translation leaves
		// it unchanged.
		return values[Matrix.MSCALE_X];
	}

	/** Keeps the zoomed picture covering the view (or centred when smaller) and shows it. */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		// The base matrix is applied first, so zoom focus points and pans work in view pixels.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.mapRect(mRect);
		float dx = 0;
		float dy = 0;
		// A side no larger than the view is centred; a larger one is moved so no gap shows at an
		// edge. Example: view 500 wide, picture mapped to -300..300 gives dx = 200; mapped to
		// -100..700 needs no change.
		if (mRect.width() <= getWidth()) {
			dx = (getWidth() - mRect.width()) / 2 - mRect.left;
		} else if (mRect.left > 0) {
			dx = -mRect.left;
		} else if (mRect.right < getWidth()) {
			dx = getWidth() - mRect.right;
		}
		if (mRect.height() <= getHeight()) {
			dy = (getHeight() - mRect.height()) / 2 - mRect.top;
		} else if (mRect.top > 0) {
			dy = -mRect.top;
		} else if (mRect.bottom < getHeight()) {
			dy = getHeight() - mRect.bottom;
		}
		// The correction also goes into the zoom matrix, so the next gesture starts from the
		// corrected position.
		mSuppMatrix.postTranslate(dx, dy);
		mDrawMatrix.postTranslate(dx, dy);
		setImageMatrix(mDrawMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		if (mViewPager != null) {
			// The 1px slack counts a picture flush with a side as at the edge; the rect is the one
			// kept by the last applyMatrix.
			boolean atEdge = mRect.left >= -1 || mRect.right <= getWidth() + 1;
			// While zoomed, the pager is kept out unless the picture is at an edge with one finger
			// down, so a two-finger pinch is never taken as a swipe.
			mViewPager.requestDisallowInterceptTouchEvent(getScale() > 1f && (!atEdge || event.getPointerCount() > 1));
		}
		// Every event is consumed, so the detectors receive the whole gesture from its first
		// touch.
		return true;
	}
}
