/*
 * Resolves the app's working directories under one root and reads and writes cached data there.
 * The root is chosen once, when the lazily created shared instance is built: external storage when
 * mounted and creatable, otherwise the internal files directory. Each directory getter creates its
 * folder on demand, so paths handed out refer to existing directories unless creation failed.
 * Instance methods handle cached text, serialized objects and the browsing history, while the
 * static helpers do raw file copy, read, size, delete and Uri-to-path work.
 */
package viva.reader.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

import viva.reader.app.VivaApplication;
import viva.reader.meta.topic.TopicItem;

/**
 * 应用文件目录与本地缓存的读写
 */
public class FileUtil {

	private static final String TAG = "FileUtil";
	private static final String HISTORY_FILE = "browse_history";
	/**
	 * The saved history is trimmed to this many newest entries.
	 */
	private static final int MAX_HISTORY = 100;

	private static FileUtil sInstance;

	/**
	 * Fixed at construction; later changes in storage state take effect only after cleanFileUtil
	 * and a new instance().
	 */
	private final File mRoot;

	private FileUtil(Context context) {
		File root = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// the app's files lie under <external>/viva5, where the settings screen measures the image cache
			root = new File(Environment.getExternalStorageDirectory(), "viva5");
		}
		// Falls back to internal storage when external storage is not mounted or the directory
		// could not be created.
		if (root == null || !mkdirs(root).isDirectory()) {
			root = context.getFilesDir();
		}
		mRoot = root;
		mkdirs(mRoot);
	}

	/**
	 * Built with the application context, so the shared instance does not hold any activity.
	 */
	public static synchronized FileUtil instance() {
		if (sInstance == null) {
			sInstance = new FileUtil(VivaApplication.getAppContext());
		}
		return sInstance;
	}

	/** 退出时释放单例 */
	public static synchronized void cleanFileUtil() {
		// The next instance() call rebuilds the object and chooses the root again.
		sInstance = null;
	}

	/**
	 * The mkdirs result is ignored; the constructor checks isDirectory where it matters.
	 */
	private static File mkdirs(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private File getDir(String name) {
		// Called by each directory getter, so each call recreates the folder if it was deleted,
		// e.g. after clearCache.
		return mkdirs(new File(mRoot, name));
	}

	public File getmRoot() {
		return mRoot;
	}

	public File getImgDir() {
		return getDir("img");
	}

	public File getNewsImgDir() {
		return getDir("newsimg");
	}

	public File getCacheImageDir() {
		return getDir("cacheimg");
	}

	public File getAdDir() {
		return getDir("ad");
	}

	public File getVmagDir() {
		return getDir("vmag");
	}

	public File getVmagDownload() {
		return getDir("vmagdownload");
	}

	public File getSavePhotoDir() {
		return getDir("photo");
	}

	public File getTempArticle() {
		return getDir("article");
	}

	public File getPingBackDir() {
		return getDir("pingback");
	}

	public File getLiveGiftFile() {
		return getDir("livegift");
	}

	public File getLiveGiftPngLocalFile(String giftId) {
		// The gift id is used as the file name, e.g. "12" gives livegift/12.png.
		return new File(getLiveGiftFile(), giftId + ".png");
	}

	public File getLiveGiftGifLocalFile(String giftId) {
		return new File(getLiveGiftFile(), giftId + ".gif");
	}

	public File getmRecordSoundFile() {
		return getDir("recordsound");
	}

	public File getLiveCommentPicTempFile() {
		// Named by the current millisecond, so calls within the same millisecond get the same file
		// name.
		return new File(getSavePhotoDir(), "live_comment_" + System.currentTimeMillis() + ".jpg");
	}

	public File getDBFile() {
		// Lives in the app's private database directory, not under mRoot, so clearing the root
		// leaves it alone.
		return VivaApplication.getAppContext().getDatabasePath("viva.db");
	}

	public String getDayLabelPicturePath(String name) {
		return new File(getSavePhotoDir(), name + ".jpg").getAbsolutePath();
	}

	public String generateVideoPath() {
		return new File(getDir("video"), "video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
	}

	public String getCustomVideoOutputPath() {
		return new File(getDir("video"), "record_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
	}

	public String getCustomVideoPartFolder() {
		// The nested name makes mkdirs create both the video and parts levels when missing.
		return getDir("video/parts").getAbsolutePath();
	}

	public static String getWebViewCachePath() {
		return instance().getDir("webcache").getAbsolutePath();
	}

	// ---------- 缓存数据 ----------

	private File getXmlDir() {
		return getDir("xml");
	}

	public byte[] getXml(String name) {
		// Null when the file is missing, is a directory, or cannot be read.
		return readFile(new File(getXmlDir(), name));
	}

	public void saveXml(String name, byte[] data) {
		writeQuietly(new File(getXmlDir(), name), data);
	}

	public void saveXml(String name, String data) {
		// A null string becomes null bytes, which writeQuietly skips, so the existing file is
		// kept; text is encoded with the default charset.
		saveXml(name, data == null ? null : data.getBytes());
	}

	public void setXml(String name, byte[] data) {
		saveXml(name, data);
	}

	public byte[] getComicXml(String name) {
		return readFile(new File(getDir("comic"), name));
	}

	public void saveComicXml(String name, String data) {
		// The data must not be null here, since getBytes is called on it directly.
		writeQuietly(new File(getDir("comic"), name), data.getBytes());
	}

	public void deleteComicCache(String name) {
		new File(getXmlDir(), name).delete();
	}

	public String getChangeUrlXml(String name) {
		byte[] data = readFile(new File(getDir("skin"), name));
		// Decoded with the default charset, matching saveChangeUrlXml.
		return data == null ? null : new String(data);
	}

	public void saveChangeUrlXml(String name, String data) {
		writeQuietly(new File(getDir("skin"), name), data.getBytes());
	}

	public void writeObjectToFile(String name, Serializable object) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(new File(getDir("object"), name)));
			out.writeObject(object);
		} catch (IOException e) {
			Log.w(TAG, e.getMessage());
		} finally {
			close(out);
		}
	}

	public Object readObjectToFile(String name) {
		File file = new File(getDir("object"), name);
		// Null when the file is missing, and, via the catch, when the stream cannot be read or
		// deserialized.
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return in.readObject();
		} catch (Exception e) {
			Log.w(TAG, e.getMessage());
			return null;
		} finally {
			close(in);
		}
	}

	// ---------- 浏览历史 ----------

	@SuppressWarnings("unchecked")
	public ArrayList<TopicItem> getHistory() {
		Object object = readObjectToFile(HISTORY_FILE);
		if (object instanceof ArrayList) {
			// Anything other than an ArrayList, including a missing file, yields a new empty list.
			return (ArrayList<TopicItem>) object;
		}
		return new ArrayList<TopicItem>();
	}

	/** 新的记录放在最前面，同一 id 只保留一条 */
	public synchronized void saveHistory(TopicItem item) {
		ArrayList<TopicItem> list = getHistory();
		// Iterating backwards means removals do not shift the indices still to be visited.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getId() == item.getId()) {
				list.remove(i);
			}
		}
		list.add(0, item);
		// E.g. 100 saved entries plus the new one make 101, so the single oldest entry at the end
		// is dropped.
		while (list.size() > MAX_HISTORY) {
			list.remove(list.size() - 1);
		}
		writeObjectToFile(HISTORY_FILE, list);
	}

	public void delAllHistory() {
		new File(getDir("object"), HISTORY_FILE).delete();
	}

	/** 清除图片与数据缓存 */
	public void clearCache() {
		// The directories themselves are deleted as well; the next getter call recreates each one
		// empty.
		deleteFileTree(getImgDir());
		deleteFileTree(getNewsImgDir());
		deleteFileTree(getCacheImageDir());
		deleteFileTree(getXmlDir());
	}

	public void writeOdpLog(String tag, String msg) {
		FileOutputStream out = null;
		try {
			// Opened in append mode, one line per call, so the file keeps growing.
			out = new FileOutputStream(new File(getDir("log"), tag + ".log"), true);
			out.write((msg + "\n").getBytes());
		} catch (IOException e) {
			Log.w(TAG, e.getMessage());
		} finally {
			close(out);
		}
	}

	public boolean copyFile(File src, String destPath) {
		if (src == null || !src.exists()) {
			return false;
		}
		try {
			// saveFile closes the input stream it was given; an unopenable source is caught here
			// and returns false.
			return saveFile(new FileInputStream(src), new File(destPath));
		} catch (IOException e) {
			Log.w(TAG, e.getMessage());
			return false;
		}
	}

	// ---------- 静态文件操作 ----------

	public static void saveFile(File file, byte[] data, int offset, int length) throws IOException {
		File parent = file.getParentFile();
		if (parent != null) {
			mkdirs(parent);
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data, offset, length);
			out.flush();
		} finally {
			close(out);
		}
	}

	private static void writeQuietly(File file, byte[] data) {
		if (data == null) {
			return;
		}
		try {
			// Null data is a no-op and write errors are only logged.
			saveFile(file, data, 0, data.length);
		} catch (IOException e) {
			Log.w(TAG, e.getMessage());
		}
	}

	/** 把输入流写入文件，写完后关闭输入流 */
	public static boolean saveFile(InputStream in, File file) {
		if (in == null || file == null) {
			return false;
		}
		File parent = file.getParentFile();
		if (parent != null) {
			mkdirs(parent);
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Copies in 8 KB chunks until read returns -1.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			Log.w(TAG, e.getMessage());
			return false;
		} finally {
			// Both streams are closed, so the caller must not reuse the input stream afterwards.
			close(out);
			close(in);
		}
	}

	private static byte[] readFile(File file) {
		// Directories count as unreadable and give null rather than an exception.
		if (file == null || !file.exists() || !file.isFile()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (IOException e) {
			Log.w(TAG, e.getMessage());
			return null;
		} finally {
			close(in);
		}
	}

	/** 读取路径所指文件的全部字节 */
	public static byte[] getFile(String path) {
		return path == null ? null : readFile(new File(path));
	}

	/** 在后台线程删除文件 */
	public static void deleteFile(final String path) {
		// Deletion runs later on a background task, so the file may still exist right after this
		// returns.
		if (path == null || path.length() == 0) {
			return;
		}
		AppUtil.startUnImportTask(new Runnable() {
			@Override
			public void run() {
				deleteFileTree(new File(path));
			}
		});
	}

	/** 删除文件或整个目录 */
	public static void deleteFileTree(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children go first because File.delete cannot remove a directory that still has entries.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFileTree(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * Sums file lengths recursively for a directory; a missing file counts as 0.
	 */
	public static long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/** 字节数转为 B/KB/MB/GB 文字 */
	public static String FormetFileSize(long size) {
		// E.g. 500 gives "500B", 1024 gives "1.00KB", 1536 gives "1.50KB"; zero and negative sizes
		// give "0KB".
		DecimalFormat df = new DecimalFormat("#.00");
		if (size <= 0) {
			return "0KB";
		} else if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "MB";
		}
		return df.format((double) size / 1073741824) + "GB";
	}

	/** 把 content/file Uri 转为文件路径 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// Document Uris exist from KITKAT on; their document id has the form "type:rest", split on
		// the colon.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String[] split = docId.split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// Only the primary volume is mapped to a path; other volumes fall through and
				// return null.
				if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// Downloads documents use the whole document id as a numeric row id under the
				// public downloads collection.
				Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), AndroidUtil.parseLong(docId));
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
				Uri contentUri = null;
				// The type picks the media collection and the second part is the row id; unknown
				// types give null.
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				return contentUri == null ? null : getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
			}
			return null;
		}
		// Other content Uris are queried directly for their "_data" column.
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			// Only the "_data" column is requested; null comes back when there is no row or the
			// query throws.
			cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			}
		} catch (Exception e) {
			Log.w(TAG, e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Close errors are swallowed, so the cleanup in finally blocks never throws.
	 */
	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
