package com.solnorix.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picture helpers of the ad SDK: preloading and showing ad images, sampled decoding, JPEG
 * compression to a size limit, Base64 text of a bitmap, and the stored length of cached ad media.
 */
public class ImageUtils {

	private static final String PREFS = "solnorix_ad_media";

	/** Downloads the image into the image cache so that it shows at once later. */
	public static void loadImage(Context context, String url) {
		if (url == null || url.length() == 0) {
			return;
		}
		// The application context keeps the request from being tied to an activity. Caching at
		// original size lets any later size come from the cache.
		Glide.with(context.getApplicationContext()).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
	}

	/** Shows the image in imageView, loaded on the thread of the handler. */
	public static void show(final Context context, final String url, Handler handler, final ImageView imageView) {
		// The image loads later, on the handler's looper rather than the caller's thread. Views
		// must be touched on the main thread, so this must be a main-thread handler.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Utils.setImageUrl(context, url, imageView);
			}
		});
	}

	/**
	 * Largest power of 2 that keeps both sides at or above the request. A 4000x3000 picture asked
	 * at 1000x700 gives 4 (1000x750), since 8 would give 500x375. A size of 0 or less on either
	 * side keeps 1.
	 */
	private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int sample = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
				sample *= 2;
			}
		}
		return sample;
	}

	/** The picture decoded at no less than reqWidth x reqHeight, sampled down by powers of 2. */
	public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only fills outWidth/outHeight; it allocates no pixels and returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
		// Must be reset, or the second decode also returns no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/** The picture sampled down to about width x height, as a JPEG stream. */
	public static InputStream getBitmap(File file, int width, int height) {
		Bitmap bitmap = getSmallBitmap(file.getAbsolutePath(), width, height);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	/**
	 * JPEG at quality 80 as Base64 without line breaks; a null bitmap gives "".
	 */
	public static String bitmapToString(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Writes srcPath to destPath as a JPEG of at most maxKb kilobytes, lowering the quality step by
	 * step; maxWidth > 0 also samples the picture down to about that width.
	 */
	public static void compressBitmap(String srcPath, String destPath, int maxKb, int maxWidth) {
		// Required height 1 leaves only the width to limit the sampling.
		Bitmap bitmap = maxWidth > 0 ? getSmallBitmap(srcPath, maxWidth, 1) : BitmapFactory.decodeFile(srcPath);
		if (bitmap == null) {
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Whole kilobytes are compared, so maxKb 100 accepts up to 103423 bytes. The loop tries
		// quality 100, 90 ... 10 and then stops, so the result may still be larger than maxKb.
		while (out.size() / 1024 > maxKb && quality > 10) {
			// Reset before each try, or the new encoding is appended to the old one.
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		File dest = new File(destPath);
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		try (OutputStream os = new FileOutputStream(dest)) {
			out.writeTo(os);
		} catch (IOException e) {
			// A write failure is printed, not thrown.
			e.printStackTrace();
		}
	}

	/** The file of a picked content uri: its stored path, else a copy in the cache folder. */
	public static File uri2File(Activity activity, Uri uri) {
		// A file uri's path is returned without checking that it exists.
		if ("file".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		String[] projection = {MediaStore.Images.Media.DATA};
		// When a provider has no DATA column, or its path does not exist, the stream is copied
		// instead.
		try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				if (path != null && new File(path).exists()) {
					return new File(path);
				}
			}
		} catch (RuntimeException e) {
			// no DATA column: fall back to copying the stream
		}
		// Each call makes a new time-stamped copy; nothing here removes old copies.
		File copy = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis());
		try (InputStream in = activity.getContentResolver().openInputStream(uri);
			 OutputStream os = new FileOutputStream(copy)) {
			if (in == null) {
				return null;
			}
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				os.write(buffer, 0, n);
			}
			return copy;
		} catch (IOException e) {
			return null;
		}
	}

	/** Stores the full length of the ad media at path (to tell a complete cache file). */
	public static void saveADLength(Context context, long length, String path) {
		// Keyed by path, so each media file has its own entry.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(path, length).apply();
	}

	/**
	 * 0 when no length was stored for the path.
	 */
	public static long getADLength(Context context, String path) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(path, 0);
	}
}
