/*
 * Runs a single consumer loop that takes queued Download items one at a time, fetches magazine
 * details when an item has no URL, and then downloads the file into a ".tmp" file beside the
 * destination. A partly written temp file is resumed with an HTTP Range request, and the temp file
 * is renamed to the destination only when the status ends as 103. The queue, currentDownload and
 * mRunning are shared between the thread running run() and callers that add or remove items. The
 * listener hears about each status change and, at most every 200 ms, about progress.
 */
package viva.reader.download;

import android.annotation.SuppressLint;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.LinkedBlockingQueue;

import viva.reader.app.VivaApplication;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.network.HttpHelper;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;
import viva.reader.util.NetHelper;

public class DownloadTask implements Runnable {

	/**
	 * Checked by the run loop and by writeStream on each chunk; clearing it does not wake a thread
	 * already blocked in take().
	 */
	public boolean mRunning = false;// 是否运行中
	
	public boolean isSleep = false;//是否睡眠
	
    /**
     * Holds the item being processed, and keeps the last one after it finishes until take()
     * returns the next.
     */
    private Download currentDownload = null;

	/**
	 * Unbounded queue, so adding never blocks; only the consumer in run() blocks, while waiting
	 * for an item.
	 */
	private LinkedBlockingQueue<Download> downloadQueue;
	// 消息监听器
	DownloadListener listener;

	interface DownloadListener {
		/**
		 * isLocalChange is true for status transitions and false for the periodic progress updates
		 * sent from writeStream.
		 */
		public void onStatusChanged(Download download,boolean isLocalChange);
	}

	public DownloadTask(DownloadListener listener) {
		this.downloadQueue = new LinkedBlockingQueue<Download>();
		this.listener = listener;
		this.mRunning = true;
	}

	/**
	 * Null is ignored, and an item equal to one already queued is not added twice.
	 */
	public void addDownloadToStack(Download download) {
		if (null != download) {
			if(!downloadQueue.contains(download)){
				downloadQueue.offer(download);
			}
		}
	}

	public void removeDownloadInStack(Download download) {
		downloadQueue.remove(download);
	}

	public LinkedBlockingQueue<Download> getDownloadQueue() {
		return downloadQueue;
	}
	
	public Download getCurrentDownload() {
		return currentDownload;
	}

	@Override
	public void run() {
		Log.d("DownloadTask", "启动下载线程！");
		while (mRunning) {
			String mPreId="";
			try {
				// Blocks until an item is available, so the loop idles without spinning.
				currentDownload = downloadQueue.take();
				if (null != currentDownload) {
					mPreId=currentDownload.getMagItem().getId();
					// Status 100 is set and reported before any network work, so the listener sees
					// the item as taken.
					currentDownload.setStatus((byte) 100);
					notifyListener(currentDownload,true);
					// With no URL, a detail request supplies a full item; vmagtype is turned into
					// a String for the call.
					if(currentDownload.getMagItem().getUrl() == null){
						HttpHelper helper = new HttpHelper();
						MagazineItem mag=(MagazineItem) helper.getMagDetail(currentDownload.getMagItem().getId(), currentDownload.getMagItem().getVmagtype()+"").getData();
						if(mag!=null){
							currentDownload.setMagItem(mag);
						}else{
							// Changing the id makes it differ from mPreId, which sends the finally
							// block down its failure path.
							currentDownload.getMagItem().setId("-88888");
						}
					}
					if(currentDownload.getMagItem().getUrl() != null){
						// Called after any replacement of the item and before downloadFile, which
						// reads getDestMagUri().
						currentDownload.resetMagUri();
						downloadFile(currentDownload);
					}else{
						currentDownload.setStatus((byte) 104);
					}
				}
			} catch (Exception e2) {
				e2.printStackTrace();
				currentDownload.setStatus((byte) 104);
			} finally {
				// 详情请求改变了杂志id时，恢复原id并标记失败
				if (null != currentDownload && null != currentDownload.getMagItem() && !(mPreId.equals(currentDownload.getMagItem().getId()))) {
					currentDownload.setStatus((byte) 104);
					currentDownload.setMsgStatus((byte) 14);
					currentDownload.getMagItem().setId(mPreId);
					Log.d("DownloadTask", "finally = "
							+ currentDownload.getMagItem().getBrandname());
				}
				// Runs for every item, whatever the outcome, so the listener always gets the final
				// status.
				notifyListener(currentDownload,true);
			}
		}
		Log.d("DownloadTask", "退出消费者线程！");
	}
	
