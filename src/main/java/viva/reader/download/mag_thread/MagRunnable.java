/*
 * Downloads one magazine archive as a prioritized task. run checks the bean, marks it as
 * downloading and passes it to download, which builds the request URL, resumes from a ".tmp" file
 * with a Range header, checks free space and streams bytes through copy. Status, progress and
 * error codes are written into the shared DownloadMagBean and reported through CallBackMsg. If the
 * bean's status becomes DOWNLOAD_STOP (or DOWNLOAD_REMOVE during copy), the task returns at its
 * next check. When the status ends as DOWNLOAD_FINISH, the temporary file replaces the final zip.
 */
package viva.reader.download.mag_thread;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import viva.reader.app.VivaApplication;
import viva.reader.download.bean.DownloadMagBean;
import viva.reader.network.DataUtil;
import viva.reader.network.HttpAddressUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.NetHelper;
import viva.reader.util.StringUtil;

public class MagRunnable implements Runnable,Comparable<MagRunnable> {
    /**
     * Each read from the response stream fills at most 2048 bytes, which is also how often
     * cancellation is checked.
     */
    private static final int IO_BUFFER_SIZE = 1024 * 2;
    private  DownloadMagBean bean;
    private CallBackMsg backMsg;
    private int priority = 1; /**消息的优先级*/

    public MagRunnable(DownloadMagBean bean, int priority, CallBackMsg backMsg) {
        this.bean = bean;
        this.backMsg = backMsg;
        this.priority = priority;
    }

    public DownloadMagBean getBean() {
        return bean;
    }

