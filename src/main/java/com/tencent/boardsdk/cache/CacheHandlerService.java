/*
 * Background worker that keeps a disk cache of downloaded board images under the app cache
 * directory. Each request arrives as an intent whose action extra selects one of three jobs:
 * delete files older than three days, download one URL, or download a list of URLs one at a time
 * with a pause before each. The IntentService base runs these requests one after another on its
 * worker thread. A static volatile flag lets any thread stop a running batch between downloads. On
 * Android O and later the service shows a foreground notification from onCreate until onDestroy.
 */
package com.tencent.boardsdk.cache;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.boardsdk.BoardSDK;
import com.tencent.boardsdk.download.FileDownloader2;
import com.tencent.boardsdk.board.IWbProgressCallBack;
import com.tencent.boardsdk.common.log.Logger;
import com.tencent.boardsdk.utils.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class CacheHandlerService extends IntentService {

    private static final String TAG = "CacheHandlerService";
    /**
     * Equals 259,200,000 ms; a clear-cache request removes files whose last-modified time is older
     * than this.
     */
    private static final long CACHE_EXPIRE_MS = 3 * 24 * 60 * 60 * 1000L; //缓存有效期三天
    private static final int BATCH_DELAY_MS = 500;
    /**
     * Static so requestCancel can reach a running instance without a reference to it, and volatile
     * so the worker thread sees a write made on another thread.
     */
    private static volatile boolean cancelRequested = false;

    public static final int ACTION_CLEAR_CACHE = 1;
    public static final int ACTION_DOWNLOAD = 2;
    public static final int ACTION_DOWNLOAD_BATCH = 3;

    private FileDownloader2 downloader = new FileDownloader2();
    /**
     * Built on the first download and reused afterwards.
     */
    private String cacheDir;

    public CacheHandlerService() {
        super(TAG);
    }

    /**
     * 请求取消正在处理的批量下载
     */
    public static void requestCancel() {
        cancelRequested = true;
    }

    /**
     * Returns early when the target file already exists, so a URL already cached is not fetched
     * again.
     */
    private void downloadFile(String url) {
        if (TextUtils.isEmpty(cacheDir)) {
            cacheDir = BoardSDK.getInstance().getContext().getCacheDir().getPath() + "/boardsdk/";
            FileUtils.createOrExistsDir(cacheDir);
        }
        // The file name is the URL's hashCode plus .png, e.g. the same URL always maps to the same
        // file whatever the image's real format.
        String filePath = cacheDir + url.hashCode() + ".png";
        if (FileUtils.isFileExists(filePath)) {
            return;
        }
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            return;
        }
        downloader.downloadToFile(url, filePath, new IWbProgressCallBack() {
            @Override
            public void onPrgress(int progress) {

            }

            @Override
            public void onError(String id, int errorCode, String errorInfo) {
                // Removes any file written for this URL so the existence check above does not skip
                // a later retry.
                FileUtils.deleteFile(filePath);
                Logger.e(TAG, "downloadFile: url: " + url + " onError: " + errorInfo);
            }

            @Override
            public void onSuccess(Object obj) {
                // Only logs, through the local onStart method; obj is cast to String but not
                // otherwise used.
                onStart((String) obj);
            }

            public void onStart(String s) {
                Logger.i(TAG, "downloadFile: " + url);
            }
        });
    }

    /**
     * A service started with startForegroundService on Android O must call startForeground soon
     * after, and CacheManager starts it that way on O and later, so onCreate calls this. The id
     * passed to setChannelId must match the channel created here.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void startForegroundNotification() {
        // 定义 NotificationChannel，设置灯光、震动等属性
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel mChannel = new NotificationChannel(
                "tic_board_01",
                "互动白板",
                NotificationManager.IMPORTANCE_HIGH);
        mChannel.setDescription("正在同步白板数据");
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mChannel.enableVibration(true);
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

        notificationManager.createNotificationChannel(mChannel);

        Notification notification = new Notification.Builder(this)
                .setContentTitle("互动白板")
                .setContentText("正在同步白板数据")
                .setChannelId("tic_board_01")
                .build();

        // Notification id 1; onDestroy removes it with stopForeground(true).
        startForeground(1, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // An intent without an action extra clears the cache.
        int action = intent.getIntExtra("action", ACTION_CLEAR_CACHE);
        switch (action) {
            case ACTION_CLEAR_CACHE:
                // Intents are handled in turn, so a cancel sent by CacheManager.clearCache stops a
                // batch still running ahead of this intent, and the flag is cleared here only
                // after that batch has finished.
                cancelRequested = false;
                FileUtils.deleteFilesInDirWithFilter(getApplicationContext().getCacheDir().getPath() + "/boardsdk/", new ExpiredFileFilter());
                break;
            case ACTION_DOWNLOAD:
                downloadFile(intent.getStringExtra("url"));
                break;
            case ACTION_DOWNLOAD_BATCH:
                ArrayList<String> urls = intent.getStringArrayListExtra("urls");
                // A cancel stops only the batch in progress, so each batch starts uncancelled.
                cancelRequested = false;
                for (String url : urls) {
                    // 每下载一张图片等待一段时间再下载下一张
                    try {
                        // The pause comes before every download, the first included, so a batch of
                        // 4 URLs spends at least 2,000 ms waiting.
                        Thread.sleep(BATCH_DELAY_MS);
                    } catch (InterruptedException ignored) {}

                    // 检查是否被请求取消
                    if (cancelRequested) {
                        Logger.i(TAG, "cancel batch download.");
                        break;
                    }

                    // Reached only when no cancel was seen after the pause; a cancel arriving
                    // during this download takes effect before the next URL.
                    downloadFile(url);
                }
                break;
            default:
                Log.i(TAG, "onHandleIntent: not support action");
                break;
        }
    }

    private class ExpiredFileFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            // True for files not modified in the last three days, e.g. a file last written four
            // days ago is deleted and one from yesterday is kept.
            return System.currentTimeMillis() - pathname.lastModified() > CACHE_EXPIRE_MS;
        }
    }
}
