/*
 * Draws a straight segment between the two stored endpoints, and an eraser hits it when its circle
 * meets the segment. draw and hitTest map the endpoints the same way, so the eraser tests the line
 * where it is drawn. draw rebuilds bounds only while the shared dirty flag is set.
 */
package com.tencent.boardsdk.board.shape;

import android.graphics.Canvas;
import android.support.annotation.NonNull;

import com.tencent.boardsdk.board.WhiteboardManager;

//直线
public class LineShape extends BaseShape {
    public LineShape(@NonNull long seq, @NonNull float startX, float offsetX, @NonNull float startY, float offsetY, @NonNull int paintColor, @NonNull int paintSize, @NonNull float scale, @NonNull String owner) {
        super(seq, startX, offsetX, startY, offsetY, paintColor, paintSize, scale, owner);
    }

    @Override
    public void draw(Canvas canvas, float transX, float transY, float scale) {
        // An endpoint reaches the screen as toCanvasX(v) * refScale - (offsetX * refScale -
        // transX), which simplifies to v * viewScale + transX. For example, stored 2000 with w
        // 1000, view scale 1.5 and transX 30 gives 330.
        float refScale = scale / this.scale;
        float offsetX = this.offsetX * refScale - transX;
        float offsetY = this.offsetY * refScale - transY;
        float w = getCanvasWidth();
        float h = getCanvasHeight();

        // Width is set every frame so that it follows the current view scale.
        paint.setStrokeWidth(strokeSize * h / 10000f * scale);
        canvas.drawLine(toCanvasX(this.startX * w / 10000) * refScale - offsetX,
                toCanvasY(this.startY * h / 10000) * refScale - offsetY,
                toCanvasX(this.stopX * w / 10000) * refScale - offsetX,
                toCanvasY(this.stopY * h / 10000) * refScale - offsetY,
                paint);

        if (getDirty().get()) {
            updateBounds();
        }

        drawBounds(canvas, refScale, offsetX, offsetY);
    }

    @Override
    public boolean hitTest(float eraserX, float transX, float eraserY, float transY, float eraserRadius, float scale) {
        float refScale = scale / this.scale;
        float radius = eraserRadius * refScale;//橡皮的半径需要在白板的坐标系内

        // As in draw(), these offsets are multiplied by refScale.
        float offsetX = this.offsetX * refScale - transX;
        float offsetY = this.offsetY * refScale - transY;

        float width = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
        float height = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();

        // Uses the same endpoint mapping as draw, so the eraser centre is compared with the line
        // where it appears on screen.
        float sx = toCanvasX(this.startX * width / 10000) * refScale - offsetX;
        float sy = toCanvasY(this.startY * height / 10000) * refScale - offsetY;
        float ex = toCanvasX(this.stopX * width / 10000) * refScale - offsetX;
        float ey = toCanvasY(this.stopY * height / 10000) * refScale - offsetY;

        boolean isInside = hitTestCircleSegment(sx, sy, ex, ey, eraserX, eraserY, radius);

        return isInside;
    }

    @Override
    public String toString() {
        return "Line{" +
                "startX=" + startX +
                ", startY=" + startY +
                ", stopX=" + stopX +
                ", stopY=" + stopY +
                ", scale=" + scale +
                ", paintColor=" + color +
                ", paintSize=" + strokeSize +
                '}';
    }
}
