/*
 * Shows or hides a set of shapes, each identified by a uid and seq held in a ShapeBriefInfo, and
 * converts this to and from a message with action number 8. display goes on the wire as 1 or 0,
 * and lines as an array of {uid, seq} objects. The stored timestamp field is used in both
 * directions. Senders build the action with the three-argument constructor plus addLine; receivers
 * call initFromJsonData.
 */
package com.tencent.boardsdk.board.action;

import com.tencent.boardsdk.board.shape.ShapeBriefInfo;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayAction extends BaseAction {
    /**
     * Defaults to showing, and any received display value other than 1 means hide.
     */
    private boolean display = true;
    private LinkedList<ShapeBriefInfo> lines;

    {
        this.lines = new LinkedList<>();
    }

    public DisplayAction() {
    }

    public DisplayAction(long seq, boolean display, long timestamp) {
        super(ActionType.DISPLAY, seq);
        this.display = display;
        this.timestamp = timestamp;
    }

    public void addLine(ShapeBriefInfo line) {
        lines.add(line);
    }

    @Override
    public void initFromJsonData(JSONObject msg) throws JSONException {
        super.initFromJsonData(msg);
        this.type = ActionType.DISPLAY;
        this.seq = msg.getLong(ActionKeys.KEY_SEQ);
        this.display = 1 == msg.getInt(ActionKeys.KEY_DISPLAY);
        this.timestamp = msg.getLong(ActionKeys.KEY_TIME);

        // Clearing first stops a repeated parse from stacking the old entries onto the new ones.
        if (!lines.isEmpty()) {
            lines.clear();
        }

        JSONArray jsonArray = msg.getJSONArray(ActionKeys.KEY_LINES);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jo = jsonArray.getJSONObject(i);
            // Each entry must have both uid and seq; otherwise JSONException stops the parse and
            // leaves the list partly filled.
            lines.add(new ShapeBriefInfo(jo.getString(ActionKeys.KEY_UID), jo.getLong(ActionKeys.KEY_SEQ)));
        }
    }

    public boolean isDisplay() {
        return display;
    }

    public LinkedList<ShapeBriefInfo> getLines() {
        return lines;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put(ActionKeys.KEY_ACTION, 8);
        jo.put(ActionKeys.KEY_SEQ, seq);
        jo.put(ActionKeys.KEY_DISPLAY, display ? 1 : 0);
        jo.put(ActionKeys.KEY_TIME, this.timestamp);

        JSONArray ja = new JSONArray();
        for (ShapeBriefInfo line : lines) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(ActionKeys.KEY_UID, line.getUid());
            jsonObject.put(ActionKeys.KEY_SEQ, line.getSeq());
            ja.put(jsonObject);
        }
        jo.put(ActionKeys.KEY_LINES, ja);
        return jo;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public String toString() {
        return "DisplayAction{" +
                "display=" + display +
                ", timestamp=" + timestamp +
                ", shapes=" + lines +
                '}';
    }
}
