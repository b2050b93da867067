/*
 * Pen stroke that hands all its construction arguments to StrokeShape and draws exactly as
 * StrokeShape does, adding no behaviour of its own.
 */
package com.tencent.boardsdk.board.shape;

import android.graphics.Canvas;
import android.support.annotation.NonNull;

public class PenShape extends StrokeShape {

    public PenShape(@NonNull long seq,float startX, float offsetX, float startY, float offsetY, int paintColor, int paintSize, @NonNull float max, @NonNull String owner) {
        super(seq,startX,offsetX,startY,offsetY,paintColor,paintSize,max,owner);
    }

    @Override
    public void draw(Canvas canvas, float transX, float transY, float scale) {
        super.draw(canvas, transX, transY, scale);
    }
}
