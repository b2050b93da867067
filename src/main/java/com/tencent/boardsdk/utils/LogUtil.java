/*
 * Wraps android.util.Log so each message is written to logcat and, while enableReport is true,
 * also sent through the ReporterManager singleton as a "boardsdk_android_log" event. Every method
 * builds the event text as "tag: msg" and passes its level word as extra info, so reported events
 * can be filtered by level.
 */
package com.tencent.boardsdk.utils;

import android.util.Log;

import com.tencent.boardsdk.common.reporter.ReportBuilder;
import com.tencent.boardsdk.common.reporter.ReporterManager;

public class LogUtil {

    /**
     * Static and shared by all callers; it starts true, so reporting is on until
     * setEnableReport(false) is called, and each logging call reads it afresh.
     */
    private static boolean enableReport = true;

    private static final String DEBUG = "debug";
    private static final String ERROR = "error";
    private static final String INFO = "info";
    private static final String VERBOSE = "verbose";
    private static final String WARN = "warn";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);

        if (enableReport) {
            ReporterManager.getInstance().report(new ReportBuilder("boardsdk_android_log").setActionInfo(tag + ": " + msg).setExtraInfo(DEBUG));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);

        if (enableReport) {
            ReporterManager.getInstance().report(new ReportBuilder("boardsdk_android_log").setActionInfo(tag + ": " + msg).setExtraInfo(ERROR));
        }
    }

    /**
     * The throwable is appended by string concatenation, so only its toString form (or "null")
     * reaches the report, while logcat gets the full stack trace.
     */
    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);

        if (enableReport) {
            ReporterManager.getInstance().report(new ReportBuilder("boardsdk_android_log").setActionInfo(tag + ": " + msg + " exception: " + e).setExtraInfo(ERROR));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);

        if (enableReport) {
            ReporterManager.getInstance().report(new ReportBuilder("boardsdk_android_log").setActionInfo(tag + ": " + msg).setExtraInfo(INFO));
        }
    }

    public static void setEnableReport(boolean enable) {
        enableReport = enable;
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);

        if (enableReport) {
            ReporterManager.getInstance().report(new ReportBuilder("boardsdk_android_log").setActionInfo(tag + ": " + msg).setExtraInfo(VERBOSE));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);

        if (enableReport) {
            ReporterManager.getInstance().report(new ReportBuilder("boardsdk_android_log").setActionInfo(tag + ": " + msg).setExtraInfo(WARN));
        }
    }
}
