/*
 * Runs both downloads on a shared two-thread pool and hands every callback to the main thread
 * through BoardSDK. A picture download reuses FileDownloader2's blocking download on a pool thread
 * and wraps each of its callbacks so that it is posted to the main thread. The page count comes
 * from a response header rather than the body. Errors carry TAG as the task name.
 */
package com.tencent.boardsdk.download;

import com.tencent.boardsdk.BoardSDK;
import com.tencent.boardsdk.board.IWbCallBack;
import com.tencent.boardsdk.board.IWbProgressCallBack;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads of the whiteboard: pictures into the SDK's cache folder (file named after the url's
 * hash), and the page count of a converted document, which its preview service gives in the
 * X-Total-Page header. Results are delivered on the main thread.
 */
public class FileDownloader {

	private static final String TAG = "FileDownloader";
	/**
	 * Shared by download and fetchPageCount, so at most two of their tasks run at once and the
	 * rest wait in the queue.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

	public void download(final String url, final IWbProgressCallBack<String> callBack) {
		// The name is url.hashCode(), so the same url always maps to the same path and a later
		// download overwrites the earlier file.
		final String filePath = BoardSDK.getInstance().getContext().getCacheDir().getPath() + "/boardsdk/" + url.hashCode();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				// Runs synchronously on this pool thread, so runOnMainThread always posts rather
				// than running the callback at once.
				FileDownloader2.download(url, filePath, new IWbProgressCallBack<String>() {
					@Override
					public void onSuccess(final String path) {
						BoardSDK.getInstance().runOnMainThread(new Runnable() {
							@Override
							public void run() {
								callBack.onSuccess(path);
							}
						});
					}

					@Override
					public void onPrgress(final int progress) {
						BoardSDK.getInstance().runOnMainThread(new Runnable() {
							@Override
							public void run() {
								callBack.onPrgress(progress);
							}
						});
					}

					@Override
					public void onError(final String task, final int errorCode, final String msg) {
						BoardSDK.getInstance().runOnMainThread(new Runnable() {
							@Override
							public void run() {
								callBack.onError(task, errorCode, msg);
							}
						});
					}
				});
			}
		});
	}

	public void fetchPageCount(final String previewUrl, final IWbCallBack<Integer> callBack) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				String error;
				// Stays -1 when the connection fails before a status arrives, and that -1 becomes
				// the error code.
				int code = -1;
				try {
					conn = (HttpURLConnection) new URL(previewUrl).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					code = conn.getResponseCode();
					String pages = conn.getHeaderField("X-Total-Page");
					// Needs both status 200 and the header; a header of "12 " is trimmed and
					// parsed to 12.
					if (code == HttpURLConnection.HTTP_OK && pages != null) {
						final int count = Integer.parseInt(pages.trim());
						BoardSDK.getInstance().runOnMainThread(new Runnable() {
							@Override
							public void run() {
								callBack.onSuccess(count);
							}
						});
						// Skips the error report; the finally block still disconnects.
						return;
					}
					error = "no page count (http status " + code + ") for " + previewUrl;
				} catch (IOException | NumberFormatException e) {
					error = String.valueOf(e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				// Copies into final locals so that the posted Runnable can capture them.
				final String msg = error;
				final int errorCode = code;
				BoardSDK.getInstance().runOnMainThread(new Runnable() {
					@Override
					public void run() {
						callBack.onError(TAG, errorCode, msg);
					}
				});
			}
		});
	}
}
