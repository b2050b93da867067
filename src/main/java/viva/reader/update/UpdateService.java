/*
 * Downloads an installer from the URL passed to startService on a background thread, then hands it
 * to FileUtils.installApk and stops the service for that start. onStartCommand ignores starts with
 * no URL or while a download runs. download writes to a temporary file beside the target and
 * renames it only after the whole body arrives.
 */
package viva.reader.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import viva.reader.util.FileUtils;
import viva.reader.util.VivaLog;

/**
 * 后台下载新版本安装包，下载完成后打开安装界面
 */
public class UpdateService extends Service {

	private static final String TAG = "UpdateService";
	private static final String EXTRA_URL = "url";

	/** 同一时间只下载一个安装包 */
	private boolean mDownloading = false;

	public static void startService(Context context, String url) {
		Intent intent = new Intent(context, UpdateService.class);
		intent.putExtra(EXTRA_URL, url);
		context.startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A null intent or missing extra yields no URL, and the start is ignored.
		final String url = intent == null ? null : intent.getStringExtra(EXTRA_URL);
		if (url == null || mDownloading) {
			return START_NOT_STICKY;
		}
		mDownloading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = download(url);
				// Cleared before installing so a later start can begin another download.
				mDownloading = false;
				if (ok) {
					FileUtils.installApk(getApplicationContext(), url);
				}
				// stopSelf with this id stops the service only if no newer start request has
				// arrived since.
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	/** 下载到 FileUtils.getDownloadFileAddress(url)，先写临时文件，完成后改名 */
	private boolean download(String url) {
		File target = new File(FileUtils.getDownloadFileAddress(url));
		File temp = new File(target.getPath() + ".tmp");
		FileUtils.createNewFileAndParentDir(temp);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			// Only a 200 status counts as success.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			// The old file is deleted first, since renameTo may fail when the destination exists;
			// the rename result decides success.
			target.delete();
			return temp.renameTo(target);
		} catch (Exception e) {
			VivaLog.w(TAG, e.getMessage());
			// A partial temp file is removed on any error.
			temp.delete();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
