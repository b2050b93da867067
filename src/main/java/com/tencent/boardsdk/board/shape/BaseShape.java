/*
 * Base of every whiteboard shape: it keeps two endpoints normalised to a 0–10000 range of the
 * surface width and height, measured before the offset and scale in force at creation, together
 * with paint, bounds and state flags. Input points go in through toLocalX/toLocalY and the surface
 * size; toCanvasX/toCanvasY and the surface size undo this in updateBounds, translate and the
 * subclasses' draw and hitTest. setStart, translate and updateEnd rebuild bounds, which isInside,
 * containsPoint, getScreenBounds and drawBounds then read. The shared dirty flag lets subclasses
 * refresh derived values lazily in draw. Equality and hashing depend only on shapeSequence and
 * owner.
 */
package com.tencent.boardsdk.board.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.Log;

import com.tencent.boardsdk.board.WhiteboardManager;
import com.tencent.boardsdk.common.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseShape implements Cloneable {
    /**
     * Log tag taken from the runtime subclass's simple name, so each subclass logs under its own
     * class name.
     */
    protected final String tag = getClass().getSimpleName();
    /**
     * Margin added on every side of the endpoint box in updateBounds, and added again in
     * getScreenBounds and drawBounds.
     */
    public static final float PADDING = 12f;

    /**
     * Canvas offset in force when the shape was created; toLocalX/toCanvasX subtract and add it.
     */
    protected float offsetX = 0;
    protected float offsetY = 0;

    /**
     * Canvas scale at creation; draw-time methods divide the current view scale by it to get
     * refScale.
     */
    protected float scale = 1f;
    protected int color = Color.BLACK;
    /**
     * Stroke width normalised by surface height: paintSize * 10000 / h, so 4 px on an 800 px
     * surface gives 50.
     */
    protected float strokeSize;

    /**
     * Endpoints in normalised local units; start and stop begin equal, and stop moves through
     * updateEnd.
     */
    protected float startX;
    protected float startY;
    protected float stopX;
    protected float stopY;
    protected Paint paint;
    protected RectF bounds;
    protected RectF dirtyBounds;

    protected DashPathEffect dashEffect;
    protected DashPathEffect hoverDashEffect;
    protected Paint boundsPaint;
    private boolean drawable = true;
    private boolean selected = false;
    private boolean locked = false;
    /**
     * Result of the most recent isInside or containsPoint call.
     */
    private boolean hit = false;
    /**
     * drawBounds paints the red outline only while this is true.
     */
    private boolean showBounds = false;
    private boolean dashed = false;
    private String owner;

    /**
     * Sequence of the latest updateEnd; separate from shapeSequence, which together with owner
     * identifies the shape in equals and hashCode.
     */
    protected long sequence;
    protected long shapeSequence;
    private long timestamp;

    /**
     * Starts true, so the first draw of a subclass that checks it refreshes derived values such as
     * bounds.
     */
    private AtomicBoolean dirty = new AtomicBoolean(true);

    /**
     * Sets only the identity and the start point; with this constructor paint, bounds and the dash
     * effects stay null.
     */
    public BaseShape(long shapeSequence, float startX, float startY) {
        this.shapeSequence = shapeSequence;
        this.startX = startX;
        this.startY = startY;
    }

    public BaseShape(@NonNull long seq, @NonNull float startX, float offsetX, @NonNull float startY, float offsetY, @NonNull int paintColor, @NonNull float paintSize, @NonNull float scale, @NonNull String owner) {
        // The surface size is read once here and used to normalise the start point and the stroke
        // width.
        float w = getCanvasWidth();
        float h = getCanvasHeight();

        this.shapeSequence = seq;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scale = scale;
        this.color = paintColor;
        float refSize = paintSize * 10000 / h;
        this.strokeSize = refSize;
        this.owner = owner;
        // Start and stop both take the first touch, so a new shape begins as a point (isPoint is
        // true). Example: x 500, offsetX 100, scale 2 and w 1000 give local 200 and a stored value
        // of 2000.
        this.startX = toLocalX(startX) * 10000 / w;
        this.startY = toLocalY(startY) * 10000 / h;
        this.stopX = toLocalX(startX) * 10000 / w;
        this.stopY = toLocalY(startY) * 10000 / h;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(this.color);
        // Converts back to pixels: refSize * h / 10000 equals paintSize, which is then multiplied
        // by the creation scale.
        paint.setStrokeWidth(refSize * h / 10000f * this.scale);
        paint.setFilterBitmap(true);

        // Two equal dash patterns: dashEffect is for the shape's own stroke through setDashed, and
        // hoverDashEffect is for the bounds outline.
        dashEffect = new DashPathEffect(new float[]{10, 4, 10, 4}, 0);
        hoverDashEffect = new DashPathEffect(new float[]{10, 4, 10, 4}, 0);

        boundsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boundsPaint.setColor(Color.RED);
        boundsPaint.setStyle(Paint.Style.STROKE);
        boundsPaint.setStrokeWidth(3f);
        boundsPaint.setPathEffect(hoverDashEffect);

        // Initial bounds are a zero-size, unpadded box at the raw input point until updateBounds
        // first runs.
        bounds = new RectF(startX, startY, startX, startY);
        dirtyBounds = new RectF(startX, startY, startX, startY);
    }

    /**
     * Convenience form with no offset and scale 1, so local coordinates equal the input.
     */
    public BaseShape(@NonNull long seq, @NonNull float startX, @NonNull float startY, @NonNull int paintColor, @NonNull float paintSize, @NonNull String owner) {
        this(seq, startX, 0, startY, 0, paintColor, paintSize, 1, owner);
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares this Paint, both bounds RectFs and the
     * dirty AtomicBoolean.
     */
    public BaseShape copyShape() throws CloneNotSupportedException {
        return (BaseShape) super.clone();
    }

    /**
     * The size is read from the WhiteboardManager config on every call, so normalised values are
     * always interpreted against the current surface.
     */
    public float getCanvasWidth() {
        return WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
    }

    public float getCanvasHeight() {
        return WhiteboardManager.getInstance().getConfig().getSurfaceHeight();
    }

    /**
     * Inverse of toCanvasX: removes the creation offset, then divides out the creation scale.
     */
    protected float toLocalX(float x) {
        return (x - offsetX) / scale;
    }

    protected float toLocalY(float y) {
        return (y - offsetY) / scale;
    }

    /**
     * Returns the shared flag itself, so callers can read or set it directly.
     */
    public AtomicBoolean getDirty() {
        return dirty;
    }

    /**
     * Moves both endpoints by a screen-space delta. Dividing by refScale = canvasScale / scale
     * expresses the delta in creation-scale units, so canvasScale 2, scale 1 and transX 10 give a
     * shift of 5. Each endpoint is denormalised, mapped to canvas, shifted, mapped back and
     * renormalised, and then bounds are rebuilt.
     */
    public void translate(float transX, float transY, float canvasScale) {

        float w = getCanvasWidth();
        float h = getCanvasHeight();

        float refScale = canvasScale / scale;
        float tx = transX / refScale;
        float ty = transY / refScale;

        startX = toLocalX(toCanvasX(startX * w / 10000) + tx) * 10000 / w;
        startY = toLocalY(toCanvasY(startY * h / 10000) + ty) * 10000 / h;
        stopX = toLocalX(toCanvasX(stopX * w / 10000) + tx) * 10000 / w;
        stopY = toLocalY(toCanvasY(stopY * h / 10000) + ty) * 10000 / h;

        updateBounds();
    }

    /**
     * Replaces the start point and the identity sequence, marks the shape dirty and recomputes
     * bounds.
     */
    public void setStart(float x, float y, long seq) {
        float w = getCanvasWidth();
        float h = getCanvasHeight();
        startX = toLocalX(x) * 10000 / w;
        startY = toLocalY(y) * 10000 / h;
        this.shapeSequence = seq;

        dirty.set(true);
        updateBounds();
    }

    /**
     * 0 selects stroke and any other value selects fill; the style field is set too, so
     * getFillType reports the choice back.
     */
    public void setFillStyle(int fillStyle) {
        if (fillStyle == 0) {
            style = Paint.Style.STROKE;
        } else {
            style = Paint.Style.FILL;
        }
        paint.setStyle(style);
    }

    public float getStartX() {
        return startX;
    }

    public float getStartY() {
        return startY;
    }

    /**
     * Maps a denormalised local value to canvas space as x * scale + offsetX.
     */
    protected float toCanvasX(float x) {
        return x * scale + offsetX;
    }

    protected float toCanvasY(float y) {
        return y * scale + offsetY;
    }

    public float getStopX() {
        return stopX;
    }

    public float getStopY() {
        return stopY;
    }

    /**
     * Null until setStyle or setFillStyle runs; OvalShape.hitTest checks it for STROKE.
     */
    Paint.Style style;

    public void setShapeSequence(long seq) {
        this.shapeSequence = seq;
    }

    /**
     * transX/transY give the view translation and scale gives the view scale; implementations
     * divide scale by this.scale to get refScale.
     */
    public abstract void draw(Canvas canvas, float transX, float transY, float scale);

    /**
     * Builds the canvas-space box of the two endpoints. Taking min and max per axis first keeps
     * left <= right after a reversed drag; the values are then denormalised, mapped with
     * toCanvasX/Y and padded by PADDING.
     */
    protected void updateBounds() {
        float w = getCanvasWidth();
        float h = getCanvasHeight();

        float x0 = startX <= stopX ? startX : stopX;
        float x1 = startX <= stopX ? stopX : startX;
        float y0 = startY <= stopY ? startY : stopY;
        float y1 = startY <= stopY ? stopY : startY;

        x0 = toCanvasX(x0 * w / 10000);
        x1 = toCanvasX(x1 * w / 10000);
        y0 = toCanvasY(y0 * h / 10000);
        y1 = toCanvasY(y1 * h / 10000);

        // Example: stored x from 1000 to 3000 with w 1000, offset 0 and scale 1 gives 100..300,
        // padded to 88..312.
        bounds.set(x0 - PADDING, y0 - PADDING, x1 + PADDING, y1 + PADDING);
    }

    public void setStyle(Paint.Style style) {
        this.style = style;
        paint.setStyle(this.style);
    }

    public Paint.Style getStyle() {
        return style;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setDirty(boolean flag) {
        dirty.set(flag);
    }

    /**
     * Only a switch to false is logged, along with the identity from toString.
     */
    public void setDrawable(boolean flag) {
        this.drawable = flag;

        if (!drawable) {
            Logger.i(tag, "setDrawable::false::::" + toString());
        }
    }

    /**
     * True only when all four mapped edges lie inside rect. An edge x maps to (x - offsetX) *
     * refScale + transX; for example, left 112, offsetX 100, refScale 2 and transX 5 give 29.
     */
    public boolean isInside(RectF rect, float transX, float transY, float scale) {
        float refScale = scale / this.scale;
        float tx = offsetX * refScale - transX;
        float ty = offsetY * refScale - transY;

        hit = bounds.left * refScale - tx >= rect.left &&
                bounds.right * refScale - tx <= rect.right &&
                bounds.top * refScale - ty >= rect.top &&
                bounds.bottom * refScale - ty <= rect.bottom;

        return hit;
    }

    /**
     * Uses the same screen mapping as isInside; a point on an edge counts as inside.
     */
    public boolean containsPoint(float hitX, float hitY, float transX, float transY, float scale) {
        float refScale = scale / this.scale;
        float tx = offsetX * refScale - transX;
        float ty = offsetY * refScale - transY;

        hit = hitX >= bounds.left * refScale - tx &&
                hitX <= bounds.right * refScale - tx &&
                hitY >= bounds.top * refScale - ty &&
                hitY <= bounds.bottom * refScale - ty;

        return hit;
    }

    // Padded bounds in screen coordinates for the given translation and scale
    public RectF getScreenBounds(float transX, float transY, float scale) {
        float refScale = scale / this.scale;
        float tx = offsetX * refScale - transX;
        float ty = offsetY * refScale - transY;

        float left = bounds.left * refScale - tx;
        float top = bounds.top * refScale - ty;
        float right = bounds.right * refScale - tx;
        float bottom = bounds.bottom * refScale - ty;

        // Adds a further PADDING in screen pixels on top of the PADDING already inside bounds,
        // which itself scales with refScale.
        return new RectF(left - PADDING, top - PADDING, right + PADDING, bottom + PADDING);
    }

    //Circle与线段是否相交
    protected boolean hitTestCircleSegment(float startX, float startY, float stopX, float stopY, float circleX, float circleY, float circleR) {
        // Solves |start + u(stop - start) - centre|² = r² as a u² + b u + c = 0, where a is the
        // squared segment length and c is the squared distance from start to the centre minus r².
        double a = Math.pow(startX - stopX, 2) + Math.pow(startY - stopY, 2);
        double b = (stopX - startX) * (startX - circleX) * 2 + (stopY - startY) * (startY - circleY) * 2;
        double c = Math.pow(circleX, 2) + Math.pow(circleY, 2) + Math.pow(startX, 2) + Math.pow(startY, 2)
                - 2 * (startX * circleX + startY * circleY) - Math.pow(circleR, 2);
        double deta = Math.pow(b, 2) - 4 * a * c;
        // For a zero-length segment there is a hit only when start lies within the circle, meaning
        // c <= 0.
        if (a == 0) {
            return c <= 0;
        }

        // The roots are the parameters where the infinite line crosses the circle; a value of u
        // from 0 to 1 lies on the segment.
        double u1 = (-b + Math.sqrt(deta)) / (2 * a);
        double u2 = (-b - Math.sqrt(deta)) / (2 * a);

        // No real roots means the line misses the circle. Otherwise it is a hit unless both
        // crossings lie before start or both lie past stop, so a segment wholly inside the circle
        // (u2 < 0, u1 > 1) is a hit. Example: segment (0,0)-(10,0) and circle (5,0) with r 2 give
        // a 100, b -100 and c 21, so the roots are 0.3 and 0.7 and the result is true.
        if (deta < 0) {

            Logger.i(tag, "doCompactChecking: no compact: delta > 0");
            return false;
        }
        // u1 或 u2满足0( 或<0 或>1) 线段与圆相交
        if (!(u1 < 0 && u2 < 0) && !(u1 > 1 && u2 > 1)) { //相交
            Log.e(tag, "doCompactChecking: found compact.");
            return true;
        } else { //不相交
            Logger.i(tag, "doCompactChecking: no compact: (u1 < 0 && u2 < 0) || (u1 > 1 && u2 > 1)");
            return false;
        }
    }

    /**
     * Default for shapes without eraser support: it never reports a hit, and LineShape and
     * OvalShape override it.
     */
    public boolean hitTest(float eraserX, float transX, float eraserY, float transY, float eraserRadius, float scale) {
        return false;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    //从生成到放大缩小过程中，Line所在坐标系的坐标
    public float getLocalStartX() {
        return startX - offsetX;
    }

    public float getLocalStartY() {
        return startY - offsetY;
    }

    public float getLocalStopX() {
        return stopX - offsetX;
    }

    public float getLocalStopY() {
        return stopY - offsetY;
    }

    public float getScale() {
        return scale;
    }

    public float getStrokeSize() {
        return strokeSize;
    }

    /**
     * Takes a pixel size, stores it normalised by height and sets the paint to size * scale; size
     * 4, h 800 and scale 2 give 50 and 8 px.
     */
    public void setStrokeSize(int size) {
        float h = getCanvasHeight();
        strokeSize = 10000f * size / h;
        paint.setStrokeWidth(size * scale);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(this.color);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getShapeSequence() {
        return shapeSequence;
    }

    public long getSequence() {
        return sequence;
    }

    /**
     * A sequence lower than the last one is only logged; the point and the sequence are still
     * applied, and the dirty flag is not touched.
     */
    public void updateEnd(float x, float y, long sequence) {
        if (sequence < this.sequence) {
            Logger.i(tag, "onActionMove: wrong seq");
        }
        float w = getCanvasWidth();
        float h = getCanvasHeight();

        stopX = toLocalX(x) * 10000 / w;
        stopY = toLocalY(y) * 10000 / h;
        this.sequence = sequence;

        updateBounds();
    }

    /**
     * Uses exact float equality, so it stays true only while stop matches start on both axes.
     */
    public boolean isPoint() {
        return stopY - startY == 0 && stopX - startX == 0;
    }

    public String getOwner() {
        return owner;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isDrawable() {
        return drawable;
    }

    /**
     * Returns 1 only for FILL; STROKE, FILL_AND_STROKE or an unset style give 0.
     */
    public int getFillType() {
        return style == Paint.Style.FILL ? 1 : 0;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    /**
     * Maps bounds with the caller's scale and offset, which subclasses pass as refScale and their
     * screen offsets. It then pads once more and reuses dirtyBounds instead of allocating a RectF
     * each frame.
     */
    public void drawBounds(Canvas canvas, float scale, float offsetX, float offsetY) {
        if (!showBounds) {
            return;
        }
        float left = bounds.left * scale - offsetX;
        float top = bounds.top * scale - offsetY;
        float right = bounds.right * scale - offsetX;
        float bottom = bounds.bottom * scale - offsetY;
        dirtyBounds.set(left - PADDING, top - PADDING, right + PADDING, bottom + PADDING);

        canvas.drawRect(dirtyBounds, boundsPaint);
    }

    public void setShowBounds(boolean showBounds) {
        this.showBounds = showBounds;
    }

    public boolean isDashed() {
        return dashed;
    }

    /**
     * Turning dashing off removes any path effect from the paint.
     */
    public void setDashed(boolean dashed) {
        this.dashed = dashed;
        Paint p = paint;
        p.setPathEffect(dashed ? dashEffect : null);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyShape();
    }

    /**
     * Identity is shapeSequence plus owner, so two objects for the same stroke from the same owner
     * compare equal whatever their geometry.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        BaseShape another = (BaseShape) obj;
        if (another == null)
            return false;

        if (shapeSequence == another.shapeSequence) {
            return owner.equals(another.owner);
        }
        return false;
    }

    /**
     * Folds the 64-bit sequence to 32 bits as Long.hashCode does, then mixes in owner, using the
     * same fields as equals.
     */
    @Override
    public int hashCode() {
        return (int) (shapeSequence ^ (shapeSequence >>> 32)) * 31 + owner.hashCode();
    }

    @Override
    public String toString() {
        return "BaseShape{" +
                "shapeSequence=" + shapeSequence +
                ", drawable=" + drawable +
                ", owner='" + owner + '\'' +
                '}';
    }
}