	@SuppressLint("NewApi")
    private void downloadFile(Download download) {
	    FileOutputStream out = null;
	    InputStream in = null;
	    File saveFile = null;
	    
	    try {
            saveFile = new File(download.getDestMagUri() + ".tmp");
            long saveLen = 0;
            if (!saveFile.exists()) {
                saveFile.createNewFile();
            } else {
                // 已有临时文件，从其长度处续传
                saveLen = saveFile.length();
            }
            // For example, a 4096-byte temp file gives a starting size of 4096 and a request
            // header of "bytes=4096-".
            download.setDownloadSize(saveLen);

            Log.d("DownloadTask", "开始下载... ");
            HttpURLConnection httpConn = NetHelper.getConnection(VivaApplication.getAppContext(),download.getMagItem().getUrl(), 30000, 30000);
            if (httpConn == null) {
                download.setStatus((byte) 104);
                Log.d("DownloadTask", "httpConn is null,url:" + download.getMagItem().getUrl());
                return;
            }
            // Status 102 is checked at several points; each check returns without changing the
            // status or renaming the file.
            if (download.getStatus() == 102) {
                return;
            }

            if (saveLen > 0) {
                httpConn.setRequestProperty("Range", "bytes=" + saveLen + "-");
                Log.d("DownloadTask",
                        "DownloadTask started,Range from:" + saveLen + "  ===fileSize = "+ download.getFilesize());
            }
            int statusCode = httpConn.getResponseCode();
            // On a 206 reply this is only the remaining length, and it is -1 when unknown, so the
            // stored size is only ever raised, never lowered.
            int contentLen = httpConn.getContentLength();
            if(contentLen > download.getFilesize()){
            	download.setFilesize(contentLen);
            }
            // getFreeSpace() needs API level 9, hence the version check.
            if (Build.VERSION.SDK_INT > 8) {
                if (FileUtil.instance().getVmagDownload().getFreeSpace() <= download.getFilesize()) {
                    // 空间不足
                    download.setMsgStatus((byte) 12);
                    download.setStatus((byte) 104);
                    notifyListener(download,true);
                    return;
                } else {
                	Log.d("DownloadTask", "GET_FreeSpace = "+FileUtil.instance().getVmagDownload().getFreeSpace() +"  fileSize = "+download.getFilesize());
                }
            }
            notifyListener(download,true);
            // 以断点续传方式保存到一个临时文件

            if (saveLen >= download.getFilesize()&& download.getFilesize() > 0) {     //杂志文件已存在
                download.setDownloadSize(saveLen);
                download.setStatus((byte) 103);
                Log.d("DownloadTask", "杂志文件已存在:"+ saveFile.getAbsolutePath());
                return;
            }

            if (download.getStatus() == 102) {
                return;
            }
            
            if (statusCode == 200 || statusCode == 206) {
                in = httpConn.getInputStream();
            } else {
                // 需要重新设置下载状态
                download.setStatus((byte) 104);
                Log.d("DownloadTask", "statusCode:" + statusCode);
                return;
            }
            if (download.getStatus() == 102) {
                return;
            }
            // A 200 reply means the whole body is coming, so the offset is dropped and the temp
            // file is opened without append, which truncates it.
            if (statusCode == 200) {
                // 服务器返回完整内容，从头写入
                saveLen = 0;
                download.setDownloadSize(0);
            }
            // The file is opened in append mode when saveLen > 0 so that new bytes follow the
            // saveLen bytes already on disk. This matches the Range header sent when saveLen > 0.
            out = new FileOutputStream(saveFile, saveLen > 0);
            writeStream(download, in, out, saveLen);
        } catch (Exception e) {
            download.setStatus((byte) 104);
            Log.w("DownloadTask", e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // Only a finished download is moved; an existing destination is deleted first so
                // the rename target is free.
                if (download.getStatus() == 103) {
                    File newFile = new File(download.getDestMagUri());
                    if (newFile.exists()) {
                        newFile.delete();
                    }
                    saveFile.renameTo(newFile);
                }
            } catch (Exception e) {
                // 重命名临时文件失败，忽略
            }
        }
    }

    /**
     * Copies 10 KB chunks, counting bytes from downloadedLen so that progress includes the bytes
     * already on disk.
     */
    private void writeStream(Download download, InputStream in, OutputStream out,long downloadedLen) throws IOException {
        int rd_len = 0;
        byte[] buffer = new byte[10 * 1024];
        long timeN = System.currentTimeMillis();
        long downLen = (int) downloadedLen;
        while (true) {
            // End of stream is the only place where status 103 is set inside this loop.
            if ((rd_len = in.read(buffer)) == -1) {
                download.setStatus((byte) 103);
                break;
            }
            // Checked after a read, so the chunk just read is not written; the status is left as
            // it is.
            if (download.getStatus() == 102
                    || download.getMsgStatus() == 11
                    || !this.mRunning) {// 下载被取消或线程停止
                Log.d("DownloadTask", "下载被取消 total:" + downLen);
                break;
            }
            else {
                out.write(buffer, 0, rd_len);
                downLen += rd_len;
                // Limits progress callbacks to about five per second, whatever the chunk rate.
                if (System.currentTimeMillis() - timeN > 200) {
                    Log.d("DownloadTask", "downloading total:" + downLen +"   : file len = " +download.getFilesize());
                    download.setDownloadSize(downLen);
                    notifyListener(download,false);
                    timeN = System.currentTimeMillis();
                }
            }
            try {
                // Pauses 10 ms after each chunk, which also caps throughput; an interrupt is
                // swallowed and the loop goes on.
                Thread.sleep(10);
            } catch (Exception e) {
            }
        }
    }
	
	/**
	 * Skips the callback when there is no listener or no download, for example when
	 * currentDownload is still null.
	 */
	private void notifyListener(Download download,boolean isLocal) {
		if (listener != null && null != download) {
			listener.onStatusChanged(download,isLocal);
		}
	}
}
