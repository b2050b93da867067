/*
 * Pairs a background file path with the board id it belongs to. Both fields are package-private,
 * so classes in this package can still change them after construction.
 */
package com.tencent.boardsdk.board.background;

public class BackgroundInfo {
    String filePath;
    String boardId;

    public BackgroundInfo(String filePath, String boardId) {
        this.filePath = filePath;
        this.boardId = boardId;
    }

    public String getBoardId() {
        return boardId;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public String toString() {
        return "BackgroundInfo{" +
                "filePath='" + filePath + '\'' +
                ", boardId='" + boardId + '\'' +
                '}';
    }
}
