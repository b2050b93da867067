/*
 * Coordinates a multi-page whiteboard session. It owns one WhiteboardDataHandler per board,
 * grouped by the fid suffix of each board id, points RenderManager at the current board, and keeps
 * FileManager's file and page state in step. Local edits such as page switches, backgrounds,
 * colors, clears and added files become WhiteboardEvent actions. Those actions go to the event
 * listener as JSON bytes and are also reported to the cloud service, where failed reports are
 * queued and retried on a reporter thread. Remote bytes arrive through onReceive and are decoded
 * and applied on a single worker thread, and board history is pulled page by page from the server.
 * Sending events, receiving them and history sync all wait on authLevel, which only verifySDK
 * raises, and init must run before any upload, download or request because it creates the HTTP
 * client, downloader and COS uploader.
 */
package com.tencent.boardsdk.board;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.tencent.boardsdk.BoardSDK;
import com.tencent.boardsdk.download.FileDownloader;
import com.tencent.boardsdk.board.action.AddFileAction;
import com.tencent.boardsdk.board.action.BaseAction;
import com.tencent.boardsdk.board.action.BgColorAction;
import com.tencent.boardsdk.board.action.BgImageAction;
import com.tencent.boardsdk.board.action.CancelBgAction;
import com.tencent.boardsdk.board.action.ClearGroupDrawAction;
import com.tencent.boardsdk.board.action.DragAction;
import com.tencent.boardsdk.board.action.PageCtrlAction;
import com.tencent.boardsdk.board.background.BackgroundInfo;
import com.tencent.boardsdk.board.callback.TextEditListener;
import com.tencent.boardsdk.board.callback.WhiteboardListener;
import com.tencent.boardsdk.board.render.RenderManager;
import com.tencent.boardsdk.board.report.ReportAddLine;
import com.tencent.boardsdk.board.report.ReportBase;
import com.tencent.boardsdk.board.report.ReportCleanAll;
import com.tencent.boardsdk.board.report.ReportCreateBoards;
import com.tencent.boardsdk.board.report.ReportDataFactory;
import com.tencent.boardsdk.board.report.ReportDeleteFile;
import com.tencent.boardsdk.board.report.ReportImage;
import com.tencent.boardsdk.board.report.WhiteboardReportConfig;
import com.tencent.boardsdk.cache.CacheManager;
import com.tencent.boardsdk.common.http.CommandInfo;
import com.tencent.boardsdk.common.http.RequestParams;
import com.tencent.boardsdk.common.http.ResponseChecker;
import com.tencent.boardsdk.common.http.WhiteboardHttpClient;
import com.tencent.boardsdk.common.log.Logger;
import com.tencent.boardsdk.common.reporter.ReportBuilder;
import com.tencent.boardsdk.common.reporter.ReporterManager;
import com.tencent.boardsdk.config.FillMode;
import com.tencent.boardsdk.config.PaintType;
import com.tencent.boardsdk.config.TextConfig;
import com.tencent.boardsdk.config.WhiteboardConfig;
import com.tencent.boardsdk.cos.CosConfig;
import com.tencent.boardsdk.cos.CosServiceManager;
import com.tencent.boardsdk.cos.ProtocolSendListener;
import com.tencent.boardsdk.file.BoardInfo;
import com.tencent.boardsdk.file.FileInfo;
import com.tencent.boardsdk.file.FileManager;
import com.tencent.boardsdk.file.FileTypeChecker;
import com.tencent.boardsdk.utils.BitmapUtils;
import com.tencent.boardsdk.utils.FileIOUtils;
import com.tencent.boardsdk.utils.FileUtils;
import com.tencent.boardsdk.utils.TimeUtils;
import com.tencent.boardsdk.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * <h1>白板功能的管理类</h1>
 *
 * <p>完成对绘制相关数据、设置的管理，文件的添加/删除/切换/page管理，多白板的切换管理等。</p>
 */
public final class WhiteboardManager implements WhiteboardListener, ProtocolSendListener {

    /*********************** 常量 ***********************/
    private final String TAG = "WhiteboardManager";
    /**
     * Monitor for the double-checked creation in getInstance; being static, it exists before any
     * instance does.
     */
    private static final byte[] instanceLock = new byte[1];

    /**
     * Id of the board used when nothing else is current. It has no underscore, so extractFid
     * returns the whole id and it forms its own fid group; deleteBoardById switches to it and
     * whiteboardPageCtrlById will not delete it.
     */
    public static final String DEFAULT_BOARD_ID = "#DEFAULT";
    /**
     * Levels from verifySDK: while authLevel equals AUTHORIZE_NONE, sending, receiving and history
     * sync return early, and a level of AUTHORIZE_NORMAL or above counts as authorized.
     */
    public static final int AUTHORIZE_NONE = 0;
    public static final int AUTHORIZE_NORMAL = 1;

    /**
     * Delay before retryRunnable resends reports whose HTTP request failed; it is posted on the
     * reporter thread.
     */
    private static final int RETRY_DELAY_MS = 5000;
    /**
     * reportFileInfo sends at most this many board ids per creation record, e.g. 250 boards go out
     * as 100, 100 and 50.
     */
    private static final int BOARD_BATCH_SIZE = 100;
    /**
     * reportFileInfo flushes background image records after every this many boards and sends the
     * remainder at the end, e.g. 120 boards give 50, 50 and 20.
     */
    private static final int IMAGE_BATCH_SIZE = 50;

    /***************** 变量 ******************/
    WhiteboardConfig config = new WhiteboardConfig("");

    /**
     * Width-to-height threshold for the auto fill modes in setBitmapWithFit: bitmaps at least this
     * wide are fitted horizontally, others vertically. setTargetFator stores the reciprocal of its
     * argument here.
     */
    private float targetFactor = 16.f / 9;
    /**
     * False while a history sync still expects more pages. parseBoardDataResponse sets it from the
     * server's is_finish flag, and syncBoardHistory keeps requesting until it is true.
     */
    private AtomicBoolean historyFinished = new AtomicBoolean(false);
    /**
     * Assigned only from the level returned by verifySDK; it stays AUTHORIZE_NONE until a
     * verification succeeds, which blocks sending and receiving events.
     */
    private int authLevel = AUTHORIZE_NONE;

    /*********************** 内部变量 ************************/
    private final byte[] syncLock = new byte[1];

    // report to colud
    long lastSeq;
    /**
     * Appended to ids made by createSubBoard so ids made in the same millisecond still differ;
     * releaseInternal resets it to 0.
     */
    int pageCounter = 0;
    /**
     * Reports whose upload failed, waiting for retryRunnable. reportBoardData's error callback
     * appends to it and the runnable drains it.
     */
    LinkedList<ReportBase> pendingReports = new LinkedList<>();

    /*********************** CACHED ************************/
    Context context;
    /**
     * Two-level cache. The outer key is the fid that extractFid takes from the board id, and the
     * inner insertion-ordered map goes from board id to handler. getOrCreateBoardHandler adds
     * entries, while deleteBoardHandler and releaseInternal remove them.
     */
    Map<String, HashMap<String, WhiteboardDataHandler>> boardHandlers = new ConcurrentHashMap<>();// map (key = fileid, value = map(key = boardid, value=dataHandler));
    /**
     * Reused by getBoardList on every call, so a list returned earlier is rebuilt in place by the
     * next call.
     */
    List<String> boardIdList = new ArrayList<>();  // 计算方法所需的内部中间变量


    // manager to handle switch between boards.
    private WhiteboardDataHandler currentBoardHandler;
    /**
     * Draws whichever data handler it was last given through updateDataHandler. switchBoard,
     * surfaceChanged and setBackgroundBitmap keep it pointed at currentBoardHandler.
     */
    private RenderManager renderManager;

    // downloader
    private FileDownloader downloader;

    // cos & httpclient
    private CosServiceManager cosUploader;
    /**
     * Created in init. postRequest sends through it without a token, while verifySDK and
     * clearAllWithRoomId use its token variant.
     */
    WhiteboardHttpClient requestSender;

    // listeners
    TextEditListener textEditorListener;
    /**
     * Receives outgoing board data as bytes and supplies the report config. When it is null,
     * getReportConfig returns an empty WhiteboardReportConfig and sendBoardMessages skips the
     * listener step.
     */
    private WhiteboardEventListener eventListener;
    /**
     * Told in handleFileDelete, with change code 1, about files removed by a remote page control.
     */
    private FileInfoChangedListener fileInfoChangedListener;


    // handlers for background work.
    Handler reporterHandler;     // report retry & line refetch
    /**
     * Single worker thread. Incoming messages are decoded and applied here in arrival order, and
     * release runs here too, so changes made to handler state by remote data happen one at a time.
     */
    Handler workerHandler;       // message handling & cos callbacks
    /**
     * Surface given by the UI; new handlers are created against it, and it is null after
     * surfaceDestroy.
     */
    SurfaceHolder surfaceHolder; // from UI
    /**
     * Bookkeeping for files and pages: which file and page are current, plus the background url
     * and fill mode stored for each board.
     */
    private FileManager fileManager;  // 多文件多页管理类
    /**
     * Newest remote page control accepted by handleBoardMessage. It is read when a background
     * arrives, to decide whether the board it targets should be shown or switched to again.
     */
    static volatile PageCtrlAction lastPageCtrlAction;
    /**
     * Drains pendingReports by sending a snapshot of the queue through reportBoardData and then
     * emptying the queue. Reports that fail again are appended by reportBoardData's error
     * callback, which also schedules another run.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run () {
            if (pendingReports.isEmpty()) {
                return;
            }

            // The snapshot is taken before the clear below, so the list handed on is not emptied
            // by it.
            LinkedList<ReportBase> temp = new LinkedList<>(pendingReports);
            reportBoardData(temp);
            pendingReports.clear();
        }
    };
    /**
     * Published through double-checked locking in getInstance; volatile, so a thread that reads a
     * non-null value sees a fully constructed manager.
     */
    public static volatile WhiteboardManager instance;

    /**
     * Starts two HandlerThreads, one for reports and refetches and one for message handling, and
     * builds the file and render managers. The network helpers are created later, in init.
     */
    private WhiteboardManager() {
        HandlerThread reporterThred = new HandlerThread("WhiteboardManagerReporter");
        reporterThred.start();
        reporterHandler = new Handler(reporterThred.getLooper());

        HandlerThread workerThred = new HandlerThread("WhiteboardManagerWorder");
        workerThred.start();
        workerHandler = new Handler(workerThred.getLooper());
        fileManager = new FileManager();
        renderManager = new RenderManager();
    }

/********************************          对外接口         ********************************/

