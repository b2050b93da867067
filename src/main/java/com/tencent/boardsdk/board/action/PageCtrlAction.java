/*
 * Holds a page-control action: the board id to switch to, plus lists of board ids and file ids to
 * delete. Parsing fills the lists from optional JSON arrays and skips empty entries. toJson writes
 * action code 401 and always emits both arrays, even when they are empty.
 */
package com.tencent.boardsdk.board.action;

import android.text.TextUtils;

import com.tencent.boardsdk.common.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageCtrlAction extends BaseAction {
    /**
     * The lists are only appended to and never cleared, so parsing twice on one instance
     * accumulates entries. The getters return these same live lists.
     */
    List<String> deleteBoards = new ArrayList<>();
    List<String> deleteFiles = new ArrayList<>();
    String switchPageId;

    public PageCtrlAction() {
        // This constructor does not go through super(type, seq), so it sets the type directly.
        this.type = ActionType.PAGE_CTRL;
    }

    public PageCtrlAction(long seq, long timestamp) {
        super(ActionType.PAGE_CTRL, seq);
        setTimestamp(timestamp);
    }

    public String getSwitchPageId() {
        return switchPageId;
    }

    public void setSwitchPageId(String switchPageId) {
        this.switchPageId = switchPageId;
    }

    @Override
    public void initFromJsonData(JSONObject data) throws JSONException {
        super.initFromJsonData(data);
        // The type is forced after the base parse, so the result is PAGE_CTRL whatever the base
        // parse read.
        this.type = ActionType.PAGE_CTRL;
        timestamp = data.getLong("time");
        seq = data.getLong("seq");
        // "toBoardId" is required; if it is absent, getString throws and the delete lists are left
        // unfilled.
        switchPageId = data.getString("toBoardId");

        // optJSONArray yields null when the key is absent or is not an array; the list is then
        // left unchanged.
        var deleteBoardsArray = data.optJSONArray("deleteBoards");
        if (deleteBoardsArray != null) {
            Logger.w(tag, "parse deleteBoards key");
            for (int i = 0; i < deleteBoardsArray.length(); i++) {
                var boardId = deleteBoardsArray.getString(i);
                // Empty ids are dropped: ["a","","b"] becomes [a, b].
                if (!TextUtils.isEmpty(boardId)) {
                    deleteBoards.add(boardId);
                }
            }
        }
        var deleteFilesArray = data.optJSONArray("deleteFiles");
        if (deleteFilesArray != null) {
            Logger.i(tag, "parse deleteFiles key");
            for (int i = 0; i < deleteFilesArray.length(); i++) {
                var fileId = deleteFilesArray.getString(i);
                if (!TextUtils.isEmpty(fileId)) {
                    deleteFiles.add(fileId);
                }
            }
        }
    }

    public List<String> getDeleteBoards() {
        return deleteBoards;
    }

    public List<String> getDeleteFiles() {
        return deleteFiles;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        final var jsonObject = new JSONObject();
        jsonObject.put("action", 401);
        jsonObject.put("seq", seq);
        jsonObject.put("toBoardId", switchPageId);
        jsonObject.put("time", timestamp);
        // An empty list is still written, as an empty JSON array.
        jsonObject.put("deleteFiles", new JSONArray(deleteFiles));
        jsonObject.put("deleteBoards", new JSONArray(deleteBoards));
        return jsonObject;
    }

    @Override
    public long getTimestamp2() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "PageCtrlAction{" +
                "timestamp=" + timestamp +
                ", seq=" + this.seq +
                ", switchPageId='" + switchPageId + '\'' +
                ", identifier='" + identifier + '\'' +
                '}';
    }
}
