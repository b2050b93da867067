/*
 * Sets the board background color together with a global flag that is sent as 1 or 0. The color is
 * rotated one byte left when sent and one byte right when received, so the two directions cancel
 * out for a round trip.
 */
package com.tencent.boardsdk.board.action;

import org.json.JSONException;
import org.json.JSONObject;

public class BgColorAction extends BaseAction {
    boolean global;
    int color;


    public BgColorAction() {
        type = ActionType.BG_COLOR;
    }

    public BgColorAction(long seq) {
        super(ActionType.BG_COLOR, seq);
    }

    public BgColorAction(long seq, int color, boolean global) {
        super(ActionType.BG_COLOR, seq);
        this.color = color;
        this.global = global;
    }

    public int getColor() {
        return color;
    }

    @Override
    public void initFromJsonData(JSONObject msg) throws JSONException {
        super.initFromJsonData(msg);
        this.type = ActionType.BG_COLOR;
        // Any isGlobal value other than 1 is read as false.
        global = msg.getInt(ActionKeys.KEY_IS_GLOBAL) == 1 ? true : false;
        color = rotateRight8(msg.getInt(ActionKeys.KEY_COLOR));
        this.seq = msg.getLong(ActionKeys.KEY_SEQ);
    }

    public boolean isGlobal() {
        return global;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put(ActionKeys.KEY_ACTION, 203);
        jo.put(ActionKeys.KEY_SEQ, seq);
        // The time is taken from currentTimestamp() when the message is built, not from the
        // timestamp field.
        jo.put(ActionKeys.KEY_TIME, this.currentTimestamp());
        jo.put(ActionKeys.KEY_COLOR, rotateLeft8(color));
        jo.put(ActionKeys.KEY_IS_GLOBAL, global ? 1 : 0);
        return jo;
    }
}
