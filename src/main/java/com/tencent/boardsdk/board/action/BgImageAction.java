/*
 * Sets a board background image from a URL, with mode and cleanBoard sent as ints, and converts
 * this to and from a message with action number 201. The no-arg constructor leaves type null, so
 * an instance built that way must be filled through initFromJsonData, which sets UPDATE_BG, before
 * getType or isDrawable is used.
 */
package com.tencent.boardsdk.board.action;

import org.json.JSONException;
import org.json.JSONObject;

public class BgImageAction extends BaseAction {
    private String url;
    private int mode;
    private int cleanBoard;


    public BgImageAction() {
    }

    public BgImageAction(long seq, String url, int mode, int cleanBoard) {
        super(ActionType.UPDATE_BG, seq);
        this.url = url;
        this.mode = mode;
        this.cleanBoard = cleanBoard;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void initFromJsonData(JSONObject msg) throws JSONException {
        super.initFromJsonData(msg);
        this.type = ActionType.UPDATE_BG;
        this.seq = msg.getLong(ActionKeys.KEY_SEQ);
        url = msg.getString(ActionKeys.KEY_URL);
        mode = msg.getInt(ActionKeys.KEY_MODE);
        cleanBoard = msg.getInt(ActionKeys.KEY_CLEAN_BOARD);
        // The received time is kept in the timestamp field. toJson sends currentTimestamp()
        // instead, so a re-sent copy carries a new time.
        setTimestamp(msg.getLong(ActionKeys.KEY_TIME));
    }

    public int getMode() {
        return mode;
    }

    public int getCleanBoard() {
        return cleanBoard;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put(ActionKeys.KEY_ACTION, 201);
        jo.put(ActionKeys.KEY_SEQ, seq);
        jo.put(ActionKeys.KEY_TIME, this.currentTimestamp());
        jo.put(ActionKeys.KEY_URL, url);
        jo.put(ActionKeys.KEY_MODE, mode);
        jo.put(ActionKeys.KEY_CLEAN_BOARD, cleanBoard);
        return jo;
    }

    @Override
    public String toString() {
        return "BgImageAction{" +
                "url='" + url + '\'' +
                ", mode=" + mode +
                ", cleanboard=" + cleanBoard +
                ", type=" + type +
                ", seq=" + seq +
                ", identifier='" + identifier + '\'' +
                ", boardId='" + boardId + '\'' +
                '}';
    }
}
