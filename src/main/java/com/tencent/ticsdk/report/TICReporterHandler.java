/*
 * Process-wide singleton that sends report records from a background thread. init must run first.
 * It sets up the Reporter with fixed business and channel ids and starts a dedicated
 * HandlerThread. postReportAction then queues work that builds each record's string and hands it
 * to the Reporter on that thread. release drops what is still queued and stops the looper.
 */
package com.tencent.ticsdk.report;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.boardsdk.common.reporter.Reporter;

/**
 * 分离出一个上报的处理者
 */
public class TICReporterHandler {

    private static final String BUSINESS = "ticsdk";
    private static final String DCID = "dc04410";

    private static final String TAG = "TICReporterHandler";

    /**
     * volatile together with the lock on SYNC makes the double-checked creation in getInstance
     * publish a fully built instance.
     */
    private static volatile TICReporterHandler instance;
    private static final byte[] SYNC = new byte[1];

    Reporter reporter = new Reporter();
    Handler workerHandler;
    ReportRunnable reportRunnable;

    public static TICReporterHandler getInstance() {
        if (instance == null) {
            synchronized (SYNC) {
                if (instance == null) {
                    instance = new TICReporterHandler();
                }
            }
        }
        return instance;
    }

    private TICReporterHandler() {

    }

    /**
     * Must run before postReportAction, since workerHandler stays null until this assigns it.
     */
    public void init(Context context) {
        reporter.init(context, BUSINESS, DCID);

        HandlerThread ht = new HandlerThread(TAG);
        ht.start();
        workerHandler = new Handler(ht.getLooper());
        reportRunnable = new ReportRunnable();
    }

    public void release() {
        // 停止handler 线程
        if (workerHandler != null && workerHandler.getLooper() != null) {
            // Pending reports are dropped first, so only a report already running can finish after
            // release.
            workerHandler.removeCallbacksAndMessages(null);
            // quitSafely exists only from API 18, so older devices fall back to quit.
            if (Build.VERSION.SDK_INT > 17) {
                workerHandler.getLooper().quitSafely();
            } else {
                workerHandler.getLooper().quit();
            }
        }
    }

    /**
     * Each post gets its own runnable object. run() reports the info given to that post.
     */
    public void postReportAction(BaseReportInfo baseReportInfo) {
        // A new runnable for each post keeps queued reports from overwriting one another's record.
        ReportRunnable runnable = new ReportRunnable();
        runnable.setReportInfo(baseReportInfo);
        workerHandler.post(runnable);
    }

    private class ReportRunnable implements Runnable {

        BaseReportInfo reportInfo;

        public void setReportInfo(BaseReportInfo reportInfo) {
            this.reportInfo = reportInfo;
        }

        @Override
        public void run() {
            // The string is built here on the worker thread, so log_time reflects when the
            // runnable runs, not when it was posted.
            String reportStr = reportInfo.buildReportString();
            reporter.report(reportStr, false);
        }
    }
}
