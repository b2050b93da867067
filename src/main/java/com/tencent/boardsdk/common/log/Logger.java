/*
 * Level-filtered logging front end. Each level method checks the current level, then sends the
 * message to LogUtil and, prefixed with the class tag, to LogHelper's file queue. The level is one
 * static value shared by all callers and defaults to INFO.
 */
package com.tencent.boardsdk.common.log;

import com.tencent.boardsdk.utils.LogUtil;

public class Logger {
    private static boolean bPrint = true, bWrite = true;
    /**
     * Levels are compared by enum ordinal, OFF 0 through DEBUG 4. A call is kept when the current
     * level's ordinal is at least its own, so at INFO, d and v are dropped, and OFF drops every
     * level call.
     */
    private static TLogHelperLevel level = TLogHelperLevel.INFO;

    public static void d(String classType, String content) {
        if (level.ordinal() >= TLogHelperLevel.DEBUG.ordinal()) {
            LogUtil.d(classType, content);
            LogHelper.writeLog(classType + ": " + content, null);
        }
    }

    public static void e(String classType, String content) {
        if (level.ordinal() >= TLogHelperLevel.ERROR.ordinal()) {
            LogUtil.e(classType, content);
            LogHelper.writeLog(classType + ": " + content, null);
        }
    }

    /**
     * The throwable goes to LogHelper too, so the file entry carries the stack trace but no
     * timestamp.
     */
    public static void e(String classType, String content, Throwable e) {
        if (level.ordinal() >= TLogHelperLevel.ERROR.ordinal()) {
            LogUtil.e(classType, content, e);
            LogHelper.writeLog(classType + ": " + content, e);
        }
    }

    public static TLogHelperLevel getLogLevel() {
        return level;
    }

    /**
     * The change is logged through w, so it is recorded only when the new level is WARN, INFO or
     * DEBUG.
     */
    public static void setLogLevel(TLogHelperLevel level) {
        Logger.level = level;
        w("Log", "change log level: " + level);
    }

    /**
     * Returns the level names in declaration order, OFF first.
     */
    public static String[] getStringValues() {
        TLogHelperLevel[] values = TLogHelperLevel.values();
        String[] str = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            str[i] = values[i].toString();
        }
        return str;
    }

    public static void i(String classType, String content) {
        if (level.ordinal() >= TLogHelperLevel.INFO.ordinal()) {
            LogUtil.i(classType, content);
            LogHelper.writeLog(classType + ": " + content, null);
        }
    }

    public static boolean isPrint() {
        return bPrint;
    }

    public static boolean isWrite() {
        return bWrite;
    }

    public static void setLogPrint(boolean printFlag) {
        bPrint = printFlag;
    }

    public static void setLogWrite(boolean writeFlag) {
        bWrite = writeFlag;
    }

    /**
     * Verbose messages share the DEBUG threshold.
     */
    public static void v(String classType, String content) {
        if (level.ordinal() >= TLogHelperLevel.DEBUG.ordinal()) {
            LogUtil.v(classType, content);
            LogHelper.writeLog(classType + ": " + content, null);
        }
    }

    public static void w(String classType, String content) {
        if (level.ordinal() >= TLogHelperLevel.WARN.ordinal()) {
            LogUtil.w(classType, content);
            LogHelper.writeLog(classType + ": " + content, null);
        }
    }

    /**
     * Skips the level check and console output, so the entry reaches the file queue even at OFF.
     */
    public static void writeException(String classType, String content, Exception e) {
        LogHelper.writeLog(classType + ": " + content, e);
    }

    public enum TLogHelperLevel {
        OFF,
        ERROR,
        WARN,
        INFO,
        DEBUG
    }
}
