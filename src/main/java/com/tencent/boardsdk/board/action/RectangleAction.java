/*
 * Extends the two-point shape with a fill flag and a corner radius, and serializes as action code
 * 12 on top of the base shape JSON.
 */
package com.tencent.boardsdk.board.action;

import org.json.JSONException;
import org.json.JSONObject;

public class RectangleAction extends NormalShapeAction {
    private int fillRect;
    private float cornerRadius;

    public RectangleAction() {
    }

    public RectangleAction(long seq) {
        super(ActionType.RECTANGLE, seq);
    }

    public RectangleAction(long seq, int color, float size, float scale, long timestamp, PointAction startPoint, PointAction endPoint) {
        super(ActionType.RECTANGLE, seq, color, size, scale, timestamp, startPoint, endPoint);
    }

    public int getFillRect() {
        return fillRect;
    }

    public void setCornerRadius(float roundness) {
        cornerRadius = roundness;
    }

    public void setFillRect(int fillRect) {
        this.fillRect = fillRect;
    }

    @Override
    public void initFromJsonData(JSONObject data) throws JSONException {
        super.initFromJsonData(data);
        // The base parse does not fix the type, so this sets RECTANGLE explicitly.
        type = ActionType.RECTANGLE;
        // Both "fillRect" and "cornerRadius" are required; a missing key throws JSONException.
        fillRect = data.getInt("fillRect");
        // The radius is read as an int, so a wire value of 4.7 arrives as 4, while toJson writes
        // the float field.
        cornerRadius = data.getInt("cornerRadius");
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // The base JSON already carries seq, color, scale, thin, time and both points; only the
        // rectangle keys are added here.
        var jsonObject = super.toJson();
        jsonObject.put("action", 12);
        jsonObject.put("fillRect", fillRect);
        jsonObject.put("cornerRadius", cornerRadius);
        return jsonObject;
    }
}
