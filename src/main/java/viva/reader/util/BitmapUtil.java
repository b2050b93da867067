/*
 * Decodes local image files at reduced size, rescales bitmaps, and writes them out as PNG bytes or
 * JPEG files. decodeBitmap reads only the image bounds first, picks a power-of-two sample size
 * with calculateInSampleSize, then decodes for real. getTopicBitmap instead derives the sample
 * size from the file length alone, with no bounds pass. The decoders catch OutOfMemoryError and
 * return null, so callers must handle a null bitmap.
 */
package viva.reader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;

/**
 * 图片解码、缩放、保存
 */
public class BitmapUtil {

	private static final String TAG = "BitmapUtil";

	/** 不超过 reqWidth x reqHeight 的最大 2 的幂采样率 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		int height = options.outHeight;
		int width = options.outWidth;
		// The sample doubles only while both halved sides still reach the request, e.g. 4000x3000
		// with request 1000x700: 1 -> 2 (2000x1500) -> 4 (1000x750), then 8 would give 500 < 1000,
		// so the result is 4.
		while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/** 按目标尺寸采样解码本地图片，失败返回 null */
	public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
		if (StringUtil.isEmpty(path)) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass fills only outWidth/outHeight and allocates no pixels; the flag must
			// be cleared again before the second decode, or that decode would also return no
			// bitmap.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			Log.w(TAG, e);
			return null;
		}
	}

	public static Bitmap getFitSampleBitmap(String path, int width, int height) {
		return decodeBitmap(path, width, height);
	}

	/**
	 * 大图按文件大小压到约 500KB 以内再解码
	 */
	public static Bitmap getTopicBitmap(String path, long byteCount) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		int sample = 1;
		// Each doubling of the sample divides the pixel count by four, so the byte count is
		// divided by sample squared, e.g. 3,000,000 bytes: 1 -> 2 (750,000 > 512,000) -> 4
		// (187,500), giving sample 4.
		while (byteCount / ((long) sample * sample) > 500 * 1024) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			Log.w(TAG, e);
			return null;
		}
	}

	public static Bitmap zoomImg(Bitmap bitmap, int newWidth, int newHeight) {
		Matrix matrix = new Matrix();
		// Separate x and y factors, so the aspect ratio is not kept, e.g. 200x100 to 100x100
		// scales by 0.5 and 1.0; the last argument of createBitmap turns on filtering.
		matrix.postScale((float) newWidth / bitmap.getWidth(), (float) newHeight / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** 保存为 JPEG 文件 */
	public static void saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		File parent = file.getParentFile();
		// Missing parent directories are created first, otherwise opening the stream would fail.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			// Write failures are only logged; the method returns nothing, so callers cannot tell
			// whether the file was written.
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

	/**
	 * 下载视频封面，加上播放标记后按 id 缓存为分享图（见 CommonUtils.getViodePic）
	 */
	public static void getVideoShareImg(String coverUrl, String id) {
		// Uses the application context, so the load is not tied to any activity's lifecycle.
		GlideUtil.getBitmap(VivaApplication.getAppContext(), coverUrl, id);
	}
}
