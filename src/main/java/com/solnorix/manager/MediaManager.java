/*
 * Caches one remote media file on external storage. setMediaPath must be called first: it stores
 * the URL and derives a local path under "mediacache" named by the MD5 of the URL. saveMedia
 * downloads in a background task into a ".tmp" file and renames it to the cache path only when the
 * byte count reaches the announced length. getLocalPath returns the path only when the card and
 * the file exist.
 */
package com.solnorix.manager;

import android.os.Environment;

import com.solnorix.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import viva.reader.util.MD5Util;
import viva.reader.util.StringUtil;
import viva.reader.util.ThreadUtil;

public class MediaManager {
	/**
	 * Byte counters written by the download thread.
	 */
	private long mMediaLength = 0;
	private long mReadSize = 0;

	private String mMediaPath;
	private String mLocalPath;
	
	public void setMediaPath(String mPath) {
		mMediaPath = mPath;
		if (!StringUtil.isNullOrEmpty(mMediaPath)) {
			// Hashes the whole media path, so each URL maps to its own cache file.
			mLocalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mediacache/" + MD5Util.getMD5(mMediaPath);
		}
	}

	public String getLocalPath() {
		if (Utils.isExistSDCard() && new File(mLocalPath).exists()) {
			return mLocalPath;
		}
		return null;
	}

	/*
	 * 缓存视频资源
	 */
	public void saveMedia() {
		if (!Utils.isExistSDCard()) {
			return;
		}
		if (StringUtil.isNullOrEmpty(mMediaPath)) {
			return;
		}
		// Captures the URL and both files now, so a later setMediaPath call does not change this
		// download.
		final String path = mMediaPath;
		final File mCacheFile = new File(mLocalPath);
		final File mTempFile = new File(mLocalPath + ".tmp");
		// Returns at once; the download runs as a ThreadUtil task.
		ThreadUtil.startUnImportTask(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream out = null;
				try {
					conn = (HttpURLConnection) new URL(path).openConnection();
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					// Removes any earlier complete copy before downloading again.
					if (mCacheFile != null && mCacheFile.exists()) {
						mCacheFile.delete();
					}

					mCacheFile.getParentFile().mkdirs();
					if (mTempFile.exists()) {
						mTempFile.delete();
					}
					// The temp file was just deleted, so this is 0 and the range header reads
					// "bytes=0-".
					mReadSize = mTempFile.length();
					
					out = new FileOutputStream(mTempFile, true);
					conn.setRequestProperty("User-Agent", "NetFox");
					conn.setRequestProperty("RANGE", "bytes=" + mReadSize + "-");
					is = conn.getInputStream();

					mMediaLength = conn.getContentLength();

					// When the length is unknown (-1), the partial file is removed and the method
					// returns.
					if (mMediaLength == -1) {
						mTempFile.delete();
						return;
					}
					// Expected total size, for example 0 already held plus 1048576 announced gives
					// 1048576.
					mMediaLength += mReadSize;

					byte[] buffer = new byte[4096];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						// A failed write is logged, its bytes are not counted, and reading
						// continues, so the size check below discards the file.
						try {
							out.write(buffer, 0, len);
							mReadSize += len;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// 未下载完整则删除缓存文件
					out.close();
					out = null;
					if (mReadSize < mMediaLength) {
						if (mTempFile != null && mTempFile.exists()) {
							mTempFile.delete();
						}
					} else {
						mTempFile.renameTo(mCacheFile);
					}

				} catch (Exception e) {
					e.printStackTrace();
					mTempFile.delete();
					if (mCacheFile != null && mCacheFile.exists()) {
						mCacheFile.delete();
					}
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}

					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
			}

		});

	}
}
