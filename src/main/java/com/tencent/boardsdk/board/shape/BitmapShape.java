/*
 * Draws a rounded rectangle between the start and stop corners and, while the shape is dashed, a
 * bitmap centred on its top-right corner. Corners are stored in 0..10000 units of the surface
 * width and height, converted to pixels, passed through toCanvasX/toCanvasY, then scaled by the
 * zoom ratio and shifted by the combined pan offsets. hitTest applies the same mapping and,
 * depending on the paint style, tests either the four edges or the filled box.
 */
package com.tencent.boardsdk.board.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.tencent.boardsdk.board.WhiteboardManager;

public class BitmapShape extends BaseShape {

    private Bitmap bitmap;
    /**
     * Corner radius in pixels, passed to drawRoundRect as is, so it does not change with zoom.
     */
    private float radius = 0;
    /**
     * Reused on each draw so no RectF is allocated per frame.
     */
    private RectF bounds2 = new RectF(0, 0, 0, 0);

    public BitmapShape( @NonNull long seq,  @NonNull float startX,  float startY,  @NonNull float stopX,  float stopY,  @NonNull int color,  @NonNull int strokeSize,  @NonNull float scale,  @NonNull String uid) {
        super(seq, startX, startY, stopX, stopY, color, strokeSize, scale, uid);
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas, float offsetX, float offsetY, float scale) {
        // Zoom relative to the shape's creation scale: a view scale of 2 over a creation scale of
        // 1 doubles every coordinate.
        float nextScale = scale / this.scale;
        float finalOffsetX = this.offsetX * nextScale - offsetX;
        float finalOffsetY = this.offsetY * nextScale - offsetY;
        float width = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
        float height = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();
        // strokeSize is per 10000 of surface height: 20 on a 1000 px surface is 2 px, which is
        // drawn 4 px wide at scale 2.
        float computeSize = strokeSize * height / 10000;
        paint.setStrokeWidth(computeSize * scale);
        //draw rect
        float sx = toCanvasX(startX * width / 10000) * nextScale - finalOffsetX;
        float sy = toCanvasY(startY * height / 10000) * nextScale - finalOffsetY;
        float ex = toCanvasX(stopX * width / 10000) * nextScale - finalOffsetX;
        float ey = toCanvasY(stopY * height / 10000) * nextScale - finalOffsetY;

        // Order the corners so either drag direction works: start (300, 50) and stop (100, 200)
        // give left 100, top 50, right 300, bottom 200.
        float left = sx <= ex ? sx : ex;
        float right = sx <= ex ? ex : sx;
        float top = sy <= ey ? sy : ey;
        float bottom = sy <= ey ? ey : sy;
        bounds2.set(left, top, right, bottom);
        canvas.drawRoundRect(bounds2, radius, radius, paint);
        if (isDashed() && null != bitmap && !bitmap.isRecycled()) {
            // Half the bitmap size is subtracted so that its centre lands on (right, top).
            canvas.drawBitmap(bitmap, right - bitmap.getWidth() * 0.5F, top - bitmap.getHeight() * 0.5F, paint);
        }
        if (getDirty().get()) {
            updateBounds();
        }
        drawBounds(canvas, nextScale, finalOffsetX, finalOffsetY);

    }

    @Override
    public boolean hitTest(float hitX, float localOffsetX, float hitY, float localOffsetY, float hitRadius, float scale) {
        float nextScale = scale / this.scale;
        float radiusScale = hitRadius * nextScale;
        float localRadiusOffsetX = offsetX * nextScale - localOffsetX;
        float localRadiusOffsetY = offsetY * nextScale - localOffsetY;
        float screenWidth = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
        float screenHeight = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();
        float cx1 = toCanvasX(startX * screenWidth / 10000);
        float cy1 = toCanvasY(startY * screenHeight / 10000);
        float cx2 = toCanvasX(stopX * screenWidth / 10000);
        float cy2 = toCanvasY(stopY * screenHeight / 10000);
        // Outline: the four edges are tested as segments in turn, and each || skips the remaining
        // tests after a hit, so the last flag is true if any edge is within the radius.
        if (style == Paint.Style.STROKE) {
            boolean hitLeft = hitTestCircleSegment(cx1 * nextScale - localRadiusOffsetX, cy1 * nextScale - localRadiusOffsetY, cx2 * nextScale - localRadiusOffsetX, cy1 * nextScale - localRadiusOffsetY, hitX, hitY, radiusScale);
            boolean hitRight = hitLeft || hitTestCircleSegment(cx2 * nextScale - localRadiusOffsetX, cy1 * nextScale - localRadiusOffsetY, cx2 * nextScale - localRadiusOffsetX, cy2 * nextScale - localRadiusOffsetY, hitX, hitY, radiusScale);
            boolean hitTop = hitRight || hitTestCircleSegment(cx2 * nextScale - localRadiusOffsetX, cy2 * nextScale - localRadiusOffsetY, cx1 * nextScale - localRadiusOffsetX, cy2 * nextScale - localRadiusOffsetY, hitX, hitY, radiusScale);
            boolean hitBottom = hitTop || hitTestCircleSegment(cx1 * nextScale - localRadiusOffsetX, cy2 * nextScale - localRadiusOffsetY, cx1 * nextScale - localRadiusOffsetX, cy1 * nextScale - localRadiusOffsetY, hitX, hitY, radiusScale);
            return hitBottom;
        } else {
            // Filled: the point must lie strictly inside the corner box grown by the radius on
            // every side; x corners 100 and 300, radius 10, nextScale 1 and zero offset give 90 <
            // x < 310.
            float hitLeftFill = (cx1 < cx2 ? cx1 * nextScale - localRadiusOffsetX : cx2 * nextScale - localRadiusOffsetX) - radiusScale;
            float hitRightFill = cx2 > cx1 ?
                    cx2 * nextScale - localRadiusOffsetX + radiusScale :
                    cx1 * nextScale - localRadiusOffsetX + radiusScale;
            float hitTopFill = (cy1 > cy2 ? cy2 * nextScale - localRadiusOffsetY : cy1 * nextScale - localRadiusOffsetY) - radiusScale;
            float hitBottomFill = cy2 > cy1 ?
                    cy2 * nextScale - localRadiusOffsetY + radiusScale :
                    cy1 * nextScale - localRadiusOffsetY + radiusScale;

            return hitX > hitLeftFill && hitX < hitRightFill && hitY > hitTopFill && hitY < hitBottomFill;
        }
    }
}
