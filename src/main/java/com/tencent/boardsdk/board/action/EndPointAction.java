/*
 * Final point of a stroke: a PointAction of type END holding its own seq, the seq of the shape it
 * belongs to, and x and y. Parsing and JSON building come from the parent; this class only forces
 * the type after parsing and adds its own log line and toString.
 */
package com.tencent.boardsdk.board.action;

import com.tencent.boardsdk.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class EndPointAction extends PointAction {

    public EndPointAction() {
        type = ActionType.END;
    }

    public EndPointAction(long seq, long belongSeq, float x, float y) {
        super(ActionType.END, seq, belongSeq, x, y);
    }

    @Override
    public void initFromJsonData(JSONObject msg) throws JSONException {
        super.initFromJsonData(msg);

        Logger.i(tag, "initFromJsonData: " + msg);
        this.type = ActionType.END;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson();
    }

    @Override
    public String toString() {
        return "EndPointAction{" +
                "x=" + pointX +
                ", y=" + pointY +
                ", shapeSeq=" + shapeSeq +
                ", seq=" + seq +
                '}';
    }
}
