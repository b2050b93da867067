/*
 * Holds one batch of whiteboard actions from one operator for one board, converts it between JSON
 * and typed action objects, and turns it into report records. parse reads the operator, board id
 * and action array, and parseAction maps each numeric action id to an action class; each parsed
 * action is stamped with the event's operator and board. toJson writes the same three keys back.
 * collectReports walks the actions in order, turns each into zero or more ReportBase records, and
 * sends per-action statistics through ReporterManager. A freehand stroke spans several actions, so
 * the stroke in progress lives in static state that every event shares.
 */
package com.tencent.boardsdk.board;

import android.util.Log;

import com.tencent.boardsdk.board.action.ActionType;
import com.tencent.boardsdk.board.action.AddFileAction;
import com.tencent.boardsdk.board.action.BaseAction;
import com.tencent.boardsdk.board.action.BgColorAction;
import com.tencent.boardsdk.board.action.BgImageAction;
import com.tencent.boardsdk.board.action.CancelBgAction;
import com.tencent.boardsdk.board.action.CircleAction;
import com.tencent.boardsdk.board.action.ClearAction;
import com.tencent.boardsdk.board.action.ClearDrawAction;
import com.tencent.boardsdk.board.action.ClearGroupDrawAction;
import com.tencent.boardsdk.board.action.DisplayAction;
import com.tencent.boardsdk.board.action.DragAction;
import com.tencent.boardsdk.board.action.EndPointAction;
import com.tencent.boardsdk.board.action.LaserAction;
import com.tencent.boardsdk.board.action.LaserPenEndAction;
import com.tencent.boardsdk.board.action.LineAction;
import com.tencent.boardsdk.board.action.MovePointAction;
import com.tencent.boardsdk.board.action.PageCtrlAction;
import com.tencent.boardsdk.board.action.PointAction;
import com.tencent.boardsdk.board.action.RectangleAction;
import com.tencent.boardsdk.board.action.ShapeMoveAction;
import com.tencent.boardsdk.board.action.StartPointAction;
import com.tencent.boardsdk.board.action.TextAction;
import com.tencent.boardsdk.board.report.ReportAddLine;
import com.tencent.boardsdk.board.report.ReportBase;
import com.tencent.boardsdk.board.report.ReportCleanDraws;
import com.tencent.boardsdk.board.report.ReportDataFactory;
import com.tencent.boardsdk.board.report.ReportDisplayLine;
import com.tencent.boardsdk.board.report.ReportDrag;
import com.tencent.boardsdk.board.report.ReportGlobalBg;
import com.tencent.boardsdk.board.report.ReportImage;
import com.tencent.boardsdk.board.report.ReportPageCtrl;
import com.tencent.boardsdk.board.report.ReportPatternCircle;
import com.tencent.boardsdk.board.report.ReportPatternLine;
import com.tencent.boardsdk.board.report.ReportPatternRectangle;
import com.tencent.boardsdk.board.report.ReportPoint;
import com.tencent.boardsdk.board.report.ReportSetBoardBG;
import com.tencent.boardsdk.board.report.ReportText;
import com.tencent.boardsdk.board.shape.BaseShape;
import com.tencent.boardsdk.common.log.Logger;
import com.tencent.boardsdk.common.reporter.ReportBuilder;
import com.tencent.boardsdk.common.reporter.ReporterManager;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhiteboardEvent {
    private static final String TAG = "WhiteboardEvent";
    /**
     * Sender id. parse overwrites it and copies it into each parsed action, and toJson writes it
     * under the "operator" key.
     */
    private String operator;
    private String boardId;
    /**
     * Actions in arrival order. They are only appended to and iterated in order here.
     */
    private List<BaseAction> actions;

    public WhiteboardEvent(String operator) {
        this.operator = operator;
        // An event built without a board id falls back to the "#DEFAULT" board until setBoardId or
        // parse replaces it.
        this.boardId = "#DEFAULT";
        actions = new LinkedList<>();
    }

    public WhiteboardEvent(String operator, String boardId) {
        this.operator = operator;
        this.boardId = boardId;
        actions = new LinkedList<>();
    }

    public String getOperator() {
        return operator;
    }

    /**
     * Appends without stamping an operator or board id, unlike parse, so the caller must set those
     * on the action itself.
     */
    public void addAction(BaseAction action) {
        actions.add(action);
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    /**
     * Fills this event from a wire object. When neither "operator" nor "boardId" is present, the
     * object is ignored and nothing changes. Once either key exists, all three keys are read with
     * the strict org.json getters, so a missing key raises JSONException. Actions parsed before a
     * failure stay in the list.
     */
    public void parse(JSONObject json) throws JSONException {
        if (json.has("operator") || json.has("boardId")) {
            this.operator = json.getString("operator");
            this.boardId = json.getString("boardId");
            JSONArray action = json.getJSONArray("actions");
            if (action == null) {
                Log.e(TAG, "no action array");
                return;
            }
            // Parsed actions go after any already present, so calling parse twice keeps the
            // actions from both arrays.
            for (int i = 0; i < action.length(); i++) {
                JSONObject obj = action.getJSONObject(i);
                // An unknown action id comes back as null and is dropped without logging.
                BaseAction baseAction = parseAction(obj);
                if (baseAction != null) {
                    // Each kept action takes the envelope's operator and board id; buildReportData
                    // later reads the operator back from text actions.
                    baseAction.setOperator(this.operator);
                    baseAction.setBoardId(this.boardId);
                    actions.add(baseAction);
                }
            }
        }
    }

    /**
     * Maps the numeric "action" field to a fresh action instance, which then reads its own fields
     * through fromJson. Ids 1 to 3 are pen start, move and end; 6 to 13 are laser, display, shape
     * and text actions; 101 to 103 are clears; 201 to 203 are backgrounds; 301 is drag; 401 is
     * page control; 501 is add file. For example {"action":2,...} yields a MovePointAction. Any
     * other id returns null before fromJson runs. A missing or non-integer "action" field throws
     * JSONException.
     */
    private BaseAction parseAction(JSONObject json) throws JSONException {
        int id = json.getInt("action");
        BaseAction action;

        switch (id) {
            case 1:
                action = new StartPointAction();
                break;
            case 2:
                action = new MovePointAction();
                break;
            case 3:
                action = new EndPointAction();
                break;
            case 101:
                action = new ClearAction();
                break;
            case 102:
                action = new ClearDrawAction();
                break;
            case 103:
                action = new ClearGroupDrawAction();
                break;
            case 201:
                action = new BgImageAction();
                break;
            case 202:
                action = new CancelBgAction();
                break;
            case 203:
                action = new BgColorAction();
                break;
            case 6:
                action = new LaserAction();
                break;
            case 7:
                action = new LaserPenEndAction();
                break;
            case 8:
                action = new DisplayAction();
                break;
            case 301:
                action = new DragAction();
                break;
            case 401:
                action = new PageCtrlAction();
                break;
            case 9:
                action = new ShapeMoveAction();
                break;
            case 10:
                action = new LineAction();
                break;
            case 11:
                action = new CircleAction();
                break;
            case 12:
                action = new RectangleAction();
                break;
            case 501:
                action = new AddFileAction();
                break;
            case 13:
                action = new TextAction();
                break;
            default:
                return null;
        }

        action.fromJson(json);
        return action;
    }


    public String getBoardId() {
        return this.boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    /**
     * Returns the live list, not a copy, so the caller's changes affect later toJson and
     * collectReports calls.
     */
    public List<BaseAction> getActions() {
        return this.actions;
    }

    /**
     * Writes boardId, operator and the actions array, with each action serialised by its own
     * toJson in list order. This is the layout parse reads back.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject event = new JSONObject();
        event.put("boardId", this.boardId);
        event.put("operator", this.operator);
        JSONArray jsonActions = new JSONArray();
        for (BaseAction action: this.actions) {
            jsonActions.put(action.toJson());
        }
        event.put("actions", jsonActions);
        return event;
    }

    // =============== 上报相关 ===============

    /** 收集该段事件转换后所有需要上报的数据. */
    public List<ReportBase> collectReports() {
        // Builds a new list on every call, but the pen stroke in currentStroke carries over
        // between calls.
        return buildReportData();
    }

    /**
     * Pen stroke under construction, shared by every event because it is static. START creates it,
     * MOVE and END add points, and END moves it to the result list and resets it to null. A stroke
     * that starts in one event can therefore be finished by the END in a later event.
     */
    private static ReportAddLine currentStroke = null;
    private static int sequence = 0;

    /**
     * Converts the actions in order into report records and sends a statistic for most kinds. An
     * action may yield no record (START, MOVE, an unpaired END, unsupported types), one record, or
     * several (PAGE_CTRL with deletions, SHAPE_MOVE with many shapes).
     */
    private List<ReportBase> buildReportData() {
        List<ReportBase> reportDataList = new LinkedList<>();
        for (BaseAction action : this.actions) {
            // MOVE actions are left out of the log, since each stroke contains many of them.
            if (action.getType() != ActionType.MOVE) {
                Logger.i(TAG, "handleReportDataBuild->action: " +  action.toString());
            }
            // Records carry the manager's current whiteboard id, not this event's boardId, and it
            // is read again for every action.
            final String boardId = WhiteboardManager.getInstance().getCurrentWhiteboardId();
            final String userId = WhiteboardManager.getInstance().getConfig().getUserId();
            long seq = action.getSeq();
            switch (action.getType()) {
                case START: {
                    StartPointAction startPointAction = (StartPointAction) action;
                    // A new START replaces any unfinished stroke and drops its points without a
                    // report. The stroke takes a fresh ReportBase sequence number, while each
                    // point keeps its own action's seq.
                    currentStroke = new ReportAddLine(ReportBase.nextSequence(),
                            startPointAction.getTimestamp(), boardId, this.operator,
                            startPointAction.getTimestamp(),
                            startPointAction.getColor(), startPointAction.getThin(),
                            startPointAction.getScale(), false);

                    ReportPoint point = new ReportPoint(startPointAction.getSeq(), startPointAction.getX(),
                            startPointAction.getY());
                    currentStroke.addPoint(point);
                    break;
                }
                case MOVE: {
                    PointAction pointAction = (PointAction) action;

                    // A MOVE with no open stroke is logged and dropped, for example when a batch
                    // begins mid-stroke and no START came before it.
                    if (currentStroke != null) {
                        ReportPoint point = new ReportPoint(pointAction.getSeq(), pointAction.getX(), pointAction.getY());
                        currentStroke.addPoint(point);
                        currentStroke.setUpdateTime(pointAction.getTimestamp());
                    } else {
                        Log.w(TAG, "handleReportDataBuild->ignore unexpect MOVE action");
                    }
                    break;
                }
                case END: {
                    PointAction pointAction = (PointAction) action;

                    if (currentStroke != null) {
                        ReportPoint point = new ReportPoint(pointAction.getSeq(), pointAction.getX(), pointAction.getY());
                        currentStroke.addPoint(point);
                        currentStroke.setUpdateTime(pointAction.getTimestamp());
                        // Only END publishes the stroke. A START, two MOVEs and an END yield one
                        // ReportAddLine with four points and one add_line statistic.
                        reportDataList.add(currentStroke);
                        currentStroke = null;

                        ReporterManager.getInstance().report(new ReportBuilder<>("add_line", 0)
                                .setBoardId(boardId)
                                .setUserId(userId)
                                .setSeq(seq));
                    } else {
                        Log.w(TAG, "handleReportDataBuild->ignore unexpect END action");
                    }
                    break;
                }
                case DISPLAY: {
                    // A display action becomes a ReportDisplayLine filled from the action, stamped
                    // with the current board id.
                    ReportBase displayLine = new ReportDisplayLine().fromBoardEvent(action).setBoardId(boardId);
                    reportDataList.add(displayLine);

                    ReporterManager.getInstance().report(new ReportBuilder<>("display_line", 0)
                            .setBoardId(boardId)
                            .setUserId(userId)
                            .setSeq(seq)
                    );
                    break;
                }
                case DRAG: {
                    DragAction dragAction = (DragAction) action;
                    // Drag offsets and scale are cast to int, so any fractional part is dropped.
                    ReportDrag reportDrag = new ReportDrag(ReportBase.nextSequence(), dragAction.getTimestamp(),
                            boardId, (int) dragAction.getXOffset(), (int) dragAction.getYOffset(),
                            (int) dragAction.getScale());
                    reportDataList.add(reportDrag);
                    break;
                }
                case CLEAR: {
                    // A full clear is sent as a plain ReportBase tagged "clean", carrying only a
                    // sequence number, the action time and the board id.
                    ReportBase reportClean = new ReportBase("clean",
                            ReportBase.nextSequence(), action.getTime(), boardId);
                    reportDataList.add(reportClean);

                    ReporterManager.getInstance().report(new ReportBuilder<>("clean", 0)
                            .setBoardId(boardId)
                            .setUserId(userId)
                            .setSeq(seq));
                    break;
                }
                // Both partial clear kinds share one record type; fromBoardEvent copies the
                // action's data into it.
                case CLEAR_DRAW:
                case CLEAR_GROUP_DRAW: {
                    ReportCleanDraws reportCleanDraws = new ReportCleanDraws(
                            ReportBase.nextSequence(), action.getTime(), boardId);
                    reportCleanDraws.fromBoardEvent(action);
                    reportDataList.add(reportCleanDraws);

                    ReporterManager.getInstance().report(new ReportBuilder<>("clean_draws", 0)
                            .setBoardId(boardId)
                            .setUserId(userId)
                            .setSeq(seq));
                    break;
                }
                case LINE: {
                    // Line, rectangle and circle records are filled the same way: fromBoardEvent
                    // copies the shape, then board and sender are set from the current board id
                    // and this event's operator.
                    ReportPatternLine reportPatternLine = new ReportPatternLine();
                    reportPatternLine.fromBoardEvent(action);
                    reportPatternLine.setBoardId(boardId);
                    reportPatternLine.setSenderUid(this.operator);
                    reportDataList.add(reportPatternLine);

                    ReporterManager.getInstance().report(new ReportBuilder<>("add_pattern_line", 0)
                            .setBoardId(boardId)
                            .setUserId(userId)
                            .setSeq(seq));
                    break;
                }
                case RECTANGLE: {
                    ReportPatternRectangle rect = new ReportPatternRectangle();
                    rect.fromBoardEvent(action);
                    rect.setBoardId(boardId);
                    rect.setSenderUid(this.operator);
                    reportDataList.add(rect);

                    ReporterManager.getInstance().report(new ReportBuilder<>("add_pattern_rectangle", 0)
                            .setBoardId(boardId)
                            .setUserId(userId)
                            .setSeq(seq));
                    break;
                }
                case CIRCLE: {
                    ReportPatternCircle circle = new ReportPatternCircle();
                    circle.fromBoardEvent(action);
                    circle.setBoardId(boardId);
                    circle.setSenderUid(this.operator);
                    reportDataList.add(circle);

                    ReporterManager.getInstance().report(new ReportBuilder<>("add_pattern_circle", 0)
                            .setBoardId(boardId)
                            .setUserId(userId)
                            .setSeq(seq));
                    break;
                }
                // Setting and cancelling a background both produce a ReportImage. Its statistic
                // carries the image URL and the record's text form instead of a user id and seq.
                case UPDATE_BG:
                case CANCEL_BG: {
                    ReportImage reportImage = new ReportImage();
                    reportImage.fromBoardEvent(action);
                    reportImage.setBoardId(boardId);
                    reportDataList.add(reportImage);

                    ReporterManager.getInstance().report(new ReportBuilder<>("image", 0, boardId, reportImage.toString())
                            .setBoardId(boardId)
                            .setUrl(reportImage.getUrl()));
                    break;
                }
                case PAGE_CTRL: {
                    PageCtrlAction pageCtrlAction = (PageCtrlAction) action;
                    // The switch record reuses the action's seq instead of ReportBase.nextSequence
                    // and takes its time from the manager clock. The statistic carries the target
                    // page from getSwitchPageId.
                    final ReportPageCtrl reportSwitchBoard = new ReportPageCtrl(
                            "switchBoard", seq, currentTimestamp(), boardId
                    );
                    reportDataList.add(reportSwitchBoard);

                    ReporterManager.getInstance().report(new ReportBuilder<>("switch_board", 0, boardId, pageCtrlAction.toString())
                            .setBoardId(boardId)
                            .setToBoardId(pageCtrlAction.getSwitchPageId())
                            .setUserId(userId)
                            .setSeq(seq));

                    // A second record, deleteBoards, is added only when the action lists boards to
                    // delete. With ids b1 and b2, the output is switchBoard followed by a
                    // deleteBoards record that holds both ids.
                    if (pageCtrlAction.getDeleteBoards().size() > 0) {
                        final ReportPageCtrl reportDeleteBoard = new ReportPageCtrl(
                                "deleteBoards", seq, currentTimestamp(), boardId
                        );
                        reportDeleteBoard.getDeleteBoardIds().addAll(pageCtrlAction.getDeleteBoards());
                        reportDataList.add(reportDeleteBoard);
                    }
                    break;
                }
                case SHAPE_MOVE: {
                    ShapeMoveAction shapeMoveAction = (ShapeMoveAction) action;

                    // A shape move expands into one record per moved shape.
                    appendShapeReports(reportDataList, boardId, shapeMoveAction);
                    break;
                }
                case BG_COLOR: {
                    BgColorAction bgColorAction = (BgColorAction) action;

                    ReportBase report;
                    // A global colour produces a ReportGlobalBg with no board id. A board colour
                    // uses the action's own board id, not the current board that goes into the
                    // statistic.
                    if (bgColorAction.isGlobal()) {
                        report = new ReportGlobalBg(ReportBase.nextSequence(), currentTimestamp(),
                                bgColorAction.getColor());

                        ReporterManager.getInstance().report(new ReportBuilder<>("set_global_bg", 0)
                                .setBoardId(boardId)
                                .setActionInfo(String.valueOf(bgColorAction.getColor()))
                                .setColor(bgColorAction.getColor()));
                    } else {
                        report = new ReportSetBoardBG(ReportBase.nextSequence(), currentTimestamp(),
                                bgColorAction.getBoardId(), bgColorAction.getColor());

                        ReporterManager.getInstance().report(new ReportBuilder<>("set_board_bg", 0)
                                .setBoardId(boardId)
                                .setColor(bgColorAction.getColor())
                        );
                    }
                    reportDataList.add(report);
                    break;
                }
                case TEXT: {
                    ReportText text = new ReportText();
                    text.fromBoardEvent(action);
                    text.setBoardId(boardId);
                    // Text takes its sender from the action's operator, which parse sets to this
                    // event's operator, while line, rectangle and circle records use this.operator
                    // directly.
                    text.setSenderUid(action.getOperator());
                    reportDataList.add(text);

                    ReporterManager.getInstance().report(new ReportBuilder<>("add_text", 0, text.toString(), "")
                            .setBoardId(boardId)
                            .setColor(((TextAction) action).getColor())
                    );
                    break;
                }
                default:
                    // Any other kind yields no record, only a warning.
                    Log.w(TAG, "buildReportData:: not support action type: " + action.getType());
                    break;
            }
        }
        return reportDataList;
    }

    /**
     * Builds one report per shape, with the record type chosen by ReportDataFactory; a shape it
     * cannot map returns null and is skipped. The sender is each shape's owner, not the event
     * operator.
     */
    private void appendShapeReports(List<ReportBase> reportBaseList, String currentBoardId, ShapeMoveAction shapeMoveAction) {
        for(BaseShape shape: shapeMoveAction.getShapes()) {
            ReportBase reportBase = ReportDataFactory.createReportData(shape);
            if (reportBase != null) {
                reportBase.fromEvent(shape).setBoardId(currentBoardId);
                reportBase.setBoardId(currentBoardId);
                reportBase.setSenderUid(shape.getOwner());
                reportBaseList.add(reportBase);
            }
        }
    }

    /**
     * Times come from the whiteboard manager's clock, so these records share its time base.
     */
    private long currentTimestamp() {
        return WhiteboardManager.getInstance().getTimestamp();
    }
}
