/*
 * Records a freehand stroke as PathPoint objects in 0..10000 surface units and keeps them sorted
 * by sequence, so points that arrive out of order still join up in order. setStart, updateEnd and
 * translate change the points and mark the shape dirty. draw rebuilds the Path in view coordinates
 * whenever the shape is dirty or the pan offsets change, and otherwise redraws the cached Path.
 * hitTest walks consecutive points as line segments. The point lists are guarded by one static
 * lock shared by every StrokeShape instance.
 */
package com.tencent.boardsdk.board.shape;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.NonNull;
import android.util.Log;

import com.tencent.boardsdk.board.WhiteboardManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class StrokeShape extends BaseShape {

    /**
     * Static, so all strokes synchronise on the same monitor while they touch points,
     * pendingPoints and the path rebuilds.
     */
    private static final byte[] LOCK = new byte[1];

    //保存所有点的列表,按照序号排序
    private List<PathPoint> points = new LinkedList<>();
    //待映射成path的点列表
    private List<PathPoint> pendingPoints = new LinkedList<>();
    /**
     * Pan offsets used for the last rebuild in draw; a difference from the current offsets marks
     * the cached path as stale.
     */
    private float lastOffsetX = 0;
    private float lastOffsetY = 0;
    /**
     * Cached geometry drawn on every draw call; it is either rebuilt from points or extended by
     * updateEnd.
     */
    private Path path;
    private PointComparator pointComparator;

    public StrokeShape(@NonNull long seq, float startX, float startY, float stopX, float stopY, int color, int strokeSize, @NonNull float scale, @NonNull String uid) {
        super(seq, startX, startY, stopX, stopY, color, strokeSize, scale, uid);
        path = new Path();
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Rounds the joins between segments with an 80 px radius, smoothing jagged input.
        paint.setPathEffect(new CornerPathEffect(80));
        pointComparator = new PointComparator();
        // When both start coordinates are 0 or below, no first point is recorded and the path
        // stays empty.
        if (this.startX <= 0 && this.startY <= 0) {
            Log.e(tag, "Path: invalid position");
            return;
        }
        points.add(new PathPoint(seq, this.startX, this.startY));
        path.reset();
        path.moveTo(startX, stopX);
    }

    /**
     * 获取图形坐标点列表
     *
     * @return 坐标点列表
     */
    public List<PathPoint> getPoints() {
        // Returns the live list itself, so callers that change it do so outside LOCK and can break
        // the sorted order.
        return points;
    }

    @Override
    public void translate(float dx, float dy, float scale) {
        super.translate(dx, dy, scale);

        // Convert the view-space delta to the shape's own scale: with view scale 2 and creation
        // scale 1, a dx of 10 becomes 5.
        dx /= scale / this.scale;
        dy /= scale / this.scale;

        float width = getCanvasWidth();
        float height = getCanvasHeight();
        synchronized (LOCK) {
            for (int i = 0; i < points.size(); i++) {
                PathPoint p = points.get(i);
                float px = p.startX * width / 10000;
                float py = p.startY * height / 10000;
                px = toCanvasX(px);
                py = toCanvasY(py);
                px += dx;
                py += dy;
                // The first point seeds the bounds; later points widen them, and each side that
                // expands gets a 12 px margin.
                if (i == 0) {
                    bounds.set(px, py, px, py);
                }
                // Convert back through toLocalX/toLocalY into 0..10000 units and store the result
                // on the point.
                p.updateEnd(toLocalX(px) * 10000 / width, toLocalY(py) * 10000 / height, p.getShapeSequence());

                float left = px < bounds.left ? px - 12.f : bounds.left;
                float right = px > bounds.right ? px + 12.f : bounds.right;
                float top = py < bounds.top ? py - 12.f : bounds.top;
                float bottom = py > bounds.bottom ? py + 12.f : bounds.bottom;
                bounds.set(left, top, right, bottom);
            }
        }
        setDirty(true);
    }

    @Override
    public void setStart(float startX, float startY, long pointSeq) {
        float width = getCanvasWidth();
        float height = getCanvasHeight();
        // The start point takes pointSeq, so it sorts into place among any points that arrived
        // before it.
        shapeSequence = pointSeq;
        synchronized (LOCK) {
            this.startX = toLocalX(startX) * 10000 / width;
            this.startY = toLocalY(startY) * 10000 / height;
            PathPoint point = new PathPoint(pointSeq, this.startX, this.startY);
            // Removing an equal point first keeps a repeated start with the same sequence and
            // position from being stored twice.
            points.remove(point);
            points.add(point);
            Collections.sort(points, pointComparator);
            // Iterate over a copy so that invalid points can be removed from points inside the
            // loop.
            pendingPoints.addAll(points);
            boolean moveToFirst = false;
            for (int i = 0; i < pendingPoints.size(); i++) {
                PathPoint p = pendingPoints.get(i);
                float px = p.startX * width / 10000;
                float py = p.startY * height / 10000;
                px = toCanvasX(px);
                py = toCanvasY(py);
                // A point that maps exactly to canvas (0, 0) is treated as invalid, removed from
                // points and left out of the path.
                if (px == 0 && py == 0) {
                    points.remove(p);
                    continue;
                }

                // The first valid point resets the path and moves to it; every kept point, the
                // first included, then adds a line.
                if (!moveToFirst) {
                    moveToFirst = true;
                    path.reset();
                    path.moveTo(px, py);
                }
                path.lineTo(px, py);
            }
            pendingPoints.clear();
        }
        setDirty(true);
    }

    @Override
    public void draw(Canvas canvas, float offsetX, float offsetY, float scale) {
        float nextScale = scale / this.scale;
        float finalOffsetX = this.offsetX * nextScale - offsetX;
        float finalOffsetY = this.offsetY * nextScale - offsetY;
        // Rebuild only when the pan changed or the shape is dirty; otherwise the cached path is
        // drawn unchanged.
        if (offsetX != lastOffsetX || offsetY != lastOffsetY || getDirty().get()) {
            int width = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
            int height = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();

            boolean moveToFirst = false;
            synchronized (LOCK) {
                pendingPoints.clear();
                pendingPoints.addAll(points);
                for (int i = 0; i < pendingPoints.size(); i++) {
                    PathPoint p = pendingPoints.get(i);
                    float cx = toCanvasX(p.startX * width / 10000);
                    float cy = toCanvasY(p.startY * height / 10000);
                    // The path gets zoomed and panned view coordinates, while the bounds use the
                    // unzoomed canvas coordinates cx and cy.
                    float px = cx * nextScale;
                    float py = cy * nextScale;
                    px -= finalOffsetX;
                    py -= finalOffsetY;

                    // Same (0, 0) rule as in setStart: the point is removed from points
                    // permanently.
                    if (px == 0 && py == 0) {
                        points.remove(p);
                        continue;
                    }

                    if (!moveToFirst) {
                        moveToFirst = true;
                        path.reset();
                        path.moveTo(px, py);
                        bounds.set(cx, cy, cx, cy);
                    }
                    path.lineTo(px, py);

                    float left = cx < bounds.left ? cx - 12.f : bounds.left;
                    float right = cx > bounds.right ? cx + 12.f : bounds.right;
                    float top = cy < bounds.top ? cy - 12.f : bounds.top;
                    float bottom = cy > bounds.bottom ? cy + 12.f : bounds.bottom;
                    bounds.set(left, top, right, bottom);
                }
            }

            final float strokeScale = scale;

            // strokeSize is per 10000 of surface height: 30 on a 1000 px surface is 3 px, which is
            // then multiplied by the view scale.
            float computeSize = strokeSize * height / 10000.0F;
            paint.setStrokeWidth(computeSize * strokeScale);
            synchronized (LOCK) {
                pendingPoints.clear();
            }
            lastOffsetX = offsetX;
            lastOffsetY = offsetY;
            // Once cleared, later calls reuse the path until a change marks the shape dirty or the
            // pan offsets move.
            setDirty(false);
        }
        canvas.drawPath(path, paint);
        drawBounds(canvas, nextScale, finalOffsetX, finalOffsetY);
    }

    @Override
    public boolean hitTest(float hitX, float localOffsetX, float hitY, float localOffsetY, float hitRadius, float scale) {

        float nextScale = scale / this.scale;
        float xOffset = offsetX * nextScale - localOffsetX;
        float yOffset = offsetY * nextScale - localOffsetY;
        float screenWidth = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
        float screenHeight = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();
        boolean hit;
        final float finalHitArea = hitRadius * nextScale;
        // Consecutive points form segments; with fewer than two points the loop does not run and
        // nothing is hit.
        for (int i = 0; i < points.size() - 1; i++) {
            PathPoint tempStart = points.get(i);
            PathPoint tempStop = points.get(i + 1);
            float tempStartX = toCanvasX(tempStart.startX * screenWidth / 10000);
            float tempStartY = toCanvasY(tempStart.startY * screenHeight / 10000);
            float temStopX = toCanvasX(tempStop.startX * screenWidth / 10000);
            float temStopY = toCanvasY(tempStop.startY * screenHeight / 10000);
            // Two equal neighbours are tested as a dot of radius hitRadius, and that result is
            // returned at once, so later segments are not checked.
            if (tempStart.equals(tempStop)) {
                hit = (Math.pow((tempStartX * nextScale) - xOffset - hitX, 2) +
                        Math.pow((tempStartY * nextScale) - yOffset - hitY, 2) <
                        Math.pow(hitRadius * nextScale, 2));
                return hit;
            }

            hit = hitTestCircleSegment((tempStartX * nextScale) - xOffset, (tempStartY * nextScale) - yOffset
                    , (temStopX * nextScale) - xOffset, (temStopY * nextScale) - yOffset, hitX, hitY, finalHitArea);
            if (hit) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void updateEnd(float stopX, float stopY, long pointSeq) {
        // The incoming stop point is converted through toLocalX/toLocalY into 0..10000 units
        // before it is stored.
        float width = getCanvasWidth();
        float height = getCanvasHeight();

        //更新最新的图形点
        PathPoint lp = new PathPoint(pointSeq, toLocalX(stopX) * 10000 / width, toLocalY(stopY) * 10000 / height);
        synchronized (LOCK) {
            // contains uses PathPoint.equals, so an exact repeat of sequence and position is
            // ignored.
            if (!points.contains(lp)) {
                points.add(lp);
                Collections.sort(points, pointComparator);
            }
        }

        //更新path,从启动点开始到最后一个点
        if (sequence != 0 && pointSeq <= sequence) {
            // Reached when the point's sequence is not newer than the last one seen, so it arrived
            // late or repeats; the whole path is rebuilt from the sorted list. For example, after
            // sequence 5 a point with sequence 3 triggers a rebuild, while a point with sequence 6
            // is appended.
            synchronized (LOCK) {
                pendingPoints.addAll(points);

                boolean moveToFirst = false;
                for (int i = 0; i < pendingPoints.size(); i++) {
                    PathPoint p = pendingPoints.get(i);
                    float px = p.startX * width / 10000;
                    float py = p.startY * height / 10000;
                    px = toCanvasX(px);
                    py = toCanvasY(py);
                    if (px == 0 && py == 0) {
                        points.remove(p);
                        continue;
                    }

                    if (!moveToFirst) {
                        moveToFirst = true;
                        path.reset();
                        path.moveTo(px, py);
                    }
                    path.lineTo(px, py);
                }
                pendingPoints.clear();
                // After a rebuild the remembered sequence is the highest one stored.
                sequence = points.get(points.size() - 1).getShapeSequence();
                // The bounds grow with the incoming stop coordinates, and each side that expands
                // gets a 12 px margin.
                float left = stopX < bounds.left ? stopX - 12.f : bounds.left;
                float top = stopY < bounds.top ? stopY - 12.f : bounds.top;
                float right = stopX > bounds.right ? stopX + 12.f : bounds.right;
                float bottom = stopY > bounds.bottom ? stopY + 12.f : bounds.bottom;
                bounds.set(left, top, right, bottom);
            }
            setDirty(true);
        } else {
            // In-order points only extend the cached path with the raw stop coordinates, and
            // sequence ends as pointSeq; the dirty flag makes draw rebuild the path in view space.
            synchronized (LOCK) {
                //只变更path的最后一个点
                path.lineTo(stopX, stopY);
                sequence = points.get(points.size() - 1).getShapeSequence();
                sequence = pointSeq;
            }
            setDirty(true);
        }
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
    }

    /**
     * Sorts points in ascending order of sequence through PathPoint.compareTo.
     */
    class PointComparator implements Comparator<PathPoint> {

        @Override
        public int compare(PathPoint firstPoint, PathPoint secondPoint) {
            return firstPoint.compareTo(secondPoint);
        }
    }
}
