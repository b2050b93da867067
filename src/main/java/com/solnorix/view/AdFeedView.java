/*
 * Builds a feed ad in the layout's layout_container by picking one child view from mAdData. A
 * video view is used when style_code or content.theme is "MP4"; otherwise a themed view is used
 * for big_img, left_r, app_d or H5. create() must run after mAdData is set, and it keeps the video
 * view in mAdFeedMediaView so that stop() can close it. The zoom listener reaches a video view
 * only if setBizZoomListener was called before create() built it.
 */
package com.solnorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.solnorix.utils.Utils;
import com.solnorix.widget.AdFeedMediaView;
import com.solnorix.widget.CustomerBigImgView;
import com.solnorix.widget.CustomerDownloadAppView;
import com.solnorix.widget.CustomerLeftImgRightText;
import com.solnorix.widget.CustomerWebView;

import viva.reader.util.StringUtil;

public class AdFeedView extends AdView{

	private LinearLayout mContainerLayout;
	private AdFeedMediaView mAdFeedMediaView;
	/**
	 * Held until create() builds a video view, and passed on only if it is non-null at that
	 * moment.
	 */
	private OnBizPlayerViewZoomListener mOnBizPlayerViewZoomListener;

	public AdFeedView(Context context) {
		super(context);
	}

	public AdFeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getContentLayout() {
		return Utils.getLayoutId(mContext, "ad_layout_feed_view");
	}

	@Override
	public void create(){
		if(mAdData == null){
			return;
		}
		// When feedAd_refersh is 1 the base create() is skipped, so mRootView must already exist
		// from an earlier call and only the container is cleared and refilled.
		if(mAdData.feedAd_refersh != 1) {
			super.create();
		}
		mContainerLayout = (LinearLayout) mRootView.findViewById(Utils.getId(mContext, "layout_container"));
		// The container is cleared before the style checks, so an ad with neither style_code nor
		// theme leaves it empty rather than showing the previous child.
		mContainerLayout.removeAllViews();
		if(StringUtil.isNullOrEmpty(mAdData.style_code) && (mAdData.content == null || StringUtil.isNullOrEmpty(mAdData.content.theme))){
			return;
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		String theme = mAdData.content != null ? mAdData.content.theme : null;
		// The video path takes priority: style_code "MP4" selects it even when theme is big_img or
		// missing.
		if("MP4".equals(mAdData.style_code) || (!StringUtil.isNullOrEmpty(theme) && theme.equals("MP4"))){
			mAdFeedMediaView = new AdFeedMediaView(mContext);
			mAdFeedMediaView.setAdData(mAdData);
			mAdFeedMediaView.setShareListener(mShareListener);
			if(mOnBizPlayerViewZoomListener != null){
				mAdFeedMediaView.setBizZoomListener(mOnBizPlayerViewZoomListener);
			}
			LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			clp.topMargin = Utils.dip2px(mContext, 10);
			clp.bottomMargin = Utils.dip2px(mContext, 10);
			mContainerLayout.addView(mAdFeedMediaView, clp);
		}else if(mAdData.content != null && !StringUtil.isNullOrEmpty(mAdData.content.theme)){
			if(theme.equals("big_img")){//大图
				CustomerBigImgView mCustomerBigImgView = new CustomerBigImgView(mContext);
				mCustomerBigImgView.setData(mAdData);
				mContainerLayout.addView(mCustomerBigImgView,lp);
			}else if(theme.equals("left_r")){//左图右文
				CustomerLeftImgRightText mCustomerLeftImgRightText = new CustomerLeftImgRightText(mContext);
				mCustomerLeftImgRightText.setData(mAdData);
				mContainerLayout.addView(mCustomerLeftImgRightText,lp);
			}else if(theme.equals("app_d")){//下载按钮
				CustomerDownloadAppView mCustomerDownloadAppView = new CustomerDownloadAppView(mContext);
				mCustomerDownloadAppView.setData(mAdData);
				mContainerLayout.addView(mCustomerDownloadAppView,lp);
			}else if(theme.equals("H5")){//H5
				CustomerWebView mCustomerWebView = new CustomerWebView(mContext);
				mCustomerWebView.setData(mAdData);
				mContainerLayout.addView(mCustomerWebView,lp);
			}
		}
	}
	
	@Override
	public void stop(){
		super.stop();
		// Closes the player when style_code or theme selected the video view.
		String theme = mAdData != null && mAdData.content != null ? mAdData.content.theme : null;
		if(mAdData != null && ("MP4".equals(mAdData.style_code) || "MP4".equals(theme)) && mAdFeedMediaView!=null){
			mAdFeedMediaView.close();
		}
	}
	
	/**
	 * Affects only video views built by later create() calls; a video view already built keeps the
	 * listener it was given.
	 */
	public void setBizZoomListener(OnBizPlayerViewZoomListener listener){
		mOnBizPlayerViewZoomListener = listener;
	}
	
	public interface OnBizPlayerViewZoomListener{
		public void onZoomOut();
	}
}
