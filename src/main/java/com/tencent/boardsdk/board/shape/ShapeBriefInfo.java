/*
 * Holds a shape's owner uid and sequence, plus an optional position, as a value with no setters.
 */
package com.tencent.boardsdk.board.shape;

public class ShapeBriefInfo {
    private String uid;
    private long seq;
    private float x;
    private float y;

    /**
     * x and y stay 0 when only uid and seq are given.
     */
    public ShapeBriefInfo(String uid, long seq) {
        this.uid = uid;
        this.seq = seq;
    }
    public ShapeBriefInfo(String uid, long seq, float x, float y) {
        this.uid = uid;
        this.seq = seq;
        this.x = x;
        this.y = y;
    }

    public String getUid() {
        return uid;
    }

    public long getSeq() {
        return seq;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        return "ShapeBriefInfo{" +
                "uid='" + uid + '\'' +
                ", seq=" + seq +
                ", x=" + x +
                ", y=" + y +
                '}';
    }
}
