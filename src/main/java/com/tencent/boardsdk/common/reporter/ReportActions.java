/*
 * Gathers the string constants used as the action value of a report. ReportBuilder puts whichever
 * one it is given into the action field of both its map and its query string, so each string here
 * is sent verbatim. The class holds no state and no methods.
 */
package com.tencent.boardsdk.common.reporter;

/**
 * Only compile-time String constants live here, so changing a value changes what every report that
 * uses it sends, and two constants with the same value could not be told apart in the output.
 */
public class ReportActions {
    public final static String INIT_SDK = "initsdk";

    public final static String DOWNLOAD_BITMAP = "download_bitmap";

    public final static String DISPLAY_LINE = "display_line";
    public final static String ADD_LINE = "add_line";
    public final static String ADD_TEXT = "add_text";
    public final static String ADD_PATTERN_LINE = "add_pattern_line";
    public final static String ADD_PATTERN_CIRCLE = "add_pattern_circle";
    public final static String ADD_PATTERN_RECTANGLE = "add_pattern_rectangle";


    public final static String SWITCH_BOARD = "switch_board";
    public final static String DELETE_BOARDS = "delete_boards";

    public final static String CLEAN = "clean";
    public final static String IMAGE = "image";
    public final static String CLEAN_DRAWS = "clean_draws";
    public final static String SET_BOARD_BG = "set_board_bg";
    public final static String SET_GLOBAL_BG = "set_global_bg";
    public final static String GET_BOARD_DATA = "get_board_data";
    public final static String ON_SEND_DATA = "on_send_data";
    public final static String REPORT_BOARD_DATA = "report_board_data";
    public final static String GET_LINE = "get_line";
    public final static String VERIFY_SDK = "verify_sdk";
    public final static String CLEAN_ALL = "clean_all";
    public final static String BOARDSDK_ANDROID_LOG = "boardsdk_android_log";
    public final static String SSO_ERROR = "sso_error";

    public final static String DOWNLOAD = "download";
    public final static String ADD_FILE = "add_file";
    public final static String DELETE_FILE = "delete_file";

}
