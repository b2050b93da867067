/*
 * HorizontalScrollView that snaps between two positions: 0 and the screen width from
 * VivaApplication.config. It takes over a drag only when horizontal movement beats vertical
 * movement by more than 3 to 1, and leaves steeper drags to its children. On release, a drag
 * longer than half the view's width snaps in the drag's direction, and a shorter one returns to
 * the last snapped offset held in current. Each scroll change is also passed to an optional
 * listener.
 */
package viva.reader.shortvideo.uiview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import viva.reader.app.VivaApplication;

public class CustomVideoHorizontalScrollView extends HorizontalScrollView {
    public interface OnScrollchangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public CustomVideoHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomVideoHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomVideoHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private float mStartY;
    private float mStartX;
    private OnScrollchangedListener listener;
    /**
     * The last snapped scroll offset, either 0 or the configured width; it starts at 0.
     */
    private int current;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float x = ev.getX();
                // For example, with a width of 1080, a drag from x=900 to x=300 gives -600; |-600|
                // > 540 and the sign is negative, so it snaps to the configured width. A 400-pixel
                // drag instead returns to current.
                if (Math.abs(x - mStartX) > (getWidth() / 2)) {
                    if ((x - mStartX) > 0) {
                        smoothScrollTo(0, 0);
                        current = 0;

                    } else {
                        smoothScrollTo(VivaApplication.config.getWidth(), 0);
                        current = VivaApplication.config.getWidth();
                    }
                } else {
                    smoothScrollTo(current, 0);
                }
                // Up and cancel are consumed here, so the base class's own release handling,
                // including any fling, is skipped and only the snap applies.
                return true;
            default:
                break;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The start point is recorded only on interception of DOWN, and onTouchEvent reads
                // mStartX on release.
                mStartX = ev.getX();
                mStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float y = ev.getY();
                // dx=90 and dy=20 gives 4.5 > 3, so the base class decides. With dy=0, any dx>0
                // gives infinity, which passes. dx=dy=0 gives NaN, which fails, so the children
                // keep the event.
                if ((Math.abs(x - mStartX) / Math.abs((y - mStartY))) > 3) {
                    return super.onInterceptTouchEvent(ev);
                }
                return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            listener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setListener(OnScrollchangedListener listener) {
        this.listener = listener;
    }
}
