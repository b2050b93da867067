/*
 * Tracks one shared whiteboard file and its ordered list of pages (BoardInfo entries), plus a
 * cursor, currentPageIndex, into that list. A download URL passed to setFileNetUrl yields a
 * preview base URL and a display name. setTotalPages then rebuilds the page list, taking each
 * page's board id from platform, uid, generateTimestamp, page number and fid, and each background
 * from the preview base, so those fields must be set first. The static helpers parse board ids
 * back into a page number and an owning fid. The state is exported to, and rebuilt from,
 * ReportAddFile and AddFileAction messages.
 */
package com.tencent.boardsdk.file;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.boardsdk.board.WhiteboardManager;
import com.tencent.boardsdk.board.action.AddFileAction;
import com.tencent.boardsdk.board.report.ReportAddFile;
import com.tencent.boardsdk.board.report.ReportBase;
import com.tencent.boardsdk.cache.CacheManager;
import com.tencent.boardsdk.common.log.Logger;
import com.tencent.boardsdk.config.FillMode;
import com.tencent.boardsdk.utils.FileUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件信息
 * 存储文件的信息以及其对应缓存中所有已加载的文件信息
 */
public class FileInfo<Self extends FileInfo<Self>> {
    private static final String TAG = "FileInfo";
    /**
     * Fid of the built-in blank whiteboard; a file with this fid starts with one page whose board
     * id is this same value.
     */
    public static final String DEFAULT_FID = "#DEFAULT";
    public static final String DEFAULT_PLATFORM = "android";
    public static final String DEFAULT_BID = "#DEFAULT";
    /**
     * Sequence carried into reports and actions; taken from ReportBase.nextSequence() when the
     * constructor is not given one.
     */
    protected long seq; //seq
    protected String fid;
    protected String uid;
    protected String platform;
    protected String fileNetUrl;
    protected String filePreviewBaseUrl;
    protected String filePath;
    protected String fileName;
    /**
     * Part of every generated board id; together with uid and platform it is what isNewerVersion
     * checks for.
     */
    protected long generateTimestamp = 0;

    private static final String PATTERN = "(?<=(http|https)://).*(?=.cos)";
    static Pattern pattern = Pattern.compile(PATTERN);   //全局，预编译，提高速度

    /**
     * 当前的页数
     */
    protected int currentPageIndex = 0;
    /**
     * 缓存的文件所有boardId详细信息，flush时会根据索引排序
     * 默认白板只有一个
     */
    List<BoardInfo> boardInfos = Collections.synchronizedList(new LinkedList<>());

    /**
     * Orders pages through BoardInfo.compareTo; used by updateCache, switchPage and flush.
     */
    BoardInfoComparator boardInfoCompator = new BoardInfoComparator();


    /**
     * Takes the next global report sequence, so each instance built this way gets its own seq.
     */
    public FileInfo(String fid) {
        this(ReportBase.nextSequence(), fid);
    }

    public FileInfo(long seq, String fid) {
        this.seq = seq;
        this.fid = fid;
        pattern = Pattern.compile(PATTERN);
        currentPageIndex = 0;
        // Only the default file is seeded with a page; other files stay empty until setTotalPages,
        // addPage, switchPage or updatePageBackground adds pages.
        if (this.fid.equals(DEFAULT_FID)) {
            boardInfos.add(new BoardInfo(DEFAULT_FID, "", FillMode.FILL_DEFAULT.getValue()));
        }
    }

    /**
     * 获取boardId对应的页面索引
     */
    public static int decodeIndexFromBoardId(String boardId) {
        //默认白板boardId为#DEFAULT
        if (boardId.endsWith(DEFAULT_BID)) {
            //说明拿不到索引信息，则为普通白板
            if (boardId.equals(DEFAULT_BID)) {
                return 0;
            } else {
                // An id that ends with the default suffix but is longer, such as a_b_2_#DEFAULT,
                // still carries its page number in the second-to-last token, here 2.
                String[] split = boardId.split("_");
                return Integer.valueOf(split[split.length - 2]);
            }
        } else {
            // Ids have the form platform_uid_timestamp_index_fid, so the index is the
            // second-to-last token counted from the end; android_u1_1600_3_f9 gives 3.
            // Integer.valueOf throws NumberFormatException if that token is not numeric.
            String[] split = boardId.split("_");
            if (split.length < 2) {
                throw new IllegalArgumentException("invalid boardid");
            }
            return Integer.valueOf(split[split.length - 2]);
        }

    }

