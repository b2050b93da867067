/*
 * Pans and zooms the board view using a scale factor plus x and y offsets, sent as action number
 * 301. On the wire, scale is a percentage, so it is divided by 100 when read and multiplied by 100
 * when written.
 */
package com.tencent.boardsdk.board.action;

import com.tencent.boardsdk.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DragAction extends BaseAction {

    private float scale;
    private float xOffset;
    private float yOffset;


    public DragAction() {
    }

    public DragAction(long seq, float scale, float xOffset, float yOffset, long timestamp) {
        super(ActionType.DRAG, seq);
        this.scale = scale;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.timestamp = timestamp;
    }

    public float getScale() {
        return scale;
    }

    @Override
    public void initFromJsonData(JSONObject msg) throws JSONException {
        // Logs on its own instead of calling super.initFromJsonData, and sets type here because
        // the no-arg constructor leaves it null.
        Logger.i(tag, "initFromJsonData: " + msg);

        type = ActionType.DRAG;
        seq = msg.getLong(ActionKeys.KEY_SEQ);
        // Example: a received scale of 150 gives 1.5f. getInt cuts off any fraction before the
        // division, so 150.9 also gives 1.5f.
        scale = msg.getInt(ActionKeys.KEY_SCALE) /100.0f;
        xOffset = msg.getInt(ActionKeys.KEY_X_OFFSET);
        yOffset = msg.getInt(ActionKeys.KEY_Y_OFFSET);
        timestamp = msg.getLong(ActionKeys.KEY_TIME);
    }

    public float getXOffset() {
        return xOffset;
    }

    public float getYOffset() {
        return yOffset;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put(ActionKeys.KEY_ACTION, 301);
        jo.put(ActionKeys.KEY_SEQ, seq);
        jo.put(ActionKeys.KEY_TIME, timestamp);
        // Written as a float product, so 1.5f becomes 150.0. The offsets are also written as
        // floats, and initFromJsonData cuts any fraction when it reads them back with getInt.
        jo.put(ActionKeys.KEY_SCALE, scale * 100);
        jo.put(ActionKeys.KEY_X_OFFSET, xOffset);
        jo.put(ActionKeys.KEY_Y_OFFSET, yOffset);
        return jo;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public String toString() {
        return "DragAction{" +
                "scale=" + scale +
                ", xOffset=" + xOffset +
                ", yOffset=" + yOffset +
                ", seq=" + seq +
                ", identifier='" + identifier + '\'' +
                ", boardId='" + boardId + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
