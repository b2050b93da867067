/*
 * Intermediate point of a stroke: a PointAction of type MOVE holding its own seq, the seq of the
 * shape it belongs to, and x and y. Parsing and JSON building come from the parent; this class
 * fixes the type after parsing and supplies its own toString.
 */
package com.tencent.boardsdk.board.action;

import org.json.JSONException;
import org.json.JSONObject;

public class MovePointAction extends PointAction {

    public MovePointAction() {
        type = ActionType.MOVE;
    }

    public MovePointAction(long seq, long belongSeq, float x, float y) {
        super(ActionType.MOVE, seq, belongSeq, x, y);
    }

    @Override
    public long getShapeSeq() {
        return shapeSeq;
    }

    @Override
    public void initFromJsonData(JSONObject msg) throws JSONException {
        super.initFromJsonData(msg);
        type = ActionType.MOVE;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson();
    }

    @Override
    public String toString() {
        return "MovePointActiion{" +
                "x=" + pointX +
                ", y=" + pointY +
                ", shapeSeq=" + shapeSeq +
                ", seq=" + seq +
                '}';
    }
}
