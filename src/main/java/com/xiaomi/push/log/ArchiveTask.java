package com.xiaomi.push.log;

import com.xiaomi.channel.commonutils.file.SdcardUtils;

import java.io.File;
import java.util.Date;

/**
 * Task that zips recent logs into the app's external .logcache directory and then queues them for
 * upload.
 */
class ArchiveTask extends LogManager.BaseTask {
    File logFile;
    final LogManager manager;
    final int retainCount;
    final Date startDate;
    final Date endDate;
    final String title;
    final String description;
    final boolean forceUpload;

    ArchiveTask(LogManager logManager, int retainCount, Date startDate, Date endDate, String title, String description, boolean forceUpload) {
        logManager.super();
        this.manager = logManager;
        this.retainCount = retainCount;
        this.startDate = startDate;
        this.endDate = endDate;
        this.title = title;
        this.description = description;
        this.forceUpload = forceUpload;
    }

    @Override
    public void buildArchive() {
        // Without an available SD card no archive is built, and onFinished queues no upload.
        if (!SdcardUtils.isSdcardAvailable()) {
            return;
        }
        try {
            // getExternalFilesDir can return null; the null then becomes part of the path string,
            // while other null dereferences are caught below.
            File file = new File(this.manager.context.getExternalFilesDir(null) + "/.logcache");
            file.mkdirs();
            if (file.isDirectory()) {
                LogArchiver logArchiver = new LogArchiver();
                logArchiver.setRetainCount(this.retainCount);
                this.logFile = logArchiver.build(this.manager.context, this.startDate, this.endDate, file);
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onFinished() {
        // An upload is queued only when an archive file was actually produced.
        if (this.logFile != null && this.logFile.exists()) {
            this.manager.pendingTasks.add(this.manager.new UploadTask(this.title, this.description, this.logFile, this.forceUpload));
        }
        // Pending tasks are processed even when nothing new was queued.
        this.manager.processPendingTasks(0L);
    }
}