    /**
     * Builds ids in the platform_uid_timestamp_index_fid form that decodeIndexFromBoardId and
     * getFidInfoFromBoardId parse back. When no uid is set, it uses the local user id from the
     * WhiteboardManager config.
     */
    private String genderateBoardIdWithIndex(int index) {
        String uid = TextUtils.isEmpty(this.uid) ? WhiteboardManager.getInstance().getConfig().getUserId() : this.uid;
        return String.format(Locale.US, "%s_%s_%s_%d_%s", this.platform, uid, this.generateTimestamp, index, this.fid);
    }

    /**
     * 获取boardId对应的文件标识
     */
    public static String getFidInfoFromBoardId(String boardId) {
        // Any id that ends in #DEFAULT belongs to the default file. Otherwise the last
        // underscore-separated token is the fid, and an id with no underscore falls back to
        // DEFAULT_FID.
        String fid = DEFAULT_FID;
        if (boardId.endsWith(DEFAULT_BID) || boardId.equals(DEFAULT_BID)) {
            return fid;

        }
        String[] split = boardId.split("_");
        if (split.length > 1) {
            fid = split[split.length - 1];
        }
        return fid;
    }

    /**
     * Rebuilds the list for pages numbered from 1, so page i gets index i in its board id and
     * page=i in its preview URL, and sits at list position i-1. It reads platform, uid,
     * generateTimestamp and filePreviewBaseUrl, so these must be set before the call. A count of
     * zero or less leaves a normal file with no pages. The default file is returned untouched.
     */
    private void updateCache(int totalPages) {
        long curTime = System.currentTimeMillis();
        if (fid.equals(FileInfo.DEFAULT_FID)) {
            return;
        }
        // Existing pages are discarded, including those added by addPage and any custom
        // backgrounds set on them.
        boardInfos.clear();
        ArrayList<String> backgroundUrls = new ArrayList<>();
        for (int i = 1; i <= totalPages; i++) {
            String boardId = genderateBoardIdWithIndex(i);
            String backgroundUrl = getPreviewUrlByIndex(i);

            backgroundUrls.add(backgroundUrl);
            boardInfos.add(new BoardInfo(boardId, backgroundUrl));
        }
        Collections.sort(boardInfos, boardInfoCompator);
        //完成更新后再缓存图片
        CacheManager.getInstance().cacheUrlsDelayed(backgroundUrls, 1000 * 15);
        Logger.i(TAG, "updateCache: total page: " + totalPages + ", cost: " + (System.currentTimeMillis() - curTime));
    }

    public long getSeq() {
        return seq;
    }

    /**
     * The unchecked cast to Self lets chained setters keep the subclass type; every setter here
     * follows the same pattern.
     */
    public Self setSeq(long seq) {
        this.seq = seq;
        return (Self) this;
    }

    public String getFid() {
        return fid;
    }

    public Self setFid(String fid) {
        this.fid = fid;
        return (Self) this;
    }

    public String getFileNetUrl() {
        return fileNetUrl;
    }

