/*
 * Deletes a cache folder or file in the background when the service is started with a path stored
 * under KEY_CACHE_PATH. onStartCommand reads that extra and hands it to a ClearCacheTask on a new
 * thread, so the deletion stays off the thread that started the service. A missing intent or a
 * missing extra does nothing.
 */
package viva.reader.magazine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import java.io.File;
import viva.reader.util.FileUtil;

/**
 * 清理期刊缓存
 */
public class ClearCacheService extends Service {

    public static final String KEY_CACHE_PATH = "cache_path";
    private static final String logTag = ClearCacheService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String path;
        if (intent != null) {
            path = intent.getStringExtra(KEY_CACHE_PATH);
            if (path != null) {
                Log.d(logTag, "onStart clear cache,path=" + path);
                new Thread(new ClearCacheTask(this, path)).start();
            }
        }

        // The default start mode is returned, so each start only triggers its own deletion.
        return super.onStartCommand(intent, flags, startId);
    }


    /** Deletes the cache folder (or file) at the given path. */
    static class ClearCacheTask implements Runnable {
        private final String path;

        ClearCacheTask(ClearCacheService service, String path) {
            this.path = path;
        }

        @Override
        public void run() {
            // Removes the whole tree under the path, whether it is a folder or a single file.
            FileUtil.deleteFileTree(new File(path));
            Log.d(logTag, "cache cleared,path=" + path);
        }
    }
}
