/*
 * Describes a circle shape. The parent NormalShapeAction handles the shared shape fields, and this
 * class adds a fillRect int and stamps the action number 11.
 */
package com.tencent.boardsdk.board.action;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleAction extends NormalShapeAction {

    private int fillRect;

    public CircleAction(long seq) {
        super(ActionType.CIRCLE, seq);
    }

    public CircleAction(long seq, int pointTotalNumber, float r, float sy, long timestamp, PointAction action, PointAction action2) {
        super(ActionType.CIRCLE, seq, pointTotalNumber, r, sy, timestamp, action, action2);
    }


    public CircleAction() {
        type = ActionType.CIRCLE;
    }


    public int getFillRect() {
        return fillRect;
    }

    public void setFillRect(int fillRect) {
        this.fillRect = fillRect;
    }


    @Override
    public void initFromJsonData(JSONObject msg) throws JSONException {
        super.initFromJsonData(msg);
        this.type = ActionType.CIRCLE;
        // fillRect is required, so a message without it throws JSONException after the parent has
        // already parsed its part.
        fillRect = msg.getInt(ActionKeys.KEY_FILL_RECT);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject action = super.toJson();
        // Overwrites whatever action number the parent wrote, so that the message identifies
        // itself as a circle.
        action.put(ActionKeys.KEY_ACTION, 11);
        action.put(ActionKeys.KEY_FILL_RECT, fillRect);
        return action;
    }

}
