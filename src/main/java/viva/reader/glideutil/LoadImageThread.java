/*
 * Downloads images over HTTP into a disk cache on a fixed pool of worker threads. loadImage wraps
 * a URL and its ImageLoadOption in a LoadImageTaskNet and queues it on the pool. Each task holds a
 * per-URL lock from VivaImageCache, reports the start to the option's listener, runs
 * getBitmapFromNet and then reports completion or failure. getBitmapFromNet names the cache file
 * by an MD5 hash and returns early if that file already exists; otherwise it streams the response
 * into a "_tmp" file and renames it to the final name. The single shared instance is created
 * lazily by getInstence.
 */
package viva.reader.glideutil;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import viva.reader.app.VivaApplication;
import viva.reader.network.VivaHttpClient;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.util.AndroidUtil;
import viva.reader.util.FileUtils;
import viva.reader.util.MD5Util;
import viva.reader.util.VivaLog;
import viva.reader.util.image.ImageLoadOption;
import viva.reader.util.image.VivaImageCache;

public class LoadImageThread {
    private static final String    TAG            = "LoadImageThread";
    /**
     * 图片下载线程池
     */
    private final ThreadPoolExecutor loadImageThreadPoolN;

    private static LoadImageThread loadImageThread;

    private static Object          lock           = new Object();

    private static boolean         isOOM          = false;

