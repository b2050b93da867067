/*
 * Removes the board background. Its message carries only action number 202 and seq, and parsing
 * reads seq alone, leaving timestamp and the other fields at their defaults.
 */
package com.tencent.boardsdk.board.action;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelBgAction extends BaseAction {

    /**
     * Type stays null until initFromJsonData sets it to CANCEL_BG.
     */
    public CancelBgAction() {
    }

    public CancelBgAction(long seq) {
        super(ActionType.CANCEL_BG, seq);
    }

    @Override
    public void initFromJsonData(JSONObject msg) throws JSONException {
        super.initFromJsonData(msg);
        this.type = ActionType.CANCEL_BG;
        this.seq = msg.getLong(ActionKeys.KEY_SEQ);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put(ActionKeys.KEY_ACTION, 202);
        jo.put(ActionKeys.KEY_SEQ, seq);
        return jo;
    }
}
