package viva.reader.shortvideo.uiview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two handles over the progress strip that choose a part of the video; the parts outside are
 * shaded. A released handle reports the chosen start and end (ms). Touches away from the handles
 * go on to the strip.
 */
public class RangeSliderViewContainer extends View {

    public interface OnDurationChangeListener {
        void onDurationChange(long startTime, long endTime);
    }

    private static final int NONE = 0, LEFT = 1, RIGHT = 2;

    private VideoProgressController controller;
    private OnDurationChangeListener listener;
    private long startTime;
    private long endTime;
    private long maxDuration;
    private int dragging = NONE;
    private final float handleWidth;
    private final Paint handlePaint = new Paint();
    private final Paint shadePaint = new Paint();

    public RangeSliderViewContainer(Context context) {
        super(context);
        // Handle width in pixels is 16 dp; with density 2 that is 32 px.
        handleWidth = 16 * context.getResources().getDisplayMetrics().density;
        handlePaint.setColor(Color.parseColor("#EF630A"));
        shadePaint.setColor(Color.parseColor("#99000000"));
    }

    /**
     * @param startTime   start of the chosen part (ms)
     * @param duration    length of the chosen part (ms)
     * @param maxDuration longest part that may be chosen (ms)
     */
    public void init(VideoProgressController controller, long startTime, long duration, long maxDuration) {
        this.controller = controller;
        this.startTime = startTime;
        // The end never goes past the video. Example: video 10000, start 8000, duration 5000 gives
        // an end of 10000.
        this.endTime = Math.min(controller.getDuration(), startTime + duration);
        this.maxDuration = maxDuration;
        invalidate();
    }

    public void setDurationChangeListener(OnDurationChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (controller == null) return;
        float left = controller.timeToX(startTime);
        float right = controller.timeToX(endTime);
        canvas.drawRect(0, 0, left, getHeight(), shadePaint);
        canvas.drawRect(right, 0, controller.getDisplayWidth(), getHeight(), shadePaint);
        // Handles are drawn inside the chosen part: the start handle right of its line, the end
        // handle left of its line.
        canvas.drawRect(left, 0, left + handleWidth, getHeight(), handlePaint);
        canvas.drawRect(right - handleWidth, 0, right, getHeight(), handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (controller == null) return false;
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float left = controller.timeToX(startTime);
                float right = controller.timeToX(endTime);
                // The grab zone is 1.5 handle widths on either side of each line, e.g. 48 px for a
                // 32 px handle. Start is checked first, so it wins where the zones overlap.
                if (Math.abs(x - left) <= handleWidth * 1.5f) {
                    dragging = LEFT;
                } else if (Math.abs(x - right) <= handleWidth * 1.5f) {
                    dragging = RIGHT;
                } else {
                    dragging = NONE;
                    // Returning false on a miss lets the touch reach the strip below.
                    return false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                moveHandle(controller.xToTime(x));
                // With no handle grabbed, a move changes no times and is not consumed.
                return dragging != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging == NONE) return false;
                moveHandle(controller.xToTime(x));
                dragging = NONE;
                if (listener != null) {
                    // The listener is told only on release, not on every move.
                    listener.onDurationChange(startTime, endTime);
                }
                return true;
        }
        return false;
    }

    /** The handle follows the touch, keeping start before end and the part within maxDuration. */
    private void moveHandle(long time) {
        if (dragging == LEFT) {
            // Start stays at or before end and no more than maxDuration before it. Example: end
            // 9000, max 5000; a touch at 2000 gives 4000, and a touch at 9500 gives 9000.
            startTime = Math.max(Math.min(time, endTime), endTime - maxDuration);
        } else if (dragging == RIGHT) {
            // End stays at or after start and no more than maxDuration after it.
            endTime = Math.min(Math.max(time, startTime), startTime + maxDuration);
        }
        invalidate();
    }
}
