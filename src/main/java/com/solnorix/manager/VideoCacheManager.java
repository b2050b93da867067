/*
 * Caches one remote video to external storage by downloading it in three byte ranges in parallel
 * into a ".tmp" file, then renaming that file to the cache path once every range has finished.
 * Call setContext and setMediaPath before getLocalPath or saveVideo. saveVideo reads the content
 * length on a background task and records it through ImageUtils. It then starts one
 * DownloadRunnable per range. The ranges share progress through mDownloadThreads, and
 * markRangeDone performs the final rename. getLocalPath compares the file on disk with the
 * recorded length, so a partial cache is reported as null.
 */
package com.solnorix.manager;

import android.content.Context;
import android.os.Environment;

import com.solnorix.utils.ImageUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import viva.reader.util.MD5Util;
import viva.reader.util.StringUtil;
import viva.reader.util.ThreadUtil;

public class VideoCacheManager {

    /**
     * Makes saveVideo start only once per instance, and each range's read loop checks it before
     * writing every chunk.
     */
    private boolean mIsDownloading = false;

    private Context mContext;

    private String mMediaPath;
    /**
     * Derived by setMediaPath and used both as the final file path and, with ".tmp" appended, as
     * the download target.
     */
    private String mLocalPath;
    private long mMediaLength = 0;
    private File mFile;
    private File mTempFile;
    private URL mUrl;
    /**
     * One map per range, stored at the index equal to that range's id, with keys "begin", "end",
     * "finished" (bytes written so far) and, once complete, "done".
     */
    private List<HashMap<String, Integer>> mDownloadThreads;
    /**
     * Static, so one network change seen by any instance makes every later range start in every
     * instance check Wi-Fi first.
     */
    private static boolean isNetConnectedChanged;

    public VideoCacheManager(){
    }

    public void setContext(Context context){
        mContext = context;
    }

    public void setMediaPath(String mediaPath) {
        mMediaPath = mediaPath;
        // When the path is null or empty, mLocalPath keeps whatever value it held before.
        if(!StringUtil.isNullOrEmpty(mMediaPath)) {
            // The cache file name is the MD5 of the whole media path, so each URL has its own file.
            mLocalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + MD5Util.getMD5(mMediaPath);
        }
    }

    /**
     * 获取本地视频缓存路径，缓存不完整时返回null
     *
     * @return
     */
    public String getLocalPath() {
        // Returns the path only when external storage exists, the file exists, and its length is
        // within 5% of the length recorded for this media path.
        if (Utils.isExistSDCard()) {
            //文件存在
            File file = new File(mLocalPath);
            if (file.exists()) {
                //判断文件是否是完整的
                long localLen = file.length();
                long adTotalLen = ImageUtils.getADLength(mContext,mMediaPath);
                // With a recorded length of 1000 and a file of 960 bytes, 1000 < 960 + 50 holds
                // and the path is returned. A 940-byte file gives 1000 < 990, so the result is
                // null. A recorded length of 0 always gives null.
                boolean isValidLen = (adTotalLen != 0 && localLen != 0 && adTotalLen < localLen + Math.round(adTotalLen * 0.05));
                if (!isValidLen) {
                    return null;
                }
                return mLocalPath;
            }
        }
        return null;
    }

