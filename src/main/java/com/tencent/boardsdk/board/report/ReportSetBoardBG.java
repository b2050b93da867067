/*
 * Represents a "setBoardBG" message that sets one board's background colour. It is built from a
 * BgColorAction through fromBoardEvent, or parsed from JSON. toJson adds the colour as RGBA to the
 * base envelope. toEvents turns the message back into a single BgColorAction aimed at its board.
 */
package com.tencent.boardsdk.board.report;

import com.tencent.boardsdk.board.action.BaseAction;
import com.tencent.boardsdk.board.action.BgColorAction;
import com.tencent.boardsdk.common.log.Logger;
import com.tencent.boardsdk.utils.TimeUtils;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportSetBoardBG extends ReportBase {

    private int color;

    public ReportSetBoardBG() {
        this.type = "setBoardBG";
    }

    public ReportSetBoardBG(long seq, long updateTime, String boardId, int color) {
        super("setBoardBG", seq, updateTime, boardId);
        this.color = color;
    }

    /**
     * Reads boardId with getString, which throws when the key is missing and overwrites the
     * "#DEFAULT" fallback applied by the base constructor.
     */
    public ReportSetBoardBG(JSONObject json) throws JSONException {
        super("setBoardBG", json);

        Logger.i(tag, "ReportBase::ReportBgColor: " + json.toString());
        color = rgbaToArgb(content.getInt("colorRGBA"));
        updateTime = content.getLong("updateTime");
        boardId = content.getString("boardId");
    }

    @Override
    public ReportBase fromBoardEvent(BaseAction event) {
        // Any action other than BgColorAction throws ClassCastException at this cast.
        BgColorAction bgColorAction = (BgColorAction) event;
        super.fromBoardEvent(event);
        type = "setBoardBG";
        color = bgColorAction.getColor();
        boardId = bgColorAction.getBoardId();
        // updateTime is generated locally while seq is copied from the action, so the message and
        // the action share one sequence number.
        updateTime = TimeUtils.genUpdateTimestamp();
        seq = bgColorAction.getSeq();
        return this;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        JSONObject content = json.getJSONObject("content");
        content.put("colorRGBA", argbToRgba(color));

        return json;
    }

    @Override
    public List<BaseAction> toEvents() {
        // Colour is already ARGB here, and seq and boardId are carried over so the action targets
        // the same board and sequence as the message.
        BgColorAction action = new BgColorAction(seq, color, false);
        action.setBoardId(boardId);
        return Collections.singletonList((BaseAction) action);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
