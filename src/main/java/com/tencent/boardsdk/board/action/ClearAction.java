/*
 * Clear command sent as action number 101 with only seq. Parsing reads seq and sets type CLEAR,
 * which isDrawable reports as non-drawing.
 */
package com.tencent.boardsdk.board.action;

import org.json.JSONException;
import org.json.JSONObject;

public class ClearAction extends BaseAction {

    /**
     * Type stays null until initFromJsonData sets it.
     */
    public ClearAction() {
    }

    public ClearAction(long seq) {
        super(ActionType.CLEAR, seq);
    }

    @Override
    public void initFromJsonData(JSONObject msg) throws JSONException {
        super.initFromJsonData(msg);
        type = ActionType.CLEAR;
        seq = msg.getLong(ActionKeys.KEY_SEQ);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put(ActionKeys.KEY_ACTION, 101);
        jo.put(ActionKeys.KEY_SEQ, seq);
        return jo;
    }
}
