/*
 * Builds a pause-screen ad in two copies, one for half-screen and one for full-screen playback,
 * and lets the player choose which copy is visible. create() looks up both layouts and both close
 * buttons, then fills both containers from mAdData. An IMG style, also used when the style code is
 * null or empty, loads one image URL into two cropped ImageViews. Any other style renders that URL
 * as HTML in two CustomerWebViews. setScreenMode relies on create() having already stored the two
 * layouts.
 */
package com.solnorix.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnorix.api.AdApi;
import com.solnorix.utils.Utils;
import com.solnorix.view.AdView;
import com.solnorix.widget.CustomerWebView;

import viva.reader.util.StringUtil;

public class VivaPlayerPauseView extends AdView {

	private RelativeLayout mHalfScreenLayout;
	private RelativeLayout mFullScreenLayout;
	private PlayerPauseViewListener mListener;
	
	/**
	 * Called by both close buttons; the view does not hide itself, so the listener's owner decides
	 * what closing does.
	 */
	public interface PlayerPauseViewListener {
		public void onClose();
	}

	public VivaPlayerPauseView(Context context) {
		super(context);
	}

	public VivaPlayerPauseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getContentLayout() {
		return Utils.getLayoutId(mContext, "player_pause_view");
	}

	/**
	 * Close handlers read mListener at click time, so this may be set before or after create();
	 * with no listener, close taps do nothing.
	 */
	public void setListener(PlayerPauseViewListener listener) {
		mListener = listener;
	}
	
	@Override
	public void create() {
		super.create();
		mHalfScreenLayout = (RelativeLayout) mRootView
				.findViewById(Utils.getId(mContext, "layout_ad_half_screen"));
		mFullScreenLayout = (RelativeLayout) mRootView
				.findViewById(Utils.getId(mContext, "layout_ad_full_screen"));
		
		ImageView iv_close_half_screen = (ImageView) mRootView
				.findViewById(Utils.getId(mContext, "iv_close_half_screen"));
		iv_close_half_screen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClose();
				}
			}
		});
		
		ImageView iv_close_full_screen = (ImageView) mRootView
				.findViewById(Utils.getId(mContext, "iv_close_full_screen"));
		iv_close_full_screen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onClose();
				}
			}
		});
		
		// Both containers get identical content, so switching screen modes only toggles visibility
		// and never reloads the ad.
		RelativeLayout containerHalf = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext,"layout_container_ad_half_screen"));
		RelativeLayout containerFull = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_container_ad_full_screen"));
		if (mAdData != null) {
			String code = mAdData.style_code;
			if (StringUtil.isNullOrEmpty(code)) {
				code = "IMG";
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			if (code.equals("IMG")) {
				ImageView ivHalf = new ImageView(mContext);
				ivHalf.setScaleType(ImageView.ScaleType.CENTER_CROP);
				containerHalf.addView(ivHalf, params);
				ImageView ivFull = new ImageView(mContext);
				ivFull.setScaleType(ImageView.ScaleType.CENTER_CROP);
				containerFull.addView(ivFull, params);
				
				String url = AdApi.getInstance(mContext).getImageUrl(mAdData);
				Utils.setImageUrl(mContext, url, ivHalf, false, -1, -1);
				Utils.setImageUrl(mContext, url, ivFull, false, -1, -1);
				// image ads get no click listener on the whole view
				return;
			} else {
				CustomerWebView wvHalf = new CustomerWebView(mContext);
				containerHalf.addView(wvHalf, params);
				CustomerWebView wvFull = new CustomerWebView(mContext);
				containerFull.addView(wvFull, params);
				
				String url = AdApi.getInstance(mContext).getImageUrl(mAdData);
				// With an empty URL both web views stay blank and get no click handling of their
				// own.
				if (!StringUtil.isNullOrEmpty(url)) {
					String html = Utils.getGifHtml(mContext, url, false);
					// Taps in the page go to mCustomerClickListener when one is set, otherwise to
					// the inherited handlerClick with -1 for all four numeric arguments.
					wvHalf.setData(html, new CustomerWebView.OnWebViewClickListener() {
						@Override
						public void onClick() {
							if (mCustomerClickListener != null) {
								mCustomerClickListener.onCustomerClick(mAdData);
							} else {
								VivaPlayerPauseView.this.handlerClick(false, -1, -1, -1, -1);
							}
						}
					});
					wvFull.setData(html, new CustomerWebView.OnWebViewClickListener() {
						@Override
						public void onClick() {
							if (mCustomerClickListener != null) {
								mCustomerClickListener.onCustomerClick(mAdData);
							} else {
								VivaPlayerPauseView.this.handlerClick(false, -1, -1, -1, -1);
							}
						}
					});
				}
			}
		}
		
		// Reached for non-image styles and when mAdData is null, because the image branch returns
		// early.
		this.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handlerClick(false, -1, -1, -1, -1);
			}
		});
	}
	
	/**
	 * Mode 1 shows the full-screen copy and hides the half one; every other value, such as 0, does
	 * the reverse. Calling this before create() fails because both layouts are still null.
	 */
	public void setScreenMode(int currentMode) {
		if (currentMode == 1) {
			mHalfScreenLayout.setVisibility(View.GONE);
			mFullScreenLayout.setVisibility(View.VISIBLE);
		} else {
			mHalfScreenLayout.setVisibility(View.VISIBLE);
			mFullScreenLayout.setVisibility(View.GONE);
		}
	}
	
}
