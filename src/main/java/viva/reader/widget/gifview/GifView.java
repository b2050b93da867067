/*
 * Decodes a GIF into a Movie and sizes the view from the show dimension when one is set, else from
 * the movie's own size. On every draw it picks the frame from elapsed uptime and stretches it to
 * the view. Each draw posts the next one, so playback continues for as long as the view is drawn.
 * A new image resets mStart, so playback starts again from its first frame.
 */
package viva.reader.widget.gifview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

/**
 * Plays an animated GIF read from a stream, looping, scaled to the size given by
 * setShowDimension (else drawn at its own size).
 */
public class GifView extends View {

	private Movie mMovie;
	private long mStart;
	private int mShowWidth;
	private int mShowHeight;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(InputStream stream) {
		mMovie = Movie.decodeStream(stream);
		mStart = 0;
		// Movie drawing needs a software layer; it is not supported on hardware-accelerated
		// canvases.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		requestLayout();
		invalidate();
	}

	public void setShowDimension(int width, int height) {
		mShowWidth = width;
		mShowHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both sizes must be positive; an explicit size ignores the parent's measure spec, and a
		// zero in either falls back to the movie size.
		if (mShowWidth > 0 && mShowHeight > 0) {
			setMeasuredDimension(mShowWidth, mShowHeight);
		} else if (mMovie != null) {
			setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec), resolveSize(mMovie.height(), heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null || mMovie.width() == 0 || mMovie.height() == 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		// 0 marks playback as not started, so the first draw after setGifImage sets the time
		// origin.
		if (mStart == 0) {
			mStart = now;
		}
		// A zero reported duration becomes 1000 ms so the modulo never divides by zero. Example:
		// duration 800 with 2500 ms elapsed sets time 100.
		int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
		mMovie.setTime((int) ((now - mStart) % duration));
		canvas.save();
		// x and y are scaled separately, so the aspect ratio is not kept: a 100x50 movie in a
		// 200x200 view is drawn 2x wide and 4x tall.
		canvas.scale(getWidth() / (float) mMovie.width(), getHeight() / (float) mMovie.height());
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		postInvalidateOnAnimation();
	}
}
