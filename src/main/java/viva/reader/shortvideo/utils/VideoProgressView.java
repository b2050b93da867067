package viva.reader.shortvideo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The edited video as a strip of its thumbnails across the given width, with a cursor at the
 * preview position. Range sliders are laid over it as children.
 */
public class VideoProgressView extends FrameLayout {
    private final List<Bitmap> thumbnails = new ArrayList<>();
    private final Paint cursorPaint = new Paint();
    private final Rect dst = new Rect();
    /**
     * 0 means the laid-out width is used.
     */
    private int viewWidth;
    /** Cursor position, 0..1 of the width. */
    private float cursor;

    public VideoProgressView(Context context) {
        this(context, null);
    }

    public VideoProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; without this the strip and cursor are never
        // drawn.
        setWillNotDraw(false);
        cursorPaint.setColor(Color.WHITE);
        cursorPaint.setStrokeWidth(4);
    }

    public void setViewWidth(int width) {
        viewWidth = width;
        invalidate();
    }

    public int getViewWidth() {
        return viewWidth > 0 ? viewWidth : getWidth();
    }

    public void setThumbnailData(List<Bitmap> bitmaps) {
        thumbnails.clear();
        if (bitmaps != null) {
            // A copy of the list, so later changes by the caller show only after the next call.
            thumbnails.addAll(bitmaps);
        }
        invalidate();
    }

    /** Puts the cursor at this fraction (0..1) of the width. */
    public void setCursor(float fraction) {
        // For example, 1.3 becomes 1 and -0.2 becomes 0.
        cursor = Math.max(0, Math.min(1, fraction));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getViewWidth();
        int count = thumbnails.size();
        if (count > 0) {
            // The thumbnails share the width evenly, each scaled to the full height.
            for (int i = 0; i < count; i++) {
                Bitmap bitmap = thumbnails.get(i);
                // A missing or recycled bitmap leaves its slot empty.
                if (bitmap == null || bitmap.isRecycled()) continue;
                // Integer bounds leave no gaps. With a width of 1000 and 3 thumbnails the slots
                // are 0-333, 333-666 and 666-1000.
                dst.set(width * i / count, 0, width * (i + 1) / count, getHeight());
                canvas.drawBitmap(bitmap, null, dst, null);
            }
        }
        float x = cursor * width;
        // Drawn after the thumbnails so it lies over them. Children are drawn after onDraw, so the
        // sliders cover the cursor.
        canvas.drawLine(x, 0, x, getHeight(), cursorPaint);
    }
}
