/*
 * Holds a shape defined by a start and an end PointAction, together with a color, an integer size
 * and a float scale, and converts it to and from JSON. Parsing reads color through rotateRight8,
 * divides the wire scale by 100, takes size from "thin", and rebuilds the two points as START and
 * END actions. It then takes the shape's seq from the start point. toJson reverses these steps,
 * using rotateLeft8 and multiplying by 100. Subclasses such as RectangleAction call super.toJson
 * and add their own keys.
 */
package com.tencent.boardsdk.board.action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shape defined by two endpoint points plus stroke color, thickness ("thin" on the wire) and a
 * scale.
 */
public class NormalShapeAction extends BaseAction {
    private int size;
    private float scale;
    private int color;
    private PointAction startPoint;
    private PointAction endPoint;

    public NormalShapeAction() {
    }

    public NormalShapeAction(ActionType type, long seq) {
        super(type, seq);
    }

    /**
     * Size arrives as a float and is truncated toward zero; the scale is kept as given.
     */
    public NormalShapeAction(ActionType type, long seq, int color, float size, float scale, long timestamp, PointAction startPoint, PointAction endPoint) {
        super(type, seq);
        this.color = color;
        this.size = (int) size;
        this.scale = scale;
        this.timestamp = timestamp;
        this.startPoint = startPoint;
        this.endPoint = endPoint;

    }


    /**
     * The argument is cast to PointAction, so any other action type throws ClassCastException.
     * Only seq, x and y are written, with no "action" code and no "belongSeq", unlike
     * PointAction.toJson.
     */
    private static JSONObject pointToJson(BaseAction baseAction) throws JSONException {
        var pointAction = (PointAction) baseAction;
        var jsonObject = new JSONObject();
        jsonObject.put("seq", pointAction.getSeq());
        jsonObject.put("x", pointAction.getX());
        jsonObject.put("y", pointAction.getY());
        return jsonObject;
    }

    public void setPoints(PointAction startPoint, PointAction endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    @Override
    public void initFromJsonData(JSONObject data) throws JSONException {
        super.initFromJsonData(data);
        // A missing "color" key falls back to 255 before passing through rotateRight8; toJson
        // applies rotateLeft8 on the way out.
        color = rotateRight8(data.optInt("color", 255));
        // The wire scale is a hundredfold integer: 150 becomes 1.5, and a missing key becomes 0.
        scale = data.optInt("scale") / 100.0f;
        size = data.optInt("thin", 0);
        // "time", "beginPoint", "endPoint" and the point fields are read with get*, so a missing
        // key throws JSONException, while "color", "scale" and "thin" fall back to defaults.
        timestamp = data.getLong("time");
        var jsonStartPoint = data.getJSONObject("beginPoint");
        // The x and y ints pass through the float constructor and are truncated back to int, so
        // they keep their values.
        startPoint = new PointAction(ActionType.START, jsonStartPoint.getLong("seq"), jsonStartPoint.getInt("x"), jsonStartPoint.getInt("y"));
        var jsonEndPoint = data.getJSONObject("endPoint");
        endPoint = new PointAction(ActionType.END, jsonEndPoint.getLong("seq"), jsonEndPoint.getInt("x"), jsonEndPoint.getInt("y"));

        // This runs after super.initFromJsonData, so the shape's seq becomes the start point's seq
        // whatever the base parse set.
        setSeq(startPoint.getSeq());
    }

    public int getColor() {
        return color;
    }

    public int getSize() {
        return size;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public float getScale() {
        return scale;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public PointAction getStartPoint() {
        return startPoint;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public PointAction getEndPoint() {
        return endPoint;
    }

    /**
     * Takes an int, so only whole scales can be set here, while parsing can produce 1.5.
     */
    public void setScale(int scale) {
        this.scale = scale;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        final var jsonObject = new JSONObject();
        jsonObject.put("seq", seq);
        jsonObject.put("color", rotateLeft8(color));
        // Multiplying by 100 mirrors the division on parse; a parsed 150 comes back as 150.
        jsonObject.put("scale", Math.round(scale * 100));
        jsonObject.put("thin", size);
        // The time written is the moment of serialization, not the stored timestamp that
        // getTimestamp2 returns.
        jsonObject.put("time", currentTimestamp());

        // Both points must have been set, through the full constructor, setPoints or
        // initFromJsonData; a null point throws NullPointerException inside pointToJson.
        jsonObject.put("beginPoint", pointToJson(startPoint));
        jsonObject.put("endPoint", pointToJson(endPoint));
        return jsonObject;
    }

    @Override
    public long getTimestamp2() {
        return timestamp;
    }

    @Override
    public String toString() {
        // Calls toString on both points, so it also needs both points to be non-null.
        return "NormalShapeAction{" +
                "color=" + color +
                ", size=" + size +
                ", scale=" + scale +
                ", startPoint=" + startPoint.toString() +
                ", endPoint=" + endPoint.toString() +
                ", type=" + type +
                ", seq=" + seq +
                ", identifier='" + identifier + '\'' +
                ", boardId='" + boardId + '\'' +
                ", timestamp=" + timestamp +
                ", isVisible=" + enabled +
                '}';
    }
}
