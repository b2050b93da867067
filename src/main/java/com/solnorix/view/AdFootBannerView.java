/*
 * Renders a footer banner ad into layout_container, sized either from the ad's own width and
 * height or from fixed defaults. GIF ads, and IMG ads whose adFrom is 1, show the image as GIF
 * HTML in a web view whose taps go to handlerClick. H5 loads the ad in a web view, and other IMG
 * ads use a cropped ImageView. stop() pauses only the web view stored in the mWebView field, which
 * is assigned only by the H5 branch.
 */
package com.solnorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solnorix.api.AdApi;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerWebView;

import viva.reader.util.StringUtil;

public class AdFootBannerView extends AdView {
	
	private static final int WIDTH = 640;
	private static final int HEIGHT = 250;
	private LinearLayout mContainerLayout;
	private CustomerWebView mWebView;
	
	public AdFootBannerView(Context context) {
		super(context);
	}

	public AdFootBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getContentLayout() {
		return Utils.getLayoutId(mContext, "ad_layout_foot_banner");
	}
	
	@Override
	public void create(){
		super.create();
		// The container is looked up before the checks but is not cleared here, so each create()
		// adds to whatever it already holds.
		mContainerLayout = (LinearLayout) mRootView.findViewById(Utils.getId(mContext, "layout_container"));
		if(mAdData == null || StringUtil.isNullOrEmpty(mAdData.style_code)){
			return;
		}
		if(mAdData.content == null){
			return;
		}
		String style_code = mAdData.style_code;
		int mAdH = mAdData.height;
		int mAdW = mAdData.width;
		int layoutW ,layoutH ;
		// Zero in either dimension selects the defaults, which also keeps the ratio below from
		// dividing by zero. For example, if dip2px(25) returns 75, the default height is 0.390625
		// × (640 − 150) = 191.4, truncated to 191.
		if(mAdH == 0 || mAdW == 0){//如果后台没有传宽高，则设置默认宽高
			layoutW = WIDTH;
			layoutH = (int)( 0.390625d * (WIDTH - Utils.dip2px(mContext, 25)*2));
		}else{//后台有传宽高
			layoutW = AppConfigUtils.getScreenWidth() - Utils.dip2px(mContext, 25)*2;
			// Height keeps the ad's aspect ratio. On a 1080 screen with 75-pixel margins the width
			// is 930, and a 640×250 ad gives 930 / 2.56 = 363.
			layoutH = (int)(layoutW / ((double)mAdW /(double) mAdH ));
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(layoutW,layoutH);
		if(style_code.equals("GIF")){//gif
			CustomerWebView mWebView = new CustomerWebView(mContext);
			mContainerLayout.addView(mWebView, lp);
			String imgUrl = AdApi.getInstance(mContext).getImageUrl(mAdData);
			// With an empty image URL the web view stays added but receives no content.
			if(!StringUtil.isNullOrEmpty(imgUrl)){
				mWebView.setData(Utils.getGifHtml(mContext, imgUrl,false),new CustomerWebView.OnWebViewClickListener() {
					@Override
					public void onClick() {
						handlerClick(false,-1,-1,-1,-1);
					}
				});
			}
		}else if(style_code.equals("H5")){//3.h5
			//h5组件 
			mWebView = new CustomerWebView(mContext);
			mWebView.setData(mAdData);
			mContainerLayout.addView(mWebView, lp);
		}else if(style_code.equals("IMG")){
			if(mAdData.adFrom == 1){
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
			}else{
				ImageView iv = new ImageView(mContext);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String imgUrl = AdApi.getInstance(mContext).getImageUrl(mAdData);
				Utils.setImageUrl(mContext, imgUrl, iv, mAdData.type, false);
				mContainerLayout.addView(iv, lp);
			}
		}
	}
	
	
	@Override
	public void stop(){
		super.stop();
		if(mWebView != null){
			mWebView.pause();
		}
	}
}
