/*
 * Process-wide singleton that turns cache requests into intents for CacheHandlerService. It can
 * ask for one URL to be downloaded, for a list to be downloaded after a delay, or for expired
 * files to be cleared, and it forwards cancel requests to the service's shared flag. Every intent
 * goes through startCacheService, which picks the start call the platform version needs.
 */
package com.tencent.boardsdk.cache;

import android.content.Intent;
import android.os.Build;

import com.tencent.boardsdk.BoardSDK;

import java.util.ArrayList;

public class CacheManager {
    private static final byte[] instanceLock = new byte[1];
    public static volatile CacheManager instance;

    private CacheManager() {
    }

    /**
     * Double-checked locking; the volatile field makes the second null check see a fully built
     * instance.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    private void startCacheService(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the service must be started in the foreground, which it satisfies by
            // calling startForeground in its onCreate.
            BoardSDK.getInstance().getContext().startForegroundService(intent);
        } else {
            BoardSDK.getInstance().getContext().startService(intent);
        }
    }

    public void downloadUrl(String url) {
        Intent serviceIntent = new Intent(BoardSDK.getInstance().getContext(), CacheHandlerService.class);
        serviceIntent.putExtra("action", CacheHandlerService.ACTION_DOWNLOAD);
        serviceIntent.putExtra("url", url);
        startCacheService(serviceIntent);
    }

    public void cacheUrls(final ArrayList<String> urls) {
        // Waits 18 × 1000 = 18,000 ms before queuing the batch.
        cacheUrlsDelayed(urls, 18 * 1000);
    }

    public void cacheUrlsDelayed(final ArrayList<String> urls, long delay) {
        // The intent is built only when the delayed task runs. A cancel issued during the delay
        // does not stop this batch, because the batch clears the flag when it starts.
        BoardSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Intent serviceIntent = new Intent(BoardSDK.getInstance().getContext(), CacheHandlerService.class);
                serviceIntent.putExtra("action", CacheHandlerService.ACTION_DOWNLOAD_BATCH);
                serviceIntent.putStringArrayListExtra("urls", urls);
                startCacheService(serviceIntent);
            }
        }, delay);
    }

    /**
     * 取消正在进行的批量下载任务
     */
    public void cancelPendingDownloads() {
        CacheHandlerService.requestCancel();
    }

    public void clearCache() {
        // Cancelling first stops a running batch at its next check, and the clear intent is queued
        // behind that batch.
        CacheHandlerService.requestCancel();
        Intent serviceIntent = new Intent(BoardSDK.getInstance().getContext(), CacheHandlerService.class);
        serviceIntent.putExtra("action", CacheHandlerService.ACTION_CLEAR_CACHE);
        startCacheService(serviceIntent);
    }
}
