package viva.reader.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 口袋杂志制作与话题图片上传的本地工作目录：保存截图、打包 zip
 */
public class MagshowXmlUtil {

	private static final String TAG = "MagshowXmlUtil";
	/** getFile 的类型：话题图片压缩包 */
	private static final int FILE_TOPIC_ZIP = 2;

	/** 口袋杂志本地工作目录 */
	public static String path = new File(FileUtil.instance().getmRoot(), "magshow").getAbsolutePath();

	private static MagshowXmlUtil sInstance;

	private final File mTopicDir = new File(FileUtil.instance().getmRoot(), "topicimg");
	private final File mTopicZip = new File(FileUtil.instance().getmRoot(), "topicimg.zip");

	public static synchronized MagshowXmlUtil getInstance() {
		if (sInstance == null) {
			sInstance = new MagshowXmlUtil();
		}
		return sInstance;
	}

	/** 把 View 当前的显示内容绘制成图片 */
	public Bitmap getImageViewBitmap(View view) {
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** 以 name.jpg 保存到口袋杂志工作目录 */
	public void saveMagshowImg(String name, Bitmap bitmap) {
		saveJpg(new File(path, name + ".jpg"), bitmap);
	}

	/** 保存到话题图片目录 */
	public void saveTopicImg(String name, Bitmap bitmap) {
		saveJpg(new File(mTopicDir, name), bitmap);
	}

	private void saveJpg(File file, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			Log.w(TAG, e.getMessage());
		} finally {
			close(out);
		}
	}

	/** 清空话题图片目录 */
	public void clearPath() {
		FileUtil.deleteFileTree(mTopicDir);
		mTopicDir.mkdirs();
	}

	/** 把话题图片目录中的文件打成 zip */
	public void generateTopicZip() {
		ZipOutputStream zip = null;
		try {
			zip = new ZipOutputStream(new FileOutputStream(mTopicZip));
			File[] files = mTopicDir.listFiles();
			byte[] buffer = new byte[8192];
			if (files != null) {
				for (File file : files) {
					if (!file.isFile()) {
						continue;
					}
					zip.putNextEntry(new ZipEntry(file.getName()));
					FileInputStream in = new FileInputStream(file);
					try {
						int len;
						while ((len = in.read(buffer)) != -1) {
							zip.write(buffer, 0, len);
						}
					} finally {
						in.close();
					}
					zip.closeEntry();
				}
			}
		} catch (IOException e) {
			Log.w(TAG, e.getMessage());
		} finally {
			close(zip);
		}
	}

	public void deleteTopicZip() {
		mTopicZip.delete();
	}

	/** 读取压缩包内容；目前只有话题图片压缩包（类型 2） */
	public byte[] getFile(int type) {
		if (type != FILE_TOPIC_ZIP) {
			return null;
		}
		return FileUtil.getFile(mTopicZip.getAbsolutePath());
	}

	/** 删除文件或目录 */
	public void deleteFile(File file) {
		FileUtil.deleteFileTree(file);
	}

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
