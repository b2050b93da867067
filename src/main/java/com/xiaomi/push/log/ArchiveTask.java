/*
 * Builds a zip of the app's .log files that were modified within a date range, then queues an
 * upload of that zip in LogManager. buildArchive fills logFile, and onFinished reads it, so the
 * two steps run in that order. LogArchiver writes the archive into a .logcache folder and removes
 * older archives beyond a set count. Whether or not an archive results, onFinished restarts
 * LogManager's pending-task processing.
 */
package com.xiaomi.push.log;

import com.xiaomi.channel.commonutils.file.SdcardUtils;

import java.io.File;
import java.util.Date;
import android.content.Context;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ArchiveTask extends LogManager.BaseTask {
    /**
     * Stays null when there is no SD card, the folder cannot be made, no file matches or writing
     * fails; an upload is queued only when it is set and still exists.
     */
    File logFile;
    final LogManager manager;
    final int retainCount;
    final Date startDate;
    final Date endDate;
    final String title;
    final String description;
    final boolean forceUpload;

    ArchiveTask(LogManager logManager, int retainCount, Date startDate, Date endDate, String title, String description, boolean forceUpload) {
        // BaseTask is an inner class of LogManager, so its constructor must be called on that
        // manager instance.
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
        // Without an SD card logFile stays null, and onFinished just resumes the queue.
        if (!SdcardUtils.isSdcardAvailable()) {
            return;
        }
        try {
            File file = new File(this.manager.context.getExternalFilesDir(null) + "/.logcache");
            file.mkdirs();
            // mkdirs can fail, so the folder is checked before any archive is written into it.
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
        if (this.logFile != null && this.logFile.exists()) {
            this.manager.pendingTasks.add(this.manager.new UploadTask(this.title, this.description, this.logFile, this.forceUpload));
        }
        // The queue is processed with no delay whether or not an upload was just added.
        this.manager.processPendingTasks(0L);
    }

    /**
     * Zips the app's *.log files changed between two dates into a new archive in the given folder,
     * keeping at most retainCount archives there.
     */
    static class LogArchiver {
        /**
         * By default only the newest archive is kept.
         */
        private int retainCount = 1;

        void setRetainCount(int retainCount) {
            this.retainCount = retainCount;
        }

        File build(Context context, Date startDate, Date endDate, File dir) {
            File[] logs = context.getExternalFilesDir(null).listFiles();
            File archive = new File(dir, "log_" + System.currentTimeMillis() + ".zip");
            int count = 0;
            try {
                ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive));
                byte[] buf = new byte[8192];
                // If the folder listing fails, it is handled as an empty folder.
                for (File log : logs != null ? logs : new File[0]) {
                    long time = log.lastModified();
                    // Both date bounds are inclusive: with start 1000 and end 2000, a file
                    // modified at 2000 is zipped and one modified at 2001 is skipped.
                    if (!log.isFile() || !log.getName().endsWith(".log") || time < startDate.getTime() || time > endDate.getTime()) {
                        continue;
                    }
                    out.putNextEntry(new ZipEntry(log.getName()));
                    FileInputStream in = new FileInputStream(log);
                    for (int n; (n = in.read(buf)) > 0;) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    out.closeEntry();
                    count++;
                }
                out.close();
                // If no file matched, the empty zip is removed and null is returned.
                if (count == 0) {
                    archive.delete();
                    return null;
                }
            } catch (IOException e) {
                // On an I/O error the partly written zip is deleted.
                archive.delete();
                return null;
            }
            File[] archives = dir.listFiles();
            // Sorts archives newest first by modification time, so the first retainCount entries
            // are the ones kept.
            Arrays.sort(archives, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            // A retainCount below 1 is treated as 1, and the new archive is never deleted even if
            // it sorts late; for example, with retainCount 3 and five archives, the two oldest are
            // removed.
            for (int i = Math.max(retainCount, 1); i < archives.length; i++) {
                if (!archives[i].equals(archive)) {
                    archives[i].delete();
                }
            }
            return archive;
        }
    }
}
