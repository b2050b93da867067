/*
 * Callback for the canvas's current scale and translation.
 */
package com.tencent.boardsdk.board.callback;

/***
 *画布中矩阵当前变换位置回调
 */
public interface MatrixListener {
    void onTransformChange(float scale, float translateX, float translateY);
}
