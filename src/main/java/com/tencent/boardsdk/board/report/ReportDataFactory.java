/*
 * Converts between sync messages and the whiteboard model. parseJson picks the message class for a
 * type string. createReportData picks an empty message for a local shape, which the caller then
 * fills with fromEvent. convertToEventMap walks parsed messages in order and groups drawing and
 * board-background messages into one WhiteboardEvent per board. It applies file, image, board
 * creation, board switch and global background messages to WhiteboardManager immediately, then
 * hands all collected image urls to CacheManager once at the end.
 */
package com.tencent.boardsdk.board.report;

import android.util.Log;

import com.tencent.boardsdk.board.WhiteboardEvent;
import com.tencent.boardsdk.board.WhiteboardManager;
import com.tencent.boardsdk.board.shape.BaseShape;
import com.tencent.boardsdk.board.shape.BitmapShape;
import com.tencent.boardsdk.board.shape.LineShape;
import com.tencent.boardsdk.board.shape.OvalShape;
import com.tencent.boardsdk.board.shape.PenShape;
import com.tencent.boardsdk.board.shape.TextShape;
import com.tencent.boardsdk.cache.CacheManager;
import com.tencent.boardsdk.file.FileInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDataFactory {
    private static final String TAG = "ReportDataFactory";

    /**
     * Types not listed in the switch, such as "cleanDraws" or "deleteFile", return null, so
     * callers must handle a null result.
     */
    public static ReportBase parseJson(String type, JSONObject json) throws JSONException {

        ReportBase reportData = null;

        switch (type) {
            case "addLine":
                reportData = new ReportAddLine(json);
                break;
            case "addText":
                reportData = new ReportText(json);
                break;
            case "drag":
                reportData = new ReportDrag(json);
                break;
            case "addPatternLine":
                reportData = new ReportPatternLine(json);
                break;
            case "addPatternRectangle":
                reportData = new ReportPatternRectangle(json);
                break;
            case "addPatternCircle":
                reportData = new ReportPatternCircle(json);
                break;
            case "image":
                reportData = new ReportImage(json);
                break;
            case "createBoards":
                reportData = new ReportCreateBoards(json);
                break;
            case "switchBoard":
                reportData = new ReportPageCtrl(type, json);
                break;
            case "setBoardBG":
                reportData = new ReportSetBoardBG(json);
                break;
            case "setGlobalBG":
                reportData = new ReportGlobalBg(json);
                break;
            case "addFile":
                reportData = new ReportAddFile(json);
                break;
        }
        return reportData;
    }

    /**
     * A BitmapShape maps to ReportPatternRectangle. Any shape not listed returns null. The report
     * returned is empty until its fromEvent is called.
     */
    public static ReportBase createReportData(BaseShape event) {
        if (event == null) return null;

        ReportBase reportData = null;
        if (event instanceof PenShape) {
            reportData = new ReportAddLine();
        } else if (event instanceof LineShape) {
            reportData = new ReportPatternLine();
        } else if (event instanceof BitmapShape) {
            reportData = new ReportPatternRectangle();
        } else if (event instanceof OvalShape) {
            reportData = new ReportPatternCircle();
        } else if (event instanceof TextShape) {
            reportData = new ReportText();
        }
        return reportData;
    }


    public static HashMap<String, WhiteboardEvent> convertToEventMap(List<ReportBase> reportDataList) {
        // LinkedHashMap keeps boards in the order they first appear in the message list.
        HashMap<String, WhiteboardEvent> eventHashMap = new LinkedHashMap<>();
        ArrayList<String> urls = new ArrayList<>();
        for (ReportBase report : reportDataList) {

            Log.i(TAG, "convertReportDataToWhiteboardEvent: " + report.getType());

            switch (report.getType()) {
                case "addLine":
                case "addPatternLine":
                case "addPatternCircle":
                case "addPatternRectangle":
                case "addText":
                case "drag":
                case "setBoardBG":
                    // Each message's actions are appended to its board's event in list order, so
                    // they keep the message order.
                    addToEventMap(eventHashMap, report);
                    break;
                case "image":
                    ReportImage image = (ReportImage) report;
                    // Urls are only collected here, so one cacheUrls call after the loop covers
                    // every image.
                    urls.add(image.getUrl());
                    applyImage(image);
                    break;
                case "addFile":
                    Log.i(TAG, "onSyncDataReceived: addFile");
                    applyAddFile((ReportAddFile) report);
                    break;
                case "createBoards":
                    applyCreateBoards((ReportCreateBoards) report);
                    break;
                case "switchBoard":
                    // Board switches and global background changes take effect during the loop,
                    // before the caller receives the grouped actions.
                    WhiteboardManager.getInstance().switchBoardById(report.getBoardId(), false);
                    break;
                case "setGlobalBG":
                    WhiteboardManager.getInstance().setBackgroundColor(((ReportGlobalBg) report).getColor(), true, false);
                    break;

            }
        }
        // Called even when no image messages were seen, in which case the list is empty.
        CacheManager.getInstance().cacheUrls(urls);

        return eventHashMap;
    }

    /**
     * The message's fid selects which file entry is initialized from the report.
     */
    private static void applyAddFile(ReportAddFile addFile) {
        WhiteboardManager.getInstance().getFileManager().getFileInfo(addFile.getFid())
                .initFromReportData(addFile);
    }

    private static void applyCreateBoards(ReportCreateBoards report) {
        WhiteboardManager.getInstance().getFileManager().addPages(report.getBoardIds());
    }

    /**
     * The file entry is found by deriving a file id from the board id; that page's background is
     * then set to the image url and mode.
     */
    private static void applyImage(ReportImage event) {
        WhiteboardManager.getInstance().getFileManager()
                .getFileInfo(FileInfo.getFidInfoFromBoardId(event.getBoardId()))
                .updatePageBackground(event.getBoardId(), event.getUrl(), event.getMode());
    }

    /**
     * The first message for a board fixes the event's sender uid. For example, addLine from u1 on
     * board b1 followed by addText from u2 on b1 gives one event with uid u1 holding both
     * messages' actions.
     */
    private static void addToEventMap(HashMap<String, WhiteboardEvent> map, ReportBase event) {
        if (!map.containsKey(event.getBoardId())) {
            map.put(event.getBoardId(),
                    new WhiteboardEvent(event.getSenderUid(), event.getBoardId()));
        }

        map.get(event.getBoardId()).getActions().addAll(event.toEvents());
    }

}
