/*
 * Renders a header ad centered in layout_container, sized from the ad's width and height or from
 * fixed defaults. GIF and H5 ads stack a web view over a placeholder image in the same centered
 * box, and IMG ads use a single cropped ImageView. Clicks on the placeholder and on the web views
 * call handlerClick(false,-1,-1,-1,-1).
 */
package com.solnorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnorix.api.AdApi;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerWebView;

import viva.reader.util.StringUtil;

public class AdHeadView extends AdView {
	
	private static final int WIDTH = 640;
	private static final int HEIGHT = 150;
	private RelativeLayout mContainerLayout;
	
	public AdHeadView(Context context) {
		super(context);
	}

	public AdHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getContentLayout() {
		return Utils.getLayoutId(mContext, "ad_layout_head");
	}
	
	@Override
	public void create(){
		super.create();
		// The container is found before the checks and is not cleared here, so repeated create()
		// calls add more children.
		mContainerLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_container"));
		if(mAdData == null || StringUtil.isNullOrEmpty(mAdData.style_code)){
			return;
		}
		String style_code = mAdData.style_code;
		int mAdH = mAdData.height;
		int mAdW = mAdData.width;
		int layoutW ,layoutH ;
		// Zero in either dimension selects the defaults and avoids a zero ratio below. For
		// example, if dip2px(15) returns 45, the height is 0.234375 × (640 − 90) = 128.9,
		// truncated to 128.
		if(mAdH == 0 || mAdW == 0){//如果后台没有传宽高，则设置默认宽高
			layoutW = WIDTH;
			layoutH = (int)( 0.234375d * (WIDTH - Utils.dip2px(mContext, 15)*2));
		}else{//后台有传宽高
			layoutW = AppConfigUtils.getScreenWidth() - Utils.dip2px(mContext, 15)*2;
			// Keeps the ad's aspect ratio. On a 1080 screen with 45-pixel margins the width is
			// 990, and a 640×150 ad gives 990 / 4.267 ≈ 232.
			layoutH = (int)(layoutW / ((double)mAdW /(double) mAdH ));
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(layoutW,layoutH);
		// The placeholder and the web view share these params, so both occupy the same centered
		// box and the web view, added later, draws on top.
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		if(style_code.equals("GIF")){//gif
			ImageView iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setImageResource(Utils.getDrawableId(mContext, "ad_bg_head_default"));
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handlerClick(false,-1,-1,-1,-1);
				}
			});
			// Added first so it sits beneath the web view; its own click handler covers any taps
			// that reach it.
			mContainerLayout.addView(iv, lp);
			
			CustomerWebView mWebView = new CustomerWebView(mContext);
			mContainerLayout.addView(mWebView, lp);
			String imgUrl = AdApi.getInstance(mContext).getImageUrl(mAdData);
			if(!StringUtil.isNullOrEmpty(imgUrl)){
				mWebView.setData(Utils.getGifHtml(mContext, imgUrl,false),new CustomerWebView.OnWebViewClickListener() {
					@Override
					public void onClick() {
						handlerClick(false,-1,-1,-1,-1);
					}
				});
			}
		}else if(style_code.equals("H5")){//3.h5
			final ImageView iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setImageResource(Utils.getDrawableId(mContext, "ad_bg_head_default"));
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handlerClick(false,-1,-1,-1,-1);
				}
			});
			mContainerLayout.addView(iv, lp);
			
			//h5组件
			final CustomerWebView mWebView = new CustomerWebView(mContext);
			mWebView.setData(mAdData);
			mWebView.setReceivedErrorListener(new CustomerWebView.OnReceivedErrorListener() {
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					//h5加载失败的情况下
					if(mWebView != null){
						mWebView.setVisibility(View.INVISIBLE);
						iv.setVisibility(View.VISIBLE);
					}
				}
			});
			mWebView.setListener(new CustomerWebView.OnWebViewClickListener() {
				@Override
				public void onClick() {
					handlerClick(false,-1,-1,-1,-1);
				}
			});
			mContainerLayout.addView(mWebView, lp);
		}else if(style_code.equals("IMG")){
			// Unlike the placeholders in the GIF and H5 branches, this ImageView gets no click
			// listener.
			ImageView iv = new ImageView(mContext);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String imgUrl = AdApi.getInstance(mContext).getImageUrl(mAdData);
			Utils.setImageUrl(mContext, imgUrl, iv, mAdData.type, false);
			mContainerLayout.addView(iv, lp);
		}
	}
}
