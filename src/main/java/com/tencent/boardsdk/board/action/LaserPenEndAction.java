/*
 * Marks the end of laser pointer use, sent as action number 7 with only seq. Parsing reads seq and
 * sets type LASER_PEN_END, without the parent's log line.
 */
package com.tencent.boardsdk.board.action;

import org.json.JSONException;
import org.json.JSONObject;

public class LaserPenEndAction extends BaseAction {

    /**
     * Type stays null until initFromJsonData sets it.
     */
    public LaserPenEndAction() {
    }

    public LaserPenEndAction(long seq) {
        super(ActionType.LASER_PEN_END, seq);
    }

    @Override
    public void initFromJsonData(JSONObject msg) throws JSONException {
        this.seq = msg.getLong(ActionKeys.KEY_SEQ);
        this.type = ActionType.LASER_PEN_END;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put(ActionKeys.KEY_ACTION, 7);
        jo.put(ActionKeys.KEY_SEQ, seq);
        return jo;
    }
}
