/*
 * An ERASE operation that collects erased shapes in a growing list, starting with the
 * constructor's shape, which is also kept as the base shape. getShapes returns the live list
 * itself.
 */
package com.tencent.boardsdk.board.operation;

import com.tencent.boardsdk.board.shape.BaseShape;

import java.util.ArrayList;
import java.util.List;

public class EraseOperation extends BaseOperation {

    List<BaseShape> shapes = new ArrayList<>();

    public EraseOperation(String operator, BaseShape shape) {
        super(OperationType.ERASE, operator, shape);
        shapes.add(shape);
    }

    public void addShape(BaseShape shape) {
        shapes.add(shape);
    }

    public List<BaseShape> getShapes() {
        return shapes;
    }
}
