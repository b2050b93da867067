/*
 * Contract supplying a timestamp and report configuration, and receiving batches of drawing data
 * as byte arrays.
 */
package com.tencent.boardsdk.board;

import com.tencent.boardsdk.board.report.WhiteboardReportConfig;

import java.util.List;

public interface WhiteboardEventListener {
    long getTimestamp();
    void onDrawData(List<byte[]> drawData);
    WhiteboardReportConfig getReportConfig();
}
