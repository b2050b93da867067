/*
 * Renders one line of text whose anchor is stored in 0..10000 surface units and whose size is
 * stored per 10000 of the surface height. updateLayout measures the text with the current paint
 * and, through updateEnd, sets the stop corner and the bounds to the text's extent. It runs after
 * construction, after each change to the text, size, family or style, and from draw when the pan
 * changes or the shape is dirty. hitTest treats the text as the segment from its start corner to
 * its stop corner.
 */
package com.tencent.boardsdk.board.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.boardsdk.common.log.Logger;

public class TextShape extends BaseShape {

    String text;
    /**
     * Sequence of the last accepted text; setText rejects lower values, while an equal sequence is
     * still applied.
     */
    private long lastSeq;
    Rect textBounds;
    /**
     * Text size in units per 10000 of surface height; it stays 0 until setTextSize is called.
     */
    int textSize;
    Paint.FontMetricsInt fontMetrics;
    int fontStyle = Typeface.NORMAL;
    String typeface = "sans-serif";
    private float lastOffsetX = 0;
    private float lastOffsetY = 0;

    public TextShape(@NonNull long seq, @NonNull float startX, float startY, @NonNull float stopX, float stopY, @NonNull int color,
                     @NonNull int strokeSize, @NonNull float scale, @NonNull String uid, String text) {
        super(seq, startX, startY, stopX, stopY, color, strokeSize, scale, uid);
        this.text = text;
        lastSeq = seq;
        textBounds = new Rect();
        paint.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
        refresh();
    }

    private void refresh() {
        updateLayout(scale);
    }

    /**
     * Rounds each character width up before summing, so three characters of 10.2 px measure 33
     * rather than 31; null or empty text gives 0.
     */
    private int measureTextWidth(String text) {
        int result = 0;
        if (!TextUtils.isEmpty(text)) {
            float[] widths = new float[text.length()];
            paint.getTextWidths(text, widths);
            for (int i = 0; i < widths.length; i++) {
                result += (int) Math.ceil(widths[i]);
            }
        }
        return result;
    }

    private void updateLayout(float scale) {
        fontMetrics = paint.getFontMetricsInt();
        if (!TextUtils.isEmpty(text)) {
            // For empty text, textBounds keeps its previous value, so the height below is the last
            // one measured.
            paint.getTextBounds(text, 0, text.length(), textBounds);
        }
        int textWidth = measureTextWidth(text);
        int textHeight = textBounds.bottom - textBounds.top;
        final float nextScale = scale / this.scale;
        float scaleStartX = startX * getCanvasWidth() / 10000;
        float scaleStartY = startY * getCanvasHeight() / 10000;
        // Collapse the bounds onto the start point; updateEnd then extends them to the far corner.
        bounds.set(scaleStartX, scaleStartY, scaleStartX, scaleStartY);
        // The stop corner is the start plus the measured size divided by the zoom ratio, which
        // expresses it at the shape's own scale.
        updateEnd(toCanvasX(scaleStartX) + textWidth / nextScale, toCanvasY(scaleStartY) + textHeight / nextScale, shapeSequence);
    }

    public int getTextSize() {
        return textSize;
    }

