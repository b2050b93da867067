/*
 * Keeps every open whiteboard file in a map keyed by fid, always with the default blank whiteboard
 * present, plus a pointer to the file currently shown. Operations given a board id are routed to
 * the owning FileInfo by the fid decoded from that id. Page navigation goes to the current file.
 * Files are created on first lookup, and deleting the current file falls back to the default one.
 */
package com.tencent.boardsdk.file;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.boardsdk.common.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 文件管理者
 * 存储所有的文件信息,用于打开不同文件的切换
 * 附有默认白板文件，方便对同一套白板逻辑进行处理
 */
public class FileManager {
    private static final String TAG = "FileManager";
    private static final String DEFAULT_NAME = "普通白板";
    /**
     * Keyed by fid; the default entry is put back by releaseAllFileInfo.
     */
    Map<String, FileInfo> fileInfoMap = new ConcurrentHashMap<>();
    /**
     * Set in the constructor and always assigned a FileInfo from fileInfoMap.
     */
    private FileInfo currentFile;

    public FileManager() {
        initDefaultBoard();;
    }

    /**
     * 初始化默认白板文件信息
     */
    private void initDefaultBoard() {
        currentFile = new FileInfo(FileInfo.DEFAULT_FID);
        currentFile.setFileName(DEFAULT_NAME);
        fileInfoMap.put(FileInfo.DEFAULT_FID, currentFile);
    }

    /**
     * Creates and stores an empty FileInfo for an unknown fid, so every lookup adds an entry,
     * background queries included. The check and the put are two separate steps, not one atomic
     * operation.
     */
    public FileInfo getFileInfo(String fid) {
        if (!fileInfoMap.containsKey(fid)) {
            fileInfoMap.put(fid, new FileInfo(fid));
        }
        return fileInfoMap.get(fid);
    }

    public List<FileInfo> getAllFileInfo() {
        return new ArrayList<>(fileInfoMap.values());
    }

    /**
     * Only the exact default id is skipped. Other ids ending in #DEFAULT go to the default
     * FileInfo's addPage.
     */
    public void addPage(String boardId) {
        if (boardId.equals(FileInfo.DEFAULT_BID)) { //跳过默认白板页面
            return;
        }
        String pageFid = FileInfo.getFidInfoFromBoardId(boardId);
        getFileInfo(pageFid).addPage(boardId);
    }

    public void addPages(List<String> boardIds) {
        for (String boardid : boardIds) {
            addPage(boardid);
        }
        // Pages were appended unsorted, so every file is re-sorted once after the whole batch.
        flush();
    }

    /**
     * 在addPage后调用，对所有文件的页面重新排序
     */
    public void flush() {
        for (Map.Entry<String, FileInfo> entry : fileInfoMap.entrySet()) {
            entry.getValue().flush();
        }
    }


    public FileInfo getCurrentFile() {
        return currentFile;
    }

    /**
     * 批量删除file
     */
    public String deleteFiles(List<String> fids) {
        // Returns an empty string for null or empty input. Otherwise it returns the current file's
        // board id after all deletions, which is the default file's if the current file was
        // deleted.
        if (fids == null || fids.isEmpty()) {
            return "";
        }
        for (String fid : fids) {
            deleteFile(fid);
        }
        return currentFile.getCurrentBoardId();
    }

    /**
     * 删除指定文件，及相关索引
     *
     * @param fid 文件ID
     */
    private String deleteFile(String fid) {
        if (TextUtils.isEmpty(fid)) {
            Logger.e(TAG, "invalid fid::" + fid);
            return "";
        }

        //清除所有boardid
        FileInfo fileInfo = fileInfoMap.get(fid);
        // The FileInfo is cleared before it is removed, so anyone still holding it sees it empty;
        // the default file is cleared but kept.
        if (fileInfo != null) {
            fileInfoMap.get(fid).clear();
        }

        if (!fid.equals(FileInfo.DEFAULT_FID)) {
            fileInfoMap.remove(fid);
            if (fid.equals(currentFile.getFid())) {
                currentFile = fileInfoMap.get(FileInfo.DEFAULT_FID);
            }
        }
        // The default file keeps one page after clear, so falling back to it still yields a board
        // id.
        return this.currentFile.getCurrentBoardId();
    }


    /**
     * Makes the file current, creating it if unknown, and returns its current page, which is null
     * for a file with no pages.
     */
    public BoardInfo swithFile(String fid) {
        if (TextUtils.isEmpty(fid)) {
            return null;
        }
        currentFile = getFileInfo(fid);
        Log.i(TAG, "swithFile: "+fid);
        return currentFile.getCurrentBoardInfo();
    }

    public BoardInfo prePage() {
        return currentFile.prePage();
    }

    public BoardInfo nextPage() {
        return currentFile.nextPage();
    }

    public BoardInfo switchPage(String boardId) {
        return currentFile.switchPage(boardId);
    }

    //切换到指定boardId，必要时先切换文件
    public BoardInfo switchToBoardId(String boardId) {
        // The id's fid selects the file; switchPage then finds the page or inserts it.
        String fid = FileInfo.getFidInfoFromBoardId(boardId);
        if (!currentFile.getFid().equals(fid)) {//切换文件
            swithFile(fid);
        }
        return switchPage(boardId);
    }

    /**
     * 清楚文件所有信息
     */
    public void releaseAllFileInfo() {
        // The default file is recreated and made current, so earlier FileInfo references are no
        // longer in the map.
        fileInfoMap.clear();
        initDefaultBoard();
    }

    public void deletePage(String boardId) {
        if (boardId.equals(FileInfo.DEFAULT_BID)) { //跳过默认白板页面
            return;
        }
        // Routed by fid in the same way as addPage; an unknown fid gets an empty FileInfo created
        // for it.
        String pageFid = FileInfo.getFidInfoFromBoardId(boardId);
        getFileInfo(pageFid).deletePage(boardId);

        Log.i(TAG, "deletePage: boardId: "+boardId+", fileInfo: "+getFileInfo(pageFid).toString());
    }


    public String getBackgroundUrlByBoardId(String boardId) {
        String boardFid = FileInfo.getFidInfoFromBoardId(boardId);
        if (TextUtils.isEmpty(boardFid)) {
            return null;
        }
        BoardInfo boardInfo = getBackgroundInfoByBoardId(boardId);
        if (boardInfo != null) {
            return boardInfo.getBackgroundUrl();
        }
        return null;
    }

    /**
     * 获取boardId对应的背景信息
     */
    public BoardInfo getBackgroundInfoByBoardId(String boardId) {
        String boardFid = FileInfo.getFidInfoFromBoardId(boardId);
        if (TextUtils.isEmpty(boardFid)) {
            return null;
        }
        // Creates an empty FileInfo when the fid is unknown, then returns null because that file
        // has no such page.
        BoardInfo boardInfo = getFileInfo(boardFid).getBoardInfoByBoardId(boardId);
        if (boardInfo != null) {
            return boardInfo;
        }
        return null;
    }
}