    private LoadImageThread() {
        // Core and maximum size are both 5 and the queue is unbounded, so the pool never grows
        // past five threads and further tasks wait in the queue. The 1000 ms keep-alive does not
        // retire core threads unless core timeout is enabled.
        loadImageThreadPoolN = new ThreadPoolExecutor(5, 5, 1000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    public static LoadImageThread getInstence() {
        // Creation happens under the static lock, so concurrent first callers all receive the same
        // instance.
        synchronized (lock) {
            if (loadImageThread == null) {
                loadImageThread = new LoadImageThread();
            }
            return loadImageThread;
        }
    }

    public void loadImage(String url, ImageLoadOption option) {

        // Tasks use the application context, so a queued download keeps no reference to a caller's
        // context.
        LoadImageTaskNet loadImageTaskNet = new LoadImageTaskNet(VivaApplication.getAppContext(), url, option);
        loadImageThreadPoolN.execute(loadImageTaskNet);
    }

    /**
     * Each task builds its own VivaHttpClient and needs a non-null option, because run reads
     * option.loadListener without a null check.
     */
    public class LoadImageTaskNet implements Runnable {
        private final Context context;
        private final String url;
        private final VivaHttpClient client;
        private final ImageLoadOption loadOption;

        private LoadImageTaskNet(Context context, String url, ImageLoadOption option) {
            super();
            this.context = context;
            this.url = url;
            loadOption = option;
            client = new VivaHttpClient();
        }

        @Override
        public void run() {
            // Tasks for the same URL run one at a time. When both resolve to the same cache name,
            // a later task finds the finished file and reports success without downloading again.
            ReentrantLock urlLock = VivaImageCache.getInstance().getLockForUri(url);
            urlLock.lock();
            try {
            if (loadOption.loadListener != null) {
                loadOption.loadListener.onLoadingStarted(url, context);
            }
            boolean success = getBitmapFromNet(context, client, url, loadOption);
            if (loadOption.loadListener != null) {
                if (success)
                    loadOption.loadListener.onLoadingComplete(url, context);
                else
                    loadOption.loadListener.onLoadingFailed(url, "load fail", context);
            }
            } finally {
            // Unlock is in a finally block, so the lock is released even if a listener callback
            // throws.
            urlLock.unlock();
            }
        }
    }

    private static void closeStream(Closeable... closeables) {
        // Null entries are skipped, and an IOException on one stream is printed without stopping
        // the closing of the rest.
        for (Closeable tmpStream : closeables) {
            if (tmpStream != null) {
                try {
                    tmpStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static VivaHttpResponse getStreamFromNetwork(Context context, VivaHttpClient client, String url, Map<String, String> requestHeader) throws IOException {
        VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
        request.addHeader("Accept", "*/*");
        if (requestHeader != null)
            for (Map.Entry<String, String> entry : requestHeader.entrySet())
                request.addHeader(entry.getKey(), entry.getValue());
        request.setNeedStream(true);
        // Stream mode is requested so the caller reads the body itself. The second argument tells
        // the client whether the network is connected through cmwap.
        return client.send(request, AndroidUtil.isNetworkConnectedByCmwap(context));
    }

    public static boolean getBitmapFromNet(Context context, VivaHttpClient client, String url, ImageLoadOption option) {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        long start = System.currentTimeMillis();
        try {
            // A URL that does not start with http returns false without touching the cache.
            if (url != null && (url.startsWith("http") || url.startsWith("https"))) {
                String uriMD5 = null;
                // The cache file name is the md5 of fileName when option.uri is empty, and the md5
                // of option.uri otherwise.
                if (option.uri == null || "".equals(option.uri))
                    uriMD5 = MD5Util.getMD5(option.fileName);// 以fileName的md5编码作为文件名
                else
                    uriMD5 = MD5Util.getMD5(option.uri);
                File tmpFile = new File(option.diskCachePath, uriMD5 + "_tmp");// 临时文件
                // An existing final file counts as success and skips the download.
                if (new File(option.diskCachePath, uriMD5).exists()) {
                    return true;
                }// 下载完成后的文件
                VivaHttpResponse response = getStreamFromNetwork(context, client, url, option.requestHeader);
                // The content length is only passed to the progress callback as the total.
                int countLength = response.getContentLength();
                InputStream inputStream = null;
                int responseCode = response.getResponseCode();
                if (responseCode == 200) {
                    inputStream = response.getInputStream();
                } else if (responseCode == 404) {
                    // A 404 becomes a three-byte body holding the text 404, which is written to
                    // the cache like any image. The call then returns true, and later calls find
                    // the file and skip the request.
                    inputStream = new ByteArrayInputStream("404".getBytes());
                } else {
                    // Any other status yields no stream, so the method falls through to return
                    // false.
                    inputStream = null;
                }
                if (inputStream != null) {
                    tmpFile = new File(option.diskCachePath, uriMD5 + "_tmp");
                    File file = new File(option.diskCachePath, uriMD5);

                    FileUtils.createNewFileAndParentDir(tmpFile);

                    bufferedInputStream = new BufferedInputStream(inputStream);
                    // Writing happens only if the temp file exists after creation; otherwise the
                    // method returns false.
                    if (tmpFile.exists()) {
                        // 写文件流
                        bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(tmpFile));
                        int bufferSize = 1024 * 2;
                        byte[] buffer = new byte[bufferSize];
                        int c = 0;
                        int count = 0;
                        while ((c = bufferedInputStream.read(buffer)) != -1) {
                            count += c;
                            bufferedOutputStream.write(buffer, 0, c);
                            if (option.loadListener != null) {
                                // count is the running byte total. For example, a 5000-byte body
                                // read in full 2048-byte chunks reports 2048, 4096 and then 5000,
                                // each time with 2048 as the buffer size argument.
                                option.loadListener.onLoadingProgressChanged(count, countLength, bufferSize, context);
                            }
                        }
                        bufferedOutputStream.flush();
                        bufferedInputStream.close();
                        // Set to null after closing so the finally block does not close it a
                        // second time.
                        bufferedInputStream = null;

                        File tmpFileRef = new File(tmpFile.getAbsolutePath());
                        if (tmpFileRef.exists()) {
                            // The final name appears only after the copy has finished, so the
                            // existence check at the top never treats a half-written file as
                            // cached.
                            tmpFileRef.renameTo(file);
                        }

                        VivaLog.e("===>", "下载耗时：" + (System.currentTimeMillis() - start));

                        return true;
                    }
                }
                return false;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a failed request or write, is reported to the task as a
            // plain false.
            return false;
        } finally {
            // Closes whatever is still open on every path, including the output stream, which is
            // only flushed before the rename.
            closeStream(bufferedInputStream, bufferedOutputStream);
        }
    }
}