    @Override
    public void run() {
        // A missing bean or magId reports null with isHandler false and does nothing else.
        if (bean == null || StringUtil.isEmpty(bean.magId)) {
            setMsg(null,false);
            return;
        }
        // A task stopped before it starts returns without any callback.
        if (bean.status == DownloadMagBean.DOWNLOAD_STOP) {
            return;
        }
        // Keeps the id as it was at the start, so the finally block can detect a change made
        // during the download.
        String mId = "";
        try {
            if (bean != null) {
                mId = bean.magId;
                bean.status = DownloadMagBean.DOWNLOADING;
                // The first report tells the listener the task is downloading, before the URL is
                // reset and the request is made.
                setMsg(bean,true);
                bean.resetMagUrl();
                bean.downloadTime = System.currentTimeMillis();
                download(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bean.status = DownloadMagBean.DOWNLOAD_ERROR;
        }finally {
            // 下载过程中杂志id被改动时还原并标记为错误
            if(bean != null && !mId.equals(bean.magId)){
                bean.status = DownloadMagBean.DOWNLOAD_ERROR;
                bean.msgStatus = 14;
                bean.magId = mId;
            }
            // The finally block reports the final state even after an exception or an early return
            // inside download, so the listener always gets the ending status, sometimes after
            // download has already reported it.
            setMsg(bean,true);
        }
    }


    @SuppressLint("NewApi")
    private void download(DownloadMagBean bean) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        File cacheFile = null;
        try {
            /** 创建临时文件*/
            cacheFile = new File(bean.fileZipPath + ".tmp");
            long downloadedLength = 0;//已经下载的byte数
            // The length of an existing partial file becomes the resume offset; for example, 5000
            // bytes in the .tmp file later produce "bytes=5000-".
            if (cacheFile.exists()) {
                downloadedLength = cacheFile.length();
            } else {
                cacheFile.createNewFile();
            }

            StringBuilder url = new StringBuilder(HttpAddressUtil.instance().getHostUrl(
                    "download/docs/",true));
            url.append(bean.magId + "?");
            if(!StringUtil.isEmpty(bean.downloadType)){
                url.append("paytype=" + bean.downloadType + "&");
            }
            url.append(DataUtil.buildPublicParams(VivaApplication.getAppContext(), null,false));
            // Progress starts from the bytes already on disk rather than zero.
            bean.download_file_length = downloadedLength;
            Log.e("channek", "开始下载... ");
            HttpURLConnection httpConn = NetHelper.getConnection(VivaApplication.getAppContext(),url.toString(),30000,30000);
            if (httpConn != null) {
                if (this.bean.status == DownloadMagBean.DOWNLOAD_STOP) {
                    return ;
                }
                if (downloadedLength > 0) {
                    // This must come before getResponseCode, which sends the request;
                    // HttpURLConnection rejects request properties once it is connected.
                    httpConn.setRequestProperty("Range", "bytes=" + downloadedLength + "-");
                    Log.e("channek", "DownloadTask started," + "Range from:" + downloadedLength
                            + "  ===fileSize = " + bean.file_length);
                }
                int responseCode = httpConn.getResponseCode();
                // getContentLength returns -1 when unknown, and for a 206 answer only the
                // remaining part, so file_length only grows. For example, a recorded 10000 with
                // 5000 bytes left stays 10000.
                long fileSize = httpConn.getContentLength();
                if(fileSize > bean.file_length){
                    bean.file_length = fileSize;
                }
                // File.getFreeSpace exists only from API 9, hence this check and the NewApi
                // suppression.
                if (Build.VERSION.SDK_INT > 8) {
                    // 获取剩余空间
                    if (FileUtil.instance().getVmagDownload().getFreeSpace() <= bean.file_length) {
                        // When there is not enough room for file_length bytes, the task ends as an
                        // error and reports it at once, before any body is read.
                        bean.msgStatus = 6;
                        bean.status = DownloadMagBean.DOWNLOAD_ERROR;
                        setMsg(bean, true);
                        return;
                    } else {
                        Log.e("channek", "GET_FreeSpace = "
                                + FileUtil.instance().getVmagDownload().getFreeSpace() + "  fileSize = "
                                + bean.file_length);
                    }
                }
                setMsg(bean, true);
                // A .tmp file that already holds the known size is treated as complete without
                // reading the body; for example, 10000 bytes on disk with file_length 10000 give
                // FINISH, and the finally block renames the file.
                if (downloadedLength >= bean.file_length && bean.file_length > 0) {
                    // 说明文件已经存在
                    bean.download_file_length = downloadedLength;
                    bean.status = DownloadMagBean.DOWNLOAD_FINISH;
                    Log.e("channek", "杂志文件已存在:" + cacheFile.getAbsolutePath());
                    return;
                } else {
                    if (this.bean.status == DownloadMagBean.DOWNLOAD_STOP) {
                        return;
                    }
                    // Any other code leaves the .tmp file untouched, so a later run can resume
                    // from it.
                    if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                        inputStream = httpConn.getInputStream();
                        if (this.bean.status == DownloadMagBean.DOWNLOAD_STOP) {
                            return;
                        }
                        // The stream appends only for a partial answer so resumed bytes follow the
                        // ones already in the .tmp file; a full answer rewrites it from the start.
                        boolean resumed = responseCode == HttpURLConnection.HTTP_PARTIAL;
                        outputStream = new FileOutputStream(cacheFile, resumed);
                        copy(bean, inputStream, outputStream, resumed ? downloadedLength : 0);
                    } else {
                        if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
                            bean.status = DownloadMagBean.FILE_NOT_FOUND;
                        } else {
                            bean.status = DownloadMagBean.DOWNLOAD_ERROR;
                        }
                        Log.e("channek", "statusCode:" + responseCode);
                    }
                }
            } else {
                bean.status = DownloadMagBean.DOWNLOAD_ERROR;
                Log.e("channek", "httpConn is null,url:" + url.toString());
            }
        } catch (Exception e) {
            bean.status = DownloadMagBean.DOWNLOAD_ERROR;
            Log.e("channek", e.toString());
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only a finished download replaces the zip. The old zip is deleted first so that the
            // rename does not meet an existing target.
            if (bean.status == DownloadMagBean.DOWNLOAD_FINISH) {
                File zipFile = new File(bean.fileZipPath);
                if (zipFile.exists()) {
                    zipFile.delete();
                }
                cacheFile.renameTo(zipFile);
            }
        }
    }

    private void copy(DownloadMagBean bean, InputStream in, OutputStream out, long downloadedLength) throws IOException {
        // The total starts at the resume offset, so the reported progress counts the whole file,
        // not just this session.
        long total = (int) downloadedLength;
        long time = System.currentTimeMillis();
        byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        while ((read = in.read(b)) != -1) {
            // A cancellation returns without setting FINISH, so the partial .tmp file is kept and
            // is not renamed.
            if (bean.status == DownloadMagBean.DOWNLOAD_STOP
                    || bean.status == DownloadMagBean.DOWNLOAD_REMOVE) {
                Log.d("channek", "下载被取消 total:" + total);
                return;
            }
            out.write(b, 0, read);
            total += read;
            long update = System.currentTimeMillis() - time;
            // Progress is stored and reported at most once every 200 ms, with isHandler false, to
            // limit callback traffic.
            if (update > 200) {
                Log.d("channek", "downloading total:" + total + "   : file len = " + bean.file_length);
                bean.download_file_length = total;
                setMsg(bean, false);
                time = System.currentTimeMillis();
            }
        }
        // This is reached only at the end of the stream, never after a cancellation.
        bean.status = DownloadMagBean.DOWNLOAD_FINISH;
    }

    /**
     * 获取优先级
     * @return
     */
    public int getPriority() {
        return priority;
    }

    /**
     * 设置优先级
     * @param priority
     */
    public void setPriority(int priority) {
        // Zero or negative values become 1; the constructor stores its argument as given.
        if(priority <= 0){
            priority = 1;
        }
        this.priority = priority;
    }

    @Override
    public int compareTo(@NonNull MagRunnable o) {
        // A higher priority compares as smaller, so an ascending sort or priority queue puts it
        // first; for example, priority 5 against 1 gives -1.
        if(o!=null&&getPriority() < o.getPriority()){
            return 1;
        }else if(o!=null&&getPriority() > o.getPriority()){
            return -1;
        }else{
            return 0;
        }
    }

    /**
     * With no listener set, reports are dropped; isHandler is passed through unchanged.
     */
    private void setMsg(DownloadMagBean bean,boolean isHandler){
        if(backMsg != null){
            backMsg.getMsg(bean,isHandler);
        }
    }

    public interface CallBackMsg{
        public void getMsg(DownloadMagBean bean, boolean isHandler);
    }

    @Override
    public boolean equals(Object o) {
        // Two tasks are equal when their beans are equal by DownloadMagBean.equals; priority plays
        // no part.
        return o != null && o instanceof MagRunnable && bean != null && bean.equals(((MagRunnable) o).getBean());
    }
}
