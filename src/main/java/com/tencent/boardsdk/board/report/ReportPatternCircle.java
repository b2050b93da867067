/*
 * Circle report of type "addPatternCircle" that adds a fill value to the shared pattern-shape
 * fields. It can be filled from a CircleAction, from a drawn OvalShape, or from JSON. toEvents
 * rebuilds a CircleAction from the two points plus colour, width, scale, time, owner and fill.
 */
package com.tencent.boardsdk.board.report;

import static com.tencent.boardsdk.board.action.PointType.END;
import static com.tencent.boardsdk.board.action.PointType.START;

import com.tencent.boardsdk.board.action.BaseAction;
import com.tencent.boardsdk.board.action.CircleAction;
import com.tencent.boardsdk.board.action.PointAction;
import com.tencent.boardsdk.board.shape.BaseShape;
import com.tencent.boardsdk.board.shape.OvalShape;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportPatternCircle extends ReportPatternShapes {
  private static final String TYPE = "addPatternCircle";
  /**
   * Fill value taken from the action or the shape's fill type, and sent as "fillRect".
   */
  private int fillRect;

  public ReportPatternCircle() {
    type = TYPE;
  }

  /**
   * fillRect starts at 0 here; setFillRect sets it.
   */
  public ReportPatternCircle(long seq, long timestamp, String boardId, String uid, long time, int colorRGBA, int width, int scale, boolean hidden) {
    super(TYPE, seq, timestamp, boardId, uid, time, colorRGBA, width, scale, hidden);
  }

  public ReportPatternCircle(JSONObject jsonObject) throws JSONException {
    super(TYPE, jsonObject);
    fillRect = content.getInt("fillRect");
  }

  @Override
  public ReportBase fromBoardEvent(BaseAction item) {
    // The base call fills the common fields and a new sequence; the type is then set back to this
    // class's value.
    super.fromBoardEvent(item);
    type = TYPE;
    CircleAction circleAction = (CircleAction) item;
    fillRect = circleAction.getFillRect();
    return this;
  }

  @Override
  public ReportBase fromEvent(BaseShape shape) {
    // A null shape or one that is not an OvalShape leaves the report unchanged.
    if (null == shape || !(shape instanceof OvalShape)) {
      return this;
    }

    OvalShape ovalShape = (OvalShape) shape;

    // A new sequence is allocated, and both updateTime and time take the shape's timestamp.
    seq = nextSequence();
    updateTime = ovalShape.getTimestamp();
    uid = ovalShape.getOwner();
    time = ovalShape.getTimestamp();

    colorRGBA = ovalShape.getColor();
    // The stroke size is rounded to the nearest integer, e.g. 2.5 becomes 3 and 2.4 becomes 2.
    width = Math.round(ovalShape.getStrokeSize());
    scale = ovalShape.getScale();
    hidden = false;

    // The float coordinates are truncated toward zero, e.g. 10.9 becomes 10.
    int startX = (int) ovalShape.getStartX();
    int startY = (int) ovalShape.getStartY();
    // The begin point carries getShapeSequence and the end point carries getSequence, so the two
    // points can hold different sequence numbers.
    beginPoint = new ReportPoint(ovalShape.getShapeSequence(), startX, startY);
    int stopX = (int) ovalShape.getStopX();
    int stopY = (int) ovalShape.getStopY();
    endPoint = new ReportPoint(ovalShape.getSequence(), stopX, stopY);

    fillRect = ovalShape.getFillType();

    return this;
  }

  @Override
  public JSONObject toJson() throws JSONException {
    JSONObject result = super.toJson();
    result.getJSONObject("content").put("fillRect", fillRect);
    return result;
  }

  public void setFillRect(int fillRect) {
    this.fillRect = fillRect;
  }

  @Override
  public List<BaseAction> toEvents() {

    // Both points must be set before this call, since they are dereferenced here.
    PointAction start = new PointAction(START, getBeginPoint().getSeq(), getBeginPoint().x, getBeginPoint().y);
    PointAction end = new PointAction(END, getEndPoint().getSeq(), getEndPoint().x, getEndPoint().y);
    CircleAction circle = new CircleAction(getSeq(), getColor(), getWidth(), getScale(), getTime(), start, end);
    circle.setIdentifier(getSenderUid());
    // A hidden report replays as a disabled action.
    circle.setEnabled(!isHidden());
    circle.setFillRect(getFillRect());
    return Collections.singletonList((BaseAction) circle);
  }

  public int getFillRect() {
    return fillRect;
  }
}
