/*
 * Shows a full-screen splash ad in mContainerLayout and runs a one-second countdown beside a skip
 * area. create() picks a web view, an image view or a player for a cached video by the ad's style
 * code. It reads mAdData and mIsHotOpen, so both must be set before it runs. Taps on the skip area
 * go to the OnJumpListener, and taps on web content or the video surface go to AdView's click
 * handling. stop() releases the player held in VivaPlayerInstance, empties the container, and is
 * called by the player's end-of-life callbacks.
 */
package com.solnorix.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.api.AdApi;
import com.solnorix.manager.VideoCacheManager;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaOpenAdPlayerView;
import com.solnorix.player.widget.VivaPlayerAbstractVideoView;
import com.solnorix.utils.ImageUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerWebView;

import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;

public class AdOpenView extends AdView {
	
	private RelativeLayout mContainerLayout;
	private TextView mCountDownTv;
	private TextView mJumpTv;
	private ImageView mAdCornerMarker;
	/**
	 * Default number of seconds, replaced in create() by mAdData.second when that value is
	 * positive.
	 */
	private int mCountDown = 4; // 开屏等待几秒
	private boolean mIsHotOpen = false; // 开屏或热启
	
	private final static int HANDLER_COUNT_DOWN = 0x01;
	/**
	 * Each tick lowers mCountDown by one and, while it stays above zero, shows the new value and
	 * schedules the next tick a second later. For example, a start of 3 shows 3, then 2, then 1,
	 * and the next tick reaches 0 and sends nothing more, so the label keeps showing 1.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == HANDLER_COUNT_DOWN) {
				mCountDown--;
				if (mCountDown>0) {
					mCountDownTv.setText(mCountDown+"");
					mHandler.sendEmptyMessageDelayed(HANDLER_COUNT_DOWN, 1000);
				}
			}
		};
	};
	
	private VivaOpenAdPlayerView mPlayerView;
	
	private ImageView mIconIv;
	
	private OnJumpListener mJumpListener;
	
	public static interface OnJumpListener {
		public void onJump();
	}
	
	public AdOpenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdOpenView(Context context) {
		super(context);
	}
	
	@Override
	protected int getContentLayout() {
		return Utils.getLayoutId(mContext, "ad_layout_open_view");
	}
	
	@Override
	public void create() {
		super.create();

		mContainerLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_container"));
		mCountDownTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_count_down"));
		mJumpTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_jump"));
		mAdCornerMarker = (ImageView) mRootView.findViewById(Utils.getId(mContext, "ad_corner_marker"));

		mRootView.findViewById(Utils.getId(mContext, "layout_count_down")).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mJumpListener != null) {
					mJumpListener.onJump();
				}
			}
		});
		
		// With no ad or no style code, this hides the skip text, countdown and corner marker and
		// returns before any countdown starts. Past this check style_code is non-null, so the
		// style_code.equals calls below are never made on null.
		if (mAdData == null || StringUtil.isNullOrEmpty(mAdData.style_code)) {
			mJumpTv.setVisibility(GONE);
			mCountDownTv.setVisibility(GONE);
			mAdCornerMarker.setVisibility(GONE);
			
			return;
		}
		
		// Null content returns with the skip text, countdown and marker still shown, adds no child
		// and starts no countdown.
		if (mAdData.content == null) {
			return;
		}
		
		// On a hot start a video ad hides the skip text, countdown and marker, and the MP4 branch
		// below is skipped, so no player is built, but the countdown at the end still starts.
		if (mIsHotOpen && mAdData.style_code != null 
				&& mAdData.style_code.equals("MP4")) {
			mJumpTv.setVisibility(GONE);
			mCountDownTv.setVisibility(GONE);
			mAdCornerMarker.setVisibility(GONE);
		}
		
		String style_code = mAdData.style_code;
		// Full-size and top-aligned. The "half" theme reserves 100 dp at the bottom, converted to
		// pixels by dip2px.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		String splash_theme = mAdData.splash_theme;
		if (!StringUtil.isNullOrEmpty(splash_theme) && splash_theme.equals("half")) {
			layoutParams.bottomMargin = Utils.dip2px(mContext, 100.0F);
		}
		
		// Removes children left by an earlier create() so the container holds only this ad.
		mContainerLayout.removeAllViews();
		if ("GIF".equals(style_code) || "H5".equals(style_code)) {
			CustomerWebView customerWebView = new CustomerWebView(mContext);
			
			// If this URL is empty, the web view is still added below but is given no data.
			String imageUrl = AdApi.getInstance(mContext).getImageUrl(mAdData);
			if(!StringUtil.isNullOrEmpty(imageUrl)){
				// H5处理
				if ("H5".equals(style_code)) {
					customerWebView.setData(imageUrl);
					customerWebView.setListener(new CustomerWebView.OnWebViewClickListener() {
						
						@Override
						public void onClick() {
							if (mCustomerClickListener != null) {
								mCustomerClickListener.onCustomerClick(mAdData);
							}
						}
					});
				} else { // GIF处理
					String gifHtml = Utils.getGifHtml(mContext, imageUrl, true);
					if (!StringUtil.isNullOrEmpty(gifHtml)) {
						customerWebView.setData(gifHtml, new CustomerWebView.OnWebViewClickListener() {
							
							@Override
							public void onClick() {
								if (mCustomerClickListener != null) {
									mCustomerClickListener.onCustomerClick(mAdData);
								}
							}
						});
					}
				}
				customerWebView.setGifWebViewBg();
			}
			
			mContainerLayout.addView(customerWebView, layoutParams);
		}else if (style_code.equals("IMG")) {// 如果是图片类型
			mIconIv = new ImageView(mContext);
			mIconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String imageUrl = AdApi.getInstance(mContext).getImageUrl(mAdData);
			ImageUtils.show(mContext, imageUrl, mHandler, mIconIv);
			mContainerLayout.addView(mIconIv, layoutParams);
		} else 	if (style_code.equals("MP4") && !mIsHotOpen) { // 如果是视频类型
			// Video plays only from a locally cached file. With no local path, this hides the skip
			// text, countdown and marker and returns with no player and no countdown.
			VideoCacheManager proxy = new VideoCacheManager();
			proxy.setContext(mContext);
			String mediaUrl = AdApi.getInstance(mContext).getMediaUrl(mContext, mAdData);
			proxy.setMediaPath(mediaUrl);
			String localPath = proxy.getLocalPath();
			VivaLog.e("ViVaAdSDK", "localPath:     "+localPath+"    NetworkUtils.isWifiConnected(mContext):"+NetworkUtils.isWifiConnected(mContext));
			if (StringUtil.isNullOrEmpty(localPath)) {
				mJumpTv.setVisibility(GONE);
				mCountDownTv.setVisibility(GONE);
				mAdCornerMarker.setVisibility(GONE);
				return;
			}
			
			mPlayerView = new VivaOpenAdPlayerView(mContext);
			// Stores the player in the shared VivaPlayerInstance holder, so the release() in
			// stop() acts on it.
			VivaPlayerInstance.mPlayerView = mPlayerView;
			mPlayerView.setIsContinue(false);
			mPlayerView.create();
			mPlayerView.setAdData(mAdData);
			mPlayerView.setVideoSource(localPath);
			mPlayerView.setShareListener(mShareListener);
			// Five callbacks (destroy, removal from its parent, completion, reload, entering home)
			// all end the ad through stop(). The rest do nothing.
			mPlayerView.setListener(new VivaPlayerAbstractVideoView.VivaPlayerAbstractVideoListener() {
				
				@Override
				public void onDestroy() {
					stop();
				}
				
				@Override
				public void onRemoveFromSuperView() {
					stop();
				}
				
				@Override
				public void onComplete() {
					stop();
				}
				
				@Override
				public void onReload() {
					stop();
				}
				
				@Override
				public void onEnterHome() {
					stop();
				}

				@Override
				public void onSeekTo(int pos) {
					
				}

				@Override
				public void onZoomIn() {
					
				}

				@Override
				public void onZoomOut() {
					
				}

				@Override
				public void onPrepared() {
					
				}

				@Override
				public void onNetChanged(String netType) {
					
				}
				
				@Override
				public void onUserPresent() {
					
				}
				
				@Override
				public void onScreenOn() {
					
				}
				
				@Override
				public void onScreenOff() {
					
				}
				
			});
			// Surface taps call handlerClick with true and four -1 values, whereas the web views
			// in the other ad views pass false.
			mPlayerView.setOnSurfaceClickListener(new VivaOpenAdPlayerView.OnSurfaceClickListener() {
				
				@Override
				public void onClick() {
					handlerClick(true, -1, -1, -1, -1);
				}
			});
			
			mContainerLayout.addView(mPlayerView, layoutParams);
		} 
		
		if (mAdData != null && mAdData.second > 0) {
			mCountDown = mAdData.second;
		}
		
		mCountDownTv.setText(mCountDown+"");
		
		// The first tick comes one second after create(), so the starting value stays on screen
		// for a full second.
		mHandler.sendEmptyMessageDelayed(HANDLER_COUNT_DOWN, 1000);
	}
	
	public void setJumpListener(OnJumpListener jumpListener) {
		this.mJumpListener = jumpListener;
	}
	
	public void setIsHotOpen(boolean mIsHotOpen) {
		this.mIsHotOpen = mIsHotOpen;
	}
	
	@Override
	public void stop(){
		super.stop();
		
		// Release and removal sit in one try, so an exception from either is printed and the
		// references below are still cleared.
		try {
			VivaPlayerInstance.release();
			mContainerLayout.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (mPlayerView != null) {
			mPlayerView = null;
		}
		if(VivaPlayerInstance.mPlayerView != null){
			VivaPlayerInstance.mPlayerView=null;
		}
	}

}
