/*
 * Holds one board's id, background URL, fill mode and index, and orders boards by values parsed
 * from the board id. compareTo compares timestamps taken from the id by getTimestampFromBoardId,
 * then breaks ties with FileInfo.decodeIndexFromBoardId. equals and hashCode use only boardId.
 */
package com.tencent.boardsdk.file;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.boardsdk.config.FillMode;

/**
 * hold board info
 */
public class BoardInfo implements Comparable {
    private static final String TAG = "BoardInfo";
    private String boardId;
    private String backgroundUrl;
    private int fillMode;
    /**
     * Starts at 0 and changes only through setIndex; compareTo and equals never read it.
     */
    private int index = 0;

    public BoardInfo(String boardId, String backgroundUrl) {
        this.boardId = boardId;
        this.backgroundUrl = backgroundUrl;
        this.fillMode = FillMode.FILL_DEFAULT.getValue();
    }

    public BoardInfo(String boardId, String backgroundUrl, int fillMode) {
        this.boardId = boardId;
        this.backgroundUrl = backgroundUrl;
        this.fillMode = fillMode;
    }


    /**
     * parse time from  boardId
     *
     * @param boardId
     * @return -1 error
     */
    private long getTimestampFromBoardId(String boardId) {
        // An empty id gives -1 and "#DEFAULT" gives 0, so the default board sorts before any id
        // with a positive timestamp.
        if (TextUtils.isEmpty(boardId)) {
            return -1;
        }
        if ("#DEFAULT".equals(boardId)) {
            return 0;
        }
        // The timestamp is the third part from the end: "a_123_4_x" splits into [a, 123, 4, x],
        // length 4, so strings[1] gives 123.
        String[] strings = boardId.split("_");
        int length = strings.length;
        if (strings.length < 3) {
            Log.e(TAG, "getTimestampFromBoardId: not support boardid");
            return -1;
        }
        String timeString = strings[length - 3];
        try {
            return Long.valueOf(timeString);
        } catch (NumberFormatException e) {
            // A non-numeric part yields 0, not -1, so such an id ties with "#DEFAULT" on
            // timestamp.
            Log.e(TAG, "getTimestampFromBoardId: parse string to long error: NumberFormatException", e);
            return 0;
        } catch (Throwable throwable) {

        }
        return 0;
    }

    public String getBoardId() {
        return this.boardId;
    }

    public void setFillMode(int mode) {
        this.fillMode = mode;
    }

    public void setBackgroundUrl(String url) {
        this.backgroundUrl = url;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getFillMode() {
        return fillMode;
    }

    // 由小到大排序
    @Override
    public int compareTo(@NonNull Object o) {
        // A null or non-BoardInfo argument is logged and treated as equal rather than throwing.
        if (o == null || !(o instanceof BoardInfo)) {
            Log.e(TAG, "compareTo: empty object or invalid object");
            return 0;
        }
        BoardInfo boardInfo = (BoardInfo) o;
        // Sorts ascending; each comparison parses both ids again, so one call may parse each id
        // twice.
        if (getTimestampFromBoardId(boardId) > getTimestampFromBoardId(boardInfo.getBoardId())) {
            return 1;
        }
        if (getTimestampFromBoardId(boardId) < getTimestampFromBoardId(boardInfo.getBoardId())) {
            return -1;
        }
// 时间戳相同时按序号比较
        if (FileInfo.decodeIndexFromBoardId(boardId) > FileInfo.decodeIndexFromBoardId(boardInfo.getBoardId())) {
            return 1;
        } else if (FileInfo.decodeIndexFromBoardId(boardId) < FileInfo.decodeIndexFromBoardId(boardInfo.getBoardId())) {
            return -1;
        } else {
            return 0;
        }
    }

    public int getIndex() {
        return index;
    }


    public void clearBackgroundUrl() {
        this.backgroundUrl = "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BoardInfo)) return false;
        BoardInfo boardInfo = (BoardInfo) o;
        // Matches hashCode, so two instances with the same id but a different background or fill
        // mode are equal.
        return boardId.equals(boardInfo.boardId);
    }

    @Override
    public int hashCode() {
        return boardId.hashCode();
    }

    @Override
    public String toString() {
        return "BoardInfo{" +
                "boardId='" + boardId + '\'' +
                ", backroundUrl='" + backgroundUrl + '\'' +
                ", fillMode=" + fillMode +
                '}';
    }
}