    /**
     * 设置文件云下载地址,设置是也会自动从源url解析得到文件预览url
     * 注意：只有文件名有中文时，可以使用encode=true，得到encode后的下载链接
     *
     * @param encode     注意：只有文件名有中文时，可以使用true，得到encode后的下载链接
     */
    public Self setFileNetUrl(String fileNetUrl, boolean encode) {
        this.fileNetUrl = fileNetUrl;
        Logger.i("FileInfo", "1.setFileNetUrl: " + this.fileNetUrl);

        //从网络地址中解析出预览地址
        Matcher matcher = pattern.matcher(this.fileNetUrl);
        String bucketInfo = "";
        if (matcher.find()) {
            bucketInfo = matcher.group();
        }

        // When no host is recognised, the download URL is stored, but filePreviewBaseUrl and
        // fileName keep their earlier values.
        if (TextUtils.isEmpty(bucketInfo)) {
            Log.i(TAG, "setFileNetUrl: TextUtils.isEmpty(bucketInfo)");
            return (Self) this;
        }
        Logger.i(TAG, "setFileNetUrl bucketInfo: " + bucketInfo);
        // The appid is the text after the last hyphen, so the bucket name may itself contain
        // hyphens.
        if (bucketInfo.lastIndexOf("-") < 0) {
            Log.i(TAG, "setFileNetUrl: no appid in bucketInfo");
            return (Self) this;
        }
        String bucketName = bucketInfo.substring(0, bucketInfo.lastIndexOf("-"));
        String appid = bucketInfo.substring(bucketInfo.lastIndexOf("-") + 1);
        // The replace below changes only URLs containing this exact cos.ap-shanghai host form; for
        // any other URL the preview base stays equal to the download URL.
        String cosUrl = String.format(Locale.getDefault(), "%s-%s.cos.%s", bucketName, appid, "ap-shanghai");
        String previewUrl = String.format(Locale.getDefault(), "%s-%s.preview", bucketName, appid);
        try {
            Log.i(TAG, "2.1.setFileNetUrl fileNetUrl: " + this.fileNetUrl);
            this.filePreviewBaseUrl = this.fileNetUrl.replace(cosUrl, previewUrl);
            Log.i(TAG, "2.2.setFileNetUrl fileNetUrl: " + this.fileNetUrl);
            Log.i(TAG, "3.setFileNetUrl filePreviewBaseUrl: " + this.filePreviewBaseUrl);
            //前提是没有编码的url
            String currentUrlFileName = FileUtils.getFileName(this.filePreviewBaseUrl); //filenamewithextension

            // Both bases are cut at the last slash, so the file name is put back onto the same
            // directory path.
            String basePreviewUrl = filePreviewBaseUrl.substring(0, filePreviewBaseUrl.lastIndexOf("/")); //baseurl
            String baseNetUrl = this.fileNetUrl.substring(0, this.fileNetUrl.lastIndexOf("/")); //baseurl
            //已编码的下载地址可以直接下载，但预览地址需要使用原始解码地址进行访问
            //本段代码是为了解决输入正确，但文件名为中文时的解码问题
            String decodedFileName = URLDecoder.decode(currentUrlFileName, "utf-8"); //原始字符串，用户端用于显示

            // The display name is always the decoded form, whether or not encode is set.
            this.fileName = decodedFileName;
            if (encode) {//change to encoded fileName
                //              编码为utf8
                String result = URLEncoder.encode(currentUrlFileName, "utf-8").replaceAll("\\+", "%20");
                this.fileNetUrl = baseNetUrl + "/" + result;
                FileInfo.this.filePreviewBaseUrl = basePreviewUrl + "/" + result;
                Log.i(TAG, "4.1.setFileNetUrl fileNetUrl: " + this.fileNetUrl);
                Log.i(TAG, "4.2.setFileNetUrl filePreviewBaseUrl: " + this.filePreviewBaseUrl);

            } else {
                // Without encode, only the preview URL is rebuilt, and the download URL stays
                // exactly as given.
                FileInfo.this.filePreviewBaseUrl = basePreviewUrl + "/" + currentUrlFileName;
            }
        } catch (UnsupportedEncodingException e) {
            Logger.e(TAG, "setFileNetUrl:::unsupported encoding");
        }
        Logger.i("FileInfo", "5.setFileNetUrl FileInfo: " + toString());
        return (Self) this;
    }

    /**
     * 获取当前的boardId
     */
    public String getCurrentBoardId() {
        // Clamps the cursor and stores it before reading. A cursor past the end moves to the last
        // page; a negative one becomes 1 for a normal file and 0 for the default file. With no
        // pages the cursor becomes -1, and get throws IndexOutOfBoundsException.
        if (currentPageIndex >= getTotalPages()) {
            currentPageIndex = getTotalPages() - 1;
        } else if (currentPageIndex < 0) {
            if (!fid.equals(DEFAULT_FID)) {//普通文件至少从第一页开始
                if (currentPageIndex < 1) {
                    currentPageIndex = 1;
                }
            } else {
                if (currentPageIndex < 0) {//默认白板
                    currentPageIndex = 0;
                }
            }
        }
        return boardInfos.get(currentPageIndex).getBoardId();
    }


