/*
 * Keeps the drawing state of one board and turns local touch input and received actions into
 * shapes. Local input runs onTouchDraw → onPointerDown/onPointerMove/onPointerUp, which build
 * shapes in screen coordinates and enqueue actions on the sender with positions scaled to a
 * 0..10000 range of the surface size. Received batches arrive through onOperationsUpdate →
 * handleActions and are split between processActions for stroke, shape and text data and
 * dispatchAction for display, clear and move commands. Operations live in committedOperations, in
 * pendingOperations while a received stroke is still being assembled, and in the single
 * currentOperation under local edit; both lists are re-sorted with OperationComparator after
 * inserts. Pan and zoom state (translate, view, pan, scale) is clamped by clampTranslation and
 * reported to the MatrixListener, and toScreen/toBoard convert between the two coordinate spaces.
 */
package com.tencent.boardsdk.board;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.tencent.boardsdk.R;
import com.tencent.boardsdk.board.action.ActionType;
import com.tencent.boardsdk.board.action.BaseAction;
import com.tencent.boardsdk.board.action.CircleAction;
import com.tencent.boardsdk.board.action.ClearAction;
import com.tencent.boardsdk.board.action.ClearDrawAction;
import com.tencent.boardsdk.board.action.DisplayAction;
import com.tencent.boardsdk.board.action.DragAction;
import com.tencent.boardsdk.board.action.EndPointAction;
import com.tencent.boardsdk.board.action.LaserAction;
import com.tencent.boardsdk.board.action.LaserPenEndAction;
import com.tencent.boardsdk.board.action.LineAction;
import com.tencent.boardsdk.board.action.MovePointAction;
import com.tencent.boardsdk.board.action.NormalShapeAction;
import com.tencent.boardsdk.board.action.PointAction;
import com.tencent.boardsdk.board.action.RectangleAction;
import com.tencent.boardsdk.board.action.ShapeMoveAction;
import com.tencent.boardsdk.board.action.StartPointAction;
import com.tencent.boardsdk.board.action.TextAction;
import com.tencent.boardsdk.board.callback.MatrixListener;
import com.tencent.boardsdk.board.callback.OperationsListener;
import com.tencent.boardsdk.board.callback.WhiteboardListener;
import com.tencent.boardsdk.board.operation.BaseOperation;
import com.tencent.boardsdk.board.operation.DrawOperation;
import com.tencent.boardsdk.board.operation.EraseOperation;
import com.tencent.boardsdk.board.operation.MoveOperation;
import com.tencent.boardsdk.board.shape.BaseShape;
import com.tencent.boardsdk.board.shape.BitmapShape;
import com.tencent.boardsdk.board.shape.LaserPoint;
import com.tencent.boardsdk.board.shape.LineShape;
import com.tencent.boardsdk.board.shape.OvalShape;
import com.tencent.boardsdk.board.shape.PathPoint;
import com.tencent.boardsdk.board.shape.PenShape;
import com.tencent.boardsdk.board.shape.ShapeBriefInfo;
import com.tencent.boardsdk.board.shape.StrokeShape;
import com.tencent.boardsdk.board.shape.TextShape;
import com.tencent.boardsdk.common.log.Logger;
import com.tencent.boardsdk.common.reporter.ReportBuilder;
import com.tencent.boardsdk.common.reporter.ReporterManager;
import com.tencent.boardsdk.config.PaintType;
import com.tencent.boardsdk.config.TextConfig;
import com.tencent.boardsdk.config.WhiteboardConfig;
import com.tencent.boardsdk.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the operations of one board and turns touch events and received actions into shapes.
 */
public final class WhiteboardDataHandler implements OperationsListener {

    /**
     * TAG
     */
    private static final String TAG = "WhiteboardDataHanlder";

    /**
     * MAX_SCALE_FACTOR
     */
    public static final float MAX_SCALE = 4.0f;

    /**
     * MIN_SCALE
     */
    public static final float MIN_SCALE = 1.0f;

    /**
     * SCALE_STEP
     */
    public static final float SCALE_STEP = 0.95f;

    /**
     * lockObj
     */
    private final byte[] lock = new byte[1];

    /**
     * action sender
     */
    WhiteboardSenderManager sender = null;

    /**
     * committed operations
     */
    List<BaseOperation> committedOperations = Collections.synchronizedList(new LinkedList<BaseOperation>());

    /**
     * operation comparator
     */
    OperationComparator comparator = new OperationComparator();

    /**
     * current operation
     */
    BaseOperation currentOperation = null;

    /**
     * pending operations
     */
    List<BaseOperation> pendingOperations = Collections.synchronizedList(new LinkedList<BaseOperation>());

    /**
     * userId and config map
     */
    HashMap<String, WhiteboardConfig> userConfigs = new HashMap<>();

    /**
     * redo stack
     */
    Stack<BaseOperation> redoStack = new Stack<>();

    /**
     * touch x
     */
    float touchX = 0.0f;

    /**
     * touch y
     */
    float touchY = 0.0f;

    /**
     * is touch active?
     */
    boolean touchActive = false;

    /**
     * last scale
     */
    float lastScale = 1.0f;

    /**
     * selected shapes
     */
    List<BaseShape> selectedShapes = new ArrayList<>();

    /**
     * bounding rect
     */
    RectF boundingRect = new RectF(0, 0, 0, 0);

    /**
     * selection rect
     */
    RectF selectionRect = new RectF(0, 0, 0, 0);

    /**
     * config
     */
    WhiteboardConfig config = new WhiteboardConfig("");

    /**
     * callback for scale and view offset changes
     */
    MatrixListener transformListener;

    /**
     * on operation callback
     */
    WhiteboardListener callback;

    /**
     * gesture scale detector
     */
    ScaleGestureDetector scaleDetector;

    /**
     * Board fill colour; clearAndResetView resets it from the config, setBackgroundColor replaces
     * it and getBackgroundColor reads it.
     */
    int backgroundColor = Color.WHITE;

    /**
     * context
     */
    Context context;


    /**
     * current user id
     */
    private String userId = "test";

    /**
     * Board identifier given to the constructor; it is passed to the sender, set on outgoing drag
     * and clear-draw actions, added to reports and handed back in onDataRefetch requests.
     */
    private String boardId = "";

    /**
     * Horizontal view offset reported to the MatrixListener. clampTranslation recomputes it as
     * translateX + panX * scale, onTouchPan moves it with the finger, and recalculateOffset
     * rescales it about the surface centre on pinch.
     */
    private float viewX = 0.0f;

    /**
     * Vertical counterpart of viewX, derived and updated the same way from translateY and panY.
     */
    private float viewY = 0.0f;

    /**
     * Extra horizontal offset set by setPanOffset; clampTranslation multiplies it by scale and
     * adds it to translateX to form viewX, so it grows with zoom.
     */
    private float panX = 0.0f;
    /**
     * Vertical counterpart of panX, feeding viewY.
     */
    private float panY = 0.0f;


    /**
     * offset x, used in pan and zoom.
     */
    private float translateX = 0.0f;

    /**
     * offset y, used in pan and zoom
     */
    private float translateY = 0.0f;

    /**
     * Current zoom factor shared by every conversion in this class. Pinch gestures keep it within
     * MIN_SCALE..MAX_SCALE; setScale stores the value it is given and marks shapes dirty when it
     * changes.
     */
    private float scale = 1.0f;

    /**
     * Decoded once in the constructor; it is drawn on the dashed selection frame, and its width
     * and height define the tap area that isNearSelectionEdge tests.
     */
    private volatile Bitmap deleteIcon = null;

    /**
     * Last pointer x. onPointerDown sets it, isPointerMoved overwrites it on every move,
     * onActionMove reads it to compute drag deltas, and drawLaser uses it as the laser's first
     * position.
     */
    private float lastX = 0f;

    /**
     * Last pointer y, kept in step with lastX by the same methods.
     */
    private float lastY = 0f;

    /**
     * The single laser point on this board, created by drawLaser for local input or by
     * handleLaserPen for received points; it is cleared on LASER_PEN_END and when the local paint
     * type leaves LASER.
     */
    private BaseShape laserShape;

    /**
     * Sequence of the shape currently drawn locally. It is generated on pointer down and sent with
     * every move and end action so receivers can attach those points to the right stroke.
     */
    private long shapeSeq;

    /**
     * Sequence of the previous local shape; onPointerDown compares against it so two consecutive
     * strokes do not share a sequence.
     */
    private long lastShapeSeq;

    /**
     * Wall-clock time of the last laser action sent; drawLaser sends at most one action per 40 ms.
     */
    private long lastLaserTime = 0;

