package viva.reader.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 下载文件与安装包工具
 */
public class FileUtils {

	private static final String TAG = "FileUtils";

	public static void writeBytesToFile(File file, byte[] data) {
		if (file == null || data == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			createNewFileAndParentDir(file);
			out = new FileOutputStream(file);
			out.write(data);
			out.flush();
		} catch (IOException e) {
			Log.w(TAG, e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	/** 创建文件及其上级目录 */
	public static boolean createNewFileAndParentDir(File file) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		if (file.exists()) {
			return true;
		}
		try {
			return file.createNewFile();
		} catch (IOException e) {
			Log.w(TAG, e.getMessage());
			return false;
		}
	}

	public static void deleteDir(File dir) {
		FileUtil.deleteFileTree(dir);
	}

	/** 下载地址对应的本地文件：公共 download 目录下以地址 MD5 命名的 .apk（.zip 地址为 .zip） */
	public static String getDownloadFileAddress(String url) {
		String ext = url != null && url.endsWith(".zip") ? ".zip" : ".apk";
		File dir = Environment.getExternalStoragePublicDirectory("/download/");
		return new File(dir, MD5Util.getMD5(url) + ext).getAbsolutePath();
	}

	public static boolean downloadFileIsExists(String url) {
		return !StringUtil.isEmpty(url) && new File(getDownloadFileAddress(url)).exists();
	}

	/** 已下载的安装包能被解析，说明下载完整 */
	public static boolean apkIsDownloadFinish(Context context, String url) {
		String path = getDownloadFileAddress(url);
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
		return info != null;
	}

	/** 安装下载地址对应的本地安装包 */
	public static void installApk(Context context, String url) {
		File file = new File(getDownloadFileAddress(url));
		if (!file.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context, "viva.reader.fileprovider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
