/*
 * Represents a "displayLine" report that records whether a set of strokes is shown or hidden, with
 * each stroke identified by a uid and sequence pair. It is built either from a JSON message, whose
 * content object holds a 0/1 "display" flag and a "lines" array, or from a DisplayAction event.
 * toJson writes the same two keys back into the content object produced by the base class.
 */
package com.tencent.boardsdk.board.report;

import com.tencent.boardsdk.board.action.BaseAction;
import com.tencent.boardsdk.board.action.DisplayAction;
import com.tencent.boardsdk.board.shape.ShapeBriefInfo;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportDisplayLine extends ReportBase {
  private boolean display;
  /**
   * Entries keep the order they were added in, and duplicates are allowed. The list is not
   * cleared, so a second fromBoardEvent call appends to the existing lines.
   */
  private List<ReportUidSeq> lines = new LinkedList<>();

  public ReportDisplayLine() {
    type = "displayLine";
  }

  public ReportDisplayLine(long seq, long timestamp, String boardId, boolean display) {
    super("displayLine", seq, timestamp, boardId);
    this.display = display;
  }

  public ReportDisplayLine(JSONObject jsonObject) throws JSONException {
    super("displayLine", jsonObject);
    // Only the integer 1 means displayed; 0 or any other number yields false.
    display = 1 == content.getInt("display");
    JSONArray linesJson = content.getJSONArray("lines");
    for (int i = 0; i < linesJson.length(); i++) {
      JSONObject lineJson = linesJson.getJSONObject(i);
      addLine(new ReportUidSeq().fromJson(lineJson));
    }
  }

  @Override
  public ReportBase fromBoardEvent(BaseAction item) {
    super.fromBoardEvent(item);
    DisplayAction displayAction = (DisplayAction) item;
    // A fresh sequence number replaces whatever the base call left in seq.
    seq = nextSequence();
    updateTime = displayAction.getTimestamp2();
    display = displayAction.isDisplay();
    for (ShapeBriefInfo shapeBriefInfo : displayAction.getLines()) {
      addLine(new ReportUidSeq(shapeBriefInfo.getUid(), shapeBriefInfo.getSeq()));
    }
    return this;
  }

  @Override
  public JSONObject toJson() throws JSONException {
    JSONObject result = super.toJson();
    JSONObject content = result.getJSONObject("content");
    // The boolean is written as 1 or 0 to match the JSON constructor's read.
    content.put("display", display ? 1 : 0);
    JSONArray linesJson = new JSONArray();
    for (ReportUidSeq reportUidSeq : lines) {
      linesJson.put(reportUidSeq.toJson());
    }
    content.put("lines", linesJson);
    return result;
  }

  public void addLine(ReportUidSeq line) {
    lines.add(line);
  }

  public boolean isDisplay() {
    return display;
  }

  public List<ReportUidSeq> getLines() {
    // Returns the live list, so changes made by callers also change what toJson writes.
    return lines;
  }
}
