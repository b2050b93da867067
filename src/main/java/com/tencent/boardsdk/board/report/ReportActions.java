/*
 * String constants naming the action types that board reports carry. Each value is what a report's
 * type holds, as ReportText shows by using ACTION_ADD_TEXT both as its default type and when it
 * parses JSON. Editing a value therefore changes that type. Renaming a constant does not.
 */
package com.tencent.boardsdk.board.report;

public class ReportActions {
    //添加一条线
    public static final String ACTION_ADD_LINE = "addLine";
    public static final String ACTION_DISPLAY_LINE = "dispalyLine";
    //添加一个图片
    public static final String ACTION_IMAGE = "image";
    public static final String ACTION_DRAG = "drag";
    public static final String ACTION_CLEAN = "clean";
    //清除用户画的线
    public static final String ACTION_CLEAN_DRAWS = "cleanDraws";
    //清除所有产生的画板内容
    public static final String ACTION_CLEAN_ALL = "cleanAll";
    //添加一个线形图形
    public static final String ACTION_ADD_PATTERN_LINE = "addPatternLine";
    //添加一个圆形图形
    public static final String ACTION_ADD_PATTERN_CIRCLE = "addPatternCircle";
    //添加一个矩形图形
    public static final String ACTION_ADD_PATTERN_RECTANGLE = "addPatternRectangle";
    //切换白板
    public static final String ACTION_SWITCH_BOARD = "switchBoard";
    //创建白板
    public static final String ACTION_CREATE_BOARDS = "createBoards";
    //删除白板
    public static final String ACTION_DELETE_BOARDS = "deleteBoards";
    //设置白板背景
    public static final String ACTION_SET_BOARD_BG = "setBoardBG";
    //设置全局背景
    public static final String ACTION_SET_GLOBAL_BG = "setGlobalBG";
    //添加文件
    public static final String ACTION_ADD_FILE = "addFile";
    //删除文件
    public static final String ACTION_DELETE_FILE = "deleteFile";
    //添加文字
    public static final String ACTION_ADD_TEXT = "addText";
}
