/*
 * Loads images for views in two stages. A file-cache lookup runs first; when it finds nothing, a
 * download to disk runs on a pool of five threads, and afterwards the file is read again. Each
 * read decodes the file, may crop it to the screen's shape, puts it in VivaImageCache's bitmap
 * cache and posts it to the main thread if the view still waits for that URL. A per-URL
 * ReentrantLock from VivaImageCache keeps a download and a read of the same URL apart. All
 * BitmapFactory decodes here share one static lock, and an OutOfMemoryError sets the static isOOM
 * flag.
 */
package viva.reader.util.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import viva.reader.network.VivaHttpClient;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.util.AndroidUtil;
import viva.reader.util.FileUtils;
import viva.reader.util.MD5Util;
import viva.reader.util.VivaLog;

public class LoadImageThread {
	private final static String TAG = "LoadImageThread";
	/**
	 * Singleton created lazily inside the lock block by getInstence.
	 */
	private static LoadImageThread loadImageThread;
	private static Object lock = new Object();
	private static Object decodeBitmapLock = new Object();
	/**
	 * File-lookup pool: core 1, max 3. Because its queue is unbounded, the executor never starts
	 * threads beyond the core one, so lookups run one at a time in submission order.
	 */
	private final ThreadPoolExecutor loadImageThreadPoolF;
	/**
	 * Download pool with a fixed five threads and an unbounded queue.
	 */
	private final ThreadPoolExecutor loadImageThreadPoolN;

	/**
	 * Synchronizes on every call, not only the first, so callers always see the fully built
	 * instance.
	 */
	public static LoadImageThread getInstence() {
		synchronized (lock) {
			if (null == loadImageThread) {
				loadImageThread = new LoadImageThread();
			}
		}
		return loadImageThread;
	}

	private LoadImageThread() {
		loadImageThreadPoolF = new ThreadPoolExecutor(1, // 核心线程池数量，方法执行完成后，线程池会一直保持这些线程
				3, // 最大线程池数量，表示当前同时运行的线程数量最大为该值
				1000, // 允许线程空闲时间
				TimeUnit.MILLISECONDS, // 允许线程空闲时间单位
				new LinkedBlockingQueue()); // 缓存队列
		loadImageThreadPoolN = new ThreadPoolExecutor(5, // 核心线程池数量，方法执行完成后，线程池会一直保持这些线程
				5, // 最大线程池数量，表示当前同时运行的线程数量最大为该值
				1000, // 允许线程空闲时间
				TimeUnit.MILLISECONDS, // 允许线程空闲时间单位
				new LinkedBlockingQueue()); // 缓存队列
	}

	/**
	 * Only queues a LoadImageTask and returns at once; all results arrive through loadOption's
	 * listener or showImage.
	 */
	public void loadImage(Context context, String url,
			WeakReference<View> iconView, ImageLoadOption loadOption) {
		LoadImageTask loadImageTask = new LoadImageTask(context, url, iconView,
				loadOption);
		loadImageThreadPoolF.execute(loadImageTask);
	}

	public class LoadImageTask implements Runnable {

		private final Context context;
		private final String url;
		private final WeakReference<View> view;
		private final ImageLoadOption loadOption;

		private LoadImageTask(Context context, String url,
				WeakReference<View> view, ImageLoadOption loadOption) {
			this.context = context;
			this.url = url;
			this.view = view;
			this.loadOption = loadOption;
		}

