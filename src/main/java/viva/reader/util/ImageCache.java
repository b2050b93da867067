package viva.reader.util;

import android.graphics.Bitmap;

import viva.reader.util.image.VivaImageCache;

/**
 * 本地图片的内存缓存，存入应用共用的图片 LruCache（VivaImageCache）
 */
public class ImageCache {

	private static ImageCache sInstance;

	public static synchronized ImageCache getInstance() {
		if (sInstance == null) {
			sInstance = new ImageCache();
		}
		return sInstance;
	}

	public void putImage(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			VivaImageCache.getInstance().getBitmapCache().put(key, bitmap);
		}
	}
}