    /**
     * Returns a new list in the current page order.
     */
    public List<String> getBoardIds() {
        List<String> boardIds = new LinkedList<>();
        for (BoardInfo boardInfo : boardInfos) {
            boardIds.add(boardInfo.getBoardId());
        }
        return boardIds;
    }

    /**
     * Returns the live list itself, not a copy, so a caller's changes affect this file directly.
     */
    public List<BoardInfo> getBoardInfos() {
        return this.boardInfos;
    }

    /**
     * 获取boardId信息
     */
    public synchronized BoardInfo getBoardInfoByBoardId(String boardId) {
        // Linear search by exact id; returns the first match, or null when the id is absent.
        for (BoardInfo boardInfo : boardInfos) {
            if (boardInfo.getBoardId().equals(boardId)) {
                return boardInfo;
            }
        }
        return null;
    }

    /**
     * Unlike getCurrentBoardId, this returns null for an empty list. With a single page it returns
     * that page whatever the cursor holds, so a one-page file whose cursor was clamped to 1 still
     * resolves.
     */
    public BoardInfo getCurrentBoardInfo() {
        //有效索引
        if (currentPageIndex >= getTotalPages()) {
            currentPageIndex = getTotalPages() - 1;
        } else if (currentPageIndex < 0) {
            if (fid.equals(DEFAULT_FID)) {
                if (currentPageIndex < 0) {//默认白板
                    currentPageIndex = 0;
                }
            } else {
                if (currentPageIndex < 1) {//普通文件从1开始
                    currentPageIndex = 1;
                }
            }
        }
        if (boardInfos.size() == 0) {
            return null;
        }

        BoardInfo boardInfo = null;
        if (boardInfos.size() == 1) {
            boardInfo = boardInfos.get(0);
        } else {
            boardInfo = boardInfos.get(currentPageIndex);
        }
        return boardInfo;
    }

    /**
     * Steps back one page and stops at position 0; with no pages it returns null and leaves the
     * cursor unchanged.
     */
    public BoardInfo prePage() {
        if (boardInfos.size() == 0) {
            return null;
        }

        currentPageIndex--;
        if (currentPageIndex < 0) {
            currentPageIndex = 0;
        }
        return boardInfos.get(currentPageIndex);
    }


    /**
     * Moves the cursor to the page with this id. An unknown id is inserted as a blank page and the
     * list is re-sorted. The default file then points at the last position. A normal file uses the
     * id's page number minus one, capped at the end, so ..._4_f9 lands on position 3.
     */
    public BoardInfo switchPage(String boardId) {
        boolean find = false;
        for (int i = 0; i < boardInfos.size(); i++) {

            BoardInfo boardInfo = boardInfos.get(i);
            if (boardInfo.getBoardId().equals(boardId)) {
                currentPageIndex = i;
                find = true;
                break;
            }
        }
        if (!find) {
            boardInfos.add(new BoardInfo(boardId, "", FillMode.FILL_DEFAULT.getValue()));
            Collections.sort(boardInfos, boardInfoCompator);
            //切换到对应boardId的索引
            if (fid.equals(FileInfo.DEFAULT_FID)) {
                currentPageIndex = boardInfos.size() - 1;
            } else {
                currentPageIndex = decodeIndexFromBoardId(boardId) - 1;
                if (currentPageIndex >= boardInfos.size()) {
                    currentPageIndex = boardInfos.size() - 1;
                }
            }
        }
        return boardInfos.get(currentPageIndex);
    }

    /**
     * Steps forward one page and stops at the last position.
     */
    public BoardInfo nextPage() {
        if (boardInfos.size() == 0) {
            return null;
        }

        currentPageIndex++;
        if (currentPageIndex >= getTotalPages()) {
            currentPageIndex = getTotalPages() - 1;
        }
        return boardInfos.get(currentPageIndex);
    }

