/*
 * Global background colour report of type "setGlobalBG" that belongs to no board. The colour is
 * held in ARGB order in memory, converted to RGBA by toJson and back to ARGB when read from JSON.
 * toEvents replays it as one BgColorAction.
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

public class ReportGlobalBg extends ReportBase {

  /**
   * Despite its name, this field holds the ARGB value used in memory; conversion happens only at
   * the JSON boundary.
   */
  private int colorRGBA;

  public ReportGlobalBg() {
    type = "setGlobalBG";
  }

  /**
   * @param seq       序列号
   * @param timestamp 更新时间
   * @param color     颜色
   */
  public ReportGlobalBg(long seq, long timestamp, int color) {
    // The board id is null because the background applies to the whole whiteboard.
    super("setGlobalBG", seq, timestamp, null);
    this.colorRGBA = color;
  }

  public ReportGlobalBg(JSONObject jsonObject) throws JSONException {
    super("setGlobalBG", jsonObject);
    Logger.i(tag, "ReportBase::ReportGlobalBgColor: " + jsonObject.toString());
    colorRGBA = rgbaToArgb(content.getInt("colorRGBA"));
    // The update time is read from content and replaces whatever the base constructor set.
    updateTime = content.getLong("updateTime");
  }

  @Override
  public ReportBase fromBoardEvent(BaseAction item) {
    BgColorAction action = (BgColorAction) item;
    super.fromBoardEvent(item);
    // The type is set after the base call, so it ends as "setGlobalBG" whatever the base assigns.
    type = "setGlobalBG";
    this.colorRGBA = action.getColor();
    // The update time is generated locally rather than taken from the action. The sequence is
    // copied from the action instead of being newly allocated.
    this.updateTime = TimeUtils.genUpdateTimestamp();
    this.seq = action.getSeq();
    return this;
  }

  @Override
  public JSONObject toJson() throws JSONException {
    JSONObject result = super.toJson();
    JSONObject content = result.getJSONObject("content");
    content.put("colorRGBA", argbToRgba(colorRGBA));
    // Removes any boardId key in content, because this report is not tied to a board.
    content.remove("boardId");
    return result;
  }

  public void setColor(int color) {
    this.colorRGBA = color;
  }

  @Override
  public List<BaseAction> toEvents() {
    return Collections.singletonList((BaseAction)new BgColorAction(this.seq, this.colorRGBA, true));
  }

  public int getColor() {
    return colorRGBA;
  }
}
