/*
 * Straight-line shape built on NormalShapeAction. The parent reads and writes the shape fields;
 * this class only forces type LINE when parsing and replaces the action number with 10 when
 * sending.
 */
package com.tencent.boardsdk.board.action;

import org.json.JSONException;
import org.json.JSONObject;

public class LineAction extends NormalShapeAction {

    public LineAction() {
        type = ActionType.LINE;
    }

    public LineAction(long seq, int pointTotalNumber, float r, float sy, long timestamp, PointAction action, PointAction action2) {
        super(ActionType.LINE, seq, pointTotalNumber, r, sy, timestamp, action, action2);
    }

    @Override
    public void initFromJsonData(JSONObject msg) throws JSONException {
        super.initFromJsonData(msg);
        this.type = ActionType.LINE;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject action = super.toJson();
        action.put(ActionKeys.KEY_ACTION, 10);
        return action;
    }
}
