/*
 * Base for on-air player views that overlay a transparent WebView on the video and answer touches
 * on a layer above it. initShotWv binds both views from mRootView, sets up the WebView and, after
 * each page load, calls a page script with the video's width and height taken from mVideo;
 * setShotWvOnScreenMode sends the same call with the dimensions for the given mode. Touches on the
 * layer toggle the controller views through overridable getter and setter, and a hide is scheduled
 * on handler message 1002. Load errors set mIsShotError and hide the WebView.
 */
package com.solnorix.player.widget;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnorix.player.model.VivaOnAirVideo;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.TouchRelativeLayout;

public abstract class VivaPlayerOnAirBaseView extends VivaPlayerAbstractVideoView {

	protected WebView mShotWv;
	protected RelativeLayout mShotLayout;
	protected ImageView mShotIv;
	protected TouchRelativeLayout mLayoutLayer;
	protected OnAirPlayerListener mOnAirPlayerListener;
	protected VivaOnAirVideo mVideo;
	/**
	 * Both flags are shared with subclasses; only mIsShotError is written here, by the WebView
	 * client on a load error.
	 */
	protected boolean mShotOpen = true;
	
	protected boolean mIsShotError = false;//当前剧场加载是否出错
	
	public VivaPlayerOnAirBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VivaPlayerOnAirBaseView(Context context) {
		super(context);
	}

	/**
	 * Returns 0, which equals View.VISIBLE, and the setter below does nothing, so with these
	 * defaults the touch handler always takes its hide branch.
	 */
	public int getControllerViewVisibility() {
		return 0;
	}
	
	public void setControllerViewVisibility(int visibility) {
	}
	
	public void setOnAirPlayerListener(OnAirPlayerListener listener) {
		this.mOnAirPlayerListener = listener;
	}
	
	/**
	 * Needs mRootView inflated first, and mVideo set before any page finishes loading, since
	 * onPageFinished reads it.
	 */
	public void initShotWv (){

		mShotWv = (WebView) mRootView.findViewById(Utils.getId(mContext, "wv_shot"));
		mLayoutLayer = (TouchRelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_layer"));
		mLayoutLayer.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// Touch-down toggles the controllers only while the player state view is not
				// showing.
				if (action == MotionEvent.ACTION_DOWN && mPlayerStateView.getVisibility() != View.VISIBLE) {
					if (getControllerViewVisibility() != View.VISIBLE) {
						setControllerViewVisibility(View.VISIBLE);
						// Each show clears any pending 1002 and queues one for 2 s later.
						mVideoHandler.removeMessages(1002);
						mVideoHandler.sendEmptyMessageDelayed(1002, 2000L);
					} else {
						setControllerViewVisibility(View.GONE);
					}
					return true;
				}
				// Moves are always consumed; other actions are consumed only when mCurrentMode is
				// 1.
				if (action == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return mCurrentMode == 1 ? true : false;
			}
		});
		// The background is fully transparent so the video underneath shows through.
		mShotWv.setBackgroundColor(0x00000000);
		mShotWv.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255  
		WebSettings webSettings = mShotWv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // API 19 and above uses a wide viewport; older versions turn off zoom and use
        // single-column layout.
        if (Build.VERSION.SDK_INT >= 19) {
			webSettings.setUseWideViewPort(true);   //设置画面按WebView宽度展示
			webSettings.setLoadWithOverviewMode(false);
        } else {
        	webSettings.setSupportZoom(false);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }
        mShotWv.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mShotWv.setVerticalScrollBarEnabled(false); 
        mShotWv.setHorizontalScrollBarEnabled(false);
        // The cache mode is chosen once from connectivity at setup time and is not updated later.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
        	webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);  
        webSettings.setAppCachePath(mContext.getFilesDir().getAbsolutePath() + "/webcache");//缓存路径  
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);  
        webSettings.setDisplayZoomControls(false);  
         
        webSettings.setDatabaseEnabled(true); // 允许数据库存储  
        webSettings.setGeolocationEnabled(true);//启用地理定位
        webSettings.setGeolocationDatabasePath(mContext.getFilesDir().getPath()); // 设置地理定位路径
        webSettings.setDomStorageEnabled(true); // 启用DOM存储API, 默认为false
        mShotWv.setWebViewClient(new WebViewClient(){
        	
        	@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens inside this same WebView.
				mShotWv.loadUrl(url);//充许跳转
				return true;
			}
        	
        	@Override
        	public void onReceivedError(WebView view, int errorCode,
        			String description, String failingUrl) {
        		mIsShotError = true;
        		mShotWv.setVisibility(GONE);
        	}	
        	
    		@Override
    		public void onPageFinished(WebView view, String url) {
			    // Calls the page script with videoPWidth and videoPHeight, the same values used
			    // for mode 0.
			    String call = "javascript:SDKtoH5_vivabarrage("+mVideo.videoPWidth + "," + mVideo.videoPHeight +")";  
				mShotWv.loadUrl(call);
    		}
        	
        	@Override
        	public void onReceivedSslError(WebView view, SslErrorHandler handler,
        			SslError error) {
        		// Any SSL error cancels the load.
        		handler.cancel();  
        	}
        });
        mShotWv.setWebChromeClient(new WebChromeClient());
	
	}
	
	public void setShotWvOnScreenMode(int mode) {
		String call;
		// Mode 0 passes videoPWidth and videoPHeight; every other mode passes videoLWidth and
		// videoLHeight.
		if (mode == 0) {
			call = "javascript:SDKtoH5_vivabarrage("+mVideo.videoPWidth + "," +  mVideo.videoPHeight +")";
			mShotWv.loadUrl(call);
		} else {
			call = "javascript:SDKtoH5_vivabarrage("+mVideo.videoLWidth + "," +  mVideo.videoLHeight +")";
			mShotWv.loadUrl(call);
		}
	}
	
	
	/**
	 * Callbacks for going back and for opening or closing the shot overlay.
	 */
	public interface OnAirPlayerListener {
		
		public void onBack();
		
		public void onShotOpen();
		public void onShotClose();
	}
	
}