    /**
     * Returns -1 for an empty id or one whose fid belongs to another file. Returns 0 both for a
     * duplicate, which changes nothing, and for a new page. New pages are appended unsorted, so
     * flush must follow, as FileManager.addPages does.
     */
    public int addPage(String boardId) {
        if (TextUtils.isEmpty(boardId)) {
            Logger.e(TAG, "addPage: invalid boardid");
            return -1;
        }
        String fid = getFidInfoFromBoardId(boardId);

        if (TextUtils.isEmpty(fid) || !fid.equals(this.fid)) {
            Logger.e(TAG, "addPage: invalid fid: " + fid + " target fid :" + this.fid + " boardId: " + boardId);
            return -1;
        }

        //判断是否时已有boardId，是则说明时重复的addPage消息
        for (BoardInfo boardInfo : boardInfos) {
            if (boardId.equals(boardInfo.getBoardId())) {
                return 0;
            }
        }

        boardInfos.add(new BoardInfo(boardId, "", FillMode.FILL_DEFAULT.getValue()));
        return 0;
    }

    /**
     * Uses the same fid check as addPage; an id that is not in the list still returns 0 and
     * changes nothing.
     */
    public int deletePage(String boardId) {
        Log.i(TAG, "deletePage: " + boardId);
        if (TextUtils.isEmpty(boardId)) {
            Logger.e(TAG, "addPage: invalid boardid");
            return -1;
        }

        String fid = getFidInfoFromBoardId(boardId);

        if (TextUtils.isEmpty(fid) || !fid.equals(this.fid)) {
            Logger.e(TAG, "addPage: invalid fid: " + fid + " boardId: " + boardId);
            return -1;
        }


        for (BoardInfo boardInfo : boardInfos) {
            if (boardId.equals(boardInfo.getBoardId())) {
                int boardIndex = boardInfos.indexOf(boardInfo);
                // When the current page or an earlier one is deleted, the index moves back one. The
                // index is adjusted before the page is removed, so it still refers to the old list
                // size.
                if (boardIndex <= currentPageIndex) {//删除的是当前页,首先切换到前一页
                    currentPageIndex--;
                }
                //通常不会触发边界溢出，预防而已
                if (currentPageIndex >= getTotalPages()) {
                    currentPageIndex = getTotalPages() - 1;
                } else if (currentPageIndex < 0) {
                    currentPageIndex = 0;
                }
                boardInfos.remove(boardInfo);
                break;
            }
        }

        return 0;
    }


    /**
     * Clamps a list position, so values out of range return the first or last page's background.
     * This is a 0-based position, unlike the 1-based page number of getPreviewUrlByIndex.
     */
    public String getPreviewUrl(int index) {
        if (index >= getTotalPages()) {
            index = getTotalPages() - 1;
        } else if (index < 0) {
            index = 0;
        }
        return boardInfos.get(index).getBackgroundUrl();
    }


    public String getCurrentPreviewUrl() {

        // Passes the raw cursor; getPreviewUrl clamps only its own copy and does not store it
        // back.
        return getPreviewUrl(currentPageIndex);
    }


    public int getCurrentPageIndex() {
        // Applies the same clamping as getCurrentBoardId and writes the result back, so a plain
        // read can move the cursor.
        if (currentPageIndex >= getTotalPages()) {
            currentPageIndex = getTotalPages() - 1;
        } else if (currentPageIndex < 0) {
            if (!fid.equals(DEFAULT_FID)) {//普通文件至少从第一页开始
                if (currentPageIndex < 1) {
                    currentPageIndex = 1;
                }
            } else {
                if (currentPageIndex < 0) {//默认白板
                    currentPageIndex = 0;
                }
            }
        }
        return currentPageIndex;
    }


    @Override
    public String toString() {
        return "FileInfo{" +
                "seq=" + seq +
                ", fid='" + fid + '\'' +
                ", fileNetUrl='" + fileNetUrl + '\'' +
                ", filePreviewBaseUrl='" + filePreviewBaseUrl + '\'' +
                ", fileName='" + fileName + '\'' +
                ", totalPages=" + getTotalPages() +
                ", currentPageIndex=" + currentPageIndex +
                '}';
    }

