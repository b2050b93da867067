/*
 * Static entry points that put images on views. A cached bitmap is shown at once; otherwise an
 * optional placeholder resource is shown and the load is handed to LoadImageThread, either
 * directly or after a delay posted on a main-thread Handler. All bitmaps live in the shared
 * VivaImageCache, including decoded placeholder resources stored under "R.drawable." plus the id.
 * displayImage records which URL each view hash code wants before the load starts, and drops that
 * record on an empty URL or a cache hit.
 */
package viva.reader.util.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Map;

import viva.reader.util.MD5Util;
import viva.reader.util.VivaLog;

public class VivaImageLoader {

	public static final String TAG = "VivaImageLoader";

	public static final int DOWNLOAD_PHOTO_SIZE = 96;// 下载图片的大小

	public static final int USER_INFO_ROUND_PORTRAIT_SIZE = 150;// 圆形头像

	/**
	 * Replays a delayed load on the main thread; the Object array order (url, view reference,
	 * option, context) must match the one built in displayImageDely.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			Object[] obj = (Object[]) msg.obj;
			loadImage((Context) obj[3], (String) obj[0],
					(WeakReference<View>) obj[1], (ImageLoadOption) obj[2]);
		}
	};

	/**
	 * Falls back to the placeholder when the URI is not cached and never starts a load; the
	 * placeholder is decoded once and then served from the cache.
	 */
	public static void displayCacheImage(Context mContext, View imageView,
			String uri, int resourceId, boolean backGround) {
		Bitmap temp = null;

		LruCache<String, Bitmap> imageCache = VivaImageCache.getInstance()
				.getBitmapCache();

		temp = imageCache.get("R.drawable." + resourceId);
		if (temp == null) {
			temp = ((BitmapDrawable) mContext.getResources().getDrawable(
					resourceId)).getBitmap();
			imageCache.put("R.drawable." + resourceId, temp);
		}

		Bitmap bitmap = imageCache.get(uri);
		if (bitmap == null) {
			bitmap = temp;
		}

		if (backGround) {
			imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
		} else {
			try {
				((ImageView) imageView).setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static Bitmap getCacheBitmap(String url) {
		LruCache<String, Bitmap> imageCache = VivaImageCache.getInstance()
				.getBitmapCache();
		return imageCache.get(url);
	}

	public static Bitmap getCacheBitmapByResouceId(Context mContext,
			int resourceId) {

		LruCache<String, Bitmap> imageCache = VivaImageCache.getInstance()
				.getBitmapCache();
		Bitmap temp = imageCache.get("R.drawable." + resourceId);
		if (temp == null) {
			temp = ((BitmapDrawable) mContext.getResources().getDrawable(
					resourceId)).getBitmap();
			imageCache.put("R.drawable." + resourceId, temp);
		}
		return temp;
	}

	/**
	 * 显示图片，缓存中没有时再去加载。
	 * 
	 * @param mContext
	 * @param imageUrl
	 * @param imageView
	 * @param loadOption
	 * @param resourceId
	 *            大于0时作为默认图片
	 * @param stubIntent
	 *            非空时，从缓存取到图片后发送该action的广播
	 */
	@SuppressLint("NewApi")
	public static void displayImage(Context mContext, String imageUrl,
			View imageView, ImageLoadOption loadOption, int resourceId,
			String stubIntent) {

		VivaLog.d(TAG, "displayImage(). url: " + imageUrl + " rid: "
				+ resourceId + " action: " + stubIntent);

		Bitmap temp = null;

		LruCache<String, Bitmap> imageCache = VivaImageCache.getInstance()
				.getBitmapCache();

		Map<Integer, String> cacheKeysForImageViews = VivaImageCache
				.getInstance().getCacheKeysForImageView();

		if (resourceId > 0) {// resourceId 为大于0时，先加载默认图片资源。
			temp = imageCache.get("R.drawable." + resourceId);
			if (temp == null) {
				temp = ((BitmapDrawable) mContext.getResources().getDrawable(
						resourceId)).getBitmap();
				imageCache.put("R.drawable." + resourceId, temp);
			}
		}

		cacheKeysForImageViews.put(imageView.hashCode(),
				imageUrl == null ? "" : imageUrl);
		// Null and empty URLs both end here, after the record just written is removed.
		if (TextUtils.isEmpty(imageUrl)) {

			cacheKeysForImageViews.remove(imageView.hashCode());
			if (resourceId > 0) {
				loadOption.showDefaultImage(imageView, temp);
			}
			return;
		}

		// This cache lookup is keyed by loadOption.fileName, not by imageUrl as in getCacheBitmap.
		Bitmap bitmap = imageCache.get(loadOption.fileName);

		VivaLog.d(TAG, "displayImage(). filename: " + loadOption.fileName);

		// 如果能在Cache里取到Bitmap，则使用Cache里Bitmap填充。
		if (bitmap != null && loadOption.userCache) {

			VivaLog.d(TAG, "displayImage(). bitmap is retrieved from cache");
			// The view gets its bitmap now, so its pending-URL record is dropped.
			cacheKeysForImageViews.remove(imageView.hashCode());
			// 兼容低版本系统
			if (Build.VERSION.SDK_INT >= 16) {
				((ImageView) imageView).setBackground(null);
			} else {
				((ImageView) imageView).setBackgroundDrawable(null);
			}
			loadOption.showImage(imageView, bitmap);

			// The broadcast carries imageurl and progress 100; the listener hears of completion
			// only when an action was given.
			if (stubIntent != null) {
				Intent intent = new Intent();
				intent.putExtra("imageurl", imageUrl);
				intent.putExtra("progress", 100);
				intent.setAction(stubIntent);
				mContext.sendBroadcast(intent);
				if (loadOption.loadListener != null) {
					loadOption.loadListener.onLoadingComplete(imageUrl,mContext);
				}

			}
		} else {
			// 如果从Cache中取不到，则先使用默认的填充。
			if (bitmap != null) {
				// Reached when a cached bitmap exists but userCache is false: the bitmap is shown
				// at once and a fresh load still follows.
				loadOption.showImage(imageView, bitmap);
			} else if (resourceId > 0 && loadOption.loadListener == null) {
				// 兼容低版本系统
				if (Build.VERSION.SDK_INT >= 16) {
					((ImageView) imageView).setBackground(null);
				} else {
					((ImageView) imageView).setBackgroundDrawable(null);
				}
				// The placeholder is shown only when there is no cached bitmap, resourceId is
				// positive and no listener is set.
				loadOption.showDefaultImage(imageView, temp);
			}

			VivaLog.d(TAG, "displayImage(). bitmap is download from net");
			// delayed is used as a millisecond delay for the Handler.
			if (loadOption.delayed > 0) {
				displayImageDely(mContext, imageUrl,
						new WeakReference<View>(imageView), loadOption);
			} else {
				loadImage(mContext, imageUrl, new WeakReference<View>(
						imageView), loadOption);
			}
		}
	}

	public static void removeKeyFroImage(Integer key) {

	}

	public static void displayImageDely(Context mContext, String imageUrl,
			WeakReference<View> imageView, ImageLoadOption loadOption) {
		int hashKey = 0;
		View view = null;
		if (imageView != null)
			view = imageView.get();
		if (view != null)
			hashKey = view.hashCode();

		// Messages are keyed by the view's hash code, so a new delayed request for the same view
		// cancels the pending one. Once the view is gone, the key falls back to 0, which all such
		// requests share.
		handler.removeMessages(hashKey);
		Message msg = new Message();
		msg.what = hashKey;
		Object[] obj = { imageUrl, imageView, loadOption, mContext };
		msg.obj = obj;
		handler.sendMessageDelayed(msg, loadOption.delayed);
	}

	public static void loadImage(Context mContext, String imageUrl,
			WeakReference<View> imageView, ImageLoadOption loadOption) {

		LoadImageThread.getInstence().loadImage(mContext, imageUrl, imageView,
				loadOption);
	}

	public static String getFilePathByFileName(String dir, String fileName) {
		// The file name is passed through MD5Util.getMD5 and appended to dir after a slash.
		return dir + "/" + MD5Util.getMD5(fileName);
	}

}
