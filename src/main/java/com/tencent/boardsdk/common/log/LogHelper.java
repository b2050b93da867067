/*
 * Buffers log lines in memory, and a single background thread appends them to a per-day file on
 * external storage. writeLog stamps each entry and queues it; the writer thread blocks on the
 * queue and writes each entry. It switches to a new file a day after the current one was opened.
 * init stores the Context and runs initRunnable, which on a helper thread resolves the package
 * name, deletes stale files, opens the writer and starts the writer thread, retrying on a growing
 * schedule if anything throws. pauseLogThread and resumeLogThread stop and restart the writer
 * thread through the shared bActive flag.
 */
package com.tencent.boardsdk.common.log;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 日志工具
 */
public class LogHelper {

    /**
     * SimpleDateFormat is not thread-safe, so its use in checkNextMinuteTime is guarded by
     * formatterLock.
     */
    public static final SimpleDateFormat timeFormatter = new SimpleDateFormat(
            "yy-MM-dd HH:mm:ss");
    /**
     * Held around each file write; if tryLock fails, the entry goes back to the queue head instead
     * of blocking.
     */
    static final ReentrantLock lock = new ReentrantLock();
    /**
     * 每次初始化间隔时间数组
     */
    private static final int[] INTERVAL_RETRY_INIT = {1, 2, 4, 8, 16, 29};
    protected static Object formatterLock = new Object();
    /**
     * Bounded to 15000 entries. add on a full queue throws and the entry is dropped, and addFirst
     * returns an entry that could not yet be written.
     */
    static LinkedBlockingDeque<String> logDeque = new LinkedBlockingDeque<String>(
            15000);
    /**
     * Full path of the current day file; delete7DaysBeforeFiles overwrites it while scanning, so
     * initLogFile must run after it to set the real value.
     */
    static String nowUsedFile = "";
    /**
     * Time of the last null-writer failure, used to space reinit attempts at least 60 seconds
     * apart; 0 means none recorded yet.
     */
    static long lastWriterErrorTime = 0;
    /**
     * Instant one day after the current file was opened, truncated to the second; once passed, the
     * writer thread opens the file for the new date.
     */
    private static long nextDayTime;
    /**
     * Threshold at which the cached logTime is refreshed, kept about one second ahead of the last
     * refresh.
     */
    private static long nextSecondMinuteTime;
    private static FileWriter writer;
    private static volatile Context sContext;
    private static String packageName = "";
    private static AtomicInteger retryInitTimes = new AtomicInteger();
    /**
     * Cached yy-MM-dd HH:mm:ss text stamped onto entries, so each entry does not need its own
     * format call.
     */
    private static String logTime = "";
    private static String logPath = "";
    /**
     * Loop condition of the writer thread; clearing it ends the thread once its current take
     * returns.
     */
    private static boolean bActive = true;
    static Thread takeThread = newTakeThread();

    /**
     * A Thread can be started only once, so a terminated writer must be replaced by a fresh
     * instance from here before it starts again.
     */
    private static Thread newTakeThread() {
        return new Thread() {
        public void run() {
            while (bActive) {
                synchronized (this) {
                    try {
                        // Blocks until an entry arrives, so a paused thread exits only after one
                        // more entry is queued.
                        String log = logDeque.take();
                        if (log != null) {
                            writeLogToFile(log);
                        }
                    } catch (Exception e) {
                        System.out.println("write log file error: " + e.toString());
                    } catch (AssertionError e) {
                        System.out.println("--------------");
                    }
                }
            }

        }
    };
    }
    private static Handler retryInitHandler = new Handler(Looper.getMainLooper());
    public static Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            if (sContext == null) {
                return;
            }

