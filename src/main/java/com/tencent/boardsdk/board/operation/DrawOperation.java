/*
 * A DRAW operation for a single shape; seq and timestamp are assigned later through setters.
 */
package com.tencent.boardsdk.board.operation;

import com.tencent.boardsdk.board.shape.BaseShape;

public class DrawOperation extends BaseOperation {

    public DrawOperation(String operator, BaseShape shape) {
        super(OperationType.DRAW, operator, shape);
    }
}
