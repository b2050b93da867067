/*
 * Holds a single stroke point with integer coordinates, its own seq, and the seq of the shape it
 * belongs to (shapeSeq, sent as "belongSeq"). toJson maps START, MOVE and END to action codes 1, 2
 * and 3.
 */
package com.tencent.boardsdk.board.action;

import org.json.JSONException;
import org.json.JSONObject;

public class PointAction extends BaseAction {

    protected int pointX;
    protected int pointY;
    protected long shapeSeq;

    public PointAction() {
    }

    /**
     * Coordinates are truncated toward zero: 3.9 becomes 3 and -3.9 becomes -3.
     */
    public PointAction(ActionType type, long seq, float x, float y) {
        super(type, seq);
        this.pointX = (int) x;
        this.pointY = (int) y;
    }

    public PointAction(ActionType type, long seq, long shapeSeq, float x, float y) {
        super(type, seq);
        this.pointX = (int) x;
        this.pointY = (int) y;
        this.shapeSeq = shapeSeq;
    }

    public long getShapeSeq() {
        return shapeSeq;
    }

    @Override
    public void initFromJsonData(JSONObject data) throws JSONException {
        // Does not call super.initFromJsonData and does not set type, so type keeps whatever the
        // constructor gave it, and toJson relies on that.
        seq = data.getLong("seq");
        // "belongSeq" is optional and becomes 0 when missing.
        shapeSeq = data.optLong("belongSeq");
        pointX = data.getInt("x");
        pointY = data.getInt("y");
    }

    public int getX() {
        return pointX;
    }

    public int getY() {
        return pointY;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        final var jsonObject = new JSONObject();
        // Any type other than START, MOVE or END produces JSON with no "action" key.
        switch (type) {
            case START:
                jsonObject.put("action", 1);
                break;
            case MOVE:
                jsonObject.put("action", 2);
                break;
            case END:
                jsonObject.put("action", 3);
                break;
        }
        jsonObject.put("seq", seq);
        jsonObject.put("belongSeq", shapeSeq);
        jsonObject.put("x", pointX);
        jsonObject.put("y", pointY);
        return jsonObject;
    }

    @Override
    public String toString() {
        return "PointAction{" +
                "x=" + pointX +
                ", y=" + pointY +
                ", shapeSeq=" + shapeSeq +
                ", seq=" + seq +
                '}';
    }
}
