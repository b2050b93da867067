/*
 * Carries a board drag and zoom report of type "drag": an x and y offset plus a scale factor. The
 * JSON content stores scale as a percentage integer, which the constructor divides by 100 and
 * toJson multiplies back. toEvents turns the report into a single DragAction that carries the same
 * sequence, board id and update time.
 */
package com.tencent.boardsdk.board.report;

import android.util.Log;

import com.tencent.boardsdk.board.action.BaseAction;
import com.tencent.boardsdk.board.action.DragAction;
import com.tencent.boardsdk.common.log.Logger;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDrag extends ReportBase {
  private int xOffset;
  private int yOffset;
  private float scale;

  /**
   * The integer scale is stored as given, without the division by 100 that the JSON constructor
   * applies.
   */
  public ReportDrag(long seq, long timestamp, String boardId, int xOffset, int yOffset, int scale) {
    super("drag", seq, timestamp, boardId);
    this.xOffset = xOffset;
    this.yOffset = yOffset;
    this.scale = scale;
  }

  public ReportDrag(JSONObject jsonObject) throws JSONException {
    super("drag", jsonObject);
    Log.i(tag, "ReportDrag: " + jsonObject.toString());
    xOffset = content.getInt("xOffset");
    yOffset = content.getInt("yOffset");
    // Percentage to factor, e.g. 150 becomes 1.5 and 75 becomes 0.75.
    scale = content.getInt("scale") / 100f;
  }

  @Override
  public JSONObject toJson() throws JSONException {
    JSONObject result = super.toJson();
    JSONObject content = result.getJSONObject("content");
    content.put("xOffset", xOffset);
    content.put("yOffset", yOffset);
    // Written as a float product, so a scale of 1.5 goes out as 150.0 rather than as an integer.
    content.put("scale", scale * 100);
    return result;
  }

  @Override
  public List<BaseAction> toEvents() {
    DragAction dragAction = new DragAction(getSeq(), getScale(), getXOffset(), getYOffset(), getUpdateTime());
    dragAction.setBoardId(getBoardId());
    Logger.i(tag, "parseToAction: " + toString());
    Logger.i(tag, "parseToAction: dragAction: " + dragAction.toString());
    // The result always holds exactly one action.
    return Collections.singletonList((BaseAction) dragAction);
  }

  public int getXOffset() {
    return xOffset;
  }

  public int getYOffset() {
    return yOffset;
  }

  public float getScale() {
    return scale;
  }

  @Override
  public String toString() {
    return "ReportDrag{" +
        "xOffset=" + xOffset +
        ", yOffset=" + yOffset +
        ", scale=" + scale +
        '}';
  }
}
