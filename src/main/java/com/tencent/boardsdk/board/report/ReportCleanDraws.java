/*
 * Represents a "cleanDraws" message listing the boards whose drawings are cleared. The list is
 * filled from a clear action or from received JSON. It is written as a JSON array under
 * content.boardId, replacing the single string the base envelope puts there.
 */
package com.tencent.boardsdk.board.report;

import com.tencent.boardsdk.board.action.BaseAction;
import com.tencent.boardsdk.board.action.ClearDrawAction;
import com.tencent.boardsdk.board.action.ClearGroupDrawAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportCleanDraws extends ReportBase {

    /**
     * Ids accumulate: fromBoardEvent appends without clearing, so an instance reused for a second
     * action sends both actions' ids.
     */
    private List<String> boardIds = new ArrayList<>();

    public ReportCleanDraws() {
        type = "cleanDraws";
    }

    public ReportCleanDraws(long seq, long updateTime, String boardId) {
        super("cleanDraws", seq, updateTime, boardId);
    }

    public ReportCleanDraws(JSONObject jsonObject) throws JSONException {
        super("cleanDraws", jsonObject);
        // A missing or non-array boardId leaves the list empty, as does a null json, since content
        // then stays null.
        JSONArray ids = content != null ? content.optJSONArray("boardId") : null;
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                boardIds.add(ids.getString(i));
            }
        }
    }

    @Override
    public ReportBase fromBoardEvent(BaseAction event) {
        super.fromBoardEvent(event);

        // A null event throws NullPointerException here, because the event's timestamp is read
        // without a check.
        seq = nextSequence();
        updateTime = event.getTimestamp2();

        // ClearDrawAction contributes its own board id, and ClearGroupDrawAction contributes its
        // removed fids. Any other action adds no ids but still gets a new seq and time.
        if (event instanceof ClearDrawAction) {
            boardIds.addAll(Collections.singleton(event.getBoardId()));
        } else if (event instanceof ClearGroupDrawAction) {
            boardIds.addAll(((ClearGroupDrawAction) event).getRemovedFids());
        }

        return this;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        JSONObject content = jsonObject.getJSONObject("content");
        // Replaces the string boardId written by the base envelope with the array of ids.
        content.put("boardId", new JSONArray(boardIds));
        return jsonObject;
    }

    public List<String> getBoardIds() {
        return boardIds;
    }
}
