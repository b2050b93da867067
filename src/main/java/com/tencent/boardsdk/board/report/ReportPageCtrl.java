/*
 * Page control report that serializes as either a board switch or a board deletion, chosen only by
 * whether deleteBoardIds has entries. toJson builds its JSON from scratch instead of extending the
 * base output. With no ids it writes type "switchBoard" with "boardId". Otherwise it writes
 * "deleteBoards", with the board id as the target "toBoardId" and the ids as an array.
 */
package com.tencent.boardsdk.board.report;

import com.tencent.boardsdk.common.log.Logger;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportPageCtrl extends ReportBase {

  /**
   * Filled through getDeleteBoardIds, which returns this live list.
   */
  List<String> deleteBoardIds = new LinkedList<>();

  public ReportPageCtrl(String type, long seq, long timestamp, String boardId) {
    super(type, seq, timestamp, boardId);
  }

  public ReportPageCtrl(String type, JSONObject jsonObject) throws JSONException {
    super(type, jsonObject);
    Logger.i(tag, "ReportBase::ReportPageCtrl: " + jsonObject.toString());
  }

  @Override
  public JSONObject toJson() throws JSONException {
    // The type passed to the constructor is not written here; the emitted type is chosen below.
    JSONObject result = new JSONObject();
    result.put("seq", seq);
    JSONObject content = new JSONObject();
    content.put("updateTime", updateTime);

    if (deleteBoardIds.isEmpty()) {
      result.put("type", "switchBoard");
      content.put("boardId", boardId);
    } else {
      result.put("type", "deleteBoards");
      content.put("toBoardId", boardId);
      JSONArray jsonArray = new JSONArray();
      for (String item : getDeleteBoardIds()) {
        jsonArray.put(item);
      }
      content.put("deleteBoards", jsonArray);
    }

    result.put("content", content);
    return result;
  }

  public List<String> getDeleteBoardIds() {
    return deleteBoardIds;
  }
}