    /**
     * 开始下载视频
     */
    public void saveVideo() {
        if (!Utils.isExistSDCard()) {
            return;
        }
        if (StringUtil.isNullOrEmpty(mMediaPath)) {
            return;
        }
        if (mIsDownloading) {
            return;
        }
        // Set before the background task runs, so a second call made while the length request is
        // pending returns at once.
        mIsDownloading = true;
        mDownloadThreads = new ArrayList<>();
        // When Wi-Fi is not connected, no download task is started.
        if (NetworkUtils.isWifiConnected(mContext)) {
            if (mDownloadThreads.size() == 0) {
                ThreadUtil.startUnImportTask(new Runnable() {
                    public void run() {
                        try {
                            mUrl = new URL(mMediaPath.toString());
                            HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
                            conn.setRequestMethod("GET");
                            conn.setConnectTimeout(5 * 1000);
                            //请求头
                            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0; .NET CLR 2.0.50727)");
                            // HttpURLConnection reports -1 when the server gives no length, and
                            // that case returns below without creating a file.
                            mMediaLength = conn.getContentLength();
                            int fileLen = conn.getContentLength();
                            if(mContext!=null) {
                                // The length is recorded before the negative check, so
                                // getLocalPath sees -1 in that case and treats the cache as
                                // incomplete.
                                ImageUtils.saveADLength(mContext, mMediaLength, mMediaPath);
                            }
                            if (mMediaLength < 0) {
                                return;
                            }
                            mFile = new File(mLocalPath);
                            boolean isEmpty = true;
                            if (mFile.exists()) {
                                //判断文件是否是完整的
                                long localLen = mFile.length();
                                // Uses the same 5% tolerance as getLocalPath, so an existing file
                                // that getLocalPath would accept is not downloaded again.
                                if (localLen != 0 && mMediaLength < localLen + Math.round(mMediaLength * 0.05)) {
                                    isEmpty = false;
                                }
                            }

                            if(!isEmpty){
                                return;
                            }

                            mTempFile = new File(mLocalPath + ".tmp");
                            // The temp file is sized to the full length first, so each range can
                            // seek to its own offset and write in place.
                            RandomAccessFile accessFile = new RandomAccessFile(mTempFile, "rw");
                            accessFile.setLength(fileLen);
                            accessFile.close();
                            // For a length of 10, blocks is 3 and the ranges are 0-2, 3-5 and
                            // 6-10. The last range absorbs the remainder.
                            int blocks = fileLen / 3;

                            for (int i = 0; i < 3; i++) {
                                int begin = i * blocks;
                                int end = (i + 1) * blocks - 1;
                                if (i == (3 - 1)) {
                                    end = fileLen;
                                }

                                HashMap<String, Integer> hashMap = new HashMap<>();
                                hashMap.put("begin", begin);
                                hashMap.put("end", end);
                                hashMap.put("finished", 0);
                                // Locked together with markRangeDone. Each map is added before its
                                // runnable starts, so mDownloadThreads.get(id) finds it.
                                synchronized (mDownloadThreads) {
                                    mDownloadThreads.add(hashMap);
                                }
                                //由于网络断开状态可能发生变化，所以这里会有可能会下载失败
                                if(!isNetConnectedChanged
                                        || NetworkUtils.isWifiConnected(mContext)){
                                    ThreadUtil.startUnImportTask(new DownloadRunnable(i,begin,end,mTempFile,mUrl));
                                }
                            }
                            return;
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // Restarts each recorded range from its begin offset plus the bytes already
                // written, reusing the earlier temp file and URL.
                for (int i = 0; i < mDownloadThreads.size(); i++) {
                    HashMap<String, Integer> integerHashMap = mDownloadThreads.get(i);
                    int begin = integerHashMap.get("begin");
                    int end = integerHashMap.get("end");
                    int finished = integerHashMap.get("finished");
                    if(!isNetConnectedChanged
                            || NetworkUtils.isWifiConnected(mContext)) {
                        ThreadUtil.startUnImportTask(new DownloadRunnable(i, begin + finished, end, mTempFile, mUrl));
                    }
                }
            }
        }
    }

    /**
     * Downloads one byte range with an HTTP Range request into the shared temp file and keeps that
     * range's "finished" count current.
     */
    class DownloadRunnable implements Runnable {
        private File file;
        private int id;
        private int begin;
        private int end;
        private URL url;

        public DownloadRunnable(int id, int begin, int end, File file, URL url) {
            this.file = file;
            this.id = id;
            this.begin = begin;
            this.end = end;
            this.url = url;
        }

        public void run() {
            try {
                // A range whose resume offset is already past its end has nothing left to fetch,
                // so it is marked done immediately.
                if (begin > end) {
                    markRangeDone(id);
                    return;
                }
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.1; Trident/4.0; .NET CLR 2.0.50727)");
                conn.setRequestProperty("Range", "bytes=" + begin + "-" + end);//按资源的某一断执行下载
                InputStream inputStream = conn.getInputStream();
                byte[] bytes = new byte[1024 * 1024];
                int length = -1;
                RandomAccessFile accessFile = new RandomAccessFile(file, "rw");
                // Writes start at this range's own offset, so the three tasks never write over
                // each other's bytes.
                accessFile.seek(begin);

                HashMap<String, Integer> integerHashMap = mDownloadThreads.get(id);
                // Stops either at end of stream or when mIsDownloading is false. Only the first
                // case leaves length at -1.
                while ((length = inputStream.read(bytes)) != -1 && mIsDownloading) {
                    accessFile.write(bytes, 0, length);
                    int finished = integerHashMap.get("finished");
                    finished += length;
                    integerHashMap.put("finished", finished);
                }
                inputStream.close();
                accessFile.close();
                // A loop ended by the flag, or an IOException, leaves the range without "done", so
                // the temp file is not renamed.
                if (length == -1) {
                    markRangeDone(id);
                }
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks one range complete. The last range to finish renames the temp file to the cache file,
     * and only once all three ranges are registered and each one carries "done".
     */
    private void markRangeDone(int id) {
        synchronized (mDownloadThreads) {
            mDownloadThreads.get(id).put("done", 1);
            if (mDownloadThreads.size() < 3) {
                return;
            }
            for (HashMap<String, Integer> range : mDownloadThreads) {
                if (!range.containsKey("done")) {
                    return;
                }
            }
            mTempFile.renameTo(mFile);
        }
    }

    /**
     * Once this is called, every later range start requires Wi-Fi to be connected at that moment.
     */
    public static void onNetChanged(){
        //当网络发生过变化，则开启新线程下载时需要进行网络判断
        isNetConnectedChanged = true;
    }
}
