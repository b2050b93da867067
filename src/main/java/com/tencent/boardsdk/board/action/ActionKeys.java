/*
 * Holds the JSON key strings that the action classes use to read messages in initFromJsonData and
 * write them in toJson. Several constants share one string value, so they are interchangeable on
 * the wire: KEY_BOARD_ID and KEY_ITEM_BOARD_ID are both "boardId", KEY_UID and KEY_USER_UID are
 * both "uid", and KEY_TIMESTAMP and KEY_USER_TIMESTAMP are both "timestamp".
 */
package com.tencent.boardsdk.board.action;

public class ActionKeys {

    public static final  String KEY_END_POINT = "endPoint";
    public static final String KEY_FILL_RECT = "fillRect";
    public static final String KEY_CORNER_RADIUS = "cornerRadius";
    public static final String KEY_TO_BOARD_ID = "toBoardId";

    public final static String KEY_DELETE_FILES = "deleteFiles"; //已删除的文件 FID 集合
    public final static String KEY_DELETE_BOARDS = "deleteBoards"; //已删除的白板 ID 集合
    /**
     * ClearGroupDrawAction reads this array and skips its empty entries.
     */
    public final static String KEY_FIDS = "fids"; //文件 FID 集合（数组）

    public final static String KEY_URL = "url";
    public final static String KEY_MODE = "mode";
    public final static String KEY_CLEAN_BOARD = "cleanBoard";
    public final static String KEY_BOARD_ID = "boardId";
    public final static String KEY_IS_GLOBAL = "isGlobal";

    public final static String KEY_TEXT = "text";
    public final static String KEY_TEXT_SIZE = "textSize";
    public final static String KEY_FONT_STYLE = "fontStyle";
    public final static String KEY_TYPEFACE = "typeface";

    public final static String KEY_FILE = "file";

    public final static String KEY_FID = "fid";
    public final static String KEY_TITLE = "title";
    public final static String KEY_DOWNLOAD_URL = "downloadURL";
    public final static String KEY_PAGE_COUNT = "pageCount";
    public final static String KEY_UID = "uid";
    /**
     * This is a different key from KEY_TIME. AddFileAction puts "time" on the outer action object
     * and "timestamp" inside the nested file object.
     */
    public final static String KEY_TIMESTAMP = "timestamp";
    public final static String KEY_PLATFORM = "platform";
    public final static String KEY_ITEM_BOARD_ID = "boardId";




    public final static String KEY_OPERATOR = "operator";
    public final static String KEY_ACTION = "action";
    public final static String KEY_ACTIONS = "actions";
    public final static String KEY_TYPE = "type";
    public final static String KEY_COLOR = "color";
    public final static String KEY_THIN = "thin";
    public final static String KEY_SCALE = "scale";
    public final static String KEY_TIME = "time";
    public final static String KEY_SEQ = "seq";
    public final static String KEY_BELONG_SEQ = "belongSeq";
    public final static String KEY_X = "x";
    public final static String KEY_Y = "y";
    /**
     * DragAction reads these offsets back with getInt, so any fraction sent under them is cut to a
     * whole number on receipt.
     */
    public final static String KEY_X_OFFSET = "xOffset";
    public final static String KEY_Y_OFFSET = "yOffset";
    /**
     * This is the short key "r", under which LaserAction reads and writes its radius.
     */
    public final static String KEY_RADIUS = "r";
    public final static String KEY_MOVES = "moves";
    public final static String KEY_DISPLAY = "display";
    public final static String KEY_LINES = "lines";
    public final static String KEY_USER_UID = "uid";
    public final static String KEY_USER_TIMESTAMP = "timestamp";
    public final static String KEY_VALUE = "value";
    public final static String KEY_BEGIN_POINT = "beginPoint";
}
