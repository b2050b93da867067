/*
 * Draws a filled laser-pointer dot at the stop point, with its radius kept normalised by surface
 * height. updateEnd moves the dot and marks it dirty. draw maps the stop point to the current view
 * with the same formula as the other shapes; when the view scale has changed or the shape is not
 * dirty, it also records lastScale and clears the dirty flag.
 */
package com.tencent.boardsdk.board.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.tencent.boardsdk.common.log.Logger;

public class LaserPoint extends BaseShape {
    protected float radius;
    float lastScale;

    public LaserPoint(@NonNull long seq, @NonNull float startX, @NonNull float startY,
                      @NonNull int paintColor, @NonNull float paintSize, float radius, @NonNull String owner) {
        super(seq, startX, startY, paintColor, paintSize, owner);

        paint.setStyle(Paint.Style.FILL);
        // The radius is normalised by height and truncated to an int: 10 px on an 800 px surface
        // gives 125, which draw turns back into 10 * refScale.
        this.radius = (int)(radius * 10000 / getCanvasHeight());
        Logger.i(tag, "LaserPoint: this.radius: " + this.radius + ", radius: " + radius);

        lastScale = scale;
    }

    @Override
    public void draw(Canvas canvas, float transX, float transY, float scale) {
        float refScale = scale / this.scale;
        float offsetX = this.offsetX * refScale - transX;
        float offsetY = this.offsetY * refScale - transY;

        float r = radius * getCanvasHeight() / 10000 * refScale;
        float width = this.getCanvasWidth();
        float height = this.getCanvasHeight();

        paint.setStrokeWidth(strokeSize * height / 10000f * scale);
        // Only the stop point is used, so the dot sits at the latest updateEnd position.
        float cx = toCanvasX(this.stopX * width / 10000) * refScale - offsetX;
        float cy = toCanvasY(this.stopY * height / 10000) * refScale - offsetY;
        //无论移动多少次，只要画布不缩放，就只用计算1次
        //Move-Up是不会缩放，上一次就是缩放-结束时
        if (lastScale == scale && getDirty().get()) {
        } else {
            cx = toCanvasX(this.stopX * width / 10000) * refScale - offsetX;
            cy = toCanvasY(this.stopY * height / 10000) * refScale - offsetY;

            lastScale = scale;
            setDirty(false);
        }

        canvas.drawCircle(cx, cy, r, paint);
    }

    @Override
    public void updateEnd(float x, float y, long sequence) {
        super.updateEnd(x, y, sequence);

        // Marks the dot as moved, so the next draw skips the else branch.
        setDirty(true);
    }

    public void setRadius(float radius) {
        this.radius = (int) (radius * 10000 / getCanvasHeight());
    }
}