    public String getText() {
        return text;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public String getTypeface() {
        return typeface;
    }

    @Override
    public void draw(Canvas canvas, float offsetX, float offsetY, float scale) {
        float width = getCanvasWidth();
        float height = getCanvasHeight();
        float nextScale = scale / this.scale;
        float finalOffsetX = this.offsetX * nextScale - offsetX;
        float finalOffsetY = this.offsetY * nextScale - offsetY;
        float computeSize = strokeSize * height / 10000;
        paint.setStrokeWidth(computeSize * scale);
        // Convert the stored size back to pixels: 400 on a 1200 px surface gives 48, which is then
        // multiplied by the view scale.
        float computeTextSize = textSize * height / 10000;
        paint.setTextSize(computeTextSize * scale);
        fontMetrics = paint.getFontMetricsInt();
        float sx = toCanvasX(startX * width / 10000) * nextScale - finalOffsetX;
        float sy = toCanvasY(startY * height / 10000) * nextScale - finalOffsetY;
        // drawText takes a baseline, so the line is shifted down to sit below the start point:
        // size 40 with metrics top -42 and bottom 11 adds 20 - 5 + 21 = 36, using integer halves
        // of the metrics.
        sy += paint.getTextSize() / 2 - fontMetrics.bottom / 2 - fontMetrics.top / 2;
        canvas.drawText(text, sx, sy, paint);
        // The stop corner and bounds are refreshed only after a pan change or when the shape is
        // dirty, and this happens before the bounds are drawn.
        if (offsetX != lastOffsetX || offsetY != lastOffsetY || getDirty().get()) {
            updateLayout(scale);
            lastOffsetX = offsetX;
            lastOffsetY = offsetY;
            setDirty(false);
        }
        drawBounds(canvas, nextScale, finalOffsetX, finalOffsetY);
    }

    /**
     * 设置文本内容
     */
    public void setText(String text, long textSeq, float scale) {
        if (textSeq < lastSeq) {
            Logger.w(tag, "setText error: invalid seq.");
            return;
        }
        this.text = text;
        lastSeq = textSeq;
        updateLayout(scale);
    }

    @Override
    public boolean hitTest(float hitX, float localOffsetX, float hitY, float localOffsetY, float hitRadius, float scale) {

        float nextScale = scale / this.scale;
        float xOffset = offsetX - localOffsetX;
        float yOffset = offsetY - localOffsetY;
        float screenWidth = getCanvasWidth();
        float screenHeight = getCanvasHeight();
        Rect textBounds = new Rect();
        if (!TextUtils.isEmpty(text)) {
            paint.getTextBounds(text, 0, text.length() - 1, textBounds);
        }
        float startX = toCanvasX(this.startX * screenWidth / 10000);
        float startY = toCanvasY(this.startY * screenHeight / 10000);
        float stopX = toCanvasX(this.stopX * screenWidth / 10000);
        float stopY = toCanvasY(this.stopY * screenHeight / 10000);
        // The text is hit when the touch lies within the scaled radius of the line from the start
        // corner to the stop corner.
        return hitTestCircleSegment(startX * nextScale - xOffset, startY * nextScale - yOffset,
                stopX * nextScale - xOffset, stopY * nextScale - yOffset, hitX, hitY, hitRadius * nextScale);
    }

    @Override
    public void updateEnd(float stopX, float stopY, long pointSeq) {
        // An out-of-order sequence is only logged; the new corner is still applied.
        if (pointSeq < sequence) {
            Logger.i(tag, "onActionMove: wrong seq");
        }
        float width = getCanvasWidth();
        float height = getCanvasHeight();
        // Stored in 0..10000 units through toLocalX/toLocalY, while the bounds use the pixel
        // arguments directly: left and top stay where they were, and right and bottom get a 12 px
        // margin.
        this.stopX = toLocalX(stopX) * 10000 / width;
        this.stopY = toLocalY(stopY) * 10000 / height;
        sequence = pointSeq;
        float left = bounds.left;
        float top = bounds.top;
        bounds.set(left, top, stopX + 12.f, stopY + 12.f);
    }

    public void setTypeface(String typeface) {
        this.typeface = typeface;
        // Combines the new family with the current fontStyle.
        paint.setTypeface(Typeface.create(this.typeface, fontStyle));
        refresh();
    }

    public void setTextSize(int textSize) {
        // Stored per 10000 of surface height so that draw scales it with the current height: 48 px
        // on a 1200 px surface becomes 400. The paint gets the raw pixel size for measuring.
        this.textSize = (int) (textSize * 10000 / getCanvasHeight());
        paint.setTextSize(textSize);
        refresh();
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
        // Derives the new style from the paint's current typeface, which keeps the chosen family.
        paint.setTypeface(Typeface.create(paint.getTypeface(), this.fontStyle));
        refresh();
    }

    @Override
    public String toString() {
        return "Text{" +
                "lastSeq=" + lastSeq +
                ", text='" + text + '\'' +
                ", textSize=" + textSize +
                ", fontStyle=" + fontStyle +
                ", typeface='" + typeface + '\'' +
                ", fmi=" + fontMetrics +
                ", textBound=" + textBounds +
                ", startX=" + startX +
                ", startY=" + startY +
                ", stopX=" + stopX +
                ", stopY=" + stopY +
                ", xOffset=" + offsetX +
                ", yOffset=" + offsetY +
                ", scale=" + scale +
                ", paintColor=" + color +
                ", paintSize=" + strokeSize +
                ", shapeSequence=" + shapeSequence +
                ", lastPointSequence=" + sequence +
                ", outerRectangle=" + bounds +
                ", drawingRect=" + dirtyBounds +
                ", style=" + style +
                '}';
    }
}
