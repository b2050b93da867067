/*
 * Decides at each start whether a time-limited skin should show, records the answer in the
 * isChange preference and, when needed, starts a download of the skin images. Each start first
 * clears the flag. With a network, SkinFetchTask fetches the skin list; without one, the decision
 * uses only the locally cached record. That record, under the key "skinname", holds a skin path
 * plus its start and end times joined by "_". getPic checks that the images exist under skinFile;
 * the online path compares the server skin with the record and then overwrites the record.
 */
package viva.reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;

import viva.reader.bean.SkinBean;
import viva.reader.meta.SkinListModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.StringUtil;

public class ChangeSkinService extends Service {

	private SkinFetchTask skinTask;

	private static final String externalDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Starts empty, so with no cached record it never matches a server path, which is checked to
	 * be non-empty.
	 */
	private String cachedSkinName = "";
	private String skinPath;
	private long skinStartTime;
	private long skinEndTime;

	/**
	 * The images live in viva5/skin on external storage, while downloads are given viva5 as their
	 * target.
	 */
	public static final String skinFile = externalDir + "/viva5/skin";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	
	@Override 
	public void onCreate() { 
		Log.i("ChangeSkinService", "onCreate");
	}
	
	@Override 
	public void onDestroy() { 
		Log.i("ChangeSkinService", "onDestroy");
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("ChangeSkinService", "onStart");
		// Reset before any check, so every exit that does not set it true leaves it false.
		SharedPreferencesUtil.setIsChange(this, false);
		if (NetworkUtil.isNetConnected(this)) {
			if (skinTask != null) {
				// A fetch still running from an earlier start is cancelled, so only the newest
				// result is handled.
				skinTask.cancel(true);
			}
			skinTask = new SkinFetchTask();
			AppUtil.startTask(skinTask);
		} else {// 无网络
			long mCurTime = System.currentTimeMillis();
			String skinNameLocal = "";
			long startLocal = 0;
			long endLocal = 0;
			try {
				if (FileUtil.instance().getChangeUrlXml("skinname") != null) {
					// Splits into name, start and end in milliseconds, e.g. "spring_100_200" gives
					// "spring", 100 and 200; if a time part is missing or not a number, the parse
					// throws and the end stays 0, so the window check below fails.
					String[] info = FileUtil.instance().getChangeUrlXml("skinname").split("_");
					skinNameLocal = info[0];
					startLocal = Long.parseLong(info[1]);
					endLocal = Long.parseLong(info[2]);
				}
			} catch (Exception e) {
				Log.e("changeSkin", "skinNameException");
			}
			if (!skinNameLocal.equals("")) {
				// The window is inclusive at both ends; outside it the flag keeps the false set
				// above.
				if (mCurTime >= startLocal && mCurTime <= endLocal) {// 如果没网络，自己本地的时间在换肤时间段内
					File skinF = new File(skinFile);
					if (skinF.isDirectory() && skinF.exists()) {
						if (getPic()) {
							SharedPreferencesUtil.setIsChange(this, true);
						} else {
							SharedPreferencesUtil.setIsChange(this, false);
						}
					} else {
						SharedPreferencesUtil.setIsChange(this, false);
					}
				}
			}
			// Offline, the service stops after this single check.
			stopSelf();
		}
	}

	public static boolean getPic() {
		File file1 = new File(skinFile, "1cw.png");
		File file2 = new File(skinFile, "2cw.png");
		File file3 = new File(skinFile, "3cw.png");
		File file4 = new File(skinFile, "4cw.png");
		File file5 = new File(skinFile, "5cw.png");

		File file6 = new File(skinFile, "1w.png");
		File file7 = new File(skinFile, "2w.png");
		File file8 = new File(skinFile, "3w.png");
		File file9 = new File(skinFile, "4w.png");
		File file10 = new File(skinFile, "5w.png");

		File file11 = new File(skinFile, "0w.png");
		File file12 = new File(skinFile, "logo.png");
		File file13 = new File(skinFile, "topBg.png");

		File file14 = new File(skinFile, "1icon.png");
		File file15 = new File(skinFile, "2icon.png");
		File file16 = new File(skinFile, "3icon.png");
		// True only when all sixteen named images are regular files in skinFile; if one is
		// missing, the online path starts a fresh download.
		if (((file1.exists()) && (file1.isFile())) && ((file2.exists()) && (file2.isFile()))
				&& ((file3.exists()) && (file3.isFile())) && ((file4.exists()) && (file4.isFile()))
				&& ((file5.exists()) && (file5.isFile())) && ((file6.exists()) && (file6.isFile()))
				&& ((file7.exists()) && (file7.isFile())) && ((file8.exists()) && (file8.isFile()))
				&& ((file9.exists()) && (file9.isFile())) && ((file10.exists()) && (file10.isFile()))
				&& ((file12.exists()) && (file12.isFile())) && ((file13.exists()) && (file13.isFile()))
				&& ((file14.exists()) && (file14.isFile())) && ((file15.exists()) && (file15.isFile()))
				&& ((file11 != null) && (file11.isFile())) && ((file16.exists()) && (file16.isFile()))) {
			return true;
		} else {
			return false;
		}
	}

