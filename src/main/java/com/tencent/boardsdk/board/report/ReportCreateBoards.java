/*
 * Represents a "createBoards" message that announces new board ids, optionally tagged with a file
 * id. The parsing constructor reads the ids from content.createBoards and skips empty entries.
 * toJson writes the ids back with updateTime, adding fid only when one was set. ReportDataFactory
 * hands the ids to the file manager's addPages.
 */
package com.tencent.boardsdk.board.report;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ReportCreateBoards extends ReportBase{

    /**
     * The constructor and setBoardIds store the caller's list reference, so later changes the
     * caller makes to that list show up in toJson.
     */
    List<String> boardIds = new ArrayList<>();

    private String fid;

    public ReportCreateBoards(long seq, long updateTime, List<String> boardIds) {
        super("createBoards", seq, updateTime, "");
        this.boardIds = boardIds;
    }

    /**
     * Parses without the base constructor, so boardId stays "#DEFAULT", and fid is never read from
     * received JSON.
     */
    public ReportCreateBoards(JSONObject json) throws JSONException {
        boardIds.clear();
        type = "createBoards";
        this.seq = json.optLong("seq", 0);

        String strContent = json.getString("content");
        content = (JSONObject) new JSONTokener(strContent).nextValue();
        updateTime = content.getLong("updateTime");

        JSONArray jsonArray = content.optJSONArray("createBoards");
        for (int i = 0; i < jsonArray.length(); i++){
            String boardId = jsonArray.getString(i);
            // Empty ids are dropped, so the list can be shorter than the received array.
            if (!TextUtils.isEmpty(boardId)){
                boardIds.add(boardId);
            }
        }
        Log.i(tag, "ReportCreateBoards: " + toString());
    }

    public ReportCreateBoards setFid(String fid) {
        this.fid = fid;
        return this;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("seq", seq);
        JSONObject content = new JSONObject();
        // The fid key appears only when fid is non-empty.
        if(!TextUtils.isEmpty(fid)) {
            content.put("fid", fid);
        }
        content.put("updateTime",updateTime);
        jsonObject.put("type", "createBoards");
        JSONArray jsonArray = new JSONArray();

        for ( String boardId: getBoardIds()){

            jsonArray.put(boardId);
        }
        content.put("createBoards", jsonArray);
        jsonObject.put("content", content);

        return jsonObject;
    }

    public void setBoardIds(List<String> boardIds) {
        this.boardIds = boardIds;
    }

    public List<String> getBoardIds() {
        return boardIds;
    }

    @Override
    public String toString() {
        // The board id list is printed under the label createIds.
        return "ReportCreateBoards{" +
                "type='" + type + '\'' +
                ", seq=" + seq +
                ", updateTime=" + updateTime +
                ", createIds='" + boardIds + '\'' +
                '}';
    }
}