    /**
     * 获取单例对象
     */
    public static WhiteboardManager getInstance() {
        // The unsynchronized check skips the lock once the instance exists, and the second check
        // under instanceLock stops two racing threads from both creating one.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new WhiteboardManager();
                }
            }
        }
        return instance;
    }

    public int addFile(final String path, final IWbProgressCallBack<FileInfo> callback) {
        // Verifies the app first, and only on success does addFileInternal validate, upload and
        // register the file. The return value is 0 whatever happens, so results arrive only
        // through the callback; a failed verification is reported with code 30403.
        verifySDK(getReportConfig().getUserId(), getReportConfig().getUserSig(),new IWbCallBack<Integer>() {
            @Override
            public void onSuccess(Integer resp) {
                addFileInternal(path,callback);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Logger.e(TAG,""+errCode);
                Utils.notifyError(callback,"",30403,"errCode: "+errCode+"");
            }
        });
        return 0;
    }

    /**
     * <p>添加（绘制）文字，文字历史不开放</p>
     */
    public void addText(long timeStamp, String textContent, int pointIndexX, int pointIndexY, boolean isUndoRedo) {
        // Ignored when no board is current; otherwise the text goes to the current handler at the
        // given point indexes.
        if (currentBoardHandler == null) return;

        currentBoardHandler.onTextInput(timeStamp, textContent, pointIndexX, pointIndexY, isUndoRedo);
    }

    public int clear() {
        // The render background is cleared even when no board exists yet. Here clearAndResetView
        // receives true, while releaseInternal passes false.
        renderManager.clearBackground();

        if (currentBoardHandler == null) {
            return 0;
        }

        currentBoardHandler.clearAndResetView(true);
        return 0;
    }

    /**
     * <p>根据roomId清除远端白板数据</p>
     */
    public void clearAllWithRoomId(final int roomId, final String userId, final String userSig, final IWbCallBack callback) {
        // Sends one clean-all record for the given room id, using the caller's user id and
        // signature as token, then notifies the callback and logs an analytics event. Every
        // failure reaches the callback as an error, including exceptions thrown while building the
        // request.
        ReportCleanAll reportCleanAll = new ReportCleanAll();
        try {
            CommandInfo commandInfo = new CommandInfo("", "");
            JSONObject json = commandInfo.toJson();
            json.put("conf_id", roomId);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(reportCleanAll.toJson());
            json.put("board_data_list", jsonArray);
            Logger.i(TAG, "clearAllWithRoomId: req ::" + json.toString());
            RequestParams requestParams = new RequestParams(commandInfo.getCmd(), commandInfo.getSubCmd(), json.toString());
            requestSender.sendRequestWithToken(userId, userSig, "whiteboard", requestParams, new IWbCallBack<String>() {
                @Override
                public void onSuccess(String resp) {
                    try {
                        JSONTokener jsonTokener = new JSONTokener(resp);
                        JSONObject jsonRsp = (JSONObject) jsonTokener.nextValue();
                        Logger.i(TAG, "clearAllWithRoomId: rsp :: " + resp);

                        ResponseChecker checker = ResponseChecker.getInstance();
                        // A non-zero result from checkResponse ends the call with an error that
                        // carries that code.
                        int checkResult = checker.checkResponse(jsonRsp, callback);
                        if (checkResult != 0) {
                            String errMsg = "clearAllWithRoomId::error happended: " + checkResult;
                            Utils.notifyError(callback, "", checkResult, errMsg);
                            return;
                        }

                        // Success carries the current authLevel rather than any value taken from
                        // the response.
                        Utils.notifySuccess(callback, authLevel);

                        ReporterManager.getInstance().report(new ReportBuilder("clean_all")
                                .setClassId(Integer.valueOf(roomId))
                                .setActionInfo("clear classroom successfully with roomid: " + roomId)
                                .setUserId(userId));
                    } catch (Exception e) {
                        Utils.notifyError(callback, "", -1, "clearAllWithRoomId exception happended: " + e.toString());
                        ReporterManager.getInstance().report(new ReportBuilder("clean_all", -1, e.toString(), "")
                                .setClassId(Integer.valueOf(roomId))
                                .setActionResult(-1)
                                .setActionInfo("clear classroom error happened: " + e.toString())
                                .setUserId(userId));
                    }
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    Utils.notifyError(callback, "", errCode, "clearAllWithRoomId error happended: " + errMsg);
                    ReporterManager.getInstance().report(new ReportBuilder("clean_all", errCode, errMsg, "")
                            .setClassId(Integer.valueOf(roomId))
                            .setActionResult(errCode)
                            .setActionInfo("clear classroom error happened: " + errMsg)
                            .setUserId(userId));
                }
            });
        } catch (Exception e) {
            Utils.notifyError(callback, "", -1, "clearAllWithRoomId exception happended:" + e.toString());
            ReporterManager.getInstance().report(new ReportBuilder("clean_all", -1, e.toString(), "")
                    .setClassId(Integer.valueOf(roomId))
                    .setActionResult(-1)
                    .setActionInfo("clear classroom error happened: " + e.toString())
                    .setUserId(userId));
        }
    }

    /**
     * <p>清除当前白板的所有绘制</p>
     */
    public int clearDraws() {
        // Only the current board is cleared; other boards keep their drawings.
        if (currentBoardHandler == null) {
            return 0;
        }

        // clear current all boards.
        currentBoardHandler.clearBoard(true);
        return 0;
    }

    /**
     * <p>清除某些文件的所有绘制，背景不删除</p>
     */
    public void clearFileDraws(List<String> fids) {
        // A null or empty list is ignored and nothing is sent.
        if (fids == null || fids.size() == 0) {
            Log.i(TAG, "clearFileDraws: nothing to clear");
            return;
        }

        // Collects the id of every board cleared locally, so the outgoing action carries both the
        // file ids and the exact board ids.
        List<String> removeBoardIds = new ArrayList<>();
        // 清除相应的绘制数据，自身的数据结构
        for (String fid : fids) {
            if (boardHandlers.containsKey(fid)) {
                Map<String, WhiteboardDataHandler> boardHandlerMap = boardHandlers.get(fid);
                Set<String> boardIds = boardHandlerMap.keySet();
                // clearBoard is given false for each board here, and the single
                // ClearGroupDrawAction built below carries all of them to the listener and the
                // cloud.
                for (String boardId : boardIds) {
                    WhiteboardDataHandler handler = boardHandlerMap.get(boardId);
                    if (handler == null) {
                        continue;
                    }

                    // clear current all boards.
                    handler.clearBoard(false);
                    removeBoardIds.add(handler.getBoardId());
                }
            }
        }

        // 发送对外的数据
        List<WhiteboardEvent> events = new LinkedList<>();
        // One event with one action, attributed to this user and stamped with the current board id
        // even when the cleared files are not current.
        WhiteboardEvent whiteboardEvent = new WhiteboardEvent(config.getUserId(), getCurrentWhiteboardId());
        long timestamp = Utils.generateSequence();
        ClearGroupDrawAction clearGroupDrawAction = new ClearGroupDrawAction(timestamp);
        clearGroupDrawAction.setIdentifier(getConfig().getUserId());
        clearGroupDrawAction.setBoardId(getCurrentWhiteboardId());
        clearGroupDrawAction.getFids().addAll(fids);
        clearGroupDrawAction.getRemovedFids().addAll(removeBoardIds);
        whiteboardEvent.addAction(clearGroupDrawAction);
        events.add(whiteboardEvent);
        sendBoardMessages(getCurrentWhiteboardId(), events);
    }

    /*********************  [管理工作流]管理PPT与多白板 ********************/

    public String createSubBoard() {
        // create a new handler to use.
        String newBoardId = String.format(Locale.US, "android_%s_%d_%d_%s",
                config.getUserId(),
                TimeUtils.getSystemTimestamp(),
                ++pageCounter,
                DEFAULT_BOARD_ID);
        // The id has the form android_<user>_<millis>_<counter>_#DEFAULT, e.g. user u1, time
        // 1700000000000 and counter 3 give android_u1_1700000000000_3_#DEFAULT. Its last
        // underscore segment is #DEFAULT, so extractFid files it under the default group; the
        // switch also sends a page control.
        switchBoardById(newBoardId, true);

        // report the new board
        ReportBase reportData = new ReportCreateBoards(Utils.generateSequence(), System.currentTimeMillis(), Collections.singletonList(newBoardId));
        // The new board is also recorded in the cloud as a ReportCreateBoards entry.
        reportBoardData(Collections.singletonList(reportData));

        return newBoardId;
    }


    @Deprecated
    public void decodeSyncedBoardDataFromFile(final File file) {
        // Decoding runs on a new plain thread, and the events it produces are then posted to the
        // worker thread by handleBoardMessages.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                decodeSyncedBoardData(file);
            }
        });
        thread.start();
    }

    public int deleteBoardById(List<String> boardIds) {
        // Switches to the default board and deletes the listed boards; the page control sent out
        // carries the deletion list.
        return whiteboardPageCtrlById(DEFAULT_BOARD_ID, boardIds, true);
    }

    public int deleteFile(List<String> fids) {
        // Empty input is rejected with -1 before FileManager is touched.
        if (fids == null || fids.isEmpty()) {
            Logger.e(TAG, "deleteFile failed: empty fids");
            return -1;
        }

        // FileManager removes the files and returns the board to show next; an empty id means
        // there is nothing to switch to, so the call fails.
        String switchBoardId = fileManager.deleteFiles(fids);
        if (TextUtils.isEmpty(switchBoardId)) {
            Logger.e(TAG, "deleteFile failed: invalid boardid");
            return -1;
        }

        // switch board and send to remote
        switchBoard(switchBoardId, Collections.<String>emptyList(), fids, true);
        // The switch is sent with the deleted fids so receivers can drop the same files. The new
        // board's stored background is then applied with autoFit true, i.e. FILL_DEFAULT, and an
        // empty url cancels the background instead.
        setBoardBackGround(fileManager.getBackgroundUrlByBoardId(switchBoardId), true,
                new IWbCallBack<String>() {
                    @Override
                    public void onSuccess(String resp) {
                        Logger.i(TAG, "deleteFile::setBoardBackGround onSuccess:" + resp);
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        Logger.e(TAG, "deleteFile::setBoardBackGround::onError: " + errMsg);
                    }
                });

        // Each deleted fid becomes one ReportDeleteFile record, and all of them go out in a single
        // request.
        List<ReportBase> reportDatas = new ArrayList<>();
        for (String fid : fids) {
            ReportBase reportData = new ReportDeleteFile(fid);
            reportDatas.add(reportData);
        }
        reportBoardData(reportDatas);

        return 0;
    }

    /**
     * 获取缓存中的所有html文件和对应的所有白板信息
     */
    public List<FileInfo> getAllFileInfo() {
        return fileManager.getAllFileInfo();
    }

    /**
     *  同步服务器中白板历史数据
     *
     */
    public void getBoardData(final IWbCallBack callback) {
        // As in addFile, history sync starts only after verification succeeds; a failed
        // verification reaches the callback as 30403.
        verifySDK(getReportConfig().getUserId(), getReportConfig().getUserSig(), new IWbCallBack<Integer>() {
            @Override
            public void onSuccess(Integer resp) {
                syncBoardHistory(callback);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Logger.e(TAG,""+errCode);
                Utils.notifyError(callback,"",30403,"errCode: "+errCode+"");
            }
        });
    }

    /**
     * <h1>获取本地所有cache白板的id</h1>
     */
    public List<String> getBoardList() {
        // Rebuilds the shared list from every fid group; within a group, ids come in insertion
        // order.
        boardIdList.clear();
        Set<String> keys = boardHandlers.keySet();
        for (String key : keys) {
            Map<String, WhiteboardDataHandler> handlerMap = boardHandlers.get(key);
            boardIdList.addAll(handlerMap.keySet());
        }

        return boardIdList;
    }

    public WhiteboardConfig getConfig() {
        return config;
    }

    public String getCurrentWhiteboardId() {
        // Lazily creates and selects the default board, so calling this getter can create a board
        // as a side effect.
        if (currentBoardHandler == null) {
            currentBoardHandler = initDefaultBoard(surfaceHolder);
        }
        return currentBoardHandler.getBoardId();
    }

    public List<String> getFidList() {
        List<String> results  = new ArrayList<>();
        // Copies the fid keys into a new list, so the caller's changes do not reach the cache.
        results.addAll(boardHandlers.keySet());
        return results;
    }

    public FileManager getFileManager() {
        return fileManager;
    }

    public WhiteboardReportConfig getReportConfig() {
        // Without a listener a fresh, empty WhiteboardReportConfig is returned, so callers get an
        // object but no room or user data.
        if (eventListener == null) {
            return new WhiteboardReportConfig();
        }
        return eventListener.getReportConfig();
    }
    public long getTimestamp() {
        return TimeUtils.genUpdateTimestamp();
    }

    public Handler getWorkerHandler() {
        return workerHandler;
    }

    /**
     * <h1>白板模块初始化</h1>
     */
    public void init(Context ctx, WhiteboardConfig conf) {
        // Only the application context is kept, so the process-wide singleton holds no Activity.
        context = ctx.getApplicationContext();
        config = conf;
        // A missing surface size defaults to the screen width and a 16:9 height, e.g. width 1080
        // gives 9 * 1080 / 16 = 607.5, truncated to 607.
        if (config.getSurfaceWidth() == 0 || config.getSurfaceHeight() == 0) {
            DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
            final int tempSurfaceWith = dm.widthPixels;
            final int tempSurfaceHeight = (int) (9.f * tempSurfaceWith / 16.f);
            config.setSurfaceSize(tempSurfaceWith, tempSurfaceHeight);
        }

        // The network helpers are built here, so calls that upload, download or post must come
        // after init.
        downloader = new FileDownloader();
        requestSender = new WhiteboardHttpClient();

        // The COS manager gets this manager back as its protocol listener, so its requests return
        // through onProtocolMessageSendRequest, and it is given the worker handler.
        cosUploader = new CosServiceManager(this, workerHandler);
    }

    // 翻下一页
    public int nextPage() {
        // FileManager advances the page; -1 means there is no next page or that it resolves to the
        // board already shown.
        BoardInfo boardInfo = fileManager.nextPage();
        if (boardInfo == null) {
            return -1;
        }

        String nextBoardId = boardInfo.getBoardId();
        if (TextUtils.isEmpty(nextBoardId) || nextBoardId.equals(getCurrentWhiteboardId())) {
            return -1;
        }

        Logger.i(TAG, "nextPage: boardInfo: " + boardInfo.toString());
        // Switches and sends a page control, applies the page's stored background with its stored
        // fill mode when it has a url, then reports the file's new state.
        switchBoardById(nextBoardId, true);
        if (!TextUtils.isEmpty(boardInfo.getBackgroundUrl())) {
            setBoardBackGround(boardInfo.getBackgroundUrl(), FillMode.getFillMode(boardInfo.getFillMode()), nextBoardId, null);
        }

        reportBoardData(Collections.singletonList(fileManager.getCurrentFile().buildFileInfoReport()));
        return 0;
    }

    /**
     * 接收onDrag、onScale事件
     *
     * @param event MotionEvent对象
     */
    public void onBitmapDragOrScale(MotionEvent event) {
        // Pan and scale gestures go to the current board and are ignored when none exists.
        if (currentBoardHandler == null) {
            return;
        }

        // send event to board.
        currentBoardHandler.onTouchPan(event);
    }

    @Override
    public void onDataRefetch(final String ownerId, final String boardId, final long seq) {
        // The refetch waits 500 ms on the reporter thread, then fetches the single line identified
        // by owner, board and seq and applies it the same way as synced history. Errors are
        // dropped.
        reporterHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final long startTime = System.currentTimeMillis();
                getSpecificLine(ownerId, boardId, seq, new IWbCallBack<List<ReportBase>>() {
                    @Override
                    public void onSuccess(List<ReportBase> resp) {
                        // Time spent on the request, sent with the get_line analytics event.
                        long consume = System.currentTimeMillis() - startTime;
                        applyReportData(resp);

                        ReporterManager.getInstance().report(new ReportBuilder("get_line")
                                .setTimeConsume(consume)
                                .setActionInfo(String.format(Locale.getDefault(), "owner = %s, boardId = %s, seq = %d",
                                        ownerId, boardId, seq)));
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                    }
                });
            }
        }, 500);
    }

    @Override
    public void onProtocolMessageSendRequest(CommandInfo commandInfo, String requestBody, IWbCallBack<String> callback) {
        // COS protocol requests go out through the shared HTTP path under the cos service name.
        postRequest("cos", commandInfo, requestBody, callback);
    }

    public void onReceive(final String remoteBoardId, final byte[] data) {
        // Incoming data is dropped until verifySDK has authorized the SDK.
        if (authLevel == AUTHORIZE_NONE) {
            Log.e(TAG, "");
            return;
        }

        // Decoding is posted to the worker thread, so messages are applied one at a time in
        // arrival order.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                decodeBoardMsg(remoteBoardId, data);
            }
        });
    }

    /**
     * Only the current board is downloaded again; other boards fetch their background when a page
     * control switches to them.
     */
    @Override
    public void onRedownloadBackground(final String boardId) {
        // only download current board, others will be download when pagectrl switch them.
        if (!getCurrentWhiteboardId().equals(boardId)) {
            return;
        }

        final String downloadUrl = fileManager.getBackgroundUrlByBoardId(boardId);
        if (TextUtils.isEmpty(downloadUrl)) {
            Log.i(TAG, "onRedownloadBackground: nothing to download");
            return;
        }

        // The download runs on the worker thread, while the analytics report below is sent right
        // away, before the download completes.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "onRedownloadBackground: onRedownloadBackground");
                downloadBackground(downloadUrl, boardId);
            }
        });

        ReporterManager.getInstance().report(new ReportBuilder("")
                .setActionInfo("onRedownloadBackground")
                .setBoardId(boardId)
                .setUrl(downloadUrl));
    }

    @Override
    public void onTextHide() {
        // Forwarded only when a text editor listener is set.
        if (textEditorListener != null) {
            textEditorListener.onTextHide();
        }
    }

    @Override
    public void onTextInputeLayoutChange(int layoutHeight, int bottomPadding) {
        if (textEditorListener != null) {
            // The text config is rebuilt from the manager's config each time, so the listener sees
            // the current color, size and style.
            TextConfig config = new TextConfig.Builder()
                    .textColor(this.config.getTextColor())
                    .textSize(this.config.getTextSize())
                    .textStyle(this.config.getFontStyle())
                    .build();
            textEditorListener.onTextInputLayoutChange(layoutHeight, bottomPadding, config);
        }
    }

    @Override
    public void onTextReEdit(String content, long updateTimestamp, int textRowIndex, int textColumnIndex, TextConfig textConfig) {
        if (textEditorListener != null) {
            textEditorListener.onTextReEdit(content, updateTimestamp, textRowIndex, textColumnIndex, textConfig);
        }
    }

    /**
     * <p>将触摸事件交给当前白板绘制</p>
     */
    public void onTouchEvent(MotionEvent event) {
        if (currentBoardHandler == null) {
            return;
        }

        // Drawing touches go to the current board only.
        currentBoardHandler.onTouchDraw(event);
    }

    // 翻上一页
    public int prePage() {
        // Mirror of nextPage: -1 when there is no previous page or when it is the board already
        // shown.
        BoardInfo boardInfo = fileManager.prePage();
        if (boardInfo == null) {
            return -1;
        }

        String preBoardId = boardInfo.getBoardId();
        if (TextUtils.isEmpty(preBoardId) || preBoardId.equals(getCurrentWhiteboardId())) {
            return -1;
        }

        Logger.i(TAG, "prePage: boardInfo: " + boardInfo.toString());
        switchBoardById(preBoardId, true);
        String bgUrl = boardInfo.getBackgroundUrl();
        FillMode backGroundScaleMode = FillMode.getFillMode(boardInfo.getFillMode());
        if (!TextUtils.isEmpty(bgUrl)) {
            setBoardBackGround(bgUrl, backGroundScaleMode, preBoardId, null);
        }

        reportBoardData(Collections.singletonList(fileManager.getCurrentFile().buildFileInfoReport()));
        return 0;
    }

    /**
     * <p>重做当前白板的最后一条绘制</p>
     */
    public int redo() {
        // Delegates to the current board and returns 0 even when none exists.
        if (currentBoardHandler != null)
            currentBoardHandler.redo();
        return 0;
    }

    /**
     * 释放 WhiteboardManager 占有的资源，放到工作线程执行
     */
    public void release() {
        // Posted to the worker thread, so it runs after messages already queued there;
        // releaseInternal then drops whatever is queued behind it.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseInternal();
            }
        });
    }

    /**
     * <p>网络传输</p>
     */
    public void sendToRemote(String boardId, String identifier, List<BaseAction> actionList) {
        // An empty action list and an unauthorized SDK both end the call before anything is built.
        if (actionList == null || actionList.isEmpty()) {
            Logger.e(TAG, "sendToRemote: empty actions, nothing to do");
            return;
        }

        if (authLevel == AUTHORIZE_NONE) {
            Log.e(TAG, "");
            return;
        }

        // All actions are wrapped in a single event for the given board and identifier.
        List<WhiteboardEvent> eventList = new LinkedList<>();
        WhiteboardEvent event = new WhiteboardEvent(identifier, boardId);
        event.getActions().addAll(actionList);
        eventList.add(event);

        sendBoardMessages(boardId, eventList);
    }

    /**
     * <p>设置当前白板背景色</p>
     */
    public void setBackgroundColor(int backgroundColor) {
        // By default the color is local to the current board and synced.
        setBackgroundColor(backgroundColor, false, true);
    }

    /**
     * <p>设置当前白板背景色</p>
     */
    public void setBackgroundColor(int backgroundColor, boolean isGlobal, boolean sync) {
        // A global color passes an empty board id and is applied to every cached board; otherwise
        // only the current board changes.
        setBackgroundColorInternal(backgroundColor, isGlobal ? "" : getCurrentWhiteboardId(), isGlobal, sync);
    }

    public void setBoardBackGround(final String bgImage, final FillMode isFill, final IWbCallBack<String> callback) {
        setBoardBackGround(bgImage, isFill, getCurrentWhiteboardId(), callback);
    }

    public void setBoardBackGround(final String bgImage, final FillMode isFill, final String boardId, final IWbCallBack<String> callback) {
        Logger.i(TAG, "setBoardBackGround: " + bgImage + "" + getCurrentWhiteboardId());
        // An empty image cancels the background. The current board's bitmap is cleared, a
        // CancelBgAction is sent for boardId, and the callback is not used on this path.
        if (TextUtils.isEmpty(bgImage)) {
            // send remote message.
            long timestamp = setBackgroundBitmap(getCurrentWhiteboardId(), null, null);
            sendBackgroundMessage(timestamp, 0, null, boardId);
            return;
        }

        // Any url starting with http, which includes https, is downloaded; every other string is
        // treated as a local path and uploaded first.
        if (bgImage.startsWith("http") || bgImage.startsWith("https")) {
            handleNetworkPicture(bgImage, isFill, boardId, callback);
            return;
        }

        setBoardBackgroundFromFile(bgImage, isFill, boardId, callback);
    }

    public void setBoardBackGround(final String bgImage, final boolean autoFit, final IWbCallBack<String> callback) {
        // autoFit true picks FILL_DEFAULT, which setBitmapWithFit resolves to horizontal or
        // vertical by aspect ratio; false passes FILL_FILL, which setBitmapWithFit leaves
        // unchanged.
        setBoardBackGround(bgImage, autoFit ? FillMode.FILL_DEFAULT : FillMode.FILL_FILL,
                getCurrentWhiteboardId(),
                callback);
    }

    /**
     * <p>{@see WhiteboardConfig#setCornerRadius(float)}</p>
     */
    public void setCornerRadius(float cornerRadius) {
        config.setCornerRadius(cornerRadius);
    }

    /**
     * 设置COS上传图片的参数信息
     */
    public void setCosConfig(CosConfig cosConfig) {
        // Requires init, because the uploader is created there.
        cosUploader.setConfig(cosConfig);
    }

    /**
     * <p>设置画笔的样式为虚线/实线</p>
     */
    @Deprecated
    public void setDottedEnable(boolean enable) {
        config.setDottedEnable(enable);
    }

    /**
     * <p>设置白板事件回调对象</p>
     */
    public void setEventListener(WhiteboardEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * <p>设置文件信息变化回调对象</p>
     */
    public void setFileInfoChangedListener(FileInfoChangedListener fileInfoChangedListener) {
        this.fileInfoChangedListener = fileInfoChangedListener;
    }

    /**
     * <p>设置画笔的基本图形</p>
     */
    public void setFillStyle(Paint.Style fillStyle) {
        config.setFillStyle(fillStyle);
    }

    /**
     * <p>设置全局背景色，控制多个页面的背景色</p>
     */
    public void setGlobalBackgroundColor(int backgroundColor) {
        setBackgroundColor(backgroundColor, true, true);
    }

    /***************** 画笔样式设置******************/
    /**
     * <p>设置重绘间隔ms</p>
     */
    public void setInvalidatePeriod(int invalidatePeriod) {
        config.setInvalidatePeriod(invalidatePeriod);
    }

    public void setPaintColor(int paintColor) {
        config.setPaintColor(paintColor);
    }

    public void setPaintSize(int paintSize) {
        config.setPaintSize(paintSize);
    }

    public void setPaintType(PaintType paintType) {
        // The text editor is hidden when the type in effect before this call is not TEXT; the new
        // type is then stored and passed to the current board.
        if (config.getPaintType() != PaintType.TEXT && textEditorListener != null) {
            textEditorListener.onTextHide();
        }

        config.setPaintType(paintType);
        if (currentBoardHandler != null)
            currentBoardHandler.onPaintTypeChanged(paintType);
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        // The first surface creates the default board; later surfaces only refresh the current
        // handler's context.
        this.surfaceHolder = surfaceHolder;
        if (currentBoardHandler == null) {
            initDefaultBoard(this.surfaceHolder);
        } else {
            currentBoardHandler.updateContext(context, this);
        }
    }

    public void setTargetFator(float targetFator) {
        // The argument is stored inverted, e.g. 0.5625 gives 1 / 0.5625 ≈ 1.78, the 16:9
        // width-to-height ratio compared in setBitmapWithFit and given to the render manager.
        this.targetFactor = 1.f / targetFator;
        renderManager.setAspectRatio(this.targetFactor);
    }

    public void setTextColor(int textColor) {
        config.setTextColor(textColor);
        // Each text setter sends the full text config to the editor listener.
        notifyTextConfigChange();
    }

    public void setTextEditorEventListener(TextEditListener textEditorListener) {
        this.textEditorListener = textEditorListener;
    }

    public void setTextSize(int textSize) {
        config.setTextSize(textSize);
        notifyTextConfigChange();
    }

    public void setTextStyle(int textStyle) {
        config.setFontStyle(textStyle);
        notifyTextConfigChange();
    }

    /**
     * <p>设置发送线段时间间隔ms</p>
     */
    public void setTimePeriod(int timePeriod) {
        config.setTimePeriod(timePeriod);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int viewWidth, int viewHeight) {
        Logger.i(TAG, String.format(Locale.getDefault(), "surfaceChanged surface size: %d x %d)", viewWidth, viewHeight));

        this.surfaceHolder = holder;
        // The new size is stored before the current handler is re-initialized, so the handler lays
        // out against the new surface.
        config.setSurfaceSize(viewWidth, viewHeight);

        renderManager.surfaceChanged(holder, viewWidth, viewHeight);

        if (currentBoardHandler != null) {
            currentBoardHandler.init(config);
            renderManager.updateDataHandler(currentBoardHandler, config);
        }

        Logger.i(TAG, String.format(Locale.getDefault(), "surfaceChanged saved config surface size: %d x %d)", config.getSurfaceWidth(), config.getSurfaceHeight()));
    }

    public void surfaceDestroy() {
        // Drops the holder; handlers created afterwards get a null holder until setSurfaceHolder
        // or surfaceChanged provides one.
        surfaceHolder = null;
        renderManager.surfaceDestroyed();
    }

    public int switchBoardById(String boardId, boolean sendDraw) {
        // Switches without deleting any boards or files.
        return switchBoard(boardId, Collections.<String>emptyList(), Collections.<String>emptyList(), sendDraw);
    }

    public int switchFile(String fid) {
        // FileManager selects the file and returns its current board; -1 when the file is unknown
        // or its board is already shown.
        BoardInfo boardInfo = fileManager.swithFile(fid);
        if (boardInfo == null) {
            Logger.e(TAG, "switchFile failed, not found target board info.");
            return -1;
        }

        String newBoardId = boardInfo.getBoardId();
        if (TextUtils.isEmpty(newBoardId) || newBoardId.equals(getCurrentWhiteboardId())) {
            Logger.e(TAG, "invalid boardid:" + newBoardId);
            return -1;
        }

        switchBoardById(newBoardId, true);

        if (!TextUtils.isEmpty(boardInfo.getBackgroundUrl())) {
            // A file switched to here always uses FILL_DEFAULT rather than the page's stored fill
            // mode.
            setBoardBackGround(boardInfo.getBackgroundUrl(), FillMode.FILL_DEFAULT, newBoardId, null);
        }

        reportBoardData(Collections.singletonList(fileManager.getCurrentFile().buildFileInfoReport()));
        return 0;
    }

    /**
     * <p>撤消当前白板的最后一条绘制</p>
     */
    public int undo() {
        if (currentBoardHandler != null)
            currentBoardHandler.undo();
        return 0;
    }

    /***************** 更新/删除文件 ******************/

    public void updateCurrentFillMode(FillMode isFill) {
        // Under syncLock, so this does not interleave with a board switch or a bitmap update. The
        // render mode changes, the page's stored mode is updated along with its current url, and a
        // background message with the same url and mode is sent.
        synchronized (syncLock) {
            Logger.i(TAG, "updateCurrentFillMode: mode = " + isFill);
            renderManager.setFillMode(isFill);
            updatePageBackground(getCurrentWhiteboardId(),
                    fileManager.getBackgroundUrlByBoardId(getCurrentWhiteboardId()),
                    isFill.getValue());

            // send to remote
            sendBackgroundMessage(Utils.generateSequence(), isFill.getValue(),
                    fileManager.getBackgroundUrlByBoardId(getCurrentWhiteboardId()),
                    getCurrentWhiteboardId());
        }
    }

    /**
     * <p>白板翻页控制</p>
     */
    public int whiteboardPageCtrlById(String currentBoardId,
                               List<String> deleteAtfters,
                               boolean sendDraw) {
        // An empty id falls back to the default board.
        if (TextUtils.isEmpty(currentBoardId)) {
            currentBoardId = WhiteboardManager.DEFAULT_BOARD_ID;
        }

        // The switch, along with its page control when sendDraw is true, happens before the
        // deletions below, so the deletion list goes out with it.
        int switchRet = switchBoard(currentBoardId, deleteAtfters, Collections.<String>emptyList(), sendDraw);

        if (deleteAtfters == null || deleteAtfters.isEmpty()) {
            return switchRet;
        }

        // This method does not delete the default board; its id is removed from the caller's own
        // list.
        if (deleteAtfters.contains(WhiteboardManager.DEFAULT_BOARD_ID)) {
            Logger.e(TAG, "whiteboardPageCtrlById: not allow to delete default board.");
            deleteAtfters.remove(WhiteboardManager.DEFAULT_BOARD_ID);
        }

        List<String> deleteBoardIds = new ArrayList<>();
        for (String boardId : deleteAtfters) {
            if (DEFAULT_BOARD_ID.equals(boardId)) {
                continue; // skip default board
            }

            // Each listed board leaves both FileManager's pages and the handler cache.
            deleteBoardIds.add(boardId);
            deleteBoardHandler(boardId);
            if (currentBoardHandler.getBoardId().equals(boardId) && TextUtils.isEmpty(currentBoardId)) {
                currentBoardId = DEFAULT_BOARD_ID;
            }
        }

        return switchRet;
    }

    /********************************          内部函数         ********************************/

    private int addFileInternal(final String path, final IWbProgressCallBack<FileInfo> callback) {
        // Input checks, in order: empty path gives 30007, unsupported extension 30006, missing
        // file 30008. Each ends with one error callback and -1.
        final int errCode;
        final String errMsg;
        if (TextUtils.isEmpty(path)) {
            Logger.w(TAG, "invalid file path");
            errCode = 30007;
            errMsg = "invalid file path";
        } else if (!isSupportedFileType(path)) {
            Logger.w(TAG, "not support file type");
            errCode = 30006;
            errMsg = "not support file type";
        } else if (new File(path).exists()) {
            // A valid file is uploaded to COS with progress forwarded, and on success its file
            // info is registered under a new fid with the uploaded url.
            cosUploader.uploadFile(path, new IWbProgressCallBack<String>() {
                @Override
                public void onError(String module, int errCode, String errMsg) {
                    Utils.notifyError(callback, module, errCode, errMsg);
                }
                @Override
                public void onSuccess(final String netUrl) {
                    final String fid = generateBoardId();
                    fileManager.getFileInfo(fid)
                            .setUid(getConfig().getUserId())
                            .setFileName(FileUtils.getFileName(path))
                            .setGenerateTimestamp(TimeUtils.getSystemTimestamp())
                            .setPlatform("android")
                            .setFileNetUrl(netUrl, true);
                    // The page count is fetched from the url of preview page 1, and onFileReady
                    // then switches to the file.
                    downloader.fetchPageCount(fileManager.getFileInfo(fid).getPreviewUrlByIndex(1),
                            new IWbCallBack<Integer>() {
                                @Override
                                public void onSuccess(Integer resp) {
                                    onFileReady(fid, resp, callback);
                                }

                                @Override
                                public void onError(String module, int errCode, String errMsg) {
                                    Utils.notifyError(callback, module, errCode, errMsg);
                                }
                            });
                }
                @Override
                public void onPrgress(int progress) {
                    Utils.notifyProgress(callback, progress);
                }
            });
            return 0;
        } else {
            Logger.w(TAG, "addFile->file not found");
            errCode = 30008;
            errMsg = "file not found";
        }

        Utils.notifyError(callback, "", errCode, errMsg);
        return -1;
    }

    /**
     * <p>切换当前白板并做相应的操作</p>
     *
     * @param switchBoardId 切换到目标白板的id
     * @param deleteBoards  主动删除的白板id
     * @param deleteFiles     主动删除的文件id
     * @param sendDraw      是否发送draw命令
     */
    private int switchBoard(String switchBoardId, List<String> deleteBoards, List<String> deleteFiles, boolean sendDraw) {
        // Returns -1 both for an empty id and when the board is already current. In the second
        // case the page control is still sent when sendDraw is true.
        if (TextUtils.isEmpty(switchBoardId)) {
            Logger.e(TAG, "switchBoardId: invalid board id ");
            return -1;
        }

        if (currentBoardHandler != null && currentBoardHandler.getBoardId().equals(switchBoardId)) {
            Logger.i(TAG, "Already current page, no need to switch.");
            if (sendDraw) {
                sendPageCtrl(switchBoardId, deleteBoards, deleteFiles);
            }
            return -1;
        }

        // switch handler.
        synchronized (syncLock) {
            // Under syncLock: the old handler is paused, the target is fetched or created,
            // re-initialized with the current config and handed to the render manager, so these
            // steps do not interleave with setBackgroundBitmap or updateCurrentFillMode.
            if (currentBoardHandler != null) {
                currentBoardHandler.pause();
            }

            currentBoardHandler = getOrCreateBoardHandler(switchBoardId, surfaceHolder);
            currentBoardHandler.init(config);
            renderManager.updateDataHandler(currentBoardHandler, config);
            Logger.i(TAG, "switchBoardById: updateDataHandler: " + switchBoardId + " sync: " + sendDraw);
        }

        // sync file manager.
        fileManager.switchToBoardId(switchBoardId);

        // send to remote
        if (sendDraw) {
            // The page control goes out only after the local switch and FileManager's update are
            // complete.
            sendPageCtrl(switchBoardId, deleteBoards, deleteFiles);
        }

        return 0;
    }

    /**
     * Bitmap创建后自动填充
     *
     * @param bm       Bitmap对象
     * @param fillMode {@link FillMode} 为FILL_HORIZONTAL、FILL_VERTICAL或FILL_DEFAULT时按宽高比自动选择合适的填充方式
     */
    private long setBitmapWithFit(String boardId, Bitmap bm, FillMode fillMode) {
        FillMode resultFillMode;
        // The auto modes are resolved by comparing width/height with targetFactor. With the
        // default 16/9 ≈ 1.78, a 1920x1080 bitmap (1.78) fills horizontally and a 1080x1920 one
        // (0.56) vertically; other modes, or a null bitmap, pass through unchanged.
        switch (fillMode) {
            case FILL_HORIZONTAL:
            case FILL_VERTICAL:
            case FILL_DEFAULT:
                resultFillMode = fillMode;
                if (bm != null) {
                    // 宽高比 >= targetFactor，水平铺满；否则垂直铺满；
                    float bitmapFactor = bm.getWidth() * 1.f / bm.getHeight();
                    if (bitmapFactor >= targetFactor) {
                        resultFillMode = FillMode.FILL_HORIZONTAL;
                    } else {
                        resultFillMode = FillMode.FILL_VERTICAL;
                    }
                }
                break;
            default:
                resultFillMode = fillMode;
        }

        // Returns the sequence from setBackgroundBitmap, which callers use as the timestamp of the
        // background message.
        return setBackgroundBitmap(boardId, bm, resultFillMode);
    }

    /**
     *<h1> 初始化手机白板对象</h1>
     */
    private synchronized WhiteboardDataHandler initDefaultBoard(SurfaceHolder surfaceHolder) {
        // Synchronized on the manager; it makes the default board current, creating its handler if
        // needed.
        currentBoardHandler = getOrCreateBoardHandler(DEFAULT_BOARD_ID, surfaceHolder);
        return currentBoardHandler;
    }

    /**
     *<h1> [管理工作流]获取或者创建一个白板对象</h1>
     */
    private WhiteboardDataHandler getOrCreateBoardHandler(String boardId, SurfaceHolder surfaceHolder) {
        // An empty id maps to the default board.
        if (TextUtils.isEmpty(boardId)) {
            boardId = DEFAULT_BOARD_ID;
        }

        WhiteboardDataHandler boardHandler = null;
        // Handlers are grouped by the part of the id after its last underscore, and a new group
        // gets an insertion-ordered map.
        String fid = extractFid(boardId);
        if (boardHandlers.containsKey(fid)) {
            if (boardHandlers.get(fid).containsKey(boardId)) {
                boardHandler = boardHandlers.get(fid).get(boardId);
            }
        } else {
            boardHandlers.put(fid, new LinkedHashMap<String, WhiteboardDataHandler>());
        }

        if (boardHandler == null) {
            // A new handler is stored in its group; an existing one has its context and listener
            // refreshed instead.
            boardHandler = new WhiteboardDataHandler(boardId, context, this);
            boardHandlers.get(fid).put(boardId, boardHandler);
        } else {
            boardHandler.updateContext(context, this);
        }

        return boardHandler;
    }

    private String generateBoardId() {
        return String.format(Locale.getDefault(),
                "",
                System.currentTimeMillis());
    }

    private void setBackgroundColorInternal(int backgroundColor, String boardId, boolean isGlobal, boolean sync) {
        Logger.i(TAG, "setBackgroundColor:: backgroundColor: " + backgroundColor + " boardId: " + boardId + " global: " + isGlobal + " sync: " + sync);

        // 1. local process
        WhiteboardDataHandler handler;
        // Global: the color is saved in config and applied to every cached handler, and the
        // current handler is set as well.
        if (isGlobal) {
            config.setBackgroundColor(backgroundColor);

            // set all boards background color
            Set<Map.Entry<String, HashMap<String, WhiteboardDataHandler>>> handlerMap = boardHandlers.entrySet();
            for (Map.Entry<String, HashMap<String, WhiteboardDataHandler>> entry : handlerMap) {
                HashMap<String, WhiteboardDataHandler> childMap = entry.getValue();
                for (Map.Entry<String, WhiteboardDataHandler> e : childMap.entrySet()) {
                    WhiteboardDataHandler dataHandler = e.getValue();
                    if (dataHandler == null) {
                        continue;
                    }
                    dataHandler.setBackgroundColor(backgroundColor);
                }
            }

            // sync current board background color
            if (currentBoardHandler != null) {
                handler = currentBoardHandler;
                handler.setBackgroundColor(backgroundColor);
            }
        } else {
            // Board-local: an empty id is ignored; otherwise the handler is created if the board
            // has not been seen yet.
            if (TextUtils.isEmpty(boardId)) {
                Log.i(TAG, "setBackgroindColor: invalid boardid");
                return;
            }

            handler = getOrCreateBoardHandler(boardId, surfaceHolder);  // may new one
            handler.setBackgroundColor(backgroundColor);
        }

        // 2. send remote message
        if (!sync) {
            return;
        }
        sendBackgroundColorMessage(backgroundColor, isGlobal);
    }

    private void sendBackgroundColorMessage(int backgroundColor, boolean isGlobal) {
        List<WhiteboardEvent> events = new LinkedList<>();
        // The action carries the color and the global flag and is stamped with the current board
        // id.
        WhiteboardEvent whiteboardEvent = new WhiteboardEvent(config.getUserId(), getCurrentWhiteboardId());
        long timeStamp = Utils.generateSequence();
        BgColorAction bgColorAction = new BgColorAction(timeStamp, backgroundColor, isGlobal);
        bgColorAction.setIdentifier(getConfig().getUserId());
        bgColorAction.setBoardId(getCurrentWhiteboardId());
        whiteboardEvent.addAction(bgColorAction);
        events.add(whiteboardEvent);
        sendBoardMessages(getCurrentWhiteboardId(), events);
    }

    /**
     *<h1> 本地操作之后同步远端</h1>
     */
    private void sendBackgroundMessage(long timestamp, int mode, String url, String boardId) {
        Log.i(TAG, "sendBackgroundMessage: mode = " + mode + ", url = " + url + ", boardId = " + boardId);

        // An empty url sends a CancelBgAction; otherwise a BgImageAction with the url and fill
        // mode is sent for boardId.
        List<WhiteboardEvent> events = new LinkedList<>();
        WhiteboardEvent whiteboardEvent = new WhiteboardEvent(config.getUserId(), boardId);
        if (TextUtils.isEmpty(url)) {
            whiteboardEvent.addAction(new CancelBgAction(timestamp));
        } else {
            BgImageAction bgImageAction = new BgImageAction(timestamp, url, mode, 0);
            bgImageAction.setIdentifier(config.getUserId());
            bgImageAction.setBoardId(boardId);
            whiteboardEvent.addAction(bgImageAction);
        }

        events.add(whiteboardEvent);
        sendBoardMessages(boardId, events);
    }

    /**
     *<h1> 同步服务器中的白板历史数据</h1>
     */
    private void syncBoardHistory(final IWbCallBack callback) {
        // Refused with 30403 until the SDK is authorized.
        if (authLevel == AUTHORIZE_NONE) {
            Logger.e(TAG,"");
            Utils.notifyError(callback,"",30403,"");
            return;
        }

        // 1. clear all data
        clearCache();
        // The cache is cleared and the finished flag reset before the first page is requested with
        // first_time true.
        historyFinished.set(false);

        final List<ReportBase> history = new LinkedList<>();

        // 2. sync data from remote.
        getBoardDataSync(new IWbCallBack<List<ReportBase>>() {
            @Override
            public void onSuccess(final List<ReportBase> resp) {
                // Each page is kept for the final callback and applied on the worker thread as it
                // arrives. While the server says more remains, this same callback object requests
                // the next page with first_time false, and the caller gets the whole history only
                // once is_finish is true.
                history.addAll(resp);

                if (!historyFinished.get()) {
                    Logger.i(TAG, "sync whiteboard history drawing dada successfully, but not finished yet, sync again.");
                    workerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            applyReportData(resp);
                        }
                    });
                    requestBoardData(this, false);
                } else {
                    workerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            applyReportData(resp);
                        }
                    });
                    Utils.notifySuccess(callback, history);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Utils.notifyError(callback, module, errCode, errMsg);
            }
        });
    }

    private void requestBoardData(final IWbCallBack<List<ReportBase>> callback, boolean isFirstTime) {
        // Requests one page of history for the room in the report config, with a fresh seq and
        // version 1; the response goes through parseBoardDataResponse.
        try {
            // req
            CommandInfo commandInfo = new CommandInfo("", "");
            JSONObject json = commandInfo.toJson();
            if (getReportConfig() == null) {
                Utils.notifyError(callback, "", -1,
                        "Invalid WhiteboardReportConfig: WhiteboardEventListener not set yet.");
                return;
            }

            json.put("conf_id", getReportConfig().getAvroomId());
            json.put("first_time", isFirstTime);
            json.put("seq", Utils.generateSequence());
            json.put("version", 1);
            Logger.i(TAG, "getBoardData: req :: " + json.toString());

            // send remote
            postRequest("whiteboard", commandInfo, json.toString(), new IWbCallBack<String>() {
                @Override
                public void onSuccess(String resp) {
                    Logger.i(TAG, "getBoardData: rsp ::" + resp);
                    parseBoardDataResponse(resp, callback);
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    Utils.notifyError(callback, module, errCode, errMsg);
                }
            });
        } catch (Exception e) {
            Utils.notifyError(callback, "", -1, e.toString());
        }
    }

    /**
     * <p>发送添加文件通知</p>
     */
    private void sendAddFileAction(AddFileAction addFileAction) {
        // Sent as a one-action event on the current board, under the same auth check as
        // sendToRemote.
        Logger.i(TAG, "sendAddFileAction: " + addFileAction.toString());
        sendToRemote(currentBoardHandler.getBoardId(), config.getUserId(), Collections.<BaseAction>singletonList(addFileAction));
    }

    private void handleClearGroupDraw(ClearGroupDrawAction action) {
        // For each fid, every cached board of that group is cleared locally, and so is the current
        // board whenever its id contains the fid as a substring.
        for (String fid : action.getFids()) {
            Log.i(TAG, "handleClearDrawByGroupId: " + fid);
            if (boardHandlers.containsKey(fid)) {
                Map<String, WhiteboardDataHandler> whiteboardDataHandlers = boardHandlers.get(fid);
                Set<String> boardIds = whiteboardDataHandlers.keySet();
                for (String boardId : boardIds) {
                    WhiteboardDataHandler handler = whiteboardDataHandlers.get(boardId);
                    if (handler == null) {
                        continue;
                    }

                    // clear current all boards.
                    handler.clearBoard(false);
                }
            }

            if (currentBoardHandler.getBoardId().contains(fid)) {
                currentBoardHandler.clearBoard(false);
            }
        }
    }

    private void handleDragAction(DragAction action) {
        // The handler is looked up or created through getOrCreateBoardHandler. Offsets arrive in
        // 1/10000 of the surface size, e.g. xOffset 2500 on a 1080-wide surface gives 270 px; the
        // scale is taken as the final value and clampTranslation runs afterwards.
        String boardId = action.getBoardId();
        String fid = extractFid(action.getBoardId());
        WhiteboardDataHandler dataHandler;
        if (boardHandlers.containsKey(fid) && !boardHandlers.get(fid).containsKey(boardId) && boardHandlers.get(fid).get(boardId) != null) {
            dataHandler = boardHandlers.get(fid).get(boardId);
        } else {
            dataHandler = getOrCreateBoardHandler(boardId, surfaceHolder);  // may new one
        }
        dataHandler.setTranslateX(action.getXOffset() * getInstance().getConfig().getSurfaceWidth() / 10000f);
        dataHandler.setTranslateY(action.getYOffset() * getInstance().getConfig().getSurfaceHeight() / 10000f);
        dataHandler.setScale(action.getScale());// 最终比例
        dataHandler.clampTranslation();
        Logger.i(TAG, "handleDragAction: " + action.toString());
    }

    /***
     * <p>处理翻页控制</p>
     *
     * @param action
     */
    private void handlePageCtrl(PageCtrlAction action) {
        // Applies a remote page control without sending one back (sendDraw false), then deletes
        // the files it lists.
        String switchPageId = action.getSwitchPageId();
        whiteboardPageCtrlById(switchPageId, action.getDeleteBoards(), false);
        handleFileDelete(action.getDeleteFiles());

        ReporterManager.getInstance().report(new ReportBuilder("switch_board", 0)
                .setBoardId(getCurrentWhiteboardId())
                .setToBoardId(switchPageId)
                .setOperator(action.getIdentifier())
                .setSeq(action.getSeq()));

        // download image.
        String downloadUrl = fileManager.getBackgroundUrlByBoardId(switchPageId);
        // The background is downloaded only when the switched page has a url and is the board the
        // render manager now shows.
        if (TextUtils.isEmpty(downloadUrl)) {
            Logger.i(TAG, "handleBoardSwitch: no need down background");
            return;
        }

        if (switchPageId.equals(renderManager.getDataHandler().getBoardId())) {
            downloadBackground(downloadUrl, switchPageId);
        }
    }

    /**
     * 远端线性数据的解析入口
     */
    private void handleBoardMessage(WhiteboardEvent event) {
        // Each action is first handled here for its manager-level effects, and afterwards the
        // whole action list is passed to the board's data handler.
        String boardId = event.getBoardId();
        List<BaseAction> actionList = event.getActions();
        for (BaseAction action : actionList) {

            switch (action.getType()) {
                case PAGE_CTRL: {
                    // Page controls are applied only when their seq exceeds lastSeq, which only
                    // releaseInternal resets. With lastSeq 10, seq 9 is logged and skipped, while
                    // seq 11 is applied and becomes lastSeq.
                    PageCtrlAction actionCast = (PageCtrlAction) action;

                    // first, do not apply the old action.
                    if (actionCast.getSeq() > lastSeq) {
                        Logger.i(TAG, "onReceive: PageCtrlAction: " + actionCast.toString());
                        lastSeq = actionCast.getSeq();
                        lastPageCtrlAction = actionCast;
                        handlePageCtrl(actionCast);
                    } else {
                        Logger.e(TAG, "onReceive: delay action ::: PageCtrlAction :: seq:::" + actionCast.toString());
                    }
                    break;
                }
                case UPDATE_BG: {
                    BgImageAction bgImageAction = (BgImageAction) action;
                    Logger.i(TAG, "onReceive: BgImageAction: " + bgImageAction.toString());
                    // The board is registered as a page and its url and mode are stored before
                    // deciding whether to download.
                    fileManager.addPage(boardId);

                    updatePageBackground(bgImageAction.getBoardId(), bgImageAction.getUrl(), bgImageAction.getMode());

                    // Download only for the current board. With no page control seen yet, the
                    // action's board must be current; with one, it must also be the board that
                    // control switched to; otherwise only the stored url changes.
                    if (lastPageCtrlAction == null) {
                        if (!action.getBoardId().equals(getCurrentWhiteboardId())){
                            break;
                        }
                    } else if (lastPageCtrlAction != null && (lastPageCtrlAction.getSwitchPageId()).equals(action.getBoardId())) {
                        if (!getCurrentWhiteboardId().equals(action.getBoardId())) {
                            break;
                        }
                        Logger.i(TAG, "current board:::onReceive: downloadBitmap::BgImageAction: " + bgImageAction.toString());
                    } else {
                        break;
                    }

                    // The url is read back from FileManager rather than from the action, and the
                    // download is tagged with the current board id.
                    String url = fileManager.getBackgroundUrlByBoardId(action.getBoardId());
                    downloadBackground(url, getCurrentWhiteboardId());
                    break;
                }
                // CANCEL_BG and CLEAR both clear the bitmap and the stored url, reset the mode to
                // FILL_DEFAULT, and clear the rendered background only when the board is current.
                case CANCEL_BG:
                    Logger.i(TAG, "onReceive: CANCEL_BG" + action.toString());
                    setBackgroundBitmap(action.getBoardId(), null, null);
                    updatePageBackground(action.getBoardId(), "", FillMode.FILL_DEFAULT.getValue());

                    if (!getCurrentWhiteboardId().equals(action.getBoardId())) {
                        break;
                    }
                    renderManager.clearBackground();
                    break;
                case CLEAR:
                    setBackgroundBitmap(action.getBoardId(), null, null);
                    updatePageBackground(action.getBoardId(), "", FillMode.FILL_DEFAULT.getValue());
                    if (!getCurrentWhiteboardId().equals(action.getBoardId())) {
                        break;
                    }
                    renderManager.clearBackground();
                    break;
                case BG_COLOR:
                    BgColorAction bgColorAction = (BgColorAction) action;
                    // Applied locally with sync false, so the color is not sent back out.
                    setBackgroundColorInternal(bgColorAction.getColor(), bgColorAction.getBoardId(), bgColorAction.isGlobal(), false);
                    break;
                case CLEAR_GROUP_DRAW:
                    ClearGroupDrawAction clearGroupDrawAction = (ClearGroupDrawAction) action;
                    handleClearGroupDraw(clearGroupDrawAction);
                    break;
                case ADD_FILE:
                    AddFileAction addFileAction = (AddFileAction) action;
                    Logger.d(TAG, "handleDataReceived: AddFileAction: " + addFileAction.toString());

                    // Creates or updates the file info for the announced fid from the action.
                    fileManager.getFileInfo(addFileAction.getFid()).updateFromAddFileAction(addFileAction);
                    break;
                case DRAG:
                    DragAction dragAction = (DragAction) action;
                    handleDragAction(dragAction);
                default:
                    // 其他交给数据处理对象处理
                    break;
            }
        }

        // Every action goes to the data handler of the event's board, including those handled
        // above, and a handler is created if the board is new. The render manager is refreshed
        // only when it already shows that board.
        List<BaseAction> eventList = event.getActions();
        if (eventList != null && eventList.size() > 0) {
            String fid = extractFid(boardId);
            WhiteboardDataHandler dataHandler;
            if (boardHandlers.containsKey(fid) && !boardHandlers.get(fid).containsKey(boardId) && boardHandlers.get(fid).get(boardId) != null) {
                dataHandler = boardHandlers.get(fid).get(boardId);
            } else {
                dataHandler = getOrCreateBoardHandler(boardId, surfaceHolder);  // may new one
            }

            dataHandler.handleActions(eventList);
            // With no handler in the render manager there is nothing to refresh.
            if (renderManager.getDataHandler() == null) {
                Logger.w(TAG, "handleDataReceived: no handle to render");
                return;
            }

            // move to target board
            if (dataHandler.getBoardId().equals(renderManager.getDataHandler().getBoardId())) {
                renderManager.updateDataHandler(dataHandler, config);
            }
        }
    }

    /**
     * Reports a file in three stages: the file record, then board creations in batches of
     * BOARD_BATCH_SIZE, then one background image record per board in batches of IMAGE_BATCH_SIZE.
     * It sleeps 200 ms on the calling thread after each full batch.
     */
    private void reportFileInfo(FileInfo fileInfo) {
        List<ReportBase> reportData = new LinkedList<>();

        // reportBoardData copies the list, so clearing it right after each call does not affect
        // the request already built.
        reportData.add(fileInfo.buildFileInfoReport());
        reportBoardData(reportData);
        reportData.clear();

        final List<String> boardIds = fileInfo.getBoardIds();
        int count = boardIds.size();
        // i steps by 100 and to is clamped to the last index, e.g. 250 ids give subList(0,100),
        // subList(100,200) and subList(200,250).
        for (int i = 0; i < count; i += BOARD_BATCH_SIZE) {
            int to = (i + BOARD_BATCH_SIZE - 1);
            if (to >= count) {
                to = count - 1;
            }
            reportData.add(new ReportCreateBoards(Utils.generateSequence(), System.currentTimeMillis(), boardIds.subList(i, to + 1)).setFid(fileInfo.getFid()));
            reportBoardData(reportData);
            reportData.clear();
            Logger.i(TAG, "handleAddFileAction: reportBoardData CreateBoards i = " + i + ", toIndex = " + to);
            // throttle reporting.
            try {
                // An interruption only cuts the pause short; reporting continues.
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        }

        List<BoardInfo> boardInfos = fileInfo.getBoardInfos();
        count = boardInfos.size();
        for (int i = 0; i < count; ++i) {
            BoardInfo boardInfo = boardInfos.get(i);
            String boardId = boardInfo.getBoardId();
            String bgUrl = boardInfo.getBackgroundUrl();
            // Each image record uses FILL_DEFAULT and the board's stored url, which may be empty.
            ReportImage reportImages = new ReportImage(Utils.generateSequence(), System.currentTimeMillis(), bgUrl,
                    FillMode.FILL_DEFAULT.getValue(), boardId);
            reportImages.setFid(fileInfo.getFid());
            reportData.add(reportImages);

            // Flushes when i is the last index of a batch (49, 99, ...), so 120 boards send 50,
            // then 50, and the remaining 20 go out after the loop.
            if (i % IMAGE_BATCH_SIZE != IMAGE_BATCH_SIZE - 1) {
                continue;
            }

            int imageCount = reportData.size();
            reportBoardData(reportData);
            reportData.clear();
            Logger.i(TAG, "handleAddFileAction: reportBoardData image count: " + imageCount);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        }

        // handle left images.
        int imageCount = reportData.size();
        if (imageCount > 0) {
            reportBoardData(reportData);
            reportData.clear();
            Logger.i(TAG, "handleAddFileAction: reportBoardData image: " + imageCount);
        }
    }

    private void decodeSyncedBoardData(File boardDataSyncFile) {

        try {
            // Expects a JSON object with a board_data_list array whose items carry a type; items
            // the factory returns null for are skipped. The records are grouped into one event per
            // map entry, and each event is posted for handling.
            String content = FileIOUtils.readFile2String(boardDataSyncFile, "UTF-8");
            if (TextUtils.isEmpty(content)) {
                Log.e(TAG, "decodeBoardDataFromFile: empty value");
                return;
            }

            JSONObject rspJson = new JSONObject(content);
            JSONArray boardDataListJson = rspJson.getJSONArray("board_data_list");
            List<ReportBase> boardDataList = new LinkedList<>();
            for (int j = 0, jlen = boardDataListJson.length(); j < jlen; ++j) {
                JSONObject boardDataJson = boardDataListJson.getJSONObject(j);
                String type = boardDataJson.getString("type");
                ReportBase data = ReportDataFactory.parseJson(type, boardDataJson);
                if (data != null) {
                    boardDataList.add(data);
                }
            }
            Map<String, WhiteboardEvent> eventMap = ReportDataFactory.convertToEventMap(boardDataList);
            Set<Map.Entry<String, WhiteboardEvent>> eventEntry = eventMap.entrySet();
            for (Map.Entry<String, WhiteboardEvent> entry : eventEntry) {
                List<WhiteboardEvent> eventList = new LinkedList<>();
                eventList.add(entry.getValue());
                handleBoardMessages(eventList);
            }
        } catch (Exception e) {
            // Any read or parse failure is only logged.
            e.printStackTrace();
            Logger.e(TAG, "decodeBoardDataFromFile error: ", e);
            Logger.w(TAG, "decodeBoardDataFromFile exception happened:" + e.getMessage());
        }
    }

    private void onFileReady(final String fid, final int totalPages, final IWbProgressCallBack<FileInfo> callback) {
        // Marks the file with its page count, makes it current, switches to its current board with
        // a page control, and loads its current preview as the background; the callback's success
        // waits for that background.
        final FileInfo currentFileInfo = fileManager.getFileInfo(fid)
                .setUid(config.getUserId())
                .setTotalPages(totalPages);
        fileManager.swithFile(fid);
        switchBoardById(currentFileInfo.getCurrentBoardId(), true);

        // The background is loaded only when the file has a network url.
        if(!TextUtils.isEmpty(currentFileInfo.getFileNetUrl())){
            setBoardBackGround(currentFileInfo.getCurrentPreviewUrl(), FillMode.FILL_DEFAULT, currentFileInfo.getCurrentBoardId(), new IWbCallBack<String>() {
                @Override
                public void onSuccess(String resp) {
                    Utils.notifySuccess(callback, currentFileInfo);
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    Utils.notifyError(callback, module, errCode, errMsg);
                }
            });
        }
        // send to remote
        sendAddFileAction(currentFileInfo.buildAddFileActioin());

        // report
        reportFileInfo(currentFileInfo);
        // Peers are told about the file, its boards and images are reported to the cloud in
        // batches (which sleep on this thread), and an add_file analytics event is logged.
        ReporterManager.getInstance().report(new ReportBuilder("add_file", 0,
                "add file: " + currentFileInfo.getFileNetUrl(), currentFileInfo.toString())
                .setUrl(currentFileInfo.getFileNetUrl()));
    }

    /**
     * The server response is checked first. Then is_finish, true when absent, sets historyFinished
     * before the records are parsed, so the callback in syncBoardHistory sees the flag for this
     * page.
     */
    private void parseBoardDataResponse(String rsp, IWbCallBack<List<ReportBase>> callback) {
        try {
            JSONTokener jsonTokener = new JSONTokener(rsp);
            JSONObject jsonRsp = (JSONObject) jsonTokener.nextValue();
            ResponseChecker checker = ResponseChecker.getInstance();
            int checkResult = checker.checkResponse(jsonRsp, callback);
            if (checkResult != 0) {
                Utils.notifyError(callback, "", checkResult, "parseGetBoardDataResponse Error: " + checkResult);
                return;
            }

            boolean isFinished = jsonRsp.optBoolean("is_finish", true);
            historyFinished.set(isFinished);

            JSONArray boardDataListJson = jsonRsp.getJSONArray("board_data_list");
            List<ReportBase> boardDataList = new LinkedList<>();
            for (int j = 0, jlen = boardDataListJson.length(); j < jlen; ++j) {
                JSONObject boardDataJson = boardDataListJson.getJSONObject(j);
                String type = boardDataJson.getString("type");
                ReportBase data = ReportDataFactory.parseJson(type, boardDataJson);
                if (data != null) {
                    boardDataList.add(data);
                }
            }

            Utils.notifySuccess(callback, boardDataList);
        } catch (Exception e) {
            Utils.notifyError(callback, "", -1, e.toString());
        }
    }

    private void postRequest(String service, CommandInfo commandType, String request, IWbCallBack<String> callback) {
        // Requests sent this way carry no user token.
        RequestParams requestParams = new RequestParams(commandType.getCmd(), commandType.getSubCmd(), request);
        requestSender.sendRequest(service, requestParams, callback);
    }

    private void setBoardBackgroundFromFile(final String bgImage, final FillMode isFill, final String boardId, final IWbCallBack<String> callback) {
        final String localPath = bgImage;
        File file = new File(localPath);
        // A missing local file fails at once with -1; otherwise the file is uploaded and, on
        // success, the local copy is decoded.
        if (!file.exists()) {
            Logger.w(TAG, "setBoardBackGround->file not found");
            if (callback != null)
                callback.onError("", -1, "file not found");
            return;
        }

        cosUploader.uploadFile(bgImage, new IWbProgressCallBack<String>() {
            @Override
            public void onError(String module, int errCode, String errMsg) {
                Utils.notifyError(callback, module, errCode, errMsg);
            }

            @Override
            public void onSuccess(final String netUrl) {
                Bitmap bm = BitmapUtils.decodeSampleBitmapFromFilePath(context, localPath);
                if (bm != null && !bm.isRecycled()) {
                    // The local copy is drawn, while the uploaded url is what gets stored and sent
                    // out.
                    long timestamp = setBitmapWithFit(boardId, bm, isFill);

                    updatePageBackground(boardId, netUrl, isFill.getValue());

                    // send to remote
                    sendBackgroundMessage(timestamp, isFill.getValue(), netUrl, boardId);

                    Utils.notifySuccess(callback, netUrl);
                }
            }

            @Override
            public void onPrgress(int progress) {

            }
        });
    }

    /**
     *<h1>下载白板背景图片</h1>
     */
    private void downloadBackground(final String downloadUrl, final String boardId) {
        // Download failures are only logged and reported; a success goes to
        // onBackgroundDownloaded.
        downloadImage(downloadUrl, boardId, new IWbCallBack<BackgroundInfo>() {
            @Override
            public void onSuccess(BackgroundInfo resp) {
                onBackgroundDownloaded(downloadUrl, boardId, resp);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                Logger.e(TAG, String.format(Locale.getDefault(), "downloadImage:::errCode: %d, errMsg: %s", errCode, errMsg));
                ReporterManager.getInstance().report(new ReportBuilder("download_bitmap", errCode, errMsg, "")
                        .setBoardId(boardId)
                        .setUrl(downloadUrl));
            }
        });
    }

    /**
     * <p> 更新PageInfo中的url,mode</p>
     */
    private void updatePageBackground(String boardId, String url, int mode) {
        // FileInfo derives the fid from the board id, and that file's page gets the url and mode.
        fileManager.getFileInfo(FileInfo.getFidInfoFromBoardId(boardId)).updatePageBackground(boardId, url, mode);
    }

    /**
     * <p>重传某条线</p>
     */
    private void getSpecificLine(final String ownerId, final String boardId, final long seq, final IWbCallBack<List<ReportBase>> callback) {
        try {
            // Asks for one line by board id, owner and seq in the configured room; the answer
            // becomes a single ReportAddLine.
            CommandInfo commandInfo = new CommandInfo("", "");
            JSONObject json = commandInfo.toJson();
            if (getReportConfig() != null) {
                json.put("conf_id", getReportConfig().getAvroomId());
            } else {
                Utils.notifyError(callback, "", 30011, "Invalid WhiteboardReportConfig");
                return;
            }
            json.put("boardId", boardId);
            json.put("owner", ownerId);
            json.put("seq", seq);
            Logger.i(TAG, "getSpecificLine: req :: " + json.toString());
            postRequest("whiteboard", commandInfo, json.toString(), new IWbCallBack<String>() {
                @Override
                public void onSuccess(String resp) {
                    Logger.i(TAG, "getSpecificLine: rsp ::" + resp);
                    parseSpecificLine(resp, callback);
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    Utils.notifyError(callback, module, errCode, errMsg);
                }
            });
        } catch (Exception e) {
            Utils.notifyError(callback, "", -1, e.toString());
        }
    }

    /**
     * 验证SDK是否被授权
     *
     */
    private void verifySDK(String sdkappid, String userSig, final IWbCallBack<Integer> callback) {
        // Posts the app id to the whitelist service, using the two given values as token.
        // authLevel is overwritten with the response's level (0 when absent), and the callback
        // succeeds only for AUTHORIZE_NORMAL or higher, otherwise it gets 30403.
        try {
            CommandInfo commandInfo = new CommandInfo("", "");
            JSONObject json = commandInfo.toJson();
            json.put("sdkappid", BoardSDK.getInstance().getAppId());
            Logger.i(TAG, "verifySDK: req :: " + json.toString());
            RequestParams requestParams = new RequestParams(commandInfo.getCmd(), commandInfo.getSubCmd(), json.toString());
            requestSender.sendRequestWithToken(sdkappid, userSig, "whitelist", requestParams, new IWbCallBack<String>() {
                @Override
                public void onSuccess(String resp) {
                    try {
                        JSONTokener jsonTokener = new JSONTokener(resp);
                        JSONObject jsonRsp = (JSONObject) jsonTokener.nextValue();
                        Logger.i(TAG, "verifySDK: rsp :: " + resp);

                        ResponseChecker checker = ResponseChecker.getInstance();
                        int checkResult = checker.checkResponse(jsonRsp, callback);
                        // On a failed check only a log line is written here; checkResponse was
                        // handed the callback.
                        if (checkResult != 0) {
                            Logger.e(TAG, "verifySDK error happened: " + checkResult);
                            return;
                        }

                        authLevel = jsonRsp.optInt("level");
                        if (authLevel >= AUTHORIZE_NORMAL) {
                            Utils.notifySuccess(callback, authLevel);
                        } else {
                            Utils.notifyError(callback, "", 30403, "");
                        }

                        // The analytics report calls getCurrentWhiteboardId, which may create the
                        // default board.
                        ReporterManager.getInstance().report(new ReportBuilder("verify_sdk", authLevel)
                                .setBoardId(getCurrentWhiteboardId())
                                .setUserId(getReportConfig().getUserId()));
                    } catch (Exception e) {
                        Utils.notifyError(callback, "", -1, e.toString());
                        ReporterManager.getInstance().report(new ReportBuilder("verify_sdk", -1, e.toString(), "")
                                .setBoardId(getCurrentWhiteboardId())
                                .setUserId(getReportConfig().getUserId()));
                    }
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    ReporterManager.getInstance().report(new ReportBuilder("verify_sdk", errCode, errMsg, "")
                            .setBoardId(getCurrentWhiteboardId())
                            .setUserId(getReportConfig().getUserId()));
                    Utils.notifyError(callback, module, errCode, errMsg);
                }
            });
        } catch (Exception e) {
            Utils.notifyError(callback, "", -1, e.toString());
        }
    }

    private void onBackgroundDownloaded(String downloadUrl, String boardId, BackgroundInfo backgroundInfo) {
        Logger.i(TAG, "downloadImage:::onSuccess: downloadImage::" + downloadUrl + " for boardId = " + backgroundInfo.getBoardId());

        // If the newest page control targets this background's board, that control is replayed
        // locally with its delete list and without sending.
        if (lastPageCtrlAction != null && backgroundInfo.getBoardId().equals(lastPageCtrlAction.getSwitchPageId())) {
            whiteboardPageCtrlById(boardId, lastPageCtrlAction.getDeleteBoards(), false);
        }

        // A background for a board that is no longer current is not drawn.
        if (!backgroundInfo.getBoardId().equalsIgnoreCase(getCurrentWhiteboardId())) {
            Logger.w(TAG, "onSuccess: not current board, ignore");
            return;
        }

        // 2. generate a bitmap from file path.
        Bitmap bm = BitmapUtils.decodeSampleBitmapFromFilePath(context, backgroundInfo.getFilePath());
        // A bitmap that cannot be decoded triggers a new download on the worker thread. The board
        // info's index serves as the attempt counter, and retries stop once it is above 3.
        if (bm == null || bm.isRecycled()) {
            Logger.e(TAG, "downloadImage:::onSuccess: bm == null || bm.isRecycled(): ");
            BoardInfo boardInfo = fileManager.getBackgroundInfoByBoardId(boardId);
            if (boardInfo.getIndex() > 3) {
                Log.i(TAG, "onImageDownloaded: have retry over 3 times: " + boardInfo.getIndex());
                return;
            }

            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    downloadBackground(downloadUrl, boardId);
                }
            });

            fileManager.getBackgroundInfoByBoardId(boardId).setIndex(boardInfo.getIndex() + 1);
            return;
        }

        // 3. set background to current board.
        FillMode imageFillMode = FillMode.FILL_DEFAULT;
        // The board's stored fill mode is used, or FILL_DEFAULT when FileManager has no entry for
        // it.
        BoardInfo boardInfo = fileManager.getBackgroundInfoByBoardId(boardId);
        if (boardInfo != null) {
            imageFillMode = FillMode.getFillMode(boardInfo.getFillMode());
        }
        setBitmapWithFit(backgroundInfo.getBoardId(), bm, imageFillMode);

        // 4. report download situation.
        ReporterManager.getInstance().report(new ReportBuilder("download_bitmap", 0)
                .setBoardId(boardId)
                .setActionInfo(downloadUrl)
                .setUrl(downloadUrl));
    }

    private void sendBoardMessages(String boardId, List<WhiteboardEvent> messageList) {
        // Neither the listener nor the cloud report sees these events until the SDK is authorized.
        if (authLevel == AUTHORIZE_NONE) {
            Log.e(TAG, "");
            return;
        }

        // call userListener first, then cache it.
        if (eventListener != null) {
            try {
                List<byte[]> dataList = new LinkedList<>();
                // Each event is wrapped as {timestamp, value: event JSON} and encoded to bytes,
                // the shape decodeBoardMsg reads through its value key.
                for (WhiteboardEvent event : messageList) {
                    JSONObject rootJson = new JSONObject();
                    rootJson.put("timestamp", TimeUtils.getAVSDKTimestampV2());

                    JSONObject jsonEvent = event.toJson();
                    rootJson.put("value", jsonEvent);
                    dataList.add(rootJson.toString().getBytes());

                    // The listener receives the byte list inside the loop, and one on_send_data
                    // analytics record is logged per event.
                    eventListener.onDrawData(dataList);
                    String message = jsonEvent.toString();
                    ReporterManager.getInstance().report(new ReportBuilder("on_send_data", 0, message, "")
                            .setBoardId(boardId));
                }
            } catch (JSONException e) {
                Logger.e(TAG, "onDrawData exception:" + e.toString());
            }
        }

        // report to cloud
        reportBoardDataList(messageList);
    }

    /**
     * <p>主动删除图片，文件或者页面</p>
     */
    private void sendPageCtrl(String switchPageId, List<String> deleteBoards, List<String> deleteFiles) {
        // A fresh seq lets receivers skip stale page controls. The action is sent on the current
        // board, which after switchBoard is the target board.
        PageCtrlAction pageCtrlAction = new PageCtrlAction(Utils.generateSequence(), TimeUtils.genUpdateTimestamp());
        pageCtrlAction.setSwitchPageId(switchPageId);
        pageCtrlAction.getDeleteBoards().addAll(deleteBoards);
        pageCtrlAction.getDeleteFiles().addAll(deleteFiles);

        // send remote message.
        sendToRemote(currentBoardHandler.getBoardId(), config.getUserId(), Collections.<BaseAction>singletonList(pageCtrlAction));
    }

    /**
     * 解析收到的白板消息
     */
    private void decodeBoardMsg(String remoteBoardId, byte[] data) {
        try {
            // The payload is read as UTF-8 JSON, and only its value object is parsed into an event
            // for remoteBoardId; malformed data is logged and dropped.
            String str = new String(data, "UTF-8");
            JSONTokener jsonTokener = new JSONTokener(str);
            JSONObject eventRoot = (JSONObject) jsonTokener.nextValue();

            WhiteboardEvent event = new WhiteboardEvent(remoteBoardId);
            event.parse(eventRoot.getJSONObject("value"));
            handleBoardMessage(event);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "decodeBoardMsg error: ", e);
        }
    }

    /**
     * <p>上报绘制数据，先将WhiteboardEvent拆成一条条的ReportData，再提交给云端</p>
     */
    private void reportBoardDataList(List<WhiteboardEvent> messageList) {
        // split to ReportData.
        LinkedList<ReportBase> boardDataList = new LinkedList<>();
        // Each event is split into its report records; if nothing results, no request is sent.
        for (WhiteboardEvent event : messageList) {
            boardDataList.addAll(event.collectReports());
        }

        if (boardDataList.isEmpty()) {
            Logger.i(TAG, "reportBoardData: report data empty, return;");
            return;
        }

        // report to cloud
        reportBoardData(boardDataList);
    }

    /**
     * <p>内部中间函数（bitmap to canvas)</p>
     */
    private long setBackgroundBitmap(String boardId, Bitmap bm, FillMode isFill) {
        Logger.i(TAG, "setBackgroundBitmap to boardId: " + boardId + ", mode = " + isFill);
        // Under syncLock, only the current board's bitmap is rendered, and the render manager is
        // pointed at that board first; other boards are skipped.
        synchronized (syncLock) {
            if (currentBoardHandler != null && currentBoardHandler.getBoardId().equals(boardId)) {
                renderManager.updateDataHandler(currentBoardHandler, config);
                renderManager.setBackground(bm, isFill);
            } else {
                Logger.i(TAG, "setBackgroundBitmap: not current board.");
            }
        }

        // A fresh sequence is returned even when nothing was drawn.
        return Utils.generateSequence();
    }

    /*********************************          内部使用函数         *********************************/
    private void clearCache() {
        CacheManager.getInstance().clearCache();
    }

    /**
     * <p>获得服务器中白板数据（{@see syncBoardHistory } 调用）</p>
     */
    private void getBoardDataSync(final IWbCallBack callback) {
        // Always the first-time request; later pages use requestBoardData with false.
        requestBoardData(callback, true);
    }

    private void parseSpecificLine(String rsp, IWbCallBack<List<ReportBase>> callback) {
        // After the response check, the whole response object becomes one line record.
        try {
            JSONTokener jsonTokener = new JSONTokener(rsp);
            JSONObject jsonRsp = (JSONObject) jsonTokener.nextValue();
            ResponseChecker checker = ResponseChecker.getInstance();
            int checkResult = checker.checkResponse(jsonRsp, callback);
            if (checkResult != 0) {
                Logger.e(TAG, "parseSpecificLineResponse error: " + checkResult);
                return;
            }

            // line report.
            Utils.notifySuccess(callback, Collections.<ReportBase>singletonList(new ReportAddLine(jsonRsp)));
        } catch (Exception e) {
            Utils.notifyError(callback, "", -1, e.toString());
        }
    }

    private void handleNetworkPicture(final String bgImage, final FillMode isFill, final String boardId, final IWbCallBack<String> callback) {
        // Downloads the url, decodes it, draws it if the board is current, sends the same url out,
        // stores it with the mode and reports success; an image that cannot be decoded fails with
        // 30012.
        downloadImage(bgImage, boardId, new IWbCallBack<BackgroundInfo>() {
            @Override
            public void onSuccess(BackgroundInfo resp) {
                Bitmap bitmap = BitmapUtils.decodeSampleBitmapFromFilePath(context, resp.getFilePath());
                if (bitmap != null && !bitmap.isRecycled()) {
                    long timestamp = setBitmapWithFit(boardId, bitmap, isFill);

                    // send to remote.
                    sendBackgroundMessage(timestamp, isFill.getValue(), bgImage, boardId);

                    // sync from file
                    updatePageBackground(boardId, bgImage, isFill.getValue());

                    Utils.notifySuccess(callback, bgImage);
                } else {
                    Logger.e(TAG, "handleNetworkPicture::downloadImage:::onSuccess: bm == null || bm.isRecycled(): ");
                    Utils.notifyError(callback, "", 30012, "decode bitmap error: " + " bm == null || bm.isRecycled()");
                }
            }

            @Override
            public void onError(String module, int errCode, String downloadErrMsg) {
                Utils.notifyError(callback, module, errCode, downloadErrMsg);
            }
        });
    }

    private void resetBackground(String boardId, String fileNetUrl) {
        // Stores the url with FILL_DEFAULT; handleFileDelete passes an empty url.
        updatePageBackground(boardId, fileNetUrl, FillMode.FILL_DEFAULT.getValue());
    }

    private void downloadImage(final String downloadUrl, final String boardId, final IWbCallBack<BackgroundInfo> callback) {

        // A null callback or an empty url returns silently, without invoking any callback.
        if (callback == null || TextUtils.isEmpty(downloadUrl)) {
            Log.w(TAG, "handleDownloadImage: invalid params");
            return;
        }

        downloader.download(downloadUrl, new IWbProgressCallBack<String>() {
            @Override
            public void onError(String module, int errCode, String errMsg) {
                // Errors carry the url; a success wraps the local file path returned by the
                // downloader together with the board id.
                Utils.notifyError(callback, module + "downloadFile", errCode, errMsg + " url: " + downloadUrl);
            }

            @Override
            public void onPrgress(int progress) {
            }

            @Override
            public void onSuccess(String resp) {
                Utils.notifySuccess(callback, new BackgroundInfo(resp, boardId));
            }
        });
    }

    /**
     * <p>上报ReportData</p>
     */
    private void reportBoardData(List<ReportBase> boardDataList) {
        try {
            // Copied so the caller may clear or reuse its list; the copy is what gets queued again
            // on failure.
            final List<ReportBase> reports = new ArrayList<>(boardDataList);

            CommandInfo commandInfo = new CommandInfo("", "");
            JSONObject json = commandInfo.toJson();
            // Every record goes out in one board_data_list for the configured room.
            json.put("conf_id", getReportConfig().getAvroomId());
            JSONArray jsonArray = new JSONArray();
            for (ReportBase data : reports) {
                jsonArray.put(data.toJson());
            }
            json.put("board_data_list", jsonArray);
            Logger.i(TAG, "reportBoardData: req ::" + json.toString());

            postRequest("whiteboard", commandInfo, json.toString(), new IWbCallBack<String>() {
                @Override
                public void onSuccess(String resp) {
                    try {
                        JSONTokener jsonTokener = new JSONTokener(resp);
                        JSONObject jsonResp = (JSONObject) jsonTokener.nextValue();
                        ResponseChecker checker = ResponseChecker.getInstance();
                        // A rejected response is logged and reported but not retried; only
                        // transport errors reach onError and the retry queue.
                        int checkResult = checker.checkResponse(jsonResp, null);
                        if (checkResult != 0) {
                            String errMsg = "reportBoardData error: " + checkResult + ": " + resp;
                            Logger.e(TAG, errMsg);
                            ReporterManager.getInstance().report(new ReportBuilder("get_board_data", checkResult, errMsg, "")
                                    .setBoardId(getCurrentWhiteboardId())
                                    .setUserId(getReportConfig().getUserId()));
                        }
                    } catch (JSONException e) {
                        Logger.e(TAG, "reportBoardData failed, JSON exception: " + e.toString());
                    }
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    // Failed reports join the queue, and a retry is posted RETRY_DELAY_MS later on
                    // the reporter thread. Several failures can schedule several runs, and each
                    // run drains whatever is queued.
                    pendingReports.addAll(reports);
                    reporterHandler.postDelayed(retryRunnable, RETRY_DELAY_MS);
                    Logger.e(TAG, "reportBoardData::error happended: errorCode: " + errCode + ", errMsg: " + errMsg);
                }
            });

        } catch (Exception e) {
            Logger.e(TAG, "reportBoardData::Exception happended.", e);
        }
    }

    /******************************        文件助手         ***********************************/

    private boolean isSupportedFileType(String path) {
        // The extension is everything after the last dot, e.g. slides.pptx gives pptx; a path with
        // no dot is passed whole.
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        String type = path.substring(path.lastIndexOf(".") + 1);
        return FileTypeChecker.isSupported(type);
    }

    /**
     * <p>从boardId中提取fid</p>
     */
    private String extractFid(String boardId) {
        // Returns the text after the last underscore, or the whole id when there is none:
        // android_u1_1700000000000_3_#DEFAULT and #DEFAULT both give #DEFAULT.
        return boardId.substring(boardId.lastIndexOf("_") + 1);
    }

    private void releaseInternal() {
        // Resets the page-control seq and the sub-board counter, so the next page control with any
        // positive seq is accepted, and restores a white background color.
        lastSeq = 0;
        pageCounter = 0;
        config.setBackgroundColor(Color.WHITE);

        // Each cached handler is reset and released, then the groups and the outer map are
        // emptied.
        for (Map.Entry<String, HashMap<String, WhiteboardDataHandler>> entry : boardHandlers.entrySet()) {
            Set<String> boardIds = entry.getValue().keySet();
            for (String boardId : boardIds) {
                WhiteboardDataHandler handler = entry.getValue().get(boardId);
                if (handler == null) {
                    continue;
                }

                // release all boards.
                handler.clearAndResetView(false);
                handler.release();
            }
            entry.getValue().clear();
        }
        boardHandlers.clear();


        // The current handler is released and cleared as well, so the next getCurrentWhiteboardId
        // creates a fresh default board.
        if (currentBoardHandler != null ) {
            currentBoardHandler.clearAndResetView(false);
            currentBoardHandler.release();
            currentBoardHandler = null;
        }

        // clear worker task queue.
        workerHandler.removeCallbacksAndMessages(null);

        // 3. release all fileinfo data.
        fileManager.releaseAllFileInfo();

        // 4. clear cached bitmap and boards.
        clearCache();

        Logger.i(TAG, "releaseAllFileInfo finished.");
    }

    private void handleBoardMessages(final List<WhiteboardEvent> eventList) {
        // Events are handled on the worker thread in list order, after anything already queued
        // there.
        if (authLevel == AUTHORIZE_NONE) {
            Log.e(TAG, "");
            return;
        }

        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                for (WhiteboardEvent event : eventList) {
                    handleBoardMessage(event);
                }
            }
        });
    }

    private void notifyTextConfigChange() {
        if (textEditorListener != null) {
            TextConfig config = new TextConfig.Builder()
                    .textColor(this.config.getTextColor())
                    .textSize(this.config.getTextSize())
                    .textStyle(this.config.getFontStyle())
                    .build();
            textEditorListener.onTextConfigChagne(config);
        }
    }

    /**
     * Takes the user id from the report config and, if no board is current, creates and shows the
     * default board before any events are queued.
     */
    private void applyReportData(List<ReportBase> reportDataList) {
        // init first
        config.setUserId(getReportConfig().getUserId());
        if (currentBoardHandler == null) {
            getCurrentWhiteboardId();
            renderManager.updateDataHandler(currentBoardHandler, config);
        }
        currentBoardHandler.init(config);

        // handle sync data.
        Map<String, WhiteboardEvent> eventMap = ReportDataFactory.convertToEventMap(reportDataList);
        // The factory groups records into events, one per map entry, and each event is posted
        // separately to the worker thread.
        Set<Map.Entry<String, WhiteboardEvent>> eventEntry = eventMap.entrySet();
        for (Map.Entry<String, WhiteboardEvent> entry : eventEntry) {
            List<WhiteboardEvent> eventList = new LinkedList<>();
            eventList.add(entry.getValue());
            handleBoardMessages(eventList);
        }

        // The background is decided right away, before the posted events run: the current board's
        // stored url is downloaded, or its bitmap is cleared when there is none.
        String bgImage = fileManager.getBackgroundUrlByBoardId(getCurrentWhiteboardId());
        if (!TextUtils.isEmpty(bgImage)) {
            downloadBackground(bgImage, getCurrentWhiteboardId());
        } else {
            setBackgroundBitmap(getCurrentWhiteboardId(), null, null);
        }
    }

    private void handleFileDelete(List<String> deleteFiles) {
        List<String> deleteBoards = new ArrayList<>();
        // Board ids are matched to a fid by substring across all groups, and collected first so
        // the maps are not changed while they are iterated.
        for (String fid : deleteFiles) {
            Set<Map.Entry<String, HashMap<String, WhiteboardDataHandler>>> handlerMap = boardHandlers.entrySet();
            for (Map.Entry<String, HashMap<String, WhiteboardDataHandler>> entry : handlerMap) {
                HashMap<String, WhiteboardDataHandler> childMap = entry.getValue();
                for (Map.Entry<String, WhiteboardDataHandler> e : childMap.entrySet()) {
                    String boardId = e.getKey();
                    if (TextUtils.isEmpty(boardId)) {
                        Log.i(TAG, "handleFileDelete: invalid boardid");
                        continue;
                    }

                    if (boardId.contains(fid)) {
                        deleteBoards.add(boardId);
                    }
                }
            }
        }

        // Each match loses its handler and page and has its stored url cleared; FileManager then
        // drops the files, and the listener is told with code 1.
        for (String boardId : deleteBoards) {
            deleteBoardHandler(boardId);
            resetBackground(boardId, "");
        }

        fileManager.deleteFiles(deleteFiles);
        if (fileInfoChangedListener != null) {
            fileInfoChangedListener.onFileInfoChanged(deleteFiles, 1);
        }
    }

    private List<BaseAction> flattenActions(List<WhiteboardEvent> events) {
        List<BaseAction> actions= new LinkedList<>();
        for (WhiteboardEvent event : events) {
            actions.addAll(event.getActions());
        }
        return actions;
    }

    private int deleteBoardHandler(String switchBoardId) {
        // Empty ids return -1. Otherwise the page is removed from FileManager and the handler, if
        // cached, is removed and released, with 0 returned either way.
        if (TextUtils.isEmpty(switchBoardId)) {
            Logger.i(TAG, "deleteHandlerByBoardId: invalid boardId");
            return -1;
        }

        fileManager.deletePage(switchBoardId);

        // delete handler.
        String fid = extractFid(switchBoardId);
        if (boardHandlers.containsKey(fid) && boardHandlers.get(fid).containsKey(switchBoardId)) {
            boardHandlers.get(fid).remove(switchBoardId).release();
        } else {
            Logger.i(TAG, "deleteHandlerByBoardId: not found handler of " + switchBoardId);
        }

        return 0;
    }
}
