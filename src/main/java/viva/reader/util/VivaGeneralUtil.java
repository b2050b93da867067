/*
 * Front end for image loading. Each download method fills an ImageLoadOption with a disk cache
 * path, a load delay, a file name and optional bitmap processing, then passes it with the URL to
 * VivaImageLoader.displayImage. All but the first overload cache under viva5/img on external
 * storage, creating the viva5 folder when it is missing. The remaining methods are thin wrappers
 * around the NetworkManager instance for requests and uploads, and around VivaImageCache for
 * clearing or reading cached bitmaps.
 */
package viva.reader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;

import java.io.File;

import viva.reader.network.NetworkManager;
import viva.reader.network.VivaHttpRequest;
import viva.reader.util.image.ImageLoadOption;
import viva.reader.util.image.LoadImageListener;
import viva.reader.util.image.VivaImageCache;
import viva.reader.util.image.VivaImageLoader;

public class VivaGeneralUtil {
	/*****
	 * 加载图片，有监听时在地址后附加尺寸参数
	 */
	public static void downloadImage(final Context context,
			ImageView imageView, File diskCacheDir, String imageName,
			int lodingLeftId, LoadImageListener loadListener, String requestTag, boolean bitmapProcess) {
		ImageLoadOption option = new ImageLoadOption();
		// This overload uses the caller's cache directory instead of viva5/img, so diskCacheDir
		// must be non-null.
		option.diskCachePath = diskCacheDir.getAbsolutePath();
		option.delayed = 300;
		option.fileName = imageName;
		option.requestHeader = null;
		// When bitmapProcess is true, whatever processing ImageLoadOption sets by default is kept;
		// false removes it.
		if(!bitmapProcess){
			option.bitmapProcess = null;
		}
		option.filePath = null;
		option.loadListener = loadListener;
		// The size query is added only when a listener is given, using the option's default
		// maximum width and height; for example, "a.jpg" becomes "a.jpg?pic_x=W&pic_y=H". fileName
		// was set before this, so the cache name stays unsuffixed while the requested URL is
		// suffixed.
		if (loadListener != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(imageName);
			// indexOf > 0 adds "&" before pic_x, so "a.jpg?k=1" becomes "a.jpg?k=1&pic_x=..."; a
			// "?" at index 0 is treated as no query.
			if (imageName.indexOf("?") > 0) {
				sb.append("&pic_x=");
				sb.append(option.loadMaxWidth);
				sb.append("&pic_y=");
				sb.append(option.loadMaxHeight);
			} else {
				sb.append("?pic_x=");
				sb.append(option.loadMaxWidth);
				sb.append("&pic_y=");
				sb.append(option.loadMaxHeight);
			}
			imageName = sb.toString();
		}
		VivaImageLoader.displayImage(context, imageName, imageView, option,
				lodingLeftId, requestTag);
	}

	public static void downloadImage(final Context context, final ImageView imageView, String imageName, int lodingLeftId,
									 boolean bitmapProcess) {
		ImageLoadOption option = new ImageLoadOption();
		File sdcard = Environment.getExternalStorageDirectory();
		File viva = new File(sdcard, "viva5");
		// mkdir creates only viva5 itself. The img subfolder is only named in the path here, not
		// created.
		if (!viva.exists()) {
			viva.mkdir();
		}
		File diskCacheDir = new File(viva, "img");
		option.diskCachePath = diskCacheDir.getAbsolutePath();
		option.delayed = 300;
		option.fileName = imageName;
		option.requestHeader = null;
		if (!bitmapProcess) {
			option.bitmapProcess = null;
		}
		option.filePath = null;
		option.loadListener = null;
		VivaImageLoader.displayImage(context, imageName, imageView, option, lodingLeftId, null);
	}

	/***
	 * 延迟加载图片
	 */
	public static void downloadImageDelay(final Context context, final ImageView imageView, String imageName, int lodingLeftId,
									 boolean bitmapProcess, int delayed) {
		ImageLoadOption option = new ImageLoadOption();
		File sdcard = Environment.getExternalStorageDirectory();
		File viva = new File(sdcard, "viva5");
		if (!viva.exists()) {
			viva.mkdir();
		}
		File diskCacheDir = new File(viva, "img");
		option.diskCachePath = diskCacheDir.getAbsolutePath();
		// A delay of zero or less falls back to 300 ms; for example, 500 is kept as given.
		if (delayed <= 0) {
			option.delayed = 300;
		} else {
			option.delayed = delayed;
		}
		option.fileName = imageName;
		option.requestHeader = null;
		if (!bitmapProcess) {
			option.bitmapProcess = null;
		}
		option.filePath = null;
		option.loadListener = null;
		VivaImageLoader.displayImage(context, imageName, imageView, option, lodingLeftId, null);
	}


