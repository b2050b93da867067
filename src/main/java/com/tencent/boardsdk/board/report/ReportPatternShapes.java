/*
 * Shared base for pattern shape reports, holding the sender uid, draw time, colour, stroke width,
 * scale, hidden flag and begin and end points. Subclasses fill these fields from JSON through this
 * class's constructor, from an action through fromBoardEvent, or from a drawn shape through their
 * own fromEvent. They then extend toJson and toEvents. Colour is kept as ARGB in memory and sent
 * as RGBA, and scale is kept as a float factor but travels as a percentage integer. When parsed
 * from JSON, the report's seq is taken from the begin point's seq.
 */
package com.tencent.boardsdk.board.report;

import static com.tencent.boardsdk.board.action.PointType.END;
import static com.tencent.boardsdk.board.action.PointType.START;

import com.tencent.boardsdk.board.action.BaseAction;
import com.tencent.boardsdk.board.action.CircleAction;
import com.tencent.boardsdk.board.action.LineAction;
import com.tencent.boardsdk.board.action.NormalShapeAction;
import com.tencent.boardsdk.board.action.PointAction;
import com.tencent.boardsdk.board.action.RectangleAction;
import com.tencent.boardsdk.board.shape.BaseShape;
import com.tencent.boardsdk.common.log.Logger;
import com.tencent.boardsdk.utils.TimeUtils;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportPatternShapes extends ReportBase {

  /**
   * 发送者的用户ID
   */
  protected String uid;
  /**
   * Draw time of the shape, kept apart from the report's updateTime.
   */
  protected long time;
  /**
   * ARGB in memory; converted to and from RGBA only in the JSON paths.
   */
  protected int colorRGBA;
  /**
   * 笔的宽度
   */
  protected int width;
  /**
   * 缩放比例
   */
  protected float scale;
  /**
   * 是否隐藏这个笔画
   */
  protected boolean hidden;
  /**
   * 笔画的起点坐标
   */
  protected ReportPoint beginPoint;
  /**
   * 笔画的终点坐标
   */
  protected ReportPoint endPoint;

  /**
   * The points stay null here until setPoints, fromBoardEvent or a subclass fromEvent sets them.
   * toJson, toEvents and toString all dereference the points.
   */
  public ReportPatternShapes() {
  }

  public ReportPatternShapes(String type, long seq, long timestamp, String boardId, String uid, long time, int colorRGBA, int width, int scale, boolean hidden) {
    super(type, seq, timestamp, boardId);
    this.uid = uid;
    this.time = time;
    this.colorRGBA = colorRGBA;
    this.width = width;
    // The integer scale is stored as given, without the division by 100 that the JSON constructor
    // applies.
    this.scale = scale;
    this.hidden = hidden;
  }

  public ReportPatternShapes(String type, JSONObject jsonObject) throws JSONException {
    super(type, jsonObject);
    uid = content.getString("uid");
    time = content.getLong("time");
    colorRGBA = rgbaToArgb(content.getInt("colorRGBA"));
    width = content.getInt("width");
    // The wire scale is a percentage, e.g. 250 becomes 2.5 and 99 becomes 0.99.
    scale = content.getInt("scale") / 100.0f;
    hidden = 1 == content.getInt("hidden");
    beginPoint = parsePoint(content.getJSONObject("beginPoint"));
    endPoint = parsePoint(content.getJSONObject("endPoint"));
    // The begin point's sequence replaces the seq that the base constructor read.
    seq = beginPoint.getSeq();
    Logger.i(tag, toString());
  }

  private ReportPoint parsePoint(JSONObject jsonObject) throws JSONException {
    return new ReportPoint(jsonObject.getLong("seq"),
        jsonObject.getInt("x"),
        jsonObject.getInt("y"));
  }

  @Override
  public ReportBase fromBoardEvent(BaseAction item) {
    super.fromBoardEvent(item);
    NormalShapeAction shape = (NormalShapeAction) item;
    // A new sequence is allocated and updateTime is generated locally; the draw time comes from
    // the action's second timestamp.
    seq = nextSequence();
    updateTime = TimeUtils.genUpdateTimestamp();
    time = shape.getTimestamp2();

    colorRGBA = shape.getColor();
    // The stroke width comes from the action's size.
    width = shape.getSize();
    scale = shape.getScale();
    hidden = false;

    // Both points copy the action's own sequence numbers and coordinates.
    beginPoint = new ReportPoint(shape.getStartPoint().getSeq(), shape.getStartPoint().getX(), shape.getStartPoint().getY());
    endPoint = new ReportPoint(shape.getEndPoint().getSeq(), shape.getEndPoint().getX(), shape.getEndPoint().getY());
    return this;
  }

  @Override
  public ReportBase fromEvent(BaseShape shape) {
    // This base version ignores the shape and returns the report unchanged; subclasses override
    // it.
    return this;
  }

  @Override
  public JSONObject toJson() throws JSONException {
    JSONObject result = super.toJson();
    JSONObject content = result.getJSONObject("content");
    content.put("uid", uid);
    content.put("time", time);
    content.put("colorRGBA", argbToRgba(colorRGBA));
    content.put("width", width);
    // Inverse of the read path, e.g. scale 2.5 is sent as 250.
    content.put("scale", Math.round(scale * 100));
    content.put("hidden", hidden ? 1 : 0);
    // Each point is nested as a flat {seq, x, y} object.
    content.put("beginPoint", beginPoint.toJson());
    content.put("endPoint", endPoint.toJson());
    return result;
  }

  public void setPoints(ReportPoint startPoint, ReportPoint endPoint) {
    this.beginPoint = startPoint;
    this.endPoint = endPoint;
  }

  @Override
  public List<BaseAction> toEvents() {
    NormalShapeAction action = null;
    PointAction start = new PointAction(START, getBeginPoint().getSeq(), getBeginPoint().x, getBeginPoint().y);
    PointAction end = new PointAction(END, getEndPoint().getSeq(), getEndPoint().x, getEndPoint().y);
    // The type string chooses the action class; the identifier and enabled flag are applied only
    // when one of the three cases matched.
    switch (type) {
      case "addPatternRectangle":
        action = new RectangleAction(getSeq(), getColor(), getWidth(), getScale(), getTime(), start, end);
        break;
      case "addPatternLine":
        action = new LineAction(getSeq(), getColor(), getWidth(), getScale(), getTime(), start, end);
        break;
      case "addPatternCircle":
        action = new CircleAction(getSeq(), getColor(), getWidth(), getScale(), getTime(), start, end);
        break;
      default:
        break;
    }
    if (action != null) {
      action.setIdentifier(getSenderUid());
      action.setEnabled(!isHidden());
    }
    return Collections.singletonList((BaseAction) action);
  }

  @Override
  public void setSenderUid(String uid) {
    this.uid = uid;
  }

  public long getTime() {
    return time;
  }

  public int getColor() {
    return colorRGBA;
  }

  @Override
  public String getSenderUid() {
    return uid;
  }

  public int getWidth() {
    return width;
  }

  public float getScale() {
    return scale;
  }

  public boolean isHidden() {
    return hidden;
  }

  public ReportPoint getBeginPoint() {
    return beginPoint;
  }

  public ReportPoint getEndPoint() {
    return endPoint;
  }

  @Override
  public String toString() {
    return "ReportBase::ReportPatternShapes{" +
        "uid='" + uid + '\'' +
        ", time=" + time +
        ", colorRGBA=" + colorRGBA +
        ", width=" + width +
        ", scale=" + scale +
        ", hidden=" + hidden +
        ", startPoint=" + beginPoint.toString() +
        ", endPoint=" + endPoint.toString() +
        ", type='" + type + '\'' +
        ", seq=" + seq +
        ", updateTime=" + updateTime +
        ", boardId='" + boardId + '\'' +
        '}';
  }
}