		@Override
		public void run() {			
			// The same per-URL lock that LoadImageTaskNet holds for its whole download and read.
			ReentrantLock lock = VivaImageCache.getInstance().getLockForUri(url);
			
			Bitmap bitmap = null;
			// isLocked() means a network task is still working on this URL, so its file may be
			// half done. The read is skipped, bitmap stays null, and a new network task is queued;
			// it waits on the lock and then usually finds the finished file.
			if (loadOption.userCache && !lock.isLocked()) {
				bitmap = getBitmapFromFile(view, url, loadOption);
				VivaLog.d("LoadImageThread", "LoadImageTask. get data from file. bitmap: " + bitmap);
				// Clears the shared OOM flag after a read that returned nothing.
				if ((null == bitmap) && isOOM) {
					isOOM = false;
				}
			}
			if (null == bitmap) {				
				// getBitmapFromFile stores the path in filePath whenever the file exists, even if
				// decoding then fails. So a present but undecodable file only leads to a download
				// when errorNeedDown is set.
				if (loadOption.errorNeedDown || null == loadOption.filePath) {
					
					if(loadOption.loadListener != null){
						loadOption.loadListener.onLoadingStarted(url, context);
					}
					LoadImageTaskNet task = new LoadImageTaskNet(context, url,
							view, loadOption);
					// remove() compares queued tasks with equals, which matches on the same view.
					// A queued, not yet started download for this view is dropped, so only its
					// latest request downloads.
					boolean removeNet = loadImageThreadPoolN.remove(task);
					VivaLog.e("==>",removeNet + "网络移除");
					VivaLog.d("LoadImageThread", "LoadImageTask. get data from net");
					loadImageThreadPoolN.execute(task);
				}
			} else {
				// The image was already cached and posted by getBitmapFromFile; the listener only
				// hears about completion.
				if(loadOption.loadListener != null){
					loadOption.loadListener.onLoadingComplete(url,
							context);
				}else{					
					if(bitmap != null){					
						bitmap.isRecycled();
					}
				}
			}
		}
	}

	public class LoadImageTaskNet implements Runnable {

		private final Context context;
		private final String url;
		private final WeakReference<View> view;
		private final ImageLoadOption loadOption;
		private final VivaHttpClient client;

		private LoadImageTaskNet(Context context, String url,
				WeakReference<View> view, ImageLoadOption loadOption) {
			this.context = context;
			this.url = url;
			this.view = view;
			this.loadOption = loadOption;
			this.client = new VivaHttpClient();
		}
		
		/**
		 * Two network tasks are equal when their weak references point to the same View object,
		 * which includes both being cleared. A null argument, a missing reference or a failed cast
		 * falls back to identity.
		 */
		public boolean equals(Object o) {
			try {
            if(o == null){
                return super.equals(o);
            }
			LoadImageTaskNet that = (LoadImageTaskNet)o;
			WeakReference<View> weakReference = that.view;
            if (view == null || weakReference == null){
                return super.equals(o);
            }
            return view.get() == weakReference.get();
				
			} catch (Exception e) {
				return super.equals(o);
			}
        }

		@Override
		public void run() {
			ReentrantLock lock = VivaImageCache.getInstance().getLockForUri(url);
			// Held across cache check, download and decode. A second task for the same URL waits,
			// then finds the file on disk when userCache is set and skips downloading.
			lock.lock();
			try {
			Bitmap bitmap = null;
			if(loadOption.userCache){
				bitmap = getBitmapFromFile(view, url, loadOption);
			}
			
			if(null == bitmap && (loadOption.errorNeedDown || null == loadOption.filePath)){
				// The file is read again only when the download reported success.
				if(getBitmapFromNet(context, client, url, loadOption)) {
					bitmap = getBitmapFromFile(view, url, loadOption);
				}
			}
			if(loadOption.loadListener != null){
				if(null == bitmap){
					loadOption.loadListener.onLoadingFailed(url, "load fail",
							context);
				}else{
					loadOption.loadListener.onLoadingComplete(url, context);
				}
				
			}else{
				
				if(bitmap != null){
					bitmap.isRecycled();
				}
			}
			} finally {
			lock.unlock();
			}
		}
	}

