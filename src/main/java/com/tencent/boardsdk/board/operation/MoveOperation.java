/*
 * A MOVE operation that keeps the original shape in the base class and the moved shape for
 * rendering in currentShape. currentShape stays null until setCurrentShape is called, and the
 * renderer skips the operation while it is null.
 */
package com.tencent.boardsdk.board.operation;

import com.tencent.boardsdk.board.shape.BaseShape;

import java.util.ArrayList;
import java.util.List;

public class MoveOperation extends BaseOperation {

    List<BaseShape> shapes = new ArrayList<>();
    //移动后的shape 用于渲染
    BaseShape currentShape;

    public MoveOperation(String operator, BaseShape shape) {
        super(OperationType.MOVE, operator, shape);
    }

    public void setCurrentShape(BaseShape shape) {
        currentShape = shape;
    }

    public List<BaseShape> getShapes() {
        return shapes;
    }

    public BaseShape getCurrentShape() {
        return currentShape;
    }
}
