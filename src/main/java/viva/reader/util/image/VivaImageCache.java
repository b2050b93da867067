/*
 * Holds the process-wide in-memory bitmap cache, a map from view hash codes to the URL each view
 * is waiting for, and per-URL locks, and trims the on-disk image folder. The memory cache is an
 * LruCache whose budget and entry sizes are both counted in bytes. initFeitonImageCache must run
 * before the first getInstance so the cache is sized from the device memory class; after that it
 * has no effect and the 5 MB default stays.
 */
package viva.reader.util.image;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.util.LruCache;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantLock;

import viva.reader.util.VivaLog;

public class VivaImageCache {

	private final LruCache<String, Bitmap> cache;
	private final Map<Integer, String> cacheKeysForImageViews;
	private final Map<String, ReentrantLock> uriLocks;

	private static VivaImageCache mVivaImageCache;

	private VivaImageCache(int maxMemory) {
		cache = new LruCache<String, Bitmap>(maxMemory) {

			@SuppressLint("NewApi")
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Reports each bitmap's byte size with the most accurate API the running SDK
				// offers, falling back to row bytes times height before API 12.
				if (Build.VERSION.SDK_INT >= 19) {
					return value.getAllocationByteCount();
				} else if (Build.VERSION.SDK_INT >= 12) {
					return value.getByteCount();
				} else {
					return value.getRowBytes() * value.getHeight();
				}
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				super.entryRemoved(evicted, key, oldValue, newValue);

				if (evicted && oldValue != null) {
					oldValue.isRecycled();
				}
			}
		};

		// 使用WeakHashMap来存储当前正在加载的uri
		cacheKeysForImageViews = Collections
				.synchronizedMap(new HashMap<Integer, String>());
		// Weak keys let an entry vanish once nothing holds that URI string, after which
		// getLockForUri hands out a new lock.
		uriLocks = new WeakHashMap<String, ReentrantLock>();
	}

	public static void initFeitonImageCache(Context context) {
		int memClass = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// For example, a memory class of 64 gives 64 / 8 = 8 MB, while 32 gives 4 MB and the 5 MB
		// floor wins.
		int maxMemory = Math.max(MAX_MEMORY, memClass / 8 * MB);
		if (mVivaImageCache == null) {
			mVivaImageCache = new VivaImageCache(maxMemory);
		}
	}

	public static VivaImageCache getInstance() {
		if (mVivaImageCache == null) {
			mVivaImageCache = new VivaImageCache(MAX_MEMORY);
		}
		return mVivaImageCache;
	}

	public LruCache<String, Bitmap> getBitmapCache() {
		return cache;
	}

	public Map<Integer, String> getCacheKeysForImageView() {
		return cacheKeysForImageViews;
	}

	public ReentrantLock getLockForUri(String uri) {
		// WeakHashMap is not thread-safe, so lookup and insertion happen under its monitor;
		// concurrent callers with the same URI get the same lock.
		synchronized (uriLocks) {
			ReentrantLock lock = uriLocks.get(uri);
			if (lock == null) {
				lock = new ReentrantLock();
				uriLocks.put(uri, lock);
			}
			return lock;
		}
	}

	public void clearVivaBitmapCache() {
		VivaLog.d(TAG, "clearVivaBitmapCache()");
		cacheKeysForImageViews.clear();
		cache.evictAll();
	}

	private static final String TAG = "VivaImageCache";
	private static final int IMG_CACHE_MAX_SIZE = 100;
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 60;
	private static final int MB = 1048576;

	private static final int MAX_MEMORY = 5 * MB;

	/**
	 * Deletes old image files when the img folder holds more than 100 MB or the external storage
	 * has less than 60 MB free. A missing folder, an unreadable listing or unmounted storage ends
	 * the check early.
	 */
	public void VivaCheckImgCache() {

		File treeRoot = new File(Environment.getExternalStorageDirectory(),
				"viva5");
		// 如果根目录都不存在了，那么则无需做处理了
		if (!treeRoot.exists()) {
			return;
		}

		File img = new File(treeRoot, "img");
		File[] files = img.listFiles();
		if (files == null) {
			return;
		}

		// check if external storage is mounted
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}

		int total = 0;
		for (int i = 0; i < files.length; i++) {
			total += files[i].length();
		}
		VivaLog.d(TAG, "size of image is : " + total / MB + " M");
		VivaLog.d(TAG, "size of free space is : " + freeSpaceOnSd() + " M");
		VivaLog.d(TAG, "Start time: " + System.currentTimeMillis());

		try {
			// 超过缓存大小或空余空间不足时才清理
			if (total > IMG_CACHE_MAX_SIZE * MB || FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
				// 删除最早修改的约八成文件
				int rmvc = (int) (files.length * 0.8 + 1);
				@SuppressWarnings("rawtypes")
				Comparator t = new FileLastModifSort();
				Arrays.sort(files, t);
				for (int i = 0; i < rmvc; i++) {
					files[i].delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		VivaLog.d(TAG, "end time: " + System.currentTimeMillis());
	}

	/**
	 * Orders files by last-modified time, ascending, so the oldest come first.
	 */
	@SuppressWarnings("rawtypes")
	private class FileLastModifSort implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			File file1 = (File) o1;
			File file2 = (File) o2;
			if (file1.lastModified() > file2.lastModified())
				return 1;
			else if (file1.lastModified() == file2.lastModified())
				return 0;
			else
				return -1;
		}

	}

	private int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Free bytes divided by MB, truncated to whole megabytes.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

}