	/**
	 * Streams the response into a temp file in diskCachePath, then renames it to the MD5-named
	 * cache file. Returns true only when that path completes. It returns false on a null or
	 * non-http URL, a status other than 200 or 404, or any exception, which is printed.
	 */
	public static boolean getBitmapFromNet(Context context,
			VivaHttpClient client, String url, ImageLoadOption loadOption) {
		long startTime = System.currentTimeMillis();
		boolean isCacheSuccess = false;
		Closeable closeable = null;
		BufferedInputStream in = null;
		BufferedOutputStream bufout = null;
		if (null == url) {
			return isCacheSuccess;
		}
		try {
			if (url.startsWith("http")) {
				String fileName = null;
				// Must name files the same way as getBitmapFromFile, or the read after the
				// download would not find the file.
				if (loadOption.uri == null || "".equals(loadOption.uri)) {
					fileName = MD5Util.getMD5(loadOption.fileName);
				} else {
					fileName = MD5Util.getMD5(loadOption.uri);
				}
				VivaHttpResponse httpResponse = getStreamFromNetwork(context,
						client, url, loadOption.requestHeader);
				int contentLength = httpResponse.getContentLength();//图片大小,如果图片下载太慢,loadOption可以用来显示进度或提示用户
				InputStream is = null;
				int code = httpResponse.getResponseCode();
				if (code == 200) {
					is = httpResponse.getInputStream();
				} else if (code == 404) {
					is = new ByteArrayInputStream("404".getBytes());
				}
				if(null == is){
					return isCacheSuccess;
				}
				// Writing under a _tmp name and renaming afterwards means readers never see a
				// partial file under the final name.
				File tempFile = new File(loadOption.diskCachePath, fileName + "_tmp");
				File cacheFile = new File(loadOption.diskCachePath, fileName);
				FileUtils.createNewFileAndParentDir(tempFile);
				in = new BufferedInputStream(is);
				// If the temp file could not be created, nothing is written and false is returned.
				if (tempFile.exists()) {
					int cacheBufferSize = 2 * 1024;
					bufout = new BufferedOutputStream(new FileOutputStream(tempFile));
					byte[] buffer = new byte[cacheBufferSize];
					int hasRead = 0, total = 0;
					while ((hasRead = in.read(buffer)) != -1) {
						total += hasRead;
						bufout.write(buffer, 0, hasRead);
						if(loadOption.loadListener!= null){
						    // Called after each chunk with the running byte total, the
						    // Content-Length value and the 2048-byte buffer size.
						    loadOption.loadListener.onLoadingProgressChanged(total, contentLength, cacheBufferSize, context);
						}
						//缓存图片
					}
					bufout.flush();
					in.close();
					bufout.flush();
					if(loadOption.imageVersion != null){
                        // The version goes into a "_version" sidecar next to the cache file. Its
                        // writer is closed in the finally block through closeable.
                        File versionFile = new File(cacheFile.getAbsolutePath() + "_version");
                        if (!versionFile.exists()) {
                            versionFile.createNewFile();
                        }
                        BufferedWriter versionWriter = new BufferedWriter(new FileWriter(versionFile));
                        closeable  = versionWriter;
                        versionWriter.write(loadOption.imageVersion);       
                        versionWriter.flush();
                    }
					File tmp = new File(tempFile.getAbsolutePath());
					if (tmp.exists()) {
						tmp.renameTo(cacheFile);
					}
					long endTime = System.currentTimeMillis();
					VivaLog.e("===>","下载耗时：" + (endTime - startTime));
					isCacheSuccess = true;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeStream(in, bufout, closeable);
		}
		return isCacheSuccess;
	}


	public static VivaHttpResponse getStreamFromNetwork(Context context,
			VivaHttpClient client, String url, Map<String, String> requestHeader)
			throws IOException {
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.addHeader("Accept", "*/*");
		if (requestHeader != null) {
			for (Map.Entry<String, String> entry : requestHeader.entrySet()) {
				request.addHeader(entry.getKey(), entry.getValue());
			}
		}
		request.setNeedStream(true);
		boolean isCmwap = AndroidUtil.isNetworkConnectedByCmwap(context);
		return client.send(request, isCmwap);

	}
	
	/**
	 * Returns null when the file is missing, decoding fails or anything throws. Writing the found
	 * path into loadOption.filePath changes later choices in both tasks.
	 */
	public static Bitmap getBitmapFromFile(WeakReference<View> view,
			final String url, final ImageLoadOption loadOption) {
		Bitmap bitmap = null;
		File outputFile = null;
		Closeable closeable = null;
		try {
			if(loadOption.filePath != null){
				outputFile = new File(loadOption.filePath);
			}else{
	
				String fileName = null;
				if (loadOption.uri == null || "".equals(loadOption.uri)) {
					fileName = MD5Util.getMD5(loadOption.fileName);
				} else {
					fileName = MD5Util.getMD5(loadOption.uri);
				}
				String sdPath = loadOption.diskCachePath;
				outputFile = new File(sdPath, fileName);
			}

			if (null != outputFile && outputFile.exists()) {
				loadOption.filePath = outputFile.getAbsolutePath();
			}else {
				return bitmap;
			}
			bitmap = createBitmap(outputFile.getAbsolutePath(), loadOption, false);
			if(null == bitmap){
				return bitmap;
			}
			final View imageView = view.get();
			int startPoint = 0,newHeight=0,newWidth=0;
			// Cropping only happens when both screen sizes are set. In the narrow branch a
			// 720x2000 bitmap on a 720x1280 screen keeps height 1280, starts at row 1000-640=360,
			// and has width 720.
			if(loadOption.screenHeight != 0 && loadOption.screenWidth != 0){
			    if(bitmap.getWidth() <= loadOption.isFullScreenValue){
			        if(bitmap.getHeight() < loadOption.screenHeight){
			            newHeight = bitmap.getHeight();
			        }else{
			            newHeight = loadOption.screenHeight;
			        }
			        startPoint = bitmap.getHeight()/2-newHeight/2  ;
			        if(bitmap.getWidth() < loadOption.screenWidth){
			            newWidth = bitmap.getWidth();
			        }else{			        
			            newWidth = loadOption.screenWidth;
			        }
			    }else{
			        // keep the screen's aspect ratio for the cropped height
			        double temp = (double)loadOption.screenWidth/loadOption.screenHeight;
			        newHeight = (int) ((double)bitmap.getWidth()/temp);
			        if(bitmap.getHeight() < newHeight){
                        newHeight = bitmap.getHeight();
                    }
			        startPoint = bitmap.getHeight()/2-newHeight/2  ;
			        if(bitmap.getWidth() < loadOption.screenWidth){
                        newWidth = bitmap.getWidth();
                    }else{                  
                        newWidth = loadOption.screenWidth;
                    }
			    }

				if(bitmap.getWidth() > loadOption.isFullScreenValue){
				    // Using the example above with densityDpi 320, the density becomes
				    // 1440/720*320=640, which is set before the crop.
				    bitmap.setDensity((int)((double)bitmap.getWidth() / (double)loadOption.screenWidth * (double)loadOption.densityDpi));
	            }

				bitmap = Bitmap.createBitmap(bitmap, 0, startPoint, newWidth, newHeight);
			}
			
			boolean isSetted = false;
			// The memory cache gets the bitmap whenever the view is still alive, even if the view
			// now wants another URL. Display is posted only while the view's entry still maps to
			// this URL.
			if (null != imageView) {
				Map<Integer, String> mKeys = VivaImageCache.getInstance()
						.getCacheKeysForImageView();
					String url2 = mKeys.get(imageView.hashCode());
					VivaLog.d(TAG, "get url before keep bitmap. url2: " + url2);
                    VivaLog.d(TAG, "keep bitmap in table. fileName: " + loadOption.fileName);
					VivaImageCache.getInstance().getBitmapCache().put(loadOption.fileName, bitmap);
					if (null != url2 && url.equals(url2)) {
						final Bitmap bitmap2 = bitmap;
						Handler mMainThreadHandler = new Handler(
								Looper.getMainLooper());
						mMainThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								// Checked again on the main thread, since a newer request may have
								// rebound the view before the post ran. Removing the entry first
								// lets one request show the image only once.
								String url3 = mKeys.get(imageView.hashCode());
								if (null != url3 && url.equals(url3)) {
									mKeys.remove(imageView.hashCode());
									loadOption.showImage(imageView, bitmap2);
								}
							}
						});
					}
					isSetted = true;
			}
			// isSetted is false only when the view was collected. With no listener either, the
			// bitmap is recycled and null is returned.
			if(!isSetted){
				if(loadOption.loadListener == null){
					bitmap.recycle();
					bitmap = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}finally{
			closeStream(closeable);
		}
		return bitmap;
	}
	
	/**
	 * Closes each non-null argument in turn. An IOException is printed and does not stop the
	 * remaining ones.
	 */
	private static void closeStream(Closeable ... closeables){
		for(Closeable closeable : closeables){
			if(closeable != null){
				try {
					closeable.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static boolean isOOM;
	/**
	 * Lets only one bitmapProcess.doProcess run at a time.
	 */
	private static Object doprocessLock = new Object();
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	public static Bitmap createBitmap(String path,
			final ImageLoadOption loadOption, boolean isForSave) {

		VivaLog.d(TAG, "createBitmap(). mIsScale: " + loadOption.mIsScale);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
		// allocated.
		Bitmap bitmap = decodeFileSize(path, options);
		int tempWidth = options.outWidth;
		int tempHeight = options.outHeight;
		float scale = 1;

		if (loadOption.loadListener != null) {
			if (tempWidth > tempHeight) {
				// Rounds the longer side's ratio to its limit: 2000x1000 with loadMaxWidth 500
				// gives (int)(4+0.5)=4.
				scale = (int) (tempWidth * 1.0f / loadOption.loadMaxWidth + 0.5f);
			} else if (tempWidth < tempHeight) {
				scale = (int) (tempHeight * 1.0f / loadOption.loadMaxHeight + 0.5f);
			} else {
				// For a square image the two ratios are averaged with integer division. For
				// 1000x1000 with limits 500 and 400, (int)(2+2.5+0.5)=5, and 5/2=2.
				scale = (int) (tempWidth * 1.0f / loadOption.loadMaxWidth
						+ tempHeight * 1.0f / loadOption.loadMaxHeight + 0.5f) / 2;
			}
		} else if(loadOption.screenHeight != 0 && loadOption.screenWidth != 0) {
			if (tempWidth > tempHeight) {
				scale = (int) (tempWidth * 1.0f / loadOption.loadMaxWidth + 0.5f);
			} else if (tempWidth < tempHeight) {
				scale = (int) (tempHeight * 1.0f / loadOption.loadMaxHeight + 0.5f);
			} else {
				scale = (int) (tempWidth * 1.0f / loadOption.loadMaxWidth
						+ tempHeight * 1.0f / loadOption.loadMaxHeight + 0.5f) / 2;
			}
		}else{
			// Without a listener or screen size, the Min limits are used instead of the Max ones.
			if (tempWidth > tempHeight) {
				scale = (int) (tempWidth * 1.0f / loadOption.loadMinWidth + 0.5f);
			} else if (tempWidth < tempHeight) {
				scale = (int) (tempHeight * 1.0f / loadOption.loadMinHeight + 0.5f);
			} else {
				scale = (int) (tempWidth * 1.0f / loadOption.loadMinWidth
						+ tempHeight * 1.0f / loadOption.loadMinHeight + 0.5f) / 2;
			}
		}
		// An image smaller than the limit rounds to 0; this keeps it at full size.
		if (scale < 1) {
			scale = 1;
		}
		VivaLog.d(TAG, "scale: " + scale + " width: " + tempWidth + " height: "
				+ tempHeight);
		options.inJustDecodeBounds = false;
		// RGB_565 uses two bytes per pixel and drops alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		if (scale > 1) {
			// A scale above 1 only shrinks the decode when mIsScale is set.
			if (loadOption.mIsScale) {
				options.inSampleSize = (int) (scale);
			}
		} else {
			options.inPurgeable = true;
			options.inInputShareable = true;
			options.inTempStorage = new byte[16 * 1024];
		}
		isOOM = false;
		bitmap = decodeSaveFile(path, options);

		// Local files are returned before bitmapProcess runs.
		if (loadOption.isLocalFile) {
			VivaLog.d(TAG,
					"isLocalFile: " + loadOption.isLocalFile + " filePath: "
							+ loadOption.filePath);
			return bitmap;
		}

		// Processing is skipped for the "caiyun" image version, and the processed result replaces
		// the decoded bitmap.
		if (null != bitmap && null != loadOption.bitmapProcess && !("caiyun".equals(loadOption.imageVersion))) {

			synchronized (doprocessLock) {
				bitmap = loadOption.bitmapProcess.doProcess(bitmap);

			}
		}

		return bitmap;
	}
	
	
/**
 * Full decode under the shared lock. OutOfMemoryError sets isOOM and returns null, and any other
 * exception also returns null.
 */
public static Bitmap decodeSaveFile(String tempPath, BitmapFactory.Options options){
		
		Bitmap bitmap = null;
		synchronized(decodeBitmapLock){
			try {
				bitmap = BitmapFactory.decodeFile(tempPath, options);
			} catch (Exception e) {
				return null;
			} catch (OutOfMemoryError e) {
				LoadImageThread.isOOM = true;
				return null;
			}
		}	
		return bitmap;
	}
	
	
	/**
	 * Catches only Exception, so an OutOfMemoryError during the bounds pass reaches the caller.
	 */
	public static Bitmap decodeFileSize(String tempPath, BitmapFactory.Options options){
		Bitmap bitmap = null;
		
				synchronized(decodeBitmapLock){
					try {
						bitmap = BitmapFactory.decodeFile(tempPath, options);
					} catch (Exception e) {
						VivaLog.e(LoadImageThread.class.getName(), e.toString());
						return null;
					}

		}	
		
		return bitmap;
	}
	


}
