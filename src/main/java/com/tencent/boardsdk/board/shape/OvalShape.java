/*
 * Draws an axis-aligned ellipse inscribed in the box spanned by the two endpoints, and tests
 * eraser hits against it. draw maps the endpoints to screen space, orders them into ovalRect and
 * paints it, rebuilding bounds while the shape is dirty. hitTest rebuilds the same box, then
 * checks the eraser centre against the ellipse grown by the eraser radius and, for stroked ovals,
 * shrunk by it.
 */
package com.tencent.boardsdk.board.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.tencent.boardsdk.board.WhiteboardManager;

public class OvalShape extends BaseShape {
    //为每次创建就不需要重复创建（优化内存）
    RectF ovalRect = new RectF(0, 0, 0, 0);
    public OvalShape(@NonNull long seq, @NonNull float startX, float offsetX, @NonNull float startY, float offsetY, @NonNull int paintColor, @NonNull int paintSize, @NonNull float scale, @NonNull String owner) {
        super(seq, startX, offsetX, startY, offsetY, paintColor, paintSize, scale, owner);
    }

    @Override
    public void draw(Canvas canvas, float transX, float transY, float scale) {
        float refScale = scale / this.scale;
        float offsetX = this.offsetX * refScale - transX;
        float offsetY = this.offsetY * refScale - transY;
        float w = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
        float h = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();

        paint.setStrokeWidth(strokeSize * h / 10000f * scale);

        float startX = toCanvasX(this.startX * w / 10000) * refScale - offsetX;
        float startY = toCanvasY(this.startY * h / 10000) * refScale - offsetY;
        float stopX = toCanvasX(this.stopX * w / 10000) * refScale - offsetX;
        float stopY = toCanvasY(this.stopY * h / 10000) * refScale - offsetY;
        // Ordering each axis keeps the RectF valid when the drag went up or to the left.
        float x0 = startX <= stopX ? startX : stopX;
        float x1 = startX <= stopX ? stopX : startX;
        float y0 = startY <= stopY ? startY : stopY;
        float y1 = startY <= stopY ? stopY : startY;
        ovalRect.set(x0, y0, x1, y1);

        canvas.drawOval(ovalRect, paint);

        if (getDirty().get()) {
            updateBounds();
        }
        drawBounds(canvas, refScale, offsetX, offsetY);
    }

    @Override
    public boolean hitTest(float eraserX, float transX, float eraserY, float transY, float eraserRadius, float scale) {
        //将圆变换到标准圆，再检测点在圆内左边
        float refScale = scale / this.scale;
        float radius = eraserRadius * refScale;//橡皮的半径需要在白板的坐标系内

        float offsetX = this.offsetX * refScale - transX;
        float offsetY = this.offsetY * refScale - transY;

        float width = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
        float height = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();

        // As in draw(), the values are denormalised before toCanvasX is applied.
        float sx = toCanvasX(this.startX * width / 10000);
        float sy = toCanvasY(this.startY * height / 10000);
        float ex = toCanvasX(this.stopX * width / 10000);
        float ey = toCanvasY(this.stopY * height / 10000);

        // Builds the same screen box as draw, choosing min and max before mapping each edge to the
        // screen.
        float left = (sx <= ex ? sx : ex) * refScale - offsetX;
        float right = (sx <= ex ? ex : sx) * refScale - offsetX;
        float top = (sy <= ey ? sy : ey) * refScale - offsetY;
        float bottom = (sy <= ey ? ey : sy) * refScale - offsetY;

        // Semi-axes and centre of the drawn ellipse, in screen units.
        float radiusX = (right - left) / 2;
        float radiusY = (bottom - top) / 2;
        float centerX = (left + right) / 2;
        float centerY = (top + bottom) / 2;

        // The point must lie inside the ellipse enlarged by the eraser radius on both axes.
        // Example: box 0..200 x 0..100, radius 10 and point (205,50) give 105²/110² ≈ 0.91, so the
        // point is inside.
        boolean inCircle = Math.pow(eraserX - centerX, 2) / Math.pow((radiusX + radius), 2) +
                Math.pow(eraserY - centerY, 2) / Math.pow((radiusY + radius), 2) <= 1;

        //检测是否处于椭圆的边上
        if (inCircle && style == Paint.Style.STROKE) {
            // A stroked oval is hit only near its outline, so the point must also lie outside the
            // ellipse shrunk by the radius. (205,50) gives 105²/90² ≈ 1.36, a hit, while the
            // centre gives 0 and misses; with a fill or unset style, any point inside the enlarged
            // ellipse counts.
            inCircle = Math.pow(eraserX - centerX, 2) / Math.pow((radiusX - radius), 2) +
                    Math.pow(eraserY - centerY, 2) / Math.pow((radiusY - radius), 2) >= 1;
        }

        return inCircle;
    }

}
