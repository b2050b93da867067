/*
 * Straight line report of type "addPatternLine" that uses only the shared pattern-shape fields.
 * fromEvent copies a drawn LineShape's owner, style and truncated start and stop coordinates. JSON
 * parsing is left entirely to ReportPatternShapes. toEvents rebuilds one LineAction with both
 * endpoints, the identifier and the enabled flag.
 */
package com.tencent.boardsdk.board.report;

import static com.tencent.boardsdk.board.action.PointType.END;
import static com.tencent.boardsdk.board.action.PointType.START;

import com.tencent.boardsdk.board.action.BaseAction;
import com.tencent.boardsdk.board.action.LineAction;
import com.tencent.boardsdk.board.action.PointAction;
import com.tencent.boardsdk.board.shape.BaseShape;
import com.tencent.boardsdk.board.shape.LineShape;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportPatternLine extends ReportPatternShapes {
  private static final String TYPE = "addPatternLine";

  public ReportPatternLine() {
    type = TYPE;
  }

  public ReportPatternLine(JSONObject jsonObject) throws JSONException {
    super(TYPE, jsonObject);
  }

  @Override
  public ReportBase fromEvent(BaseShape shape) {
    // A null shape or any shape other than a LineShape leaves the report unchanged.
    if (null == shape || !(shape instanceof LineShape)) {
      return this;
    }
    seq = nextSequence();
    updateTime = shape.getTimestamp();
    uid = shape.getOwner();
    time = shape.getTimestamp();

    colorRGBA = shape.getColor();
    // Rounds the float stroke size to the integer width, e.g. 1.6 becomes 2.
    width = Math.round(shape.getStrokeSize());
    scale = shape.getScale();
    hidden = false;

    int startX = (int) shape.getStartX();
    int startY = (int) shape.getStartY();
    // Start uses the shape sequence and stop uses the shape's current sequence, so the two can
    // differ.
    beginPoint = new ReportPoint(shape.getShapeSequence(), startX, startY);

    int stopX = (int) shape.getStopX();
    int stopY = (int) shape.getStopY();
    endPoint = new ReportPoint(shape.getSequence(), stopX, stopY);
    return this;
  }

  @Override
  public List<BaseAction> toEvents() {
    PointAction start = new PointAction(START, getBeginPoint().getSeq(), getBeginPoint().x, getBeginPoint().y);
    PointAction end = new PointAction(END, getEndPoint().getSeq(), getEndPoint().x, getEndPoint().y);
    LineAction line = new LineAction(getSeq(), getColor(), getWidth(), getScale(), getTime(), start, end);
    line.setIdentifier(getSenderUid());
    // The action is enabled unless the report is hidden.
    line.setEnabled(!isHidden());
    return Collections.singletonList((BaseAction) line);
  }
}
