/*
 * Holds a batch of shape moves, each a ShapeBriefInfo with a uid, seq, x and y. Entries come from
 * addMove or from the "moves" array during parsing. toJson writes action code 9, the seq, the
 * stored timestamp and every move in list order. The shapes list and the canvas size are reachable
 * only through their accessors and are not serialized.
 */
package com.tencent.boardsdk.board.action;

import com.tencent.boardsdk.board.shape.BaseShape;
import com.tencent.boardsdk.board.shape.ShapeBriefInfo;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShapeMoveAction extends BaseAction {
    /**
     * Appended to by both addMove and initFromJsonData and never cleared, so parsing into a list
     * that already has entries keeps the old ones.
     */
    private LinkedList<ShapeBriefInfo> moves = new LinkedList<>();
    private LinkedList<BaseShape> shapes = new LinkedList<>();
    /**
     * Set only by setCanvasSize; toJson does not write these fields.
     */
    private int canvasWidth;
    private int canvasHeight;


    public ShapeMoveAction() {
    }

    public ShapeMoveAction(long seq, long timestamp) {
        super(ActionType.SHAPE_MOVE, seq);
        this.timestamp = timestamp;
    }

    public LinkedList<ShapeBriefInfo> getMoves() {
        return moves;
    }

    public void addMove(ShapeBriefInfo shapeBriefInfo) {
        moves.add(shapeBriefInfo);
    }

    @Override
    public void initFromJsonData(JSONObject data) throws JSONException {
        super.initFromJsonData(data);

        type = ActionType.SHAPE_MOVE;
        seq = data.getLong("seq");
        timestamp = data.getLong("time");
        // "moves" is required; an empty array parses to no moves, and each element must have uid,
        // seq, x and y.
        var movesInData = data.getJSONArray("moves");
        for (int i = 0; i < movesInData.length(); i++) {
            var move = movesInData.getJSONObject(i);
            moves.add(new ShapeBriefInfo(move.getString("uid"),
                    move.getLong("seq"),
                    move.getInt("x"),
                    move.getInt("y")));
        }
    }

    public void setCanvasSize(int canvasWidth, int canvasHeight) {
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
    }

    public LinkedList<BaseShape> getShapes() {
        return shapes;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        final var jsonObject = new JSONObject();
        jsonObject.put("action", 9);
        jsonObject.put("seq", seq);
        // Unlike the shape and text actions, this writes the stored timestamp rather than the
        // current time.
        jsonObject.put("time", timestamp);

        JSONArray movesJson = new JSONArray();
        for (var move : moves) {
            JSONObject moveJson = new JSONObject();
            moveJson.put("uid", move.getUid());
            moveJson.put("seq", move.getSeq());
            moveJson.put("x", move.getX());
            moveJson.put("y", move.getY());
            movesJson.put(moveJson);
        }
        jsonObject.put("moves", movesJson);

        return jsonObject;
    }
}