    public String getUid() {
        return uid;
    }

    public Self setUid(String uid) {
        this.uid = uid;
        return (Self) this;
    }

    public String getPlatform() {
        return platform;
    }

    public Self setPlatform(String platform) {
        this.platform = platform;
        return (Self) this;
    }

    public String getFilePath() {
        return filePath;
    }

    public Self setFilePath(String filePath) {
        this.filePath = filePath;

        return (Self) this;
    }

    public String getFileName() {
        return fileName;
    }

    public Self setFileName(String fileName) {
        this.fileName = fileName;
        return (Self) this;
    }

    /**
     * The count is the list size, so it also changes through addPage, deletePage, switchPage and
     * updatePageBackground, not only through setTotalPages.
     */
    public int getTotalPages() {
        return boardInfos.size();
    }

    /**
     * 设置该白板一共多少页
     * totalPages决定了生成多少个后续的预览图链接
     */
    public Self setTotalPages(int totalPages) {
        // A count that is not positive is only logged; updateCache still runs and empties a normal
        // file's page list.
        if (totalPages <= 0) {
            Log.i(TAG, "setTotalPages: invalid totalPages::" + totalPages);
        }

        updateCache(totalPages);
        return (Self) this;
    }

    public long getGenerateTimestamp() {
        return generateTimestamp;
    }

    public Self setGenerateTimestamp(long generateTimestamp) {
        this.generateTimestamp = generateTimestamp;
        return (Self) this;
    }


    /**
     * Builds the preview image URL for a 1-based page number, the numbering updateCache uses.
     */
    public String getPreviewUrlByIndex(int index) {
        return String.format(Locale.US, "%s?cmd=doc_preview&of=pic&page=%d", filePreviewBaseUrl, index);
    }




    /**
     * Raw Comparator that casts both arguments to BoardInfo; a null first argument compares as
     * equal to anything.
     */
    private class BoardInfoComparator implements Comparator {
        public int compareBoardInfos(BoardInfo o1, BoardInfo o2) {
            if (o1 == null) {
                return 0;
            }
            return o1.compareTo(o2);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareBoardInfos((BoardInfo) o1, (BoardInfo) o2);
        }
    }


    /**
     * Identity is the fid alone, matching hashCode, so two instances for the same file are equal
     * whatever their pages or URLs.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof FileInfo)) {
            return false;
        }
        FileInfo otherFileInfo = (FileInfo) other;
        return this.fid.equals(otherFileInfo.fid);
    }

    @Override
    public int hashCode() {
        return fid.hashCode();
    }

    /**
     * True only when uid, platform and a positive timestamp are all present, the parts a generated
     * board id needs besides page number and fid.
     */
    public boolean isNewerVersion() {
        return (!TextUtils.isEmpty(uid)) && (!TextUtils.isEmpty(platform)) && (generateTimestamp > 0);
    }

    /**
     * Snapshot for ReportAddFile; initFromReportData reads the same fields back.
     */
    public ReportBase buildFileInfoReport() {
        ReportAddFile reportAddFile = new ReportAddFile(this.seq);
        reportAddFile.setFid(fid);
        reportAddFile.setSenderUid(uid);
        reportAddFile.setTitle(fileName);
        reportAddFile.setDownloadUrl(fileNetUrl);
        reportAddFile.setCurrentPageIndex(this.currentPageIndex);
        reportAddFile.setTimestamp(generateTimestamp);
        reportAddFile.setPageCount(getTotalPages());
        reportAddFile.setPlatform(platform);

        Logger.i(TAG, "buildFileInfoReport: " + reportAddFile.toString());
        return reportAddFile;
    }

