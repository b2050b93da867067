/*
 * Lists the operation kinds, each with a fixed integer code: DRAW 1, ERASE 2, MOVE 3.
 */
package com.tencent.boardsdk.board.operation;

public enum OperationType {
    //画笔或图片类型
    DRAW(1),
    //橡皮擦类型
    ERASE(2),
    //移动类型， 用于包括缩放，移动
    MOVE(3);

    private int value;

    OperationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
