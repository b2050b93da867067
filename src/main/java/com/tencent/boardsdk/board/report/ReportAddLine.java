/*
 * Carries one freehand pen stroke as an "addLine" message. Data comes in from a PenShape through
 * fromEvent, from received JSON, or from the field constructor plus addPoint. It goes out as JSON
 * through toJson, or as a replayable list of start, move and end point actions through toEvents.
 * Colour is ARGB in memory and RGBA on the wire, and scale is multiplied by 100 when written and
 * integer-divided by 100 when read.
 */
package com.tencent.boardsdk.board.report;

import com.tencent.boardsdk.board.action.BaseAction;
import com.tencent.boardsdk.board.action.EndPointAction;
import com.tencent.boardsdk.board.action.MovePointAction;
import com.tencent.boardsdk.board.action.StartPointAction;
import com.tencent.boardsdk.board.shape.BaseShape;
import com.tencent.boardsdk.board.shape.PathPoint;
import com.tencent.boardsdk.board.shape.PenShape;
import com.tencent.boardsdk.common.log.Logger;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportAddLine extends ReportBase{
    private String uid;
    private long time;
    private int color;
    private int width;
    private int scale;
    private boolean hidden;

    /**
     * Points in drawing order; toEvents treats the first as the stroke start and the last as its
     * end, so insertion order matters.
     */
    private List<ReportPoint> points = new LinkedList<>();

    /**
     * Used by ReportDataFactory for local shapes; fields stay unset until fromEvent fills them,
     * and boardId keeps "#DEFAULT".
     */
    public ReportAddLine(){
        type = "addLine";
    }
    public ReportAddLine(long seq,long updateTime, String boardId,
                          String uid, long time, int color, int width, int scale, boolean hidden) {

        super("addLine",seq,updateTime,boardId);
        this.uid = uid;
        this.time = time;
        this.color = color;
        this.width = width;
        this.scale = scale;
        this.hidden = hidden;
    }

    /**
     * uid, time, colorRGBA, width, scale, hidden and points are all read with get methods, so any
     * missing key throws JSONException.
     */
    public ReportAddLine(JSONObject jsonObject) throws JSONException {
        super("addLine", jsonObject);
        uid = content.getString("uid");
        time = content.getLong("time");
        color = rgbaToArgb(content.getInt("colorRGBA"));
        width = content.getInt("width");
        // Integer division drops fractions: a wire scale of 150 gives 1, and 100 gives 1.
        scale = content.getInt("scale") / 100;
        int currentHidden = content.getInt("hidden");
        // Only the value 1 counts as hidden; 0 or any other integer means visible.
        hidden = (1==currentHidden) ? true: false;

        JSONArray pointsJsonData = content.getJSONArray("points");

        Logger.i(tag, "ReportAddLine: " + pointsJsonData.toString());

        // When the points array is empty, seq keeps the value read from the message's top-level
        // "seq".
        for (int index = 0; index < pointsJsonData.length(); index++){
            JSONObject data = pointsJsonData.getJSONObject(index);

            ReportPoint point = new ReportPoint().fromJson(data);
            points.add(point);
            // the line takes the sequence of its first point
            if (index == 0) {
                seq = point.getSeq();
            }
        }
    }

    @Override
    public ReportBase fromEvent(BaseShape event){
        // A null or non-pen shape leaves this report untouched and returns it as is.
        if (event == null || !(event instanceof PenShape) )
            return this;

        // Cleared first so a second call on the same instance does not append to the previous
        // stroke's points.
        points.clear();
        PenShape penShape = (PenShape)event;
        // The message seq is freshly generated and is separate from the shape sequences stored on
        // the points.
        seq = nextSequence();
        uid = penShape.getOwner();
        updateTime = penShape.getTimestamp();
        time = penShape.getTimestamp();
        color = penShape.getColor();
        // Casts truncate toward zero, so a stroke size of 2.7 becomes 2.
        width = (int)penShape.getStrokeSize();
        scale = (int)penShape.getScale();
        hidden = false;

        List<PathPoint> penPointsList = penShape.getPoints();
        for (PathPoint penPoint: penPointsList) {
            int current_x = (int)(penPoint.getStartX());
            int current_y = (int)(penPoint.getStartY());
            // The first point takes the shape's own sequence, and later points take their path
            // point's sequence. When parsed back, the line's seq becomes this first point's
            // sequence.
            if (points.size() ==0){
                points.add(new ReportPoint(penShape.getShapeSequence(),current_x,current_y));
            }else {
                points.add(new ReportPoint(penPoint.getShapeSequence(),current_x,current_y));

            }
        }
        return this;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = super.toJson();
        JSONObject content = jsonObject.getJSONObject("content");
        content.put("uid", uid);
        content.put("time", time);
        content.put("colorRGBA", argbToRgba(color));
        content.put("width", width);
        content.put("scale", scale * 100);
        content.put("hidden", hidden ? 1 : 0);
        JSONArray jsonArray = new JSONArray();
        for (ReportPoint point : points) {

            jsonArray.put(point.toJson());
        }

        content.put("points", jsonArray);

        return jsonObject;
    }

    @Override
    public List<BaseAction> toEvents() {
        List<BaseAction> actions = new LinkedList<>();

        long startSeq = 0;
        int size = points.size();
        for (int index = 0; index < size; index++){
            ReportPoint current = points.get(index);

            if (index == 0) {
                startSeq = current.getSeq();
                StartPointAction startPointAction = new StartPointAction(current.getSeq(), current.x, current.y,
                        getScale(), getColor(), getWidth(), getTime());
                startPointAction.setIdentifier(getSenderUid());
                startPointAction.setEnabled(!isHidden());
                actions.add(startPointAction);
            } else if (size == index + 1) {
                EndPointAction endPointAction = new EndPointAction(current.getSeq(), startSeq, current.x, current.y);
                endPointAction.setIdentifier(getSenderUid());
                actions.add(endPointAction);

            } else {
                MovePointAction movePointAction = new MovePointAction(current.getSeq(), startSeq, current.x, current.y);
                movePointAction.setIdentifier(getSenderUid());
                actions.add(movePointAction);
            }
        }

        return actions;
    }

    /**
     * Appends at the end, so the most recently added point becomes the end point in toEvents.
     */
    public void addPoint(ReportPoint point) {
        points.add(point);
    }

    public long getTime() {
        return time;
    }

    public int getColor() {
        return color;
    }

    public int getWidth() {
        return width;
    }

    public int getScale() {
        return scale;
    }

    @Override
    public String getSenderUid() {
        return uid;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public String toString() {
        return "ReportBase::ReportAddLine{" +
                "uid='" + uid + '\'' +
                ", time=" + time +
                ", color=" + color +
                ", width=" + width +
                ", scale=" + scale +
                ", hidden=" + hidden +
                ", seq=" + seq +
                ", boardId='" + boardId + '\'' +
                '}';
    }

    /**
     * Orders points through ReportPoint.compareTo; a null first argument compares as equal to
     * anything.
     */
    private class PointComparator implements Comparator{

        @Override
        public int compare(Object o1, Object o2) {

            return comparePoints((ReportPoint) o1, (ReportPoint) o2);
        }

        public int comparePoints(ReportPoint o1, ReportPoint o2){
            if (o1 == null){
                return 0;
            }else {
                return o1.compareTo(o2);
            }
        }
    }
}