            // File and storage work runs on its own thread, so runs posted to the main-looper
            // handler do not do it there.
            new Thread("LVBLogInitThread") {
                @Override
                public void run() {
                    try {
                        try {
                            packageName = sContext.getPackageName();
                        } catch (Exception e) {
                            packageName = "unknown";
                        }
                        // Cleanup runs first because it overwrites nowUsedFile, logTime and the
                        // thresholds, which initLogFile then resets for the current time.
                        delete7DaysBeforeFiles(System.currentTimeMillis());
                        initLogFile(System.currentTimeMillis());
                        // A writer thread is started only when none is running; otherwise init
                        // only reopens the file.
                        if (!takeThread.isAlive()) {
                            if (takeThread.getState() == Thread.State.TERMINATED) {
                                takeThread = newTakeThread();
                            }
                            takeThread.setName("logWriteThread");
                            takeThread.start();
                        }
                        // Success cancels any retry still pending from an earlier failure.
                        retryInitHandler.removeCallbacks(initRunnable);
                    } catch (Exception e) {
                        // Retry delays step through the table in minutes: 1, then 2, 4, 8, 16 and
                        // 29; after the sixth failure the index wraps back to 0.
                        int times = retryInitTimes.get();
                        System.out.println("LogHelper init post retry " + times
                                + " times, interval " + INTERVAL_RETRY_INIT[times]);
                        retryInitHandler.removeCallbacks(initRunnable);
                        retryInitHandler.postDelayed(initRunnable, INTERVAL_RETRY_INIT[times] * 60 * 1000);
                        if (++times >= INTERVAL_RETRY_INIT.length) {
                            times = 0;
                        }
                        retryInitTimes.set(times);
                    }
                }
            }.start();
        }
    };

    /**
     * Returns false when the queue is full; writeLog does not check the result, so the entry is
     * lost.
     */
    private static boolean addLogToCache(String l) {
        try {
            logDeque.add(l);
            return true;
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Each call refreshes logTime but moves the threshold forward by only one second. After an
     * idle gap, several calls in a row refresh it until the threshold passes the clock again.
     */
    private static synchronized void checkNextMinuteTime(long time) {
        if (time > nextSecondMinuteTime) {
            synchronized (formatterLock) {
                logTime = timeFormatter.format(time);
                nextSecondMinuteTime += 1000;
            }
        }
    }

    /**
     * Deletes day files dated 7 to 36 days before now. The loop starts at now minus 7 days and
     * steps back one day while it is still later than now minus 37 days, giving 30 dates. It also
     * sets logPath from packageName, which must already be resolved.
     */
    static void delete7DaysBeforeFiles(long now) {
        logPath = Environment.getExternalStorageDirectory().getPath() + "/tencent/boardsdk" +
                "/" + packageName.replace(".", "/") + "/";
        long startTime = now - (1000 * 60 * 60 * 24 * 7);
        long deleteTime = startTime;
        while (deleteTime > now - (1000L * 60 * 60 * 24 * 37)) {
            nowUsedFile = logPath + getLogFileName(getDateStr(deleteTime));
            try {
                File file = new File(nowUsedFile);
                if (file.exists()) {
                    file.delete();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            deleteTime -= 1000 * 60 * 60 * 24;
        }
    }

    /**
     * Besides returning the yyyyMMdd date, this resets logTime and both thresholds from the given
     * time.
     */
    private static String getDateStr(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        logTime = new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(time);
        String date = sf.format(calendar.getTime());

        setNextSecond(calendar);
        setNextHour(calendar);

        return date;
    }

    public static String getLogFileName(String date) {
        return "boardsdk_" + date + ".log";
    }

    public static void init(Context context) {
        sContext = context;
        initRunnable.run();
    }

    /**
     * Points the writer at the file for the date of time, creating folders and the file as needed.
     * Before switching, a note about the new file goes to the old writer, so it lands at the end
     * of the previous file. Append mode keeps the content of an existing file for the same date.
     * An IOException from opening it propagates to the caller.
     */
    static synchronized void initLogFile(long time) throws IOException {
        logPath = Environment.getExternalStorageDirectory().getPath()
                + "/tencent/boardsdk/"
                + packageName.replace(".", "/") + "/";
        File file = new File(logPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        nowUsedFile = logPath + getLogFileName(getDateStr(time));
        try {
            file = new File(nowUsedFile);
            if (!file.exists()) {
                boolean createResult = file.createNewFile();
                if (writer != null) {
                    writer.write(logTime
                            + "||D|"
                            + Build.MODEL
                            + " "
                            + Build.VERSION.RELEASE
                            + " create newLogFile " + file.getName() + " " + createResult + "\n");
                    writer.flush();
                }
            } else {
                if (writer != null) {
                    writer.write(logTime + "||E|" + Build.MODEL + " " + Build.VERSION.RELEASE + "|newLogFile " + file.getName() + " is existed." + "\n");
                    writer.flush();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        writer = new FileWriter(file, true);
    }

    private static boolean insertLogToCacheHead(String l) {
        try {
            logDeque.addFirst(l);
            return true;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Clearing bActive cannot stop a thread blocked in take, so this entry is queued to wake it.
     * The thread writes it, checks the flag, and exits.
     */
    public static void pauseLogThread() {
        bActive = false;
        writeLog("pauseLogThread->enter", null);
    }

    public static void resumeLogThread() {
        bActive = true;
        // Reruns init through the handler: it deletes old files, reopens the current one, and
        // restarts the writer thread if it has terminated.
        retryInitHandler.postDelayed(initRunnable, 0);
    }

    /**
     * Moves the calendar forward one day and stores that instant as the rotation point.
     */
    private static void setNextHour(Calendar calendar) {
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        nextDayTime = calendar.getTimeInMillis();

    }

    /**
     * Truncates to the whole second and sets the refresh threshold one second later; for example,
     * 12:00:05.730 gives 12:00:06.000.
     */
    private static void setNextSecond(Calendar calendar) {
        calendar.set(Calendar.MILLISECOND, 0);
        nextSecondMinuteTime = calendar.getTimeInMillis() + 1000;
    }

    /**
     * An entry with an exception gets the stack trace appended and no timestamp; any other entry
     * becomes [logTime]content plus a newline. The unlocked check below is only a shortcut, and
     * checkNextMinuteTime repeats it under its lock.
     */
    public static void writeLog(String content, Throwable e) {
        long curTime = System.currentTimeMillis();
        if (curTime >= nextSecondMinuteTime) {
            checkNextMinuteTime(curTime);
        }

        if (e != null) {
            content = content + "\n" + Log.getStackTraceString(e) + "\n";
        } else {
            content = "[" + logTime + "]" + content + "\n";
        }
        addLogToCache(content);
    }

    private static void writeLogToFile(String log) {
        try {
            // When external storage is not mounted, the entry already taken from the queue is
            // discarded.
            if (!"mounted".equals(Environment.getExternalStorageState())) {
                System.out.println("writeLogToFile not ready");
                return;
            }
            if (writer != null) {
                long time = System.currentTimeMillis();
                // Once past nextDayTime, initLogFile switches to the file for the new date before
                // this entry is written.
                if (time > nextDayTime) {
                    initLogFile(time);
                }
                // 尝试加锁，失败则放回队列头部
                if (lock.tryLock()) {
                    try {
                        writer.write(log);
                        writer.flush();
                    } finally {
                        lock.unlock();
                    }
                } else {
                    if (!insertLogToCacheHead(log)) {
                        System.out.println("insertLogToCacheHead failed!");
                    }
                }
            } else {
                System.out.println("can not write SxbLog.");
                long curTime = System.currentTimeMillis();
                // After the first null-writer failure only its time is recorded. A later failure
                // more than 60 seconds after it retries initLogFile; earlier ones return at once.
                if (lastWriterErrorTime != 0) {
                    if (curTime - lastWriterErrorTime <= 60000) {
                        return;
                    }
                    try {
                        initLogFile(System.currentTimeMillis());// 重新初始化
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                lastWriterErrorTime = curTime;
            }
        } catch (Throwable e) {
            // Out-of-space failures are only printed; any other failure reopens the current file.
            if (e instanceof IOException && e.getMessage().contains("ENOSPC")) {
                e.printStackTrace();
            } else {
                try {
                    initLogFile(System.currentTimeMillis());
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

}
