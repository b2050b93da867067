/*
 * Builds the ad strip of a share panel. create() sets or hides the subscript label, then inserts
 * one web view or image view, sized from the screen width, as the first child of
 * share_content_layout according to the ad's style code.
 */
package com.solnorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.api.AdApi;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerWebView;

import viva.reader.util.StringUtil;

public class AdShareView extends AdView {
	
	private RelativeLayout share_content_layout;
	private TextView textView;
	
	public AdShareView(Context context) {
		super(context);
	}

	public AdShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected int getContentLayout() {
		return Utils.getLayoutId(mContext, "ad_layout_share_view");
	}
	
	@Override
	public void create() {
		super.create();
		
		share_content_layout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "share_content_layout"));
		textView = (TextView) mRootView.findViewById(Utils.getId(mContext, "share_text"));
		
		// Null content returns before the label is touched and before any ad view is added.
		if (mAdData.content == null) {
			return;
		}

		if(!StringUtil.isEmpty(mAdData.subscript)){
			textView.setText(mAdData.subscript);
			textView.setVisibility(VISIBLE);
		}else{
			textView.setVisibility(GONE);
		}
		LinearLayout.LayoutParams layoutParams = null;
		String style_code = mAdData.style_code;
		// The height is 216/1080 of the screen width, for example 216 px on a 1080 px screen and
		// 144 px on a 720 px screen. The multiplication runs before the integer division, so small
		// widths don't round down to zero.
		int shareAddHight = AppConfigUtils.getScreenWidth() * 216 / 1080;
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, shareAddHight );
		
		// A null style_code matches no style and adds nothing.
		if ("GIF".equals(style_code)) {
			CustomerWebView webView = new CustomerWebView(mContext);
			webView.setLayoutParams(layoutParams);
			// Index 0 puts the ad ahead of any children the layout already holds.
			share_content_layout.addView(webView, 0);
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
		} else if ("H5".equals(style_code)) {
			CustomerWebView webView = new CustomerWebView(mContext);
			// An H5 ad hands the whole ad object to the web view, and no click listener is
			// attached here.
			webView.setData(mAdData);
			webView.setLayoutParams(layoutParams);
			share_content_layout.addView(webView, 0);
		}  else if ("IMG".equals(style_code)) {
			if(mAdData.adFrom == 1){//如果是1  图片就用WebView
				CustomerWebView webView = new CustomerWebView(mContext);
				webView.setLayoutParams(layoutParams);
				share_content_layout.addView(webView, 0);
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
				// Ads with adFrom other than 1 load into a center-cropped ImageView with no click
				// listener set here. With adFrom 1, images go through the same GIF page as GIF
				// ads, so their taps reach handlerClick.
				ImageView iconIv = new ImageView(mContext);
				iconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String imageUrl = AdApi.getInstance(mContext).getImageUrl(mAdData);
				Utils.setImageUrl(mContext, imageUrl, iconIv, false, -1, -1);
				iconIv.setLayoutParams(layoutParams);
				share_content_layout.addView(iconIv, 0);
			}
		}
	}
	
}