	class SkinFetchTask extends AsyncTask<Void, Void, Result<SkinListModel>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		@SuppressWarnings("unchecked")
		protected Result<SkinListModel> doInBackground(Void... params) {
			return fetchSkinList(params);
		}

		@Override
		protected void onPostExecute(Result<SkinListModel> result) {
			handleSkinResult(result);
		}

		protected Result<SkinListModel> fetchSkinList(Void... params) {
			HttpHelper helper = new HttpHelper();
			return helper.changeSkin();
		}

		protected void handleSkinResult(Result<SkinListModel> result) {
			// A non-zero code or missing data clears the flag and stops the service without
			// touching the cached record.
			if (result.getCode() == 0 && result.getData() != null) {
				SkinListModel list = result.getData();
				if (list != null && list.getSkinList() != null && list.getSkinList().size() > 0) {
					// Only the first skin in the list is used.
					SkinBean bean = (SkinBean) result.getData().getSkinList().get(0);
					if (bean != null && !StringUtil.isEmpty(bean.getFilePath())) {
						skinPath = bean.getFilePath();
						long realStart = bean.getRealStartTime();
						long realEnd = bean.getRealEndTime();
						String start = String.valueOf(realStart);
						String end = String.valueOf(realEnd);
						long mCurTime = System.currentTimeMillis();
						// A malformed cached record clears the cached name, so a download follows.
						try {
							// The old record must be read here, before the save below overwrites
							// it, because the comparison needs the previous path and window.
							if (FileUtil.instance().getChangeUrlXml("skinname") != null) {
								String[] info = FileUtil.instance().getChangeUrlXml("skinname").split("_");
								cachedSkinName = info[0];
								skinStartTime = Long.parseLong(info[1]);
								skinEndTime = Long.parseLong(info[2]);
							}
						} catch (Exception e) {
							Log.e("changeSkin", "skinNameException");
							cachedSkinName = "";
						}
						// Only one case skips the download: same path, current time inside the
						// cached window, folder present and every image there; that case sets the
						// flag and stops. Every other case starts ChangeSkinDownTask into viva5,
						// and this method does not stop the service on those paths.
						if (cachedSkinName.equals(skinPath)) {
							if(mCurTime >= skinStartTime && mCurTime <= skinEndTime) {
								File skinF = new File(skinFile);
								if (skinF.exists()) {
									if (getPic()) {
										SharedPreferencesUtil.setIsChange(ChangeSkinService.this, true);
										stopSelf();
									} else {// 有这个文件夹，但是少图片，需要重新下载换肤图片
										new ChangeSkinDownTask(skinPath, externalDir + "/viva5",
												ChangeSkinService.this).execute();
									}
								} else {// 有这个名字，时间也在有效的区域内，但是没有文件夹，这也需要下载资源文件了
									new ChangeSkinDownTask(skinPath, externalDir + "/viva5", ChangeSkinService.this)
											.execute();
								}
							} else {// 有这个名字，但是现在不属于换肤时间段内，需要重新下载资源文件了
								new ChangeSkinDownTask(skinPath, externalDir + "/viva5", ChangeSkinService.this)
										.execute();
							}
						} else {// 从来没有记录过、或者当前皮肤的名字和数据库存储的皮肤名字不相同，原来的皮肤没时间，也要下载资源
							new ChangeSkinDownTask(skinPath, externalDir + "/viva5", ChangeSkinService.this).execute();
						}
						// Reached by every non-empty path, including the one that already called
						// stopSelf, so the record always holds the latest server skin and its real
						// times.
						FileUtil.instance().saveChangeUrlXml("skinname", skinPath + "_" + start + "_" + end);
					} else {// 不存在新的皮肤的话，停止服务
						stopSelf();
					}
				} else {// 服务器没有数据，
					SharedPreferencesUtil.setIsChange(ChangeSkinService.this, false);
					stopSelf();
				}
			} else {
				SharedPreferencesUtil.setIsChange(ChangeSkinService.this, false);
				stopSelf();
			}
		}
	}
}
