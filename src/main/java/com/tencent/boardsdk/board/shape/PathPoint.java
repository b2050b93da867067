/*
 * A single stroke point that uses the inherited start coordinates as its position, draws nothing
 * itself, and is ordered and compared by its sequence number.
 */
package com.tencent.boardsdk.board.shape;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.util.Log;

public class PathPoint extends BaseShape implements Comparable {

    public PathPoint(long seq, float startX, float startY) {
        super(seq, startX, startY);
    }

    public PathPoint(@NonNull long seq, float startX, float startY, int color, int strokeSize, @NonNull String uid) {
        super(seq, startX, startY, color, strokeSize, uid);
    }

    @Override
    public void draw(Canvas canvas, float offsetX, float offsetY, float scale) {

    }

    @Override
    public void updateEnd(float stopX, float stopY, long pointSeq) {
        // Moving a point overwrites its position; the sequence argument is ignored, so the point
        // keeps its original place in the order.
        this.startX = stopX;
        this.startY = stopY;
    }

    @Override
    public int compareTo(@NonNull Object another) {
        // A null argument is logged and treated as equal; an argument that is not a PathPoint
        // fails the cast with ClassCastException.
        if (another == null) {
            Log.e(tag, "compareTo: empty object");
            return 0;
        }

        return getShapeSequence() > ((PathPoint) another).getShapeSequence() ?
                1 : getShapeSequence() < ((PathPoint) another).getShapeSequence() ?
                -1 : 0;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof PathPoint) {
            PathPoint other = (PathPoint) obj;
            // Points match only when the sequence and both coordinates are equal, so the same
            // sequence at a new position counts as a different point.
            result = shapeSequence == other.getShapeSequence() && startX == other.startX && startY == other.startY;
        }
        return result;

    }

    @Override
    public String toString() {
        return "Point{" +
                "x=" + startX +
                ", y=" + startY +
                ", shapeSequence=" + shapeSequence +
                '}';
    }
}
