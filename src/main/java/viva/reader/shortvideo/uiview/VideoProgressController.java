/*
 * Converts between x positions on the progress strip and video times by simple proportion over
 * getDisplayWidth, with times clamped to [0, duration]. setVideoProgressView installs a touch
 * listener that moves the strip's cursor and reports each touch as a seek, or as a finished seek
 * on up or cancel. Sliders added through addRangeSliderView cover the strip and call xToTime and
 * timeToX here. The view must therefore be set before sliders are added.
 */
package viva.reader.shortvideo.uiview;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import viva.reader.shortvideo.utils.VideoProgressView;

/**
 * Maps the progress strip to the video's time: a touch on the strip seeks the preview there, and
 * range sliders laid over it turn their positions into times.
 */
public class VideoProgressController {

    public interface VideoProgressSeekListener {
        /** The touch moves over the strip, at this time (ms). */
        void onVideoProgressSeek(long time);

        /** The touch leaves the strip at this time (ms). */
        void onVideoProgressSeekFinish(long time);
    }

    private final long duration;
    private VideoProgressView progressView;
    private VideoProgressSeekListener seekListener;
    /**
     * 0 until set; getDisplayWidth then falls back to the view's own width.
     */
    private int displayWidth;

    public VideoProgressController(long duration) {
        this.duration = duration;
    }

    public void setVideoProgressView(VideoProgressView view) {
        progressView = view;
        progressView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long time = xToTime(event.getX());
                // The cursor is a fraction of the duration. With a width of 500, a duration of
                // 10000 ms and x=125, time is 2500 ms and the cursor is 0.25. A duration of 0 or
                // less puts the cursor at 0 instead of dividing by zero.
                progressView.setCursor(duration <= 0 ? 0 : (float) time / duration);
                if (seekListener != null) {
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        seekListener.onVideoProgressSeekFinish(time);
                    } else {
                        seekListener.onVideoProgressSeek(time);
                    }
                }
                // Consuming every event keeps the move and up events of the gesture coming to this
                // listener.
                return true;
            }
        });
    }

    public void setVideoProgressSeekListener(VideoProgressSeekListener listener) {
        seekListener = listener;
    }

    public void setVideoProgressDisplayWidth(int width) {
        displayWidth = width;
    }

    public void addRangeSliderView(RangeSliderViewContainer slider) {
        // Without a progress view, the slider is not attached at all.
        if (progressView != null) {
            progressView.addView(slider, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    long getDuration() {
        return duration;
    }

    int getDisplayWidth() {
        if (displayWidth > 0) return displayWidth;
        return progressView == null ? 0 : progressView.getViewWidth();
    }

    long xToTime(float x) {
        int width = getDisplayWidth();
        if (width <= 0) return 0;
        // For example, width 500, duration 10000 and x 125 give 2500 ms. x=600 gives 12000, which
        // is clamped to 10000, and a negative x clamps to 0.
        long time = (long) (x / width * duration);
        return Math.max(0, Math.min(duration, time));
    }

    float timeToX(long time) {
        // Inverse of xToTime without clamping: 2500 ms over 10000 ms at width 500 gives x=125. A
        // duration of 0 or less maps every time to 0.
        return duration <= 0 ? 0 : (float) time / duration * getDisplayWidth();
    }
}
