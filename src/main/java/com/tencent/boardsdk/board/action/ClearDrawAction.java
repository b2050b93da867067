/*
 * Clear-drawing command sent as action number 102 with only seq. Unlike ClearAction, its no-arg
 * constructor already sets type CLEAR_DRAW, which isDrawable reports as non-drawing.
 */
package com.tencent.boardsdk.board.action;

import org.json.JSONException;
import org.json.JSONObject;

public class ClearDrawAction extends BaseAction {

    public ClearDrawAction() {
        type = ActionType.CLEAR_DRAW;
    }

    public ClearDrawAction(long seq) {
        super(ActionType.CLEAR_DRAW, seq);
    }

    @Override
    public void initFromJsonData(JSONObject msg) throws JSONException {
        super.initFromJsonData(msg);
        this.type = ActionType.CLEAR_DRAW;
        this.seq = msg.getLong(ActionKeys.KEY_SEQ);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put(ActionKeys.KEY_ACTION, 102);
        jo.put(ActionKeys.KEY_SEQ, seq);
        return jo;
    }
}
