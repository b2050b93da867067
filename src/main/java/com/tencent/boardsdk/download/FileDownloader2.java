/*
 * Downloads a url into filePath, reporting progress and then the absolute path through the
 * callback, or an error. Callbacks are invoked on the thread that runs download: a pool thread
 * when started through downloadToFile, or the caller's own thread when FileDownloader calls it
 * directly.
 */
package com.tencent.boardsdk.download;

import com.tencent.boardsdk.board.IWbProgressCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a url to a file on a background thread, reporting progress in percent and then the
 * file path (or an error: -1 for a failed transfer, the HTTP status for a refused one).
 */
public class FileDownloader2 {

	private static final String TAG = "FileDownloader2";
	/**
	 * Used only by downloadToFile; the static download does not use this pool.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	public void downloadToFile(final String url, final String filePath, final IWbProgressCallBack callBack) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				download(url, filePath, callBack);
			}
		});
	}

	@SuppressWarnings("unchecked")
	static void download(String url, String filePath, IWbProgressCallBack callBack) {
		HttpURLConnection conn = null;
		File file = new File(filePath);
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 is reported as the error code, and no file is created.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				callBack.onError(TAG, code, "http status " + code + " for " + url);
				return;
			}
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// Is -1 when the server sends no length; then no progress is reported, only the final
			// result.
			long total = conn.getContentLength();
			long done = 0;
			int lastPercent = -1;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
					done += n;
					if (total > 0) {
						// With total 20000, after 8192 bytes the percent is 819200 / 20000 = 40;
						// it is reported only when it changes, so there are at most 101 progress
						// calls.
						int percent = (int) (done * 100 / total);
						if (percent != lastPercent) {
							lastPercent = percent;
							callBack.onPrgress(percent);
						}
					}
				}
			}
			// Called after both streams are closed, so the file is complete on disk.
			callBack.onSuccess(file.getAbsolutePath());
		} catch (IOException e) {
			// Removes a partly written file, so the path never holds a half download.
			file.delete();
			callBack.onError(TAG, -1, String.valueOf(e.getMessage()));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
