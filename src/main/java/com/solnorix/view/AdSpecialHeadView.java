/*
 * Shows one ad at a size the caller chooses. create() adds a web view or an image view to
 * mContainerLayout with mWidth by mHeight layout params, chosen by the style code, then returns.
 * setWidth and setHeight must be called before create(), since the size is read only there.
 */
package com.solnorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solnorix.api.AdApi;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerWebView;

import viva.reader.util.StringUtil;

/**
 * 指定宽高显示的广告
 * @see #setWidth
 * @see #setHeight
 */
public class AdSpecialHeadView extends AdView {

	private LinearLayout mContainerLayout;
	
	/**
	 * Both start at 0, so an ad added without calling the setters gets zero width and height.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	
	public AdSpecialHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdSpecialHeadView(Context context) {
		super(context);
	}
	
	@Override
	protected int getContentLayout() {
		return Utils.getLayoutId(mContext, "ad_layout_special_head");
	}
	
	public void setWidth(int width) {
		this.mWidth = width;
	}
	
	public void setHeight(int height) {
		this.mHeight = height;
	}
	
	@Override
	public void create() {
		super.create();

		mContainerLayout = (LinearLayout) mRootView.findViewById(Utils.getId(mContext, "layout_container"));
		
		// A missing ad, style code or content leaves the container empty.
		if (mAdData == null || StringUtil.isNullOrEmpty(mAdData.style_code)) {
			return;
		}
		
		if (mAdData.content == null) {
			return;
		}
		
		String style_code = mAdData.style_code;
		// These values are pixels, as LayoutParams takes them.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mWidth, mHeight);
		
		// Each style branch adds exactly one child and returns, and a style code other than GIF,
		// H5 or IMG adds nothing.
		if (style_code.equals("GIF")) {
			CustomerWebView webView = new CustomerWebView(mContext);
			mContainerLayout.addView(webView, layoutParams);
			
			String imageUrl = AdApi.getInstance(mContext).getImageUrl(mAdData);
			if(!StringUtil.isNullOrEmpty(imageUrl)){
				String gifHtml = Utils.getGifHtml(mContext, imageUrl, false);
				webView.setData(gifHtml, new CustomerWebView.OnWebViewClickListener() {
					
					@Override
					public void onClick() {
						// Reports the click, then hands it to the custom listener if one is set,
						// else to the default handling.
						handlerClick(false, -1, -1, -1, -1);
					}
				});
			}
			
			return;
		}
		
		if (style_code.equals("H5")) {
			CustomerWebView webView = new CustomerWebView(mContext);
			// Data is set before the view is added, and no click listener is attached for H5.
			webView.setData(mAdData);
			
			mContainerLayout.addView(webView, layoutParams);
			
			return;
		}
		
		if (style_code.equals("IMG")) {
			if(mAdData.adFrom == 1){//adFrom为1时图片用WebView显示
				CustomerWebView webView = new CustomerWebView(mContext);
				mContainerLayout.addView(webView, layoutParams);
				String imageUrl = AdApi.getInstance(mContext).getImageUrl(mAdData);
				if(!StringUtil.isNullOrEmpty(imageUrl)){
					String gifHtml = Utils.getGifHtml(mContext, imageUrl, false);
					webView.setData(gifHtml, new CustomerWebView.OnWebViewClickListener() {
						
						@Override
						public void onClick() {
							handlerClick(false, -1, -1, -1, -1);
						}
					});
				}
			}else{
				// Ads with adFrom other than 1 use a center-cropped ImageView with no click
				// listener set here. With adFrom 1, images are shown through the GIF page so their
				// taps reach handlerClick.
				ImageView iconIv = new ImageView(mContext);
				iconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String imageUrl = AdApi.getInstance(mContext).getImageUrl(mAdData);
				Utils.setImageUrl(mContext, imageUrl, iconIv, false, -1, -1);
				mContainerLayout.addView(iconIv, layoutParams);
			}
			return;
		}
	}
	
}