    /**
     * Only the application context is stored, and the delete icon is decoded from it once here. No
     * sender exists until init is called, so the guarded enqueue calls skip sending before that.
     */
    public WhiteboardDataHandler(String boardId, Context context, WhiteboardListener operationListener) {
        Logger.i(TAG, "WhiteboardDataHanlder constructor: " + boardId);
        this.boardId = boardId;
        this.context = context.getApplicationContext();
        deleteIcon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.delete);
        callback = operationListener;
    }

    /**
     * build normal(line, rect, circle, ...) shape action
     *
     * @param actionType action type
     * @param seq        action sequence
     * @param x          x
     * @param y          y
     * @return the action
     */
    private BaseAction buildShapeAction(ActionType actionType, long seq, float x, float y) {
        // Builds the one action sent for a finished line, rectangle or circle. The start is read
        // from the current shape's stored start, which this class treats as already being in the
        // 0..10000 range; the end is the release point converted to board space and scaled to that
        // range.
        NormalShapeAction action = null;
        if (currentOperation == null) {
            Logger.i(TAG, "buildNormalShapeAction: invalid operation");
            return null;
        }

        // Surface size from the shared manager config is the reference for the 0..10000 scaling
        // used throughout this class.
        int canvasWidth = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
        int canvasHeight = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();

        float startX = currentOperation.getShape().getStartX();
        float startY = currentOperation.getShape().getStartY();

        // Example: width 1000, scale 2, translateX -500 and x = 300 give board x (300 + 500) / 2 =
        // 400 and a sent value of 400 * 10000 / 1000 = 4000.
        float endX = (toBoardX(x)) * 10000.0f / canvasWidth;
        float endY = (toBoardY(y)) * 10000.0f / canvasHeight;

        // A release on the start point produces no shape. currentOperation is cleared here, so
        // finishCurrentOperation then has nothing to commit and onPointerUp sends nothing because
        // the result is null.
        if (startX == endX && startY == endY) {
            Logger.i(TAG, "invalid shape, begin point equals end point");
            currentOperation = null;
            return null;
        }
        PointAction start = new PointAction(ActionType.START, currentOperation.getShape().getShapeSequence(), startX, startY);
        PointAction end = new PointAction(ActionType.END, seq, endX, endY);
        // Thickness is scaled by surface height for every shape type and receivers scale it back
        // by their own height. Example: paint size 6 on a 1200-high surface gives 6 * 10000 / 1200
        // = 50.
        float thin = config.getPaintSize() * 10000 / canvasHeight;

        switch (actionType) {
            case LINE:
                action = new LineAction(seq, config.getPaintColor(), thin, scale, currentTimestamp(), start, end);
                break;
            case RECTANGLE:
                action = new RectangleAction(seq, config.getPaintColor(), thin, scale, currentTimestamp(), start, end);
                break;
            case CIRCLE:
                action = new CircleAction(seq, config.getPaintColor(), thin, scale, currentTimestamp(), start, end);
                break;
            // Any other type leaves the action null, which onPointerUp treats as nothing to send.
            default:
                break;
        }
        Log.i(TAG, "buildNormalShapeAction: ");
        return action;
    }

    /**
     * find shapes to erase in ePoint
     *
     * @param owner        shape onwer
     * @param ePointX      erase pointr x
     * @param ePointY      erase pointr y
     * @param circleRadius erase pointr radius
     * @return inpacted shapes
     */
    private List<ShapeBriefInfo> findShapesToErase(String owner, float ePointX, float ePointY, float circleRadius) {
        // Copies pending and committed operations into one snapshot so the scan can run while the
        // synchronized lists change. Each drawable draw shape containing the eraser point is
        // hidden and gathered into a single EraseOperation, which is committed so undo can show
        // those shapes again.
        CopyOnWriteArrayList<BaseOperation> operations = new CopyOnWriteArrayList<BaseOperation>();
        operations.addAll(pendingOperations);
        operations.addAll(committedOperations);

        List<ShapeBriefInfo> displayList = new ArrayList<>();
        EraseOperation eraseOperation = null;
        // Walks the snapshot from its end, so committed operations are visited before pending ones
        // and newer entries before older ones within each list.
        for (int i = operations.size() - 1; i >= 0; --i) {
            BaseOperation baseOperation = operations.get(i);
            if (baseOperation instanceof DrawOperation) {
                BaseShape baseShape = baseOperation.getShape();

                if (baseShape.isDrawable() && baseShape.containsPoint(ePointX, ePointY, getTranslateX(), getTranslateY(), scale)) {
                    baseShape.setDrawable(false);
                    if (eraseOperation == null) {
                        eraseOperation = new EraseOperation(owner, baseShape);
                        eraseOperation.setSeq(Utils.generateSequence());
                        eraseOperation.setTimestamp(currentTimestamp());
                    } else {
                        eraseOperation.addShape(baseShape);
                    }
                    // The owner and shape sequence pairs become the DisplayAction that hides the
                    // same shapes on other clients.
                    displayList.add(new ShapeBriefInfo(baseShape.getOwner(), baseShape.getShapeSequence()));
                }
            }
        }
        // When nothing is hit, no EraseOperation is added and the returned list is empty, which
        // onPointerUp treats as nothing to send.
        if (eraseOperation != null) {
            committedOperations.add(eraseOperation);
            Collections.sort(committedOperations, comparator);
        }
        return displayList;
    }

    /**
     * Applies one pointer move to the local operation: it extends the shape being drawn, or drags
     * the selected shapes and their frame when a MoveOperation is active.
     */
    private void onActionMove(float x, float y, long seq) {
        // The delta is taken before isPointerMoved runs, because that call overwrites lastX and
        // lastY with the new point.
        float dx = x - lastX;
        float dy = y - lastY;

        // Moves below 0.1 px on both axes are dropped, so the shape and the drag state stay as
        // they were.
        if (!isPointerMoved(x, y)) {
            Logger.i(TAG, "onActionMove: same point.");
            return;
        }

        if (currentOperation != null) {
            // A MoveOperation without a shape is the one made by startGroupSelection. On the first
            // real move it is replaced by one whose LineShape starts here and follows the drag,
            // keeping the same frame and selected shapes. The line's start and stop later give the
            // total displacement used by finishDragSelection, undo and redo.
            if (currentOperation instanceof MoveOperation && currentOperation.getShape() == null) {
                BaseShape frameShape = ((MoveOperation) currentOperation).getCurrentShape();

                int color = config.getPaintColor();
                int stroke = config.getPaintSize();
                float cx = getTranslateX();
                float cy = getTranslateY();
                float currentScale = scale;
                LineShape shape = new LineShape(seq, x, cx, y, cy, color, stroke, currentScale, userId);
                currentOperation = new MoveOperation(userId, shape);
                currentOperation.setSeq(seq);
                currentOperation.setTimestamp(currentTimestamp());

                ((MoveOperation) currentOperation).setCurrentShape(frameShape);
                ((MoveOperation) currentOperation).getShapes().addAll(selectedShapes);
            }
            // For a draw operation this extends the shape to the pointer; for the move operation
            // it extends the drag line.
            currentOperation.getShape().updateEnd(x, y, seq);
        } else {
            // With no current operation and no selector tool, a new freehand stroke is started
            // from this point and extended immediately.
            if (config.getPaintType() != PaintType.BOX_SELECTOR && config.getPaintType() != PaintType.POINT_SELECTOR) {
                int color = config.getPaintColor();
                int stroke = config.getPaintSize();
                float cx = getTranslateX();
                float cy = getTranslateY();
                float currentScale = scale;
                PenShape shape = new PenShape(seq, x, cx, y, cy, color, stroke, currentScale, userId);
                currentOperation = new DrawOperation(userId, shape);
                currentOperation.getShape().updateEnd(x, y, seq);
            }
        }

        // Every stored operation whose shape equals one of the selected shapes is moved by the
        // same delta as the dashed frame. The lists are copied first so the nested loop iterates a
        // fixed snapshot.
        if (currentOperation != null && currentOperation instanceof MoveOperation) {
            CopyOnWriteArrayList<BaseOperation> operations = new CopyOnWriteArrayList<>();
            operations.addAll(committedOperations);
            operations.addAll(pendingOperations);

            MoveOperation moveOperation = (MoveOperation) currentOperation;
            moveOperation.getCurrentShape().translate(dx, dy, scale);
            for (BaseOperation operation : operations) {
                for (BaseShape shape : moveOperation.getShapes()) {
                    if (shape != null && shape.equals(operation.getShape())) {
                        operation.getShape().translate(dx, dy, scale);
                    }
                }
            }
        }
    }

    /**
     * Starts a move over the current selection. The MoveOperation has no path shape yet; its
     * current shape is a dashed frame spanning boundingRect that carries the delete icon. Each
     * selected shape hides its own bounds while the group frame is shown.
     */
    private void startGroupSelection(float x, float y, long seq, long timestamp) {
        currentOperation = new MoveOperation(userId, null);
        currentOperation.setSeq(seq);
        currentOperation.setTimestamp(timestamp);

        int color = Color.BLACK;
        int stroke = 3;
        float cx = getTranslateX();
        float cy = getTranslateY();
        float currentScale = scale;

        // The frame is built from boundingRect, which is already in screen coordinates; with an
        // empty selection it is the all-zero rectangle.
        BaseShape shape = new BitmapShape(0, boundingRect.left, cx, boundingRect.top, cy, color, stroke, currentScale, userId);
        ((BitmapShape) shape).setBitmap(deleteIcon);
        shape.setStyle(Paint.Style.STROKE);
        shape.updateEnd(boundingRect.right, boundingRect.bottom, 0);
        shape.setDashed(true);
        ((MoveOperation) currentOperation).setCurrentShape(shape);
        for (BaseShape s : selectedShapes) {
            s.setShowBounds(false);
        }
        ((MoveOperation) currentOperation).getShapes().addAll(selectedShapes);

    }

    /**
     * Adds a freehand stroke holding one point to the pending list. It leaves the shape marked
     * selected, which the other handlers read as the stroke's start point having arrived.
     * handleEndProtocol requests a refetch when that mark is absent.
     */
    private void addPathShape(long startSeq, long seq, float x, float y, int color, int stroke, float currentScale, String owner, long timestamp, boolean drawable) {
        BaseShape pathShape = new PenShape(seq, x, getTranslateX(), y, getTranslateY(), color, stroke, currentScale, owner);
        pathShape.setTimestamp(timestamp);
        pathShape.setDrawable(drawable);
        pathShape.setSelected(false);
        // The start sequence is recorded as the point's sequence, so later points with larger
        // sequences sort after it.
        pathShape.updateEnd(x, y, startSeq);
        pathShape.setSelected(true);

        DrawOperation strop = new DrawOperation(owner, pathShape);
        strop.setSeq(seq);
        strop.setTimestamp(pathShape.getTimestamp());
        pendingOperations.add(strop);

        // shape 序列排序
        Collections.sort(pendingOperations, comparator);
    }

    /**
     * Grows the selection bounds by rectangle r. The all-zero rectangle stands for "empty", so the
     * first shape is copied exactly. After that each side keeps the current edge when it is
     * strictly farther out; otherwise r's edge is used with a 12 px margin.
     */
    private void expandBoundingRect(RectF r) {
        if (boundingRect.left == 0 && boundingRect.right == 0 && boundingRect.top == 0 && boundingRect.bottom == 0) {
            boundingRect.set(r.left, r.top, r.right, r.bottom);
            return;
        }

        float left, top, right, bottom;
        if (boundingRect.left < r.left) {
            left = boundingRect.left;
        } else {
            // Example: current left 100 and new left 80 give 68; new left 120 keeps 100. An equal
            // left of 100 also takes the margin and gives 88.
            left = r.left - 12;
        }
        if (boundingRect.top < r.top) {
            top = boundingRect.top;
        } else {
            top = r.top - 12;
        }
        if (boundingRect.right > r.right) {
            right = boundingRect.right;
        } else {
            right = r.right + 12;
        }
        if (boundingRect.bottom > r.bottom) {
            bottom = boundingRect.bottom;
        } else {
            bottom = r.bottom + 12;
        }
        boundingRect.set(left, top, right, bottom);
    }

    /**
     * Shows a received laser point. Position goes from 0..10000 to surface pixels and then to
     * screen space; the radius is scaled by surface height only and not by zoom.
     */
    private void handleLaserPen(BaseAction action) {
        LaserAction laserAction = (LaserAction) action;
        int canvasWidth = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
        int canvasHeight = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();

        float laserX = laserAction.getX() * canvasWidth / 10000.0f;
        float laserY = laserAction.getY() * canvasHeight / 10000.0f;
        float laserR = laserAction.getR() * canvasHeight / 10000.0f;

        laserX = toScreenX(laserX);
        laserY = toScreenY(laserY);

        // The first point creates the laser shape. Later points apply only when their sequence is
        // not older than the shape's, so late-arriving older points are ignored.
        if (laserShape == null) {
            laserShape = new LaserPoint(laserAction.getSeq(), laserX, laserY, Color.RED, laserR, laserR, userId);
        } else {
            if (laserAction.getSeq() >= laserShape.getSequence()) {
                ((LaserPoint) laserShape).setRadius(laserR);
                laserShape.updateEnd(laserX, laserY, laserAction.getSeq());
            }
        }
    }

    /**
     * Shows or hides received shapes. Each draw operation in committed and pending whose owner
     * (ignoring case) and shape sequence match an entry takes the action's display flag.
     */
    private void handleDisplay(DisplayAction action) {
        if (action == null) {
            Logger.e(TAG, "handleDisplayAction: invalid metadata");
            return;
        }

        List<ShapeBriefInfo> shapes = action.getLines();
        if (shapes == null || shapes.isEmpty()) {
            Logger.e(TAG, "handleDisplayAction: empty shapes, nothing to do");
            return;
        }

        List<BaseOperation> operations = new LinkedList<>();
        operations.addAll(committedOperations);
        operations.addAll(pendingOperations);

        for (BaseOperation operation : operations) {
            if (operation instanceof DrawOperation) {
                for (ShapeBriefInfo info : shapes) {
                    BaseShape baseShape = operation.getShape();
                    if (info.getSeq() == baseShape.getShapeSequence() && info.getUid().equalsIgnoreCase(baseShape.getOwner())) {
                        baseShape.setDrawable(action.isDisplay());
                        // When the matched shape is the text currently being edited locally, the
                        // text input is told to hide.
                        if (currentOperation != null && currentOperation.getShape() instanceof TextShape && currentOperation.getShape().getShapeSequence() == info.getSeq()) {
                            callback.onTextHide();
                        }
                        // One report is sent per matched shape, not one per action.
                        ReporterManager.getInstance().report(new ReportBuilder("display_line", 0)
                                .setBoardId(getBoardId()).setUserId(action.getIdentifier()).setSeq(action.getSeq()));
                    }
                }
            }
        }
    }

    /**
     * Applies pan and zoom received from another client. Offsets come in 0..10000 units of surface
     * size; setTranslateX and setTranslateY negate them, matching sendDragAction, which sends
     * -translate. Example: width 1000 and a sent translateX of -300 become 3000 on the wire, then
     * 300, then -300 again here.
     */
    private void handleDrag(DragAction action) {
        float xOffset = action.getXOffset() * WhiteboardManager.getInstance().getConfig().getSurfaceWidth() / 10000.0f;
        float yOffset = action.getYOffset() * WhiteboardManager.getInstance().getConfig().getSurfaceHeight() / 10000.0f;

        setTranslateX(xOffset);
        setTranslateY(yOffset);
        // The scale is set before clampTranslation so the clamp range uses the new zoom.
        setScale(action.getScale());

        clampTranslation();
        Logger.i(TAG, "handleDragAction: " + action.toString());
    }

    /**
     * A shape sequence of 0 means the point does not name its stroke, so the legacy handler
     * matches by owner and sequence ranges. A non-zero value is matched by stroke sequence
     * directly.
     */
    private void handleEnd(EndPointAction action) {
        if (action.getShapeSeq() == 0) {
            handleEndLegacy(action);
        } else {
            handleEndProtocol(action);
        }
    }

    /**
     * Same split as handleEnd: legacy matching when the move names no stroke, direct matching
     * otherwise.
     */
    private void handleMove(MovePointAction action) {
        if (action.getShapeSeq() == 0) {
            handleMoveLegacy(action);
        } else {
            handleMoveProtocol(action);
        }
    }

    /**
     * Builds a received line, rectangle or circle. Both points go from 0..10000 to surface pixels
     * and then to screen space before the shape is made.
     */
    private void handleShapeDraw(NormalShapeAction action) {
        int canvasWidth = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
        int canvasHeight = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();

        PointAction start = action.getStartPoint();
        PointAction end = action.getEndPoint();

        if (start == null || end == null) {
            Logger.e(TAG, "handleNormalShapeDrawAction: invalid data.");
            return;
        }

        float startX = start.getX() * canvasWidth / 10000.0f;
        float startY = start.getY() * canvasHeight / 10000.0f;

        float endX = end.getX() * canvasWidth / 10000.0f;
        float endY = end.getY() * canvasHeight / 10000.0f;

        startX = toScreenX(startX);
        startY = toScreenY(startY);

        endX = toScreenX(endX);
        endY = toScreenY(endY);

        // Shapes whose start and end land on the same screen point are skipped.
        if (startX == endX && startY == endY) {
            Log.i(TAG, "handleShapeDrawAction: ignore shape");
            return;
        }

        int color = action.getColor();
        // Thickness is scaled back by surface height with an added 0.5 before rounding. Example:
        // size 50 on a 1200-high surface gives round(6.0 + 0.5) = 7.
        int stroke = Math.round(action.getSize() * canvasHeight / 10000.0f + 0.5f);
        String owner = action.getIdentifier();

        long seq = end.getSeq();
        BaseShape baseShape = null;

        switch (action.getType()) {
            case LINE:
                baseShape = new LineShape(start.getSeq(), startX, getTranslateX(), startY, getTranslateY(), color, stroke, scale, owner);
                break;
            case RECTANGLE:
                // Rectangles use BitmapShape with a corner radius scaled back by surface height;
                // circles use OvalShape. Both carry the sent fill style.
                baseShape = new BitmapShape(start.getSeq(), startX, getTranslateX(), startY, getTranslateY(), color, stroke, scale, owner);
                baseShape.setFillStyle(((RectangleAction) action).getFillRect());
                ((BitmapShape) baseShape).setRadius(((RectangleAction) action).getCornerRadius() * canvasHeight / 10000.0f);
                break;
            case CIRCLE:
                baseShape = new OvalShape(start.getSeq(), startX, getTranslateX(), startY, getTranslateY(), color, stroke, scale, owner);
                baseShape.setFillStyle(((CircleAction) action).getFillRect());
                break;
            default:
                return;
        }
        // The shape is keyed by its start point's sequence, and the operation by the action's own
        // sequence.
        baseShape.setShapeSequence(start.getSeq());
        baseShape.setTimestamp(action.getTimestamp2());
        baseShape.updateEnd(endX, endY, seq);
        baseShape.setDrawable(action.isEnabled());

        // if seq already exists, then replace
        DrawOperation strop = new DrawOperation(action.getIdentifier(), baseShape);
        strop.setSeq(action.getSeq());
        strop.setTimestamp(action.getTimestamp2());

        // Removal depends on the operation's equals. When it matches an entry already present,
        // that entry is replaced instead of being added a second time.
        committedOperations.remove(strop);
        committedOperations.add(strop);

        Collections.sort(committedOperations, comparator);
    }

    /**
     * Moves received shapes to their new start positions. For each draw operation matching an
     * entry by owner (ignoring case) and shape sequence, the stored start and the received start
     * are both converted to screen space and the shape is translated by their difference.
     */
    private void handleShapeMove(ShapeMoveAction action) {
        if (action == null) {
            Logger.e(TAG, "handleDisplayAction: invalid metadata");
            return;
        }

        List<ShapeBriefInfo> operations = action.getMoves();
        if (operations == null || operations.isEmpty()) {
            Logger.e(TAG, "handleDisplayAction: empty shapes, nothing to do");
            return;
        }

        int canvasWidth = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
        int canvasHeight = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();

        List<BaseOperation> existedOperations = new LinkedList<>();
        existedOperations.addAll(committedOperations);
        existedOperations.addAll(pendingOperations);
        // currentOperation is added even when null; the instanceof check below skips a null entry.
        existedOperations.add(currentOperation);

        for (BaseOperation operation : existedOperations) {
            if (operation instanceof DrawOperation) {
                for (ShapeBriefInfo briefInfo : operations) {
                    BaseShape s = operation.getShape();
                    if (briefInfo.getUid().equalsIgnoreCase(s.getOwner()) && briefInfo.getSeq() == s.getShapeSequence()) {
                        float lastStartX = s.getStartX() * canvasWidth / 10000.0f;
                        float lastStartY = s.getStartY() * canvasHeight / 10000.0f;

                        float currStartX = briefInfo.getX() * canvasWidth / 10000.0f;
                        float currStartY = briefInfo.getY() * canvasHeight / 10000.0f;

                        lastStartX = toScreenX(lastStartX);
                        lastStartY = toScreenY(lastStartY);

                        currStartX = toScreenX(currStartX);
                        currStartY = toScreenY(currStartY);

                        // Example: width 1000, scale 1, translate 0, stored start 2000 and
                        // received start 2500 give a 50 px shift to the right.
                        s.translate(currStartX - lastStartX, currStartY - lastStartY, scale);

                        // Any local selection is dropped once a received move applies, so the
                        // frame does not stay around shapes that moved.
                        clearSelectionState();
                    }
                }
            }
        }
    }

    private void handleStart(StartPointAction action) {
        if (action.getShapeSeq() == 0) {
            handleStartLegacy(action);
        } else {
            handleStartProtocol(action);
        }
    }

    /**
     * Updates or creates a received text shape. It is looked up by operation sequence, which
     * equals the text's belong sequence, across the current, pending and committed operations.
     */
    private void handleText(TextAction action) {
        long shapeSeq = action.getBelongSeq();
        String uid = action.getIdentifier();

        int canvasWidth = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
        int canvasHeight = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();

        float x = action.getPointX() * canvasWidth / 10000;
        float y = action.getPointY() * canvasHeight / 10000;
        x = toScreenX(x);
        y = toScreenY(y);

        boolean found = false;
        CopyOnWriteArrayList<BaseOperation> list = new CopyOnWriteArrayList<>();
        if (currentOperation != null) {
            list.add(currentOperation);
        }
        list.addAll(pendingOperations);
        list.addAll(committedOperations);

        // Walking from the end visits committed operations first, then pending, and the current
        // operation last.
        for (int i = list.size() - 1; i >= 0; --i) {
            BaseOperation op = list.get(i);
            if (op == null) {
                Logger.e(TAG, "handleTextAction: operation == null");
                continue;
            }
            if (shapeSeq == op.getSeq()) {
                found = true;
                // The matched operation is cast to TextShape, so the belong sequence must refer to
                // a text operation.
                TextShape baseShape = (TextShape) op.getShape();
                baseShape.setText(action.getText(), shapeSeq, scale);
                Logger.i(TAG, "handleTextAction: found target text: " + action.toString() + ", textShape: " + op.getShape().toString());
                break;
            }
        }

        if (found) {
            Log.d(TAG, "handleTextAction: found");
            return;
        }

        Log.d(TAG, "handleTextAction: not found");
        // A new text is built from the converted position with zero translation, and its size is
        // scaled back by surface height.
        TextShape baseShape = new TextShape(shapeSeq, x, 0, y, 0, action.getColor(), config.getPaintSize(), scale, uid, action.getText());
        baseShape.setTextSize(action.getTextSize() * canvasHeight / 10000);
        baseShape.setFontStyle(action.getFontStyle());
        baseShape.setDrawable(action.isEnabled());
        baseShape.setTimestamp(action.getTimestamp2());

        Logger.i(TAG, "handleTextAction: construct new text: " + action.toString() + ", textShape: " + baseShape.toString());

        DrawOperation strop = new DrawOperation(uid, baseShape);
        strop.setSeq(shapeSeq);
        strop.setTimestamp(baseShape.getTimestamp());
        committedOperations.add(strop);

        Collections.sort(committedOperations, comparator);
    }

    /**
     * Hit-tests one drawable shape with an eraser circle at screen point x, y. A hit hides the
     * shape and returns true; already hidden shapes return false.
     */
    private boolean checkImpact(BaseShape shape, float x, float y, float circleRadius) {
        Logger.d(TAG, "handleImpactChecking: x = " + x + "  y = " + y +
                " circleRadius = " + circleRadius + " scale = " + scale);

        if (!shape.isDrawable()) {
            return false;
        }

        if (shape.hitTest(x, getTranslateX(), y, getTranslateY(), circleRadius, scale)) {
            shape.setDrawable(false);
            return true;
        }

        return false;
    }

    /**
     * Handles received actions that are not drawable. Clear and clear-draw run with reporting off,
     * so a received clear is not sent on again.
     */
    private void dispatchAction(BaseAction action) {
        switch (action.getType()) {
            case DISPLAY:
                handleDisplay((DisplayAction) action);
                break;
            case CLEAR:
                clearAndResetView(false);
                break;
            case CLEAR_DRAW:
                clearBoard(false);
                break;
            case SHAPE_MOVE:
                handleShapeMove((ShapeMoveAction) action);
                break;
            default:
                break;
        }
    }

    /**
     * Legacy end point, matched without a stroke sequence. Pending operations of the same user are
     * scanned from newest to oldest. x and y are still surface pixels here; toScreenX and
     * toScreenY are applied where they are used.
     */
    private void handleEndLegacy(EndPointAction action) {
        float x, y;
        long seq = action.getSeq();
        int referenceWidth = 10000;
        int canvasWidth = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
        int referenceHeight = 10000;
        int canvasHeight = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();
        x = action.getX() * canvasWidth / referenceWidth;
        y = action.getY() * canvasHeight / referenceHeight;
        for (int i = pendingOperations.size() - 1; i >= 0; --i) {
            BaseOperation op = pendingOperations.get(i);
            if (op != null && op.getOperator().equalsIgnoreCase(action.getIdentifier())) {
                long shapeSequence = op.getShape().getShapeSequence();
                long lastPointSequence = op.getShape().getSequence();

                // The end is newer than every point of this stroke: it closes the stroke, locks it
                // and moves it to the committed list.
                if (seq > lastPointSequence) {
                    float newX = toScreenX(x);
                    float newY = toScreenY(y);
                    op.getShape().updateEnd(newX, newY, seq);
                    op.getShape().setLocked(true);
                    pendingOperations.remove(op);
                    committedOperations.remove(op);
                    committedOperations.add(op);
                    Logger.i(TAG, "handleEndAction: add 1");

                    // 对done队列排序
                    Collections.sort(committedOperations, comparator);
                    break;
                } else if (seq > shapeSequence && seq < lastPointSequence) {
                    Logger.d(TAG, "handleEndAction: 两条线段拼接在一起了，需要解开::" +
                            String.format(Locale.getDefault(), "seq: %d, startSeq: %d, lastPointSequence: %d", seq, shapeSequence, lastPointSequence));
                    List<PathPoint> dirty = new ArrayList<>();
                    PenShape penShape = null;
                    for (PathPoint point : ((StrokeShape) op.getShape()).getPoints()) {
                        if (point.getShapeSequence() > seq) {
                            if (penShape == null) {
                                // Without a known paint config for the user, red with size 6 is
                                // used.
                                WhiteboardConfig config = userConfigs.get(action.getIdentifier());
                                int color = Color.RED;
                                int stroke = 6;
                                if (config != null) {
                                    color = config.getPaintColor();
                                    stroke = config.getPaintSize();
                                }
                                penShape = new PenShape(seq, toScreenX(x), getTranslateX(), toScreenY(y), getTranslateY(), color, stroke, scale, action.getIdentifier());
                            } else {
                                penShape.updateEnd(point.getStartX(), point.getStartY(), point.getShapeSequence());
                            }
                            dirty.add(point);
                        }
                    }

                    // shape 序列排序
                    DrawOperation strop = new DrawOperation(action.getIdentifier(), penShape);
                    strop.setSeq(seq);
                    strop.setTimestamp(currentTimestamp());

                    List<BaseOperation> queue = null;

                    if (op.getShape().isLocked()) {
                        Logger.i(TAG, "handleEndAction: add 2");
                        committedOperations.add(op);
                        queue = committedOperations;
                    } else {
                        Logger.i(TAG, "handleEndAction: add 3");
                        pendingOperations.add(strop);
                        queue = pendingOperations;
                    }
                    Collections.sort(queue, comparator);

                    ((StrokeShape) op.getShape()).getPoints().removeAll(dirty);
                    op.getShape().setDirty(true);
                    op.getShape().updateEnd(toScreenX(x), toScreenY(y), seq);
                    break;
                } else {
                    // An end older than this stroke's start belongs to an earlier stroke, so the
                    // scan goes on.
                    Logger.i(TAG, "handleEndAction: add 4");
                }
            }
        }
    }

    /**
     * Legacy move point. It first looks for a pending stroke of the same user where the point is
     * newer than the last point or lies inside the stroke's range, and appends it there.
     */
    private void handleMoveLegacy(MovePointAction action) {
        float x, y;
        boolean found = false;
        long seq = action.getSeq();
        String identifier = action.getIdentifier();
        int referenceWidth = 10000;
        int canvasWidth = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
        int referenceHeight = 10000;
        int canvasHeight = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();
        x = action.getX() * canvasWidth / referenceWidth;
        y = action.getY() * canvasHeight / referenceHeight;

        for (int i = pendingOperations.size() - 1; i >= 0; --i) {
            BaseOperation op = pendingOperations.get(i);
            if (op == null) {
                Logger.e(TAG, "handleMoveActionWithOldProtocal: operation == null");
                continue;
            }

            if (identifier.equalsIgnoreCase(op.getOperator())) {
                long shapeSequence = op.getShape().getShapeSequence();
                long lastPointSequence = op.getShape().getSequence();

                if (seq > lastPointSequence || (seq > shapeSequence && seq < lastPointSequence)) {
                    found = true;
                    float newX = toScreenX(x);
                    float newY = toScreenY(y);
                    op.getShape().updateEnd(newX, newY, seq);
                    break;
                }
            }
        }

        // Next, a committed stroke is matched only when the point lies inside its range, which
        // covers a move arriving after that stroke's end.
        if (!found) {
            for (int i = committedOperations.size() - 1; i >= 0; --i) {
                BaseOperation op = committedOperations.get(i);
                if (identifier.equalsIgnoreCase(op.getOperator())) {
                    long shapeSequence = op.getShape().getShapeSequence();
                    long lastPointSequence = op.getShape().getSequence();
                    if (seq > shapeSequence && seq < lastPointSequence) {
                        found = true;
                        Logger.i(TAG, "handleMoveAction: move比end晚到了");
                        op.getShape().updateEnd(toScreenX(x), toScreenY(y), seq);
                        break;
                    }
                }
            }
        }

        // With no match, the move arrived before its start: a new stroke is started at this point
        // and left unselected, so a later legacy start with a smaller sequence can take its
        // points.
        if (!found) {
            // 去做创建start操作
            Logger.i(TAG, "handleMoveAction: Move 比 Start早到" + seq);
            WhiteboardConfig config = userConfigs.get(identifier);
            int color = Color.RED;
            int stroke = 6;
            if (config != null) {
                color = config.getPaintColor();
                stroke = config.getPaintSize();
            }
            PenShape penShape = new PenShape(seq, toScreenX(x), getTranslateX(), toScreenY(y), getTranslateY(), color, stroke, scale, identifier);
            penShape.setTimestamp(action.getTimestamp());
            penShape.setSelected(false);
            penShape.updateEnd(toScreenX(x), toScreenY(y), seq);

            // shape 序列排序
            DrawOperation strop = new DrawOperation(identifier, penShape);
            strop.setSeq(seq);
            strop.setTimestamp(penShape.getTimestamp());
            pendingOperations.add(strop);
            Collections.sort(pendingOperations, comparator);
        }
    }

    /**
     * startPoint of the new line came here<br/>
     * ask to start a new line for this user<br/>
     * firstly, find a line from pendingOperations[with the same user].<br/>
     * if the lookingfor line found<br/>
     * •[1] it means the startpoint came here first, we should make this start point include in this same line<br/>
     * •[2] and move the point come here inot the found line<br/>
     * if not found<br/>
     * •[1] start a new line and push it into pendingOperations
     **/
    private void handleStartLegacy(StartPointAction action) {
        // The shape sequence is always 0 on this path, so the point's own sequence is used here.
        float x, y;
        // The start point's own sequence becomes the stroke's sequence and its first point.
        long startSeq = action.getSeq();
        int referenceWidth = 10000;
        int canvasWidth = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
        int referenceHeight = 10000;
        int canvasHeight = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();
        x = action.getX() * canvasWidth / referenceWidth;
        y = action.getY() * canvasHeight / referenceHeight;

        // A paint config is stored only the first time a user is seen here; later legacy starts do
        // not update it, while handleStartProtocol does.
        WhiteboardConfig config = userConfigs.get(action.getIdentifier());

        if (config == null) {
            config = new WhiteboardConfig(action.getIdentifier());

            config.setPaintColor(action.getColor());
            int stroke = Math.round(action.getThin() * canvasHeight / (float) referenceHeight + 0.5f);
            config.setPaintSize(stroke);
            userConfigs.put(action.getIdentifier(), config);
        }

        // 为了渲染，即使不存在，先创建一个临时线段，再读取pendingOperations判断
        PenShape pathShape = new PenShape(startSeq, toScreenX(x), getTranslateX(), toScreenY(y), getTranslateY(), action.getColor(), action.getThin() * canvasHeight / referenceHeight, action.getScale(), action.getIdentifier());
        pathShape.setSelected(true);
        pathShape.setTimestamp(action.getTimestamp2());
        pathShape.updateEnd(toScreenX(x), toScreenY(y), startSeq);
        pathShape.setDrawable(action.isEnabled());
        // Pending operations are walked oldest first, so the earliest matching stroke of the user
        // is found.
        for (int i = 0; i < pendingOperations.size(); i++) {
            BaseOperation op = pendingOperations.get(i);
            if (op == null) {
                continue;
            }
            if (op.getOperator().equalsIgnoreCase(action.getIdentifier())) {
                long seq = op.getSeq();
                if (op.getShape().isSelected()) {
                    if (startSeq > seq && startSeq < op.getShape().getSequence()) {
                        Logger.i(TAG, "handleStartAction: 两条线段拼接在一起了，需要解开");
                        for (PathPoint point : ((StrokeShape) op.getShape()).getPoints()) {
                            if (point.getShapeSequence() > startSeq) {
                                pathShape.updateEnd(point.getStartX(), point.getStartY(), point.getShapeSequence());
                                ((StrokeShape) op.getShape()).getPoints().remove(point);
                            }
                        }
                        op.getShape().setDirty(true);
                    }
                } else {
                    if (startSeq < seq && !op.getShape().isSelected()) {
                        // 找到该用户最早的还没收到start时间的笔画，并且当前的这条线的start的seq小于最早的那条线的seq，则判定这个start是该条线的
                        Logger.i(TAG, "handleStartAction: 找到该用户最早的还没收到start时间的笔画，并且当前的这条线的start的seq小于最早的那条线的seq，则判定这个start是该条线的");
                        for (PathPoint point : ((StrokeShape) op.getShape()).getPoints()) {
                            pathShape.updateEnd(point.getStartX(), point.getStartY(), point.getShapeSequence());
                        }
                        pendingOperations.remove(i);
                        break;
                    }
                }
            }
        }

        // shape 序列排序
        DrawOperation strop = new DrawOperation(action.getIdentifier(), pathShape);
        // The temporary stroke built above is added whether or not points were taken from another
        // stroke.
        strop.setSeq(startSeq);
        strop.setTimestamp(action.getTimestamp2());
        pendingOperations.add(strop);
        Collections.sort(pendingOperations, comparator);
    }

    /**
     * Keeps received actions in order while batching. Consecutive drawable actions are collected,
     * and each non-drawable action first flushes the batch. Example: move, move, clear, move gives
     * two moves processed, then the clear, then the last move. sendLaserBatch clears the list, so
     * the same batch object is reused.
     */
    void handleActions(List<BaseAction> actionList) {
        if (actionList.size() > 0) {
            List<BaseAction> batch = new LinkedList<>();
            for (BaseAction action : actionList) {
                if (action == null) {
                    continue;
                }
                if (action.isDrawable()) {
                    batch.add(action);
                } else {
                    sendLaserBatch(batch);
                    dispatchAction(action);
                }
            }
            if (batch.size() > 0) {
                sendLaserBatch(batch);
            }
        } else {
            // An empty list is only logged.
            Logger.e(TAG, "onReceived: not found any data.");
        }
    }

    /**
     * Starts local input. Eraser and text act only on release, and laser shows the point
     * immediately; these return without making a shape.
     */
    private void onPointerDown(float x, float y) {
        lastX = x;
        lastY = y;
        if (config.getPaintType() == PaintType.LINE_ERASER || config.getPaintType() == PaintType.TEXT) {
            Logger.i(TAG, "handleMotionActionDown: LINE_ERASER now");
            return;
        } else if (config.getPaintType() == PaintType.LASER) {
            drawLaser(x, y);
            return;
        } else {
            // Each new shape gets a fresh sequence. If the generator repeats the previous stroke's
            // value, it is asked once more so the two strokes stay distinct.
            shapeSeq = Utils.generateSequence(); // use draw action seq as shape sequence

            if (shapeSeq == lastShapeSeq) {
                Log.i(TAG, "handleMotionActionDown: shapeSeq == lastShapeSeq  " + shapeSeq);
                shapeSeq = Utils.generateSequence();
            }

            lastShapeSeq = shapeSeq;
        }

        long timeStamp = currentTimestamp();

        // with a selection present, a tap on the delete icon erases it, a tap outside clears it
        if (selectedShapes.size() > 0) {
            // A tap at the delete icon erases the selection. A tap inside the frame keeps the
            // selection and its MoveOperation, so the following moves drag it. Both paths return
            // without starting a shape.
            if (isNearSelectionEdge(x, y)) {
                groupSelectedShapes();
            } else if (!isInsideBoard(x, y)) {
                clearSelectionState();
            }
            return;
        }

        BaseShape shape = null;
        // Shapes are made in screen coordinates together with the current translation and scale.
        switch (config.getPaintType()) {
            case PATH:
                shape = new PenShape(shapeSeq, x, getTranslateX(), y, getTranslateY(), config.getPaintColor(), config.getPaintSize(), scale, userId);
                break;
            case LINE:
                shape = new LineShape(shapeSeq, x, getTranslateX(), y, getTranslateY(), config.getPaintColor(), config.getPaintSize(), scale, userId);
                break;
            case RECT:
                shape = new BitmapShape(shapeSeq, x, getTranslateX(), y, getTranslateY(), config.getPaintColor(), config.getPaintSize(), scale, userId);
                shape.setStyle(config.getStyle());
                ((BitmapShape) shape).setRadius(config.getCornerRadius());
                break;
            case CIRCLE:
                shape = new OvalShape(shapeSeq, x, getTranslateX(), y, getTranslateY(), config.getPaintColor(), config.getPaintSize(), scale, userId);
                shape.setStyle(config.getStyle());
                break;

            // The box selector draws a dashed rubber-band rectangle; onSelectTap later uses its
            // screen bounds to pick shapes.
            case BOX_SELECTOR:
                shape = new BitmapShape(shapeSeq, x, getTranslateX(), y, getTranslateY(), Color.BLACK, 3, scale, userId);
                shape.setStyle(Paint.Style.STROKE);
                shape.setDashed(true);
                break;

            default:
                return;
        }

        shape.setTimestamp(timeStamp);

        // An operation still open from earlier is committed, and the redo stack is cleared because
        // new input ends the redo history.
        if (currentOperation != null) {
            committedOperations.add(currentOperation);
            redoStack.clear();
            currentOperation = null;
        }
        currentOperation = new DrawOperation(userId, shape);
        currentOperation.setSeq(shapeSeq);
        currentOperation.setTimestamp(timeStamp);

        // Only freehand paths send start, move and end actions; the other shapes send one action
        // on release. The size uses int division: paint size 5 on a 1200-high surface gives 50000
        // / 1200 = 41.
        if (config.getPaintType() == PaintType.PATH) {
            StartPointAction action = new StartPointAction(shapeSeq, shape.getStartX(), shape.getStartY(), scale, config.getPaintColor(), config.getPaintSize() * 10000 / WhiteboardManager.getInstance().getConfig().getSurfaceHeight(), timeStamp);
            if (sender != null) {
                sender.enqueue(action);
            }
        }
    }

    /**
     * End point naming its stroke. The stroke is matched by owner (ignoring case) and stroke
     * sequence across the current, pending and committed operations; it is extended to the end,
     * locked, and moved to the committed list.
     */
    private void handleEndProtocol(EndPointAction action) {
        boolean found = false;
        float x, y;
        long seq = action.getSeq();
        long shapeSeq = action.getShapeSeq();
        int referenceWidth = 10000;
        int canvasWidth = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
        int referenceHeight = 10000;
        int canvasHeight = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();
        x = action.getX() * canvasWidth / (float) referenceWidth;
        y = action.getY() * canvasHeight / (float) referenceHeight;

        x = toScreenX(x);
        y = toScreenY(y);

        CopyOnWriteArrayList<BaseOperation> list = new CopyOnWriteArrayList<>();
        if (currentOperation != null) {
            list.add(currentOperation);
        }
        list.addAll(pendingOperations);
        list.addAll(committedOperations);

        for (int i = list.size() - 1; i >= 0; --i) {
            BaseOperation op = list.get(i);
            if (op.getOperator().equalsIgnoreCase(action.getIdentifier()) && shapeSeq == op.getSeq()) {
                found = true;
                op.getShape().updateEnd(x, y, seq);
                op.getShape().setLocked(true);

                // Removing from both lists before adding keeps exactly one committed copy,
                // wherever the stroke was before.
                pendingOperations.remove(op);
                committedOperations.remove(op);

                committedOperations.add(op);
                Collections.sort(committedOperations, comparator);

                // A stroke not marked selected never got its start point, so the owner's data for
                // it is requested again.
                if (!op.getShape().isSelected() && callback != null) {
                    callback.onDataRefetch(action.getIdentifier(), boardId, shapeSeq);
                }
                break;
            }
        }

        if (found) {
            return;
        }

        Logger.e(TAG, "handleEndActionWithNewrotocol: not found::" + action.toString());

        WhiteboardConfig config = userConfigs.get(action.getIdentifier());
        int color = Color.RED;
        int stroke = 6;
        if (config != null) {
            color = config.getPaintColor();
            stroke = config.getPaintSize();
        }
        // With no match, a placeholder stroke is made that starts at coordinate 0,0 and ends at
        // the received point. It is marked unselected so a late start can still fix its first
        // point.
        PenShape penShape = new PenShape(shapeSeq, 0, getTranslateX(), 0, getTranslateY(), color, stroke, scale, action.getIdentifier());
        penShape.setTimestamp(action.getTimestamp2());
        penShape.setDrawable(action.isEnabled());
        penShape.setSelected(false);
        penShape.updateEnd(x, y, seq);

        // shape 序列排序
        DrawOperation strop = new DrawOperation(action.getIdentifier(), penShape);
        strop.setSeq(shapeSeq);
        strop.setTimestamp(penShape.getTimestamp());

        List<BaseOperation> queue = null;
        // The placeholder goes to the committed list when the end belongs to the local user and to
        // the pending list otherwise.
        if (userId.equals(action.getIdentifier())) {
            committedOperations.add(strop);
            queue = committedOperations;
        } else {
            pendingOperations.add(strop);
            queue = pendingOperations;
        }
        Collections.sort(queue, comparator);

        // This placeholder always requests a refetch. It passes the stroke owner's id.
        if (callback != null) {
            callback.onDataRefetch(action.getIdentifier(), boardId, shapeSeq);
        }
    }

    /**
     * Move point naming its stroke. The stroke is matched by owner and stroke sequence across the
     * current, pending and committed operations, and the point is appended.
     */
    private void handleMoveProtocol(MovePointAction action) {
        boolean found = false;
        float x, y;
        long seq = action.getSeq();
        long shapeSeq = action.getShapeSeq();
        String identifier = action.getIdentifier();
        int referenceWidth = 10000;
        int canvasWidth = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
        int referenceHeight = 10000;
        int canvasHeight = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();
        x = action.getX() * canvasWidth / (float) referenceWidth;
        y = action.getY() * canvasHeight / (float) referenceHeight;

        x = toScreenX(x);
        y = toScreenY(y);

        CopyOnWriteArrayList<BaseOperation> list = new CopyOnWriteArrayList<>();
        if (currentOperation != null) {
            list.add(currentOperation);
        }
        list.addAll(pendingOperations);
        list.addAll(committedOperations);

        for (int i = list.size() - 1; i >= 0; --i) {
            BaseOperation op = list.get(i);
            if (op == null) {
                Logger.e(TAG, "handleMoveActionWithNewProtocal: operation == null");
                continue;
            }

            if (identifier.equalsIgnoreCase(op.getOperator()) && shapeSeq == op.getSeq()) {
                found = true;
                op.getShape().updateEnd(x, y, seq);
                break;
            }
        }

        if (found) {
            return;
        }

        Logger.e(TAG, "handleMoveActionWithNewProtocal: not found target shape::" + action.toString());

        WhiteboardConfig config = userConfigs.get(identifier);
        int color = Color.RED;
        int stroke = 6;
        if (config != null) {
            color = config.getPaintColor();
            stroke = config.getPaintSize();
        }
        Logger.i(TAG, "handleMoveActionWithNewProtocal: not found target shape:: size: " + stroke);

        // With no match, the move arrived before its start: a pending placeholder starting at 0,0
        // and left unselected is made, so handleStartProtocol can later set its real start.
        PenShape penShape = new PenShape(shapeSeq, 0, getTranslateX(), 0, getTranslateY(), color, stroke, scale, identifier);
        penShape.setTimestamp(action.getTimestamp2());
        penShape.setDrawable(true); //默认是可以显示的
        penShape.setSelected(false);
        penShape.updateEnd(x, y, seq);

        // shape 序列排序
        DrawOperation strop = new DrawOperation(identifier, penShape);
        strop.setSeq(shapeSeq);
        strop.setTimestamp(penShape.getTimestamp());
        pendingOperations.add(strop);
        Collections.sort(pendingOperations, comparator);
    }

    /**
     * Start point naming its stroke. If points of this stroke already arrived, the existing shape
     * takes the start's colour, size, scale and position and is marked selected.
     */
    private void handleStartProtocol(StartPointAction action) {
        float x, y;
        long seq = action.getSeq();
        int referenceWidth = 10000;
        int canvasWidth = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
        int referenceHeight = 10000;
        int canvasHeight = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();
        x = action.getX() * canvasWidth / (float) referenceWidth;
        y = action.getY() * canvasHeight / (float) referenceHeight;

        x = toScreenX(x);
        y = toScreenY(y);

        boolean found = false;
        CopyOnWriteArrayList<BaseOperation> list = new CopyOnWriteArrayList<>();
        if (currentOperation != null) {
            list.add(currentOperation);
        }
        list.addAll(pendingOperations);
        list.addAll(committedOperations);

        for (int i = list.size() - 1; i >= 0; --i) {
            BaseOperation op = list.get(i);

            if (op == null) {
                Logger.e(TAG, "handleStartActionWithNewProtocol: operation == null");
                continue;
            }

            if (action.getIdentifier().equalsIgnoreCase(op.getOperator()) && seq == op.getSeq()) {
                found = true;

                Logger.e(TAG, "handleStartActionWithNewProtocol: arrived lately: " + action.toString());

                op.getShape().setColor(action.getColor());
                // Size is scaled back by surface height with +0.5 before rounding, as in
                // handleShapeDraw.
                op.getShape().setStrokeSize(Math.round(action.getThin() * canvasHeight / (float) referenceHeight + 0.5f));
                op.getShape().setScale(scale);
                op.getShape().setStart(x, y, seq);
                op.getShape().setSelected(true);
                break;
            }
        }

        if (found) {
            return;
        }

        // no shape with this seq yet: remember the user's paint config and start a new path
        WhiteboardConfig config = userConfigs.get(action.getIdentifier());
        if (config == null) {
            config = new WhiteboardConfig(action.getIdentifier());
        }
        // Unlike the legacy path, the user's stored colour and size are overwritten by every
        // start.
        int stroke = Math.round(action.getThin() * canvasHeight / (float) referenceHeight + 0.5f);
        config.setPaintColor(action.getColor());
        config.setPaintSize(stroke);
        userConfigs.put(action.getIdentifier(), config);

        addPathShape(seq, seq, x, y, action.getColor(), stroke, scale, action.getIdentifier(), action.getTimestamp2(), action.isEnabled());
    }

    /**
     * Processes one batch of drawable actions. Stroke, shape and text data go through
     * processActions first; then a second pass handles laser points and laser end. The list is
     * cleared at the end for reuse by handleActions.
     */
    private void sendLaserBatch(List<BaseAction> laserBatch) {
        if (laserBatch == null || laserBatch.size() == 0) {
            return;
        }
        processActions(laserBatch);
        for (BaseAction laserAction : laserBatch) {
            switch (laserAction.getType()) {
                case LASER_PEN:
                    handleLaserPen(laserAction);
                    break;
                case LASER_PEN_END:
                    laserShape = null;
                    break;
                default:
                    break;
            }
        }
        laserBatch.clear();
    }

    /**
     * Ends a drag of the selected shapes. Each moved shape's new start is gathered into a
     * ShapeMoveAction, and the selection bounds are rebuilt around the moved shapes.
     */
    private void finishDragSelection(boolean forwardData) {
        int canvasWidth = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
        int canvasHeight = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();
        long seq = Utils.generateSequence();
        ShapeMoveAction action = new ShapeMoveAction(seq, currentTimestamp());
        action.setCanvasSize(canvasWidth, canvasHeight);

        if (currentOperation != null && currentOperation instanceof MoveOperation) {
            ((MoveOperation) currentOperation).setCurrentShape(null);
            boundingRect.set(0, 0, 0, 0);
            for (BaseShape shape : ((MoveOperation) currentOperation).getShapes()) {
                action.getShapes().add(shape);
                action.addMove(new ShapeBriefInfo(shape.getOwner(), shape.getShapeSequence(), shape.getStartX(), shape.getStartY()));

                expandBoundingRect(shape.getScreenBounds(getTranslateX(), getTranslateY(), scale));
            }

            BaseShape shape = currentOperation.getShape();
            float width = 0f;
            float height = 0f;

            if (shape != null) {
                width = shape.getStopX() - shape.getStartX();
                height = shape.getStopY() - shape.getStartY();
            }

            // The move is sent and committed only when asked and when the drag line moved on both
            // axes; for example a purely horizontal drag has height 0 and is dropped. In every
            // case the move operation is cleared.
            if (forwardData && width != 0 && height != 0) {
                sender.enqueue(action);

                // 只有移动了对象，才会raise这个事件
                committedOperations.add(currentOperation);
                currentOperation = null;
            } else {
                currentOperation = null;
            }
        }

        // When called for a tool change rather than a tap, the selected shapes hide their bounds.
        if (!forwardData && selectedShapes.size() > 0) {
            for (BaseShape s : selectedShapes) {
                s.setShowBounds(false);
            }
        }
    }

    /**
     * Synchronized on the handler, so two received batches are never applied at the same time by
     * this method.
     */
    private synchronized void processActions(List<BaseAction> actionList) {
        for (BaseAction action : actionList) {
            switch (action.getType()) {
                case START:
                    handleStart((StartPointAction) action);
                    break;
                case MOVE:
                    handleMove((MovePointAction) action);
                    break;
                case END:
                    handleEnd((EndPointAction) action);
                    break;

                case LINE:
                case CIRCLE:
                case RECTANGLE:
                    handleShapeDraw((NormalShapeAction) action);
                    break;

                case TEXT:
                    handleText((TextAction) action);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * The delete icon's tap area is its box centred on the top-right corner of the selection
     * bounds, widened by 20 px on every side. Example: a 48 by 48 icon with that corner at (500,
     * 100) accepts x 456..544 and y 56..144.
     */
    private boolean isNearSelectionEdge(float x, float y) {
        int width = deleteIcon.getWidth();
        int height = deleteIcon.getHeight();

        selectionRect.set(boundingRect.right - width * 0.5f, boundingRect.top - height * 0.5f, boundingRect.right + width * 0.5f, boundingRect.top + height * 0.5f);

        return (x >= selectionRect.left - 20 && x <= selectionRect.right + 20 && y >= selectionRect.top - 20 && y <= selectionRect.bottom + 20);
    }

    /**
     * Eraser and text ignore moves; laser moves the laser point.
     */
    private void onPointerMove(float x, float y) {
        if (config.getPaintType() == PaintType.LINE_ERASER || config.getPaintType() == PaintType.TEXT) {
            return;
        } else if (config.getPaintType() == PaintType.LASER) {
            drawLaser(x, y);
            return;
        }

        // Each move gets its own sequence, which orders the points within the stroke on every
        // client.
        long seq = Utils.generateSequence();
        onActionMove(x, y, seq);

        // Only freehand paths stream moves; other tools update the local shape and send on
        // release.
        if (config.getPaintType() != PaintType.PATH) {
            return;
        }

        int canvasWidth = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
        int canvasHeight = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();
        float unifiedX = (toBoardX(x) * 10000.0f) / canvasWidth;
        float unifiedY = (toBoardY(y) * 10000.0f) / canvasHeight;

        MovePointAction action = new MovePointAction(seq, shapeSeq, unifiedX, unifiedY);
        if (sender != null) {
            sender.enqueue(action);
        }
    }

    /**
     * Moves the local laser and sends its position. The first call places the laser at lastX,
     * lastY rather than at x, y. Sends are limited by wall-clock time: events at 0, 20 and 45 ms
     * after a send give sends at 0 and 45 ms only.
     */
    private void drawLaser(float x, float y) {
        long seq = Utils.generateSequence();
        if (laserShape == null) {
            laserShape = new LaserPoint(seq, lastX, lastY, Color.RED, config.getPaintSize(), config.getPaintSize(), userId);
        } else {
            laserShape.updateEnd(x, y, seq);
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLaserTime > 40) {
            LaserAction action = new LaserAction(seq, laserShape.getStopX(), laserShape.getStopY(), laserShape.getStrokeSize());
            if (sender != null) {
                sender.enqueue(action);
            }
            lastLaserTime = currentTime;
        }
    }

    /**
     * Reports whether the pointer moved more than 0.1 px on either axis, and stores the point as
     * the new last position either way.
     */
    private boolean isPointerMoved(float x, float y) {
        boolean res;
        if (Math.abs(x - lastX) > 0.1f || Math.abs(y - lastY) > 0.1f) {
            res = true;
        } else {
            res = false;
        }

        lastX = x;
        lastY = y;

        return res;
    }

    /**
     * Ends local input with the action that fits the current tool. Selector, text and laser taps
     * are handled and return before the current operation is committed.
     */
    private void onPointerUp(float x, float y) {
        int canvasWidth = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
        int canvasHeight = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();
        long seq = Utils.generateSequence();
        long timestamp = currentTimestamp();

        BaseAction action = null;
        switch (config.getPaintType()) {
            case PATH:
                // The end carries the stroke's sequence and a position scaled to 0..10000 of the
                // surface.
                action = new EndPointAction(seq, shapeSeq, (toBoardX(x) * 10000.0f) / canvasWidth, (toBoardY(y) * 10000.0f) / canvasHeight);
                break;
            case LINE:
                action = buildShapeAction(ActionType.LINE, seq, x, y);
                break;
            case RECT:
                action = buildShapeAction(ActionType.RECTANGLE, seq, x, y);
                if (action != null) {
                    ((RectangleAction) action).setFillRect(config.getFillStyle());
                    ((RectangleAction) action).setCornerRadius(config.getCornerRadius() * 10000.0f / canvasHeight);
                }
                break;
            case CIRCLE:
                action = buildShapeAction(ActionType.CIRCLE, seq, x, y);
                if (action != null) {
                    ((CircleAction) action).setFillRect(config.getFillStyle());
                }
                break;
            case BOX_SELECTOR:
            case POINT_SELECTOR:
                onSelectTap(x, y);
                return;

            case TEXT:
                onTextTap(x, y);
                return;

            case LASER:
                drawLaser(x, y);
                return;

            // The eraser sends a DisplayAction hiding what it hit. When nothing was hit it returns
            // without committing anything; the EraseOperation for a hit was already committed by
            // findShapesToErase.
            case LINE_ERASER:
                List<ShapeBriefInfo> caches = findShapesToErase(userId, x, y, config.getPaintSize());
                if (caches != null && !caches.isEmpty()) {
                    action = new DisplayAction(seq, false, timestamp);

                    DisplayAction displayAction = (DisplayAction) action;
                    displayAction.getLines().addAll(caches);
                    break;
                }
                return;

            default:
                return;
        }
        // The open operation is committed even when no action is sent; for zero-size shapes
        // buildShapeAction has already cleared it.
        finishCurrentOperation();

        if (action == null) {
            return;
        }

        if (sender != null) {
            sender.enqueue(action);
        }
    }

    /**
     * Handles a tap with the text tool. The newest drawable text shape containing the point is
     * reopened for editing; otherwise the caller is asked to place the input at the tap.
     */
    private void onTextTap(float x, float y) {
        List<BaseOperation> operations = new CopyOnWriteArrayList<>();
        operations.addAll(pendingOperations);
        operations.addAll(committedOperations);

        TextShape shape = null;
        for (int i = operations.size() - 1; i >= 0; i--) {
            BaseOperation operation = operations.get(i);
            if (operation instanceof DrawOperation) {
                BaseShape baseShape = operation.getShape();
                if (baseShape instanceof TextShape && baseShape.isDrawable() && baseShape.containsPoint(x, y, getTranslateX(), getTranslateY(), scale)) {
                    //找到文字对象
                    shape = (TextShape) baseShape;
                    // A text being edited before this tap is made visible again before the found
                    // one replaces it.
                    if (currentOperation != null && currentOperation.getShape() instanceof TextShape) {
                        currentOperation.getShape().setDrawable(true);
                    }
                    currentOperation = operation;
                    // The reopened text leaves the committed list while it is edited; onTextInput
                    // re-adds it when editing is done.
                    if (committedOperations.contains(operation)) {
                        committedOperations.remove(operation);
                    }
                    break;
                }
            }
        }

        if (shape != null) {
            // The stored start is converted from 0..10000 to surface pixels using the shape's own
            // canvas size, then to screen space.
            float textX = shape.getStartX() * shape.getCanvasWidth() / 10000.0f;
            float textY = shape.getStartY() * shape.getCanvasHeight() / 10000.0f;

            float newX = toScreenX(textX);
            float newY = toScreenY(textY);

            // The shape stays hidden during editing and becomes drawable again in onTextInput when
            // done.
            currentOperation.getShape().setDrawable(false);
            if (callback != null) {
                // The text size given to the editor is in screen pixels. Example: stored size 300
                // on a 1200-high canvas gives 36 px at scale 1 and 72 px at scale 2.
                callback.onTextReEdit(shape.getText(), shape.getShapeSequence(), (int) newX, (int) newY,
                        new TextConfig.Builder()
                                .textColor(shape.getColor())
                                .textSize((int) (shape.getTextSize() * shape.getCanvasHeight() / 10000.0f * scale))
                                .textStyle(shape.getFontStyle())
                                .build());
            }
        } else {
            if (callback != null) {
                callback.onTextInputeLayoutChange((int) x, (int) y);
            }
        }
    }

    /**
     * Handles a tap with a selector tool. With a selection already present, the drag is finished
     * and sent; otherwise shapes are picked. Both branches end by starting a new group move over
     * the current selection bounds.
     */
    private void onSelectTap(float x, float y) {

        // there are selected shapes at first time, tap will reset these selected shapes
        if (selectedShapes.size() > 0) {
            finishDragSelection(true);
        } else {
            // if not exists, select shapes
            boolean res = false;

            CopyOnWriteArrayList<BaseOperation> operations = new CopyOnWriteArrayList<>();
            operations.addAll(pendingOperations);
            operations.addAll(committedOperations);

            for (int i = operations.size() - 1; i >= 0; --i) {
                BaseOperation operation = operations.get(i);
                if (operation instanceof DrawOperation) {
                    BaseShape baseShape = operation.getShape();
                    if (!baseShape.isDrawable()) {
                        continue;
                    }

                    res = false;
                    // The point selector stops at the first shape containing the tap; the box
                    // selector keeps every drawable shape inside the rubber-band rectangle held by
                    // the current draw operation.
                    if (config.getPaintType() == PaintType.POINT_SELECTOR) {
                        res = baseShape.containsPoint(x, y, getTranslateX(), getTranslateY(), scale);
                    } else if (config.getPaintType() == PaintType.BOX_SELECTOR) {
                        if (currentOperation != null && currentOperation instanceof DrawOperation) {
                            res = baseShape.isInside(((BitmapShape) currentOperation.getShape()).getScreenBounds(getTranslateX(), getTranslateY(), scale), getTranslateX(), getTranslateY(), scale);
                        }
                    }

                    if (res) {
                        baseShape.setShowBounds(false);
                        expandBoundingRect(baseShape.getScreenBounds(getTranslateX(), getTranslateY(), scale));
                        selectedShapes.add(baseShape);

                        if (config.getPaintType() == PaintType.POINT_SELECTOR) {
                            break;
                        }
                    }
                }
            }
            // Clearing the current operation drops the rubber band, so it is never committed as a
            // shape.
            currentOperation = null;
        }
        startGroupSelection(x, y, Utils.generateSequence(), currentTimestamp());
    }

    /**
     * Keeps the surface centre fixed while zooming. Example: width 1000, translateX 0, zoom from 1
     * to 2: ratio 2 gives translateX = -((0 + 500) * 2 - 500) = -500, and board x 500 still maps
     * to screen 500 * 2 - 500 = 500.
     */
    private void recalculateOffset() {
        int canvasWidth = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
        int canvasHeight = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();

        float ratio = scale / lastScale;
        translateX = -((-translateX + canvasWidth * 0.5f) * ratio - canvasWidth * 0.5f);
        translateY = -((-translateY + canvasHeight * 0.5f) * ratio - canvasHeight * 0.5f);

        viewX = -((-viewX + canvasWidth * 0.5f) * ratio - canvasWidth * 0.5f);
        viewY = -((-viewY + canvasHeight * 0.5f) * ratio - canvasHeight * 0.5f);

        // lastScale must be updated here, since the next pinch step computes its ratio against it.
        lastScale = scale;
    }

    /**
     * Undoes the newest committed operation by the local user; operations of other users are
     * skipped. A draw is hidden, an erase shows its shapes again, and a move shifts its shapes
     * back. A matching action is then sent.
     */
    private void undoLastOperation() {
        List<ShapeBriefInfo> shapes = new LinkedList<>();
        if (committedOperations.isEmpty()) {
            Logger.i(TAG, "handleRevokeAction: nothing to undo");
            return;
        }

        BaseOperation undo = null;
        for (int i = committedOperations.size() - 1; i >= 0; --i) {
            BaseOperation operation = committedOperations.get(i);
            if (operation == null) {
                continue;
            }
            if (operation.getOperator().equalsIgnoreCase(userId)) {
                undo = committedOperations.remove(i);
                break;
            }
        }

        if (undo == null) {
            return;
        }

        int canvasWidth = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
        int canvasHeight = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();

        BaseAction action = null;
        if (undo instanceof DrawOperation) {
            undo.getShape().setDrawable(false);
            action = new DisplayAction(Utils.generateSequence(), false, currentTimestamp());

            ShapeBriefInfo briefInfo = new ShapeBriefInfo(undo.getShape().getOwner(), undo.getShape().getShapeSequence());
            ((DisplayAction) action).addLine(briefInfo);
            shapes.add(briefInfo);

        } else if (undo instanceof EraseOperation) {
            action = new DisplayAction(Utils.generateSequence(), true, currentTimestamp());

            EraseOperation eraseOperation = (EraseOperation) undo;
            if (eraseOperation.getShapes() == null || eraseOperation.getShapes().isEmpty()) {
                return;
            }

            for (BaseOperation operation : committedOperations) {
                if (operation == null || !(operation instanceof DrawOperation)) {
                    continue;
                }

                for (BaseShape baseShape : eraseOperation.getShapes()) {
                    if (operation.getShape() != null && operation.getShape().equals(baseShape)) {
                        operation.getShape().setDrawable(true);
                        ShapeBriefInfo briefInfo = new ShapeBriefInfo(baseShape.getOwner(), baseShape.getShapeSequence());
                        ((DisplayAction) action).addLine(briefInfo);
                        shapes.add(briefInfo);
                    }
                }
            }
        } else if (undo instanceof MoveOperation) {
            action = new ShapeMoveAction(Utils.generateSequence(), currentTimestamp());
            MoveOperation moveOperation = (MoveOperation) undo;
            if (moveOperation.getShapes() == null || moveOperation.getShapes().isEmpty()) {
                return;
            }

            for (BaseOperation operation : committedOperations) {
                if (operation == null || !(operation instanceof DrawOperation)) {
                    continue;
                }

                for (BaseShape baseShape : moveOperation.getShapes()) {
                    if (baseShape != null && baseShape.equals(operation.getShape())) {
                        BaseShape shape = moveOperation.getShape();

                        // The move's offset is derived from its drag line's start and stop through
                        // the same conversion; redo applies the opposite sign, so undo followed by
                        // redo returns the shapes to the same place.
                        float oX = toScreenX(shape.getStartX()) * canvasWidth / 10000.0f;
                        float oY = toScreenY(shape.getStartY()) * canvasHeight / 10000.0f;
                        float nX = toScreenX(shape.getStopX()) * canvasWidth / 10000.0f;
                        float nY = toScreenY(shape.getStopY()) * canvasHeight / 10000.0f;

                        operation.getShape().translate(oX - nX, oY - nY, scale);

                        ShapeBriefInfo briefInfo = new ShapeBriefInfo(baseShape.getOwner(), baseShape.getShapeSequence(), baseShape.getStartX(), baseShape.getStartY());
                        ((ShapeMoveAction) action).addMove(briefInfo);
                        shapes.add(briefInfo);
                    }
                }
            }
        }

        // The undone operation is pushed for redo even when no matching shape was found to send.
        redoStack.push(undo);
        if (!shapes.isEmpty()) {
            if (sender != null) {
                sender.enqueue(action);
            }
        } else {
            Logger.i(TAG, "undo: nothing to undo");
        }
    }

    /**
     * Re-applies the operation most recently undone: a draw is shown, an erase hides its shapes,
     * and a move shifts them by its drag offset. The operation then returns to the committed list
     * and the list is re-sorted.
     */
    private void redoLastOperation() {
        List<ShapeBriefInfo> shapes = new LinkedList<>();
        if (redoStack.isEmpty()) {
            Logger.w(TAG, "handleUndoRevoke: nothing to redo");
            return;
        }

        BaseOperation operation = redoStack.pop();
        if (operation == null) {
            Logger.e(TAG, "handleUndoRevoke: nothing to redo: operation == null");
            return;
        }

        BaseAction action = null;
        if (operation instanceof DrawOperation) {
            operation.getShape().setDrawable(true);
            action = new DisplayAction(Utils.generateSequence(), true, currentTimestamp());
            ShapeBriefInfo briefInfo = new ShapeBriefInfo(operation.getShape().getOwner(), operation.getShape().getShapeSequence());
            ((DisplayAction) action).addLine(briefInfo);
            shapes.add(briefInfo);
        } else if (operation instanceof EraseOperation) {
            action = new DisplayAction(Utils.generateSequence(), false, currentTimestamp());

            EraseOperation eraseOperation = (EraseOperation) operation;
            if (eraseOperation.getShapes() == null || eraseOperation.getShapes().isEmpty()) {
                return;
            }

            BaseOperation cacheOperation = null;
            for (BaseOperation tmp : committedOperations) {
                cacheOperation = tmp;
                if (cacheOperation == null) {
                    Logger.e(TAG, "handleUndoRevoke: cacheOperation == null");
                    continue;
                }

                for (BaseShape baseShape : eraseOperation.getShapes()) {
                    if (cacheOperation.getShape() != null && cacheOperation.getShape().equals(baseShape)) {
                        cacheOperation.getShape().setDrawable(false);
                        ShapeBriefInfo briefInfo = new ShapeBriefInfo(baseShape.getOwner(), baseShape.getShapeSequence());
                        ((DisplayAction) action).addLine(briefInfo);
                        shapes.add(briefInfo);
                    }
                }
            }
        } else if (operation instanceof MoveOperation) {
            action = new ShapeMoveAction(Utils.generateSequence(), currentTimestamp());
            MoveOperation moveOperation = (MoveOperation) operation;
            if (moveOperation.getShapes() == null || moveOperation.getShapes().isEmpty()) {
                return;
            }

            int canvasWidth = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
            int canvasHeight = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();

            for (BaseOperation op : committedOperations) {
                if (op == null || !(op instanceof DrawOperation)) {
                    continue;
                }

                for (BaseShape baseShape : moveOperation.getShapes()) {
                    if (baseShape != null && baseShape.equals(op.getShape())) {
                        BaseShape shape = moveOperation.getShape();

                        float oX = toScreenX(shape.getStartX()) * canvasWidth / 10000.0f;
                        float oY = toScreenY(shape.getStartY()) * canvasHeight / 10000.0f;
                        float nX = toScreenX(shape.getStopX()) * canvasWidth / 10000.0f;
                        float nY = toScreenY(shape.getStopY()) * canvasHeight / 10000.0f;

                        op.getShape().translate(nX - oX, nY - oY, scale);

                        ShapeBriefInfo briefInfo = new ShapeBriefInfo(baseShape.getOwner(), baseShape.getShapeSequence(), baseShape.getStartX(), baseShape.getStartY());
                        ((ShapeMoveAction) action).addMove(briefInfo);
                        shapes.add(briefInfo);
                    }
                }
            }
        }

        committedOperations.add(operation);
        Collections.sort(committedOperations, comparator);

        if (shapes.isEmpty()) {
            Logger.i(TAG, "undo: nothing to undo");
            return;
        }

        sender.enqueue(action);

    }

    /**
     * Sends this client's pan and zoom. Offsets are the negated translation scaled to 0..10000 of
     * the surface, which handleDrag on receivers turns back into the same translation.
     */
    private void sendDragAction() {
        int canvasWidth = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
        int canvasHeight = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();

        DragAction action = new DragAction(Utils.generateSequence(), scale, (-translateX * 10000.0f) / canvasWidth, (-translateY * 10000.0f) / canvasHeight, currentTimestamp());
        action.setIdentifier(userId);
        action.setBoardId(boardId);
        sender.enqueue(action);

        Logger.i(TAG, "sendDragAction: " + action.toString());
    }

    /**
     * The detector is made lazily on the first touch and keeps the context that is current at that
     * moment.
     */
    private void initScaleDetector() {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each pinch event multiplies the scale by the detector factor damped by
                // SCALE_STEP. A factor of 1.1 applies 1.095. The result is kept within
                // MIN_SCALE..MAX_SCALE (1 to 4).
                scale *= 1 + (detector.getScaleFactor() - 1) * SCALE_STEP;
                if (scale > MAX_SCALE) {
                    scale = MAX_SCALE;
                } else if (scale < MIN_SCALE) {
                    scale = MIN_SCALE;
                }
                recalculateOffset();
                clampTranslation();
                if (transformListener != null) {
                    transformListener.onTransformChange(scale, viewX, viewY);
                }
                return super.onScale(detector);
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Clearing touchActive stops single-finger panning after a pinch until a new down
                // event starts it again.
                touchActive = false;
                return super.onScaleBegin(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                touchActive = false;
                // The final zoom and offset are shared with other clients once the pinch ends.
                sendDragAction();
                super.onScaleEnd(detector);
            }
        });
    }

    /**
     * clear selected state and selection bounds
     */
    private void clearSelectionState() {
        // The all-zero rectangle marks the selection bounds as empty, which expandBoundingRect
        // relies on.
        boundingRect.set(0, 0, 0, 0);
        selectedShapes.clear();
        if (currentOperation != null && currentOperation instanceof MoveOperation) {
            currentOperation = null;
        }
    }

    /**
     * Erases the selected shapes. Committed draw shapes that are in the selection are hidden and
     * gathered into one EraseOperation. A DisplayAction hiding them is sent, the erase is
     * committed so undo can restore them, and the selection is cleared.
     */
    private void groupSelectedShapes() {
        if (selectedShapes == null || selectedShapes.isEmpty()) {
            return;
        }

        EraseOperation eraseOperation = null;

        for (BaseOperation operation : committedOperations) {
            if (operation instanceof DrawOperation) {
                BaseShape shape = operation.getShape();
                if (selectedShapes.contains(shape)) {
                    shape.setDrawable(false);
                    if (eraseOperation == null) {
                        eraseOperation = new EraseOperation(userId, shape);
                        eraseOperation.setSeq(Utils.generateSequence());
                        eraseOperation.setTimestamp(currentTimestamp());
                    } else {
                        eraseOperation.addShape(shape);
                    }
                }
            }
        }

        // If no selected shape is in the committed list, nothing is sent and the selection stays.
        if (eraseOperation == null) {
            return;
        }

        List<ShapeBriefInfo> shapes = new ArrayList<>();
        for (BaseShape shape : selectedShapes) {
            ShapeBriefInfo briefInfo = new ShapeBriefInfo(shape.getOwner(), shape.getShapeSequence());
            shapes.add(briefInfo);
        }

        DisplayAction action = new DisplayAction(Utils.generateSequence(), false, currentTimestamp());
        action.getLines().addAll(shapes);

        if (sender != null) {
            sender.enqueue(action);
        }

        committedOperations.add(eraseOperation);
        Collections.sort(committedOperations, comparator);

        clearSelectionState();
    }

    /**
     * Commits the local operation on release and clears the redo stack. Eraser operations are not
     * committed here because findShapesToErase already committed its EraseOperation.
     */
    private void finishCurrentOperation() {
        if (currentOperation == null) {
            Logger.e(TAG, "onActionUp: no  channel or currentOperation available");
            return;
        }

        // if current config is not erase line, then push action into cache list
        if (config.getPaintType() != PaintType.LINE_ERASER) {
            committedOperations.add(currentOperation);
            redoStack.clear();
        }
        currentOperation = null;
    }

    /**
     * Releases the sender under the same lock as release; init creates a new sender afterwards.
     */
    public void pause() {
        synchronized (lock) {
            if(sender != null){
                sender.release();
                sender = null;
            }
            Log.i(TAG, "pause: ");
        }
    }

    /**
     * Stored negated, so the value passed is the content offset and getTranslateX returns the
     * screen translation. Example: setTranslateX(300) makes getTranslateX return -300.
     */
    public void setTranslateX(float translateX) {
        this.translateX = -translateX;
    }

    /**
     * Stores a pan offset and re-clamps, which recomputes viewX and viewY and notifies the
     * listener.
     */
    public void setPanOffset(float x, float y) {
        this.panX = x;
        this.panY = y;
        clampTranslation();
    }

    public void setBackgroundColor(int bk) {
        this.backgroundColor = bk;
        Logger.i(TAG, "setBackgroundColor: " + this.backgroundColor + " boardid :" + getBoardId());
    }

    /**
     * Receives text edits from the input UI. When done, the edited text becomes visible and is
     * committed once, replacing any copy already there.
     */
    public void onTextInput(long seq, String text, int x, int y, boolean isDone) {
        if (isDone) {
            if (currentOperation == null || currentOperation.getShape() == null) {
                currentOperation = null;
                return;
            }
            currentOperation.getShape().setDrawable(true);

            if (committedOperations.contains(currentOperation)) {
                committedOperations.remove(currentOperation);
            }
            committedOperations.add(currentOperation);
            Collections.sort(committedOperations, comparator);

            currentOperation = null;
        } else {
            // The first edit makes a new hidden text operation keyed by seq. A later edit with the
            // same seq updates its text; a different seq commits the previous text and starts a
            // new one.
            if (currentOperation == null) {
                TextShape shape = new TextShape(seq, x, getTranslateX(), y, getTranslateY(), config.getTextColor(), config.getPaintSize(), scale, userId, text);
                shape.setTextSize(config.getTextSize());
                shape.setFontStyle(config.getFontStyle());
                shape.setDrawable(false);

                currentOperation = new DrawOperation(userId, shape);
                currentOperation.setSeq(seq);
                currentOperation.setTimestamp(currentTimestamp());
            } else {
                if (currentOperation.getShape() instanceof TextShape && seq == currentOperation.getShape().getShapeSequence()) {
                    ((TextShape) currentOperation.getShape()).setText(text, seq, scale);
                } else {
                    if (currentOperation.getShape() instanceof TextShape) {
                        currentOperation.getShape().setDrawable(true);
                    }
                    committedOperations.add(currentOperation);
                    TextShape shape = new TextShape(seq, x, getTranslateX(), y, getTranslateY(), config.getTextColor(), config.getTextSize(), scale, userId, text);
                    shape.setTextSize(config.getTextSize());
                    shape.setFontStyle(config.getFontStyle());

                    currentOperation = new DrawOperation(userId, shape);
                    currentOperation.setSeq(seq);
                    currentOperation.setTimestamp(currentTimestamp());
                }
            }
            // The text stays hidden while editing continues; it becomes drawable when isDone
            // arrives.
            currentOperation.getShape().setDrawable(false);
            int canvasWidth = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
            int canvasHeight = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();
            float unifiedX = (toBoardX(x) * 10000.0f) / canvasWidth;
            float unifiedY = (toBoardY(y) * 10000.0f) / canvasHeight;
            // Every edit is sent with the position scaled to 0..10000 and the text's sequence as
            // belong seq, which handleText on receivers matches against the operation sequence.
            TextAction action = new TextAction(Utils.generateSequence(), text, unifiedX, unifiedY);
            action.setBelongSeq(seq);
            action.setIdentifier(currentOperation.getShape().getOwner());
            action.setFontStyle(((TextShape) currentOperation.getShape()).getFontStyle());
            action.setColor(currentOperation.getShape().getColor());
            action.setTextSize(((TextShape) currentOperation.getShape()).getTextSize());

            if (sender != null) {
                sender.enqueue(action);
            }
        }
    }

    /**
     * The context and callback are replaced; a scale detector already made keeps its earlier
     * context.
     */
    public void updateContext(Context context, WhiteboardListener callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    /**
     * Pan and zoom input. Events with more than one pointer go only to the scale detector. A
     * single pointer moves the translation and view offset by the same delta and re-clamps them.
     */
    public void onTouchPan(MotionEvent event) {
        if (scaleDetector == null) {
            initScaleDetector();
        }

        int count = event.getPointerCount();
        if (count > 1) {
            scaleDetector.onTouchEvent(event);
            return;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (count == 1) {
                    touchX = event.getX();
                    touchY = event.getY();
                    touchActive = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (count == 1 && touchActive) {
                    float newX = event.getX();
                    float newY = event.getY();
                    float dx = newX - touchX;
                    float dy = newY - touchY;
                    translateX += dx;
                    translateY += dy;

                    viewX += dx;
                    viewY += dy;
                    clampTranslation();
                    touchX = newX;
                    touchY = newY;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // On release the touch origin is reset and the resulting view is sent to other
                // clients.
                touchX = 0.0f;
                touchY = 0.0f;
                sendDragAction();
                break;
            default:
                break;
        }
    }

    public void setTransformListener(MatrixListener listener) {
        this.transformListener = listener;
    }

    /**
     * Reacts to a tool change. Choosing laser shows the laser at the last pointer position;
     * leaving laser sends a laser end and drops the local point.
     */
    public void onPaintTypeChanged(PaintType paintType) {
        if (paintType == PaintType.LASER) {
            drawLaser(lastX, lastY);
        } else {
            if (laserShape != null) {
                LaserPenEndAction action = new LaserPenEndAction(laserShape.getShapeSequence());
                if (sender != null) {
                    sender.enqueue(action);
                }
                laserShape = null;
            }

            // Leaving the selector tools finishes an open drag without sending it; choosing a
            // selector hides the text input.
            if (paintType != PaintType.POINT_SELECTOR && paintType != PaintType.BOX_SELECTOR) {
                if (selectedShapes != null && selectedShapes.size() > 0) {
                    finishDragSelection(false);
                }
            } else {
                if (paintType != PaintType.TEXT) {
                    if (callback != null) {
                        callback.onTextHide();
                    }
                }
            }
        }
    }

    /**
     * Sets the tool config and the local user id. The sender is created only once, so later calls
     * change the config but keep the first sender.
     */
    public void init(WhiteboardConfig config) {
        this.config = config;
        this.userId = config.getUserId();

        if (this.sender == null) {
            this.sender = new WhiteboardSenderManager(boardId, userId, config.getTimePeriod(), context);
        }

        Logger.i(TAG, "init: " + config.toString());
    }

    /**
     * Received batches enter here and go through handleActions.
     */
    @Override
    public void onOperationsUpdate(List<BaseAction> list) {
        handleActions(list);
    }

    /**
     * Clears every shape without sending a clear-draw, then resets the background, view offset and
     * zoom; the clear itself is sent only when report is set.
     */
    public void clearAndResetView(boolean report) {
        clearBoard(false);
        this.backgroundColor = this.config.getBackgroundColor();
        this.viewX = 0.0f;
        this.viewY = 0.0f;
        this.scale = 1.0f;
        if (report && this.sender != null) {
            ClearAction action = new ClearAction(Utils.generateSequence());
            sender.enqueue(action);
        }
    }

    /**
     * Clears every operation list and the redo stack, releases the sender and drops the callback;
     * the callback uses elsewhere check it for null.
     */
    public void release() {
        Log.i(TAG, "release");
        synchronized (lock) {
            committedOperations.clear();
            pendingOperations.clear();
            redoStack.clear();
            if (sender != null) {
                sender.release();
                sender = null;
            }
            callback = null;
        }
    }

    /**
     * Stored negated like setTranslateX.
     */
    public void setTranslateY(float translateY) {
        this.translateY = -translateY;
    }

    /**
     * Drawing input. Coordinates are clamped to the surface first: x = -5 becomes 0 and x = 1100
     * on a 1000-wide surface becomes 1000. A second finger lifting ends the stroke the same way as
     * a full release.
     */
    public void onTouchDraw(MotionEvent event) {
        if (scaleDetector == null) {
            initScaleDetector();
        }

        int canvasWidth = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
        int canvasHeight = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();

        float x = event.getX();
        x = x < 0 ? 0 : (x > canvasWidth ? canvasWidth : x);
        float y = event.getY();
        y = y < 0 ? 0 : (y > canvasHeight ? canvasHeight : y);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onPointerDown(x, y); // will create a new line
                break;
            case MotionEvent.ACTION_MOVE:
                onPointerMove(x, y);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onPointerUp(x, y);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the selection, text input and every operation, but keeps the redo stack and view. A
     * clear-draw action is sent only when report is set.
     */
    public void clearBoard(boolean report) {
        clearSelectionState();
        if (callback != null) {
            callback.onTextHide();
        }
        this.pendingOperations.clear();
        this.committedOperations.clear();
        this.currentOperation = null;
        if (report && this.sender != null) {
            ClearDrawAction action = new ClearDrawAction(Utils.generateSequence());
            action.setBoardId(getBoardId());
            sender.enqueue(action);
        }
    }

    /**
     * Tests against the selection bounds, not the whole board, so it is false whenever nothing is
     * selected and the bounds are all zero.
     */
    public boolean isInsideBoard(float x, float y) {
        return x >= boundingRect.left && x <= boundingRect.right && y >= boundingRect.top && y <= boundingRect.bottom;
    }

    /**
     * Inverse of toScreenX. Example: scale 2 and translateX -500 map screen 300 to board 400, and
     * toScreenX maps 400 back to 300.
     */
    public float toBoardX(float x) {
        return (x - translateX) / scale;
    }

    public String getBoardId() {
        return boardId;
    }

    public float toBoardY(float y) {
        return (y - translateY) / scale;
    }

    public void undo() {
        undoLastOperation();
        clearSelectionState();
    }

    public float toScreenX(float x) {
        return x * scale + translateX;
    }

    public void redo() {
        redoLastOperation();
    }

    public float toScreenY(float y) {
        return y * scale + translateY;
    }

    /**
     * Keeps the zoomed content covering the surface. translateX stays within canvasWidth - scale *
     * canvasWidth .. 0: at scale 1 that range is just 0, and at scale 2 with width 1000 it is
     * -1000..0. The view offset is then rebuilt from translation and pan, and the listener is
     * told.
     */
    public void clampTranslation() {

        int canvasWidth = WhiteboardManager.getInstance().getConfig().getSurfaceWidth();
        int canvasHeight = WhiteboardManager.getInstance().getConfig().getSurfaceHeight();

        Log.i(TAG, "canvas width: " + canvasWidth + ", height: " + canvasHeight);

        if (translateX <= canvasWidth - scale * canvasWidth) {
            translateX = canvasWidth - scale * canvasWidth;
        } else if (translateX > 0) {
            translateX = 0;
        }
        if (translateY <= canvasHeight - scale * canvasHeight) {
            translateY = canvasHeight - scale * canvasHeight;
        } else if (translateY > 0) {
            translateY = 0;
        }

        //clamp view x, y
        viewX = translateX + panX * scale;
        viewY = translateY + panY * scale;
        if (transformListener != null) {
            transformListener.onTransformChange(scale, viewX, viewY);
        }
    }

    public float getTranslateX() {
        return translateX;
    }

    /**
     * Only a change of value marks the shapes dirty; no range check is applied here.
     */
    public void setScale(float scale) {
        Logger.i(TAG, "setScale: " + scale + ", boardId = " + boardId);
        if (this.scale != scale) {
            this.scale = scale;
            refreshShapes();
        }
    }

    public float getTranslateY() {
        return translateY;
    }

    public float getScale() {
        return scale;
    }

    public float getViewX() {
        return this.viewX;
    }

    public float getViewY() {
        return this.viewY;
    }

    /**
     * Timestamps come from the shared manager rather than the device clock and are set on
     * operations and sent actions.
     */
    public long currentTimestamp() {
        return WhiteboardManager.getInstance().getTimestamp();
    }

    /**
     * Marks every shape dirty so it is rebuilt for the current zoom. Draw operations give their
     * shape; move operations give their frame unless it is a single point; erase operations are
     * skipped.
     */
    public void refreshShapes() {
        List<BaseOperation> operations = new CopyOnWriteArrayList<>();
        operations.addAll(committedOperations);
        operations.addAll(pendingOperations);
        if (currentOperation != null) {
            operations.add(currentOperation);
        }

        for (BaseOperation operation : operations) {
            BaseShape shape = null;
            if (operation instanceof DrawOperation) {
                shape = operation.getShape();
            } else if (operation instanceof MoveOperation) {
                shape = ((MoveOperation) operation).getCurrentShape();
                if (shape == null || shape.isPoint()) {
                    continue;
                }
            } else {
                continue;
            }
            shape.setDirty(true);
        }

        if (laserShape != null) {
            laserShape.setDirty(true);
        }
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    /**
     * Returns a snapshot in the order committed, pending, then the current operation if any.
     */
    public List<BaseOperation> getAllOperations() {
        List<BaseOperation> list = new CopyOnWriteArrayList<>();
        list.addAll(committedOperations);
        list.addAll(pendingOperations);
        if (currentOperation != null) {
            list.add(currentOperation);
        }
        return list;
    }

    public BaseShape getLaserShape() {
        return laserShape;
    }

    /**
     * Raw Comparator used to re-sort both operation lists after inserts. It delegates to
     * BaseOperation.compareTo, and a null first argument compares as equal.
     */
    private class OperationComparator implements Comparator {

        public int compareOperations(BaseOperation op1, BaseOperation op2) {
            if (op1 == null) {
                return 0;
            }
            return op1.compareTo(op2);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareOperations((BaseOperation) o1, (BaseOperation) o2);
        }
    }
}