    /**
     * Pages are rebuilt only for a valid report; otherwise the old page list stays.
     * currentPageIndex is assigned first, and updateCache does not reset it, so the reported
     * cursor survives the rebuild.
     */
    public void initFromReportData(ReportAddFile reportAddFile) {
        Log.i(TAG, "initFromReportData: " + reportAddFile.toString());
        this.seq = reportAddFile.getSeq();
        this.fid = reportAddFile.getFid();
        this.fileName = reportAddFile.getTitle();
        this.currentPageIndex = reportAddFile.getCurrentPageIndex();
        // Runs before setTotalPages so that the page backgrounds are built from this URL's preview
        // base.
        setFileNetUrl(reportAddFile.getDownloadUrl(), false);
        if (reportAddFile.isValid()) {
            this.uid = reportAddFile.getSenderUid();
            this.generateTimestamp = reportAddFile.getTimestamp();
            this.platform = reportAddFile.getPlatform();
            setTotalPages(reportAddFile.getPageCount());
        }

        Log.i(TAG, "initFromReportData: " + this.toString());
    }

    /**
     * Needed after addPage or updatePageBackground, which append without sorting.
     */
    public void flush() {
        Collections.sort(boardInfos, boardInfoCompator);
    }

    /**
     * Clamps a list position in the same way as getPreviewUrl; with no pages the get throws.
     */
    public String getBoardIdByIndex(int index) {
        if (index >= getTotalPages()) {
            index = getTotalPages() - 1;
        } else if (index < 0) {
            index = 0;
        }
        return boardInfos.get(index).getBoardId();
    }


    /**
     * The default file keeps its first page with the background cleared, and a normal file loses
     * every page; the cursor is reset to 0 in both cases.
     */
    public void clear() {
        if (fid.equals(DEFAULT_FID)) {
            BoardInfo boardInfo = boardInfos.get(0);//默认白板只留下一个boardid信息，并设置为空白
            boardInfos.clear();
            boardInfo.clearBackgroundUrl();
            boardInfos.add(boardInfo);
        } else {
            boardInfos.clear();
        }

        currentPageIndex = 0;
    }


    /**
     * Sets background and fill mode on the matching page. An unknown id is appended without
     * sorting. The return value is always 0.
     */
    public int updatePageBackground(String boardId, String backgroundUrl, int fillMode) {
        boolean find = false;
        for (BoardInfo boardInfo : boardInfos) {
            if (boardInfo.getBoardId().equals(boardId)) {
                boardInfo.setBackgroundUrl(backgroundUrl);
                boardInfo.setFillMode(fillMode);
                find = true;
                break;
            }
        }

        //此时为异常情况，属于未完全同步的白板文件信息，可以直接添加该boardid信息
        if (!find) {
            boardInfos.add(new BoardInfo(boardId, backgroundUrl, fillMode));
        }
        return 0;
    }


    /**
     * uid is the file's owner, while identifier is the local user from the WhiteboardManager
     * config; the two may differ.
     */
    public AddFileAction buildAddFileActioin() {
        AddFileAction addFileAction = new AddFileAction(this.seq, fid);
        addFileAction.setTitle(fileName);
        addFileAction.setDownloadUrl(fileNetUrl);
        addFileAction.setPageCount(getTotalPages());
        addFileAction.setUid(this.uid);
        addFileAction.setIdentifier(WhiteboardManager.getInstance().getConfig().getUserId());
        addFileAction.setFileTimestamp(this.generateTimestamp);
        addFileAction.setPlatform(platform);
        Logger.i(TAG, "buildAddFileActioin: " + addFileAction.toString());
        return addFileAction;
    }


    /**
     * setFileNetUrl runs before setTotalPages so that the rebuilt pages use this action's preview
     * base. uid, platform and generateTimestamp are set before the rebuild because they go into
     * each board id. The cursor is left unchanged.
     */
    public void updateFromAddFileAction(AddFileAction addFileAction) {
        this.seq = addFileAction.getSeq();
        this.generateTimestamp = addFileAction.getFileTimestamp();
        this.fileName = addFileAction.getTitle();
        setFileNetUrl(addFileAction.getDownloadUrl(), false);
        this.uid = addFileAction.getUid();
        this.generateTimestamp = addFileAction.getFileTimestamp();
        this.platform = addFileAction.getPlatform();
        setTotalPages(addFileAction.getPageCount());

        Logger.d(TAG, "updateFromAddFileAction: " + addFileAction.toString());
    }

}
