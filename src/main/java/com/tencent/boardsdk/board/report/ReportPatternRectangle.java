/*
 * Rectangle report of type "addPatternRectangle" that adds a fill value and a corner radius to the
 * shared pattern-shape fields. The radius travels as ten-thousandths of the canvas height, so it
 * is converted when read from a drawn BitmapShape and passed through unchanged to and from JSON
 * and actions. toEvents rebuilds one RectangleAction with both points, style, owner, fill and
 * radius.
 */
package com.tencent.boardsdk.board.report;

import static com.tencent.boardsdk.board.action.PointType.END;
import static com.tencent.boardsdk.board.action.PointType.START;

import com.tencent.boardsdk.board.action.BaseAction;
import com.tencent.boardsdk.board.action.PointAction;
import com.tencent.boardsdk.board.action.RectangleAction;
import com.tencent.boardsdk.board.shape.BaseShape;
import com.tencent.boardsdk.board.shape.BitmapShape;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportPatternRectangle extends ReportPatternShapes {
  private static final String TYPE = "addPatternRectangle";

  /**
   * 是否是实心矩形
   */
  private int fillRect;
  /**
   * 圆角半径, 相对画布高度的万分比
   */
  private int cornerRadius;

  public ReportPatternRectangle() {
    type = TYPE;
  }

  /**
   * fillRect and cornerRadius start at 0 and are set through their setters.
   */
  public ReportPatternRectangle(long seq, long timestamp, String boardId, String uid, long time, int colorRGBA, int width, int scale, boolean hidden) {
    super(TYPE, seq, timestamp, boardId, uid, time, colorRGBA, width, scale, hidden);
  }

  public ReportPatternRectangle(JSONObject jsonObject) throws JSONException {
    super(TYPE, jsonObject);
    fillRect = content.getInt("fillRect");
    cornerRadius = content.getInt("cornerRadius");
  }

  @Override
  public ReportBase fromBoardEvent(BaseAction item) {
    type = TYPE;
    super.fromBoardEvent(item);
    RectangleAction rectangle = (RectangleAction) item;
    fillRect = rectangle.getFillRect();
    // Casting to int drops any fractional part of the radius.
    cornerRadius = (int) rectangle.getCornerRadius();
    return this;
  }

  @Override
  public ReportBase fromEvent(BaseShape shape) {
    // Only a BitmapShape is accepted; anything else, or null, leaves the report unchanged.
    if (null == shape || !(shape instanceof BitmapShape)) {
      return this;
    }
    BitmapShape rectangleShape = (BitmapShape) shape;

    seq = nextSequence();
    updateTime = rectangleShape.getTimestamp();
    uid = rectangleShape.getOwner();
    time = rectangleShape.getTimestamp();

    colorRGBA = rectangleShape.getColor();
    // Rounds the stroke size to the nearest integer width.
    width = Math.round(rectangleShape.getStrokeSize());
    scale = rectangleShape.getScale();
    hidden = false;

    // Coordinates are truncated toward zero. The two points take different sequence getters, as in
    // the other pattern reports.
    int startX = (int) rectangleShape.getStartX();
    int startY = (int) rectangleShape.getStartY();
    beginPoint = new ReportPoint(rectangleShape.getShapeSequence(), startX, startY);

    int stopX = (int) rectangleShape.getStopX();
    int stopY = (int) rectangleShape.getStopY();
    endPoint = new ReportPoint(rectangleShape.getSequence(), stopX, stopY);

    fillRect = rectangleShape.getFillType();
    // Pixel radius to ten-thousandths of the canvas height, truncated: a radius of 12 on an
    // 800-high canvas gives 12 * 10000 / 800 = 150. A zero canvas height yields Infinity, which
    // the cast turns into Integer.MAX_VALUE, or NaN for a zero radius, which becomes 0.
    cornerRadius = (int) (rectangleShape.getRadius() * 10000.0F / rectangleShape.getCanvasHeight());
    return this;
  }

  @Override
  public JSONObject toJson() throws JSONException {
    JSONObject result = super.toJson();
    JSONObject content = result.getJSONObject("content");
    content.put("fillRect", fillRect);
    content.put("cornerRadius", cornerRadius);
    return result;
  }

  public void setFillRect(int fillRect) {
    this.fillRect = fillRect;
  }

  public void setCornerRadius(int cornerRadius) {
    this.cornerRadius = cornerRadius;
  }

  @Override
  public List<BaseAction> toEvents() {
    PointAction start = new PointAction(START, getBeginPoint().getSeq(), getBeginPoint().x, getBeginPoint().y);
    PointAction end = new PointAction(END, getEndPoint().getSeq(), getEndPoint().x, getEndPoint().y);
    RectangleAction rectangle = new RectangleAction(getSeq(), getColor(), getWidth(), getScale(), getTime(), start, end);
    rectangle.setIdentifier(getSenderUid());
    rectangle.setEnabled(!isHidden());
    rectangle.setFillRect(getFillRect());
    // The radius is passed in the same ten-thousandths unit it is stored in.
    rectangle.setCornerRadius(getCornerRadius());
    return Collections.singletonList((BaseAction) rectangle);
  }

  public int getFillRect() {
    return fillRect;
  }

  public int getCornerRadius() {
    return cornerRadius;
  }
}
