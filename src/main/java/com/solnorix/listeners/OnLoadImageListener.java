package com.solnorix.listeners;

import android.content.Context;
import android.widget.ImageView;

import java.io.File;

/**
 * The host app supplies image loading. One overload takes a web or local path with a flag and a
 * memory-cache choice. The other takes a File. width and height give the target size.
 */
public interface OnLoadImageListener {


    /***
     * 方法名:loadImage(加载网络图片)
     * 参数：@param defaultResource 默认图片
     * 参数：@param webImgPath 图片路径
     * 参数：@param imageView
     */
    public void loadImage(Context context, ImageView imageView, int defaultResource,
                          String webImgPath, String localImgPath, boolean isImgURL, int width, int height, boolean needMemoryCache);


	/***
	 * 方法名:loadImage(加载本地图片)
	 * 参数：@param defaultResource 默认图片
	 * 参数：@param imgFile 图片文件
	 * 参数：@param imageView
	 */
	public void loadImage(Context context, File imgFile, ImageView imageView,
                          int defaultResource, int width, int height);
}
