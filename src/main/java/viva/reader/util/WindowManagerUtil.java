/*
 * Shows a bitmap as a floating, semi-transparent overlay window through the system WindowManager,
 * moves it by offsets and takes it down. The singleton keeps the WindowManager and ImageView in
 * static fields and the layout params in an instance field. getWindowInstance must run first:
 * updatePosition does nothing until that call has created the view and params, and removeWindow
 * resets all three.
 */
package viva.reader.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;

public class WindowManagerUtil {
	
	private static WindowManagerUtil util;
	private Context mContext;
	private static ImageView imageView;
	
	private static WindowManager windowManager;
	private WindowManager.LayoutParams lp;
	public static WindowManagerUtil getInstance() {
		if(util == null) {
			util = new WindowManagerUtil();
		}
		return util;
	}
	
	public WindowManager getWindowInstance(Context context,Bitmap bm,int y,int x){
		mContext = context;
			 if(windowManager==null){
				windowManager = (WindowManager) (mContext.getSystemService(Context.WINDOW_SERVICE));
			 }
			 // When an overlay is already shown, the call only removes it and returns, so
			 // successive calls alternate between showing and hiding; x and y take effect only on
			 // a showing call.
			 if(imageView!=null){
				 windowManager.removeView(imageView);
				 imageView = null;
			 }else{
				 imageView = new ImageView(mContext);
			     // An alpha of 60 percent becomes 60 * 255 / 100 = 153 for every pixel.
			     imageView.setImageBitmap(getTransparentBitmap(bm,60));  
			     LayoutParams parames = new LayoutParams(bm.getWidth(), bm.getHeight());
			     imageView.setLayoutParams(parames);
				 lp = new WindowManager.LayoutParams();
				 // An application window that never takes focus, so key input keeps going to the
				 // activity beneath; LEFT|TOP gravity makes x and y offsets from the top-left
				 // corner.
				 lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
				 lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
				 lp.x = x;
				 lp.y = y;
				 lp.gravity = Gravity.LEFT | Gravity.TOP;
				 lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
				 lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				 lp.format = PixelFormat.TRANSPARENT;
			     windowManager.addView(imageView, lp);
			 }
		return windowManager;
	}
	
	public void updatePosition(int x,int y){
		if(lp== null || imageView == null){
			return;
		}
		// Offsets are relative: with lp.x at 100, updatePosition(5, -3) moves the view to x 105
		// and lowers y by 3.
		lp.x += x;
		lp.y += y;
		windowManager.updateViewLayout(imageView, lp);
	}
	
	/**
	 * Calling this when no view is attached skips removeView.
	 */
	public void removeWindow(){
		if(windowManager!=null){
			if(imageView!=null){
				windowManager.removeView(imageView);
			}
			imageView = null;
			windowManager = null;
			lp = null;
		}
	}

	
	/**
	 * Replaces the alpha channel of every pixel with number percent of 255 and keeps RGB,
	 * returning a new ARGB_8888 bitmap; fully transparent pixels also become partly opaque.
	 */
	public static Bitmap getTransparentBitmap(Bitmap sourceImg,int number) {
	    int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];
	    sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0, sourceImg
	            .getWidth(), sourceImg.getHeight());// 获得图片的ARGB值
	    number = number * 255 / 100;
	    for (int i = 0; i < argb.length; i++) {
	        argb[i] = (number << 24) | (argb[i] & 0x00FFFFFF);
	    }
	    sourceImg = Bitmap.createBitmap(argb, sourceImg.getWidth(), sourceImg
	            .getHeight(), Bitmap.Config.ARGB_8888);
	    return sourceImg;
	}
}