	/****
	 * 延迟加载图片，bundle 中有宽高时附加尺寸参数
	 */
	public static void downloadImageStet(final Context context, final ImageView imageView, String imageName, int lodingLeftId,
									 boolean bitmapProcess, int delayed,Bundle bundle) {
		ImageLoadOption option = new ImageLoadOption();
		File sdcard = Environment.getExternalStorageDirectory();
		File viva = new File(sdcard, "viva5");
		if (!viva.exists()) {
			viva.mkdir();
		}
		File diskCacheDir = new File(viva, "img");
		option.diskCachePath = diskCacheDir.getAbsolutePath();
		if (delayed <= 0) {
			option.delayed = 300;
		} else {
			option.delayed = delayed;
		}
		
		if(bundle!=null){
			// Either key triggers the suffix. Bundle.getInt returns 0 for a missing key, so a
			// bundle holding only width 200 yields pic_x=200&pic_y=0.
			if(bundle.containsKey("width")||bundle.containsKey("height")){
				StringBuilder sb = new StringBuilder();
				sb.append(imageName);
				int width =  bundle.getInt("width");
				int height =  bundle.getInt("height");
				if (imageName.indexOf("?") > 0) {
					sb.append("&pic_x=");
					sb.append(width);
					sb.append("&pic_y=");
					sb.append(height);
				} else {
					sb.append("?pic_x=");
					sb.append(width);
					sb.append("&pic_y=");
					sb.append(height);
				}
				imageName = sb.toString();
				// The minimum load bounds can only be lowered to the requested size, never raised.
				if(height < option.loadMinHeight ){
					option.loadMinHeight = height;
				}
				if(width<option.loadMinWidth){
					option.loadMinWidth = width;
				}
			}
		}
		
		// Set after the suffix, so here the cache name includes pic_x and pic_y, unlike the
		// listener overload.
		option.fileName = imageName;
	
		
		option.requestHeader = null;
		if (!bitmapProcess) {
			option.bitmapProcess = null;
		}
		option.filePath = null;
		option.loadListener = null;
		VivaImageLoader.displayImage(context, imageName, imageView, option, lodingLeftId, null);
	}
	/*******
	 * 加载本地图片
	 */
	public static void loadLocalImage(final Context context,
			final ImageView imageView, String imageName, int lodingLeftId,
			boolean bitmapProcess, int w, int h) {
		ImageLoadOption option = new ImageLoadOption();
		File sdcard = Environment.getExternalStorageDirectory();
		File viva = new File(sdcard, "viva5");
		if (!viva.exists()) {
			viva.mkdir();
		}
		File diskCacheDir = new File(viva, "img");
		option.diskCachePath = diskCacheDir.getAbsolutePath();
		option.delayed = 300;
		option.fileName = imageName;
		option.requestHeader = null;
		if (!bitmapProcess) {
			option.bitmapProcess = null;
		}
		// For a local file, the path and the name are both imageName. The minimum size is taken
		// from w and h, and the image is center-cropped.
		option.filePath = imageName;
		option.loadListener = null;
		option.loadMinWidth = w;
		option.loadMinHeight = h;
		option.isLocalFile = true;
		
		option.orgScaleType = ImageView.ScaleType.CENTER_CROP;
		VivaImageLoader.displayImage(context, imageName, imageView, option,
				lodingLeftId, null);
	}
	
	public static void downloadImageWithScaleType(final Context context, final ImageView imageView, String imageName, int lodingLeftId,
			 boolean bitmapProcess,boolean isFitxy) {
		ImageLoadOption option = new ImageLoadOption();
		File sdcard = Environment.getExternalStorageDirectory();
		File viva = new File(sdcard, "viva5");
		if (!viva.exists()) {
			viva.mkdir();
		}
		File diskCacheDir = new File(viva, "img");
		option.diskCachePath = diskCacheDir.getAbsolutePath();
		option.delayed = 300;
		option.fileName = imageName;
		option.requestHeader = null;
		if (!bitmapProcess) {
			option.bitmapProcess = null;
		}
		option.filePath = null;
		option.loadListener = null;
		// FIT_XY is applied only on request; otherwise the option's default scale type is left
		// unchanged.
		if(isFitxy){
			option.orgScaleType = ImageView.ScaleType.FIT_XY;
		}
		VivaImageLoader.displayImage(context, imageName, imageView, option, lodingLeftId, null);
	}
	
	
	public static void sendHttpRequest(Context context, VivaHttpRequest request){
		NetworkManager manage = NetworkManager.getInstance(context, null, null);
		manage.sendHttpRequest(request);
	}

	public static void clearVivaCache() {
		VivaImageCache.getInstance().clearVivaBitmapCache();
	}
	
	public static Bitmap getCacheBitmap(String url){
		// The url is the key into the in-memory bitmap cache.
		return VivaImageCache.getInstance().getBitmapCache().get(url);
	}
	
	public static void uploadFileRequest(Context context, VivaHttpRequest request, UploadCallback callback) {
		NetworkManager manage = NetworkManager.getInstance(context, null, null);
		manage.uploadFileRequest(request, callback);
	}
	
	public static void cancelUploadFileRequest(Context context, VivaHttpRequest request) {
		NetworkManager manage = NetworkManager.getInstance(context, null, null);
		manage.cancelUploadFileRequest();
	}
}
