/*
 * Position and radius of the laser pointer, sent as action number 6 with x, y and r. Parsing skips
 * the parent step and reads all three with getInt, so fractions are cut off on arrival (12.7
 * becomes 12.0f), while toJson writes the floats unchanged.
 */
package com.tencent.boardsdk.board.action;

import org.json.JSONException;
import org.json.JSONObject;

public class LaserAction extends BaseAction {
    private float x;
    private float y;
    private float r;

    /**
     * Type stays null until initFromJsonData sets it to LASER_PEN.
     */
    public LaserAction() {
    }

    public LaserAction(long seq, float x, float y, float r) {
        super(ActionType.LASER_PEN, seq);
        this.x = x;
        this.y = y;
        this.r = r;


    }

    public float getX() {
        return x;
    }

    @Override
    public void initFromJsonData(JSONObject msg) throws JSONException {
        this.type = ActionType.LASER_PEN;
        this.seq = msg.getLong(ActionKeys.KEY_SEQ);
        x = msg.getInt(ActionKeys.KEY_X);
        y = msg.getInt(ActionKeys.KEY_Y);
        r = msg.getInt(ActionKeys.KEY_RADIUS);
    }

    public float getY() {
        return y;
    }

    public float getR() {
        return r;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        // Only seq goes with the coordinates; no time field is written.
        jo.put(ActionKeys.KEY_ACTION, 6);
        jo.put(ActionKeys.KEY_SEQ, seq);
        jo.put(ActionKeys.KEY_X, x);
        jo.put(ActionKeys.KEY_Y, y);
        jo.put(ActionKeys.KEY_RADIUS, r);
        return jo;
    }

    @Override
    public String toString() {
        return "LaserAction{" +
                "x=" + x +
                ", y=" + y +
                ", r=" + r +
                '}';
    }
}
