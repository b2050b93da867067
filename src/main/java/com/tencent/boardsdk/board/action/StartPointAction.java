/*
 * Holds a START point that also carries stroke style: an integer scale, a color and a thickness.
 * Parsing builds on PointAction's seq, belongSeq and coordinates and then reads the style keys.
 * toJson extends the point JSON, which carries action code 1 for START.
 */
package com.tencent.boardsdk.board.action;

import com.tencent.boardsdk.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class StartPointAction extends PointAction {
    private int scale;
    private int color;
    private int thin;

    public StartPointAction() {
    }

    public StartPointAction(long seq, float x, float y, float scale, int color, int thin, long timestamp) {
        // Passes seq as shapeSeq too, so a locally built start point belongs to the shape it
        // opens.
        super(ActionType.START, seq, seq, x, y);

        // The scale is truncated: 1.5 becomes 1.
        this.scale = (int) scale;
        this.color = color;
        this.thin = thin;
        this.timestamp = timestamp;
    }

    @Override
    public void initFromJsonData(JSONObject data) throws JSONException {
        Logger.i(tag, "initFromJsonData: " + data);
        super.initFromJsonData(data);
        type = ActionType.START;
        // This is integer division: a wire 150 becomes 1 and 99 becomes 0, so toJson would send
        // 100 and 0.
        scale = data.optInt("scale") / 100;
        color = rotateRight8(data.optInt("color", 255));
        thin = data.optInt("thin", 0);
        timestamp = data.getLong("time");
    }

    public int getScale() {
        return scale;
    }

    public int getColor() {
        return color;
    }

    public int getThin() {
        return thin;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // The super call is on PointAction, whose switch writes "action" 1 for START.
        final var jsonObject = super.toJson();
        jsonObject.put("color", rotateLeft8(color));
        jsonObject.put("scale", scale * 100);
        jsonObject.put("thin", thin);
        jsonObject.put("time", timestamp);
        return jsonObject;
    }

    @Override
    public long getTimestamp2() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "StartPointAction{" +
                "x=" + pointX +
                ", y=" + pointY +
                ", shapeSeq=" + shapeSeq +
                ", scale=" + scale +
                ", color=" + color +
                ", size=" + thin +
                ", seq=" + seq +
                '}';
    }
}
