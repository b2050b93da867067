/*
 * Shows a magazine ad that fills the width at a 480x640 portrait proportion, choosing a GIF web
 * view, a centre-cropped image or an H5 web view from style_code; any other code leaves the
 * container empty.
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

/**
 * @描述: 周刊广告
 */

public class AdMagView extends AdView {

    private LinearLayout mContainerLayout;

    public AdMagView(Context context) {
        super(context);
    }

    public AdMagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getContentLayout() {
        return Utils.getLayoutId(mContext, "ad_layout_mag_view");
    }

    @Override
    public void create() {
        super.create();

        // Returns before the container lookup when the ad, its style_code or its content is
        // missing, so nothing is shown. This guard is also what lets the equals calls below run on
        // a non-null style_code.
        if(mAdData == null || StringUtil.isNullOrEmpty(mAdData.style_code)) {
            return;
        }

        if(mAdData.content == null) {
            return;
        }

        mContainerLayout = (LinearLayout) mRootView.findViewById(Utils.getId(mContext, "layout_container"));

        // 获取视图样式
        String style_code = mAdData.style_code;

        // 根据屏幕大小设置高度,固定比例是480x640

        int _width = AppConfigUtils.getScreenWidth();
        // Example: a 1080 px screen gives a height of 640 * 1080 / 480 = 1440 px.
        int _height = 640 * _width / 480;


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, _height);

        if(style_code.equals("GIF")) {  // GIF

            CustomerWebView webView = new CustomerWebView(mContext);

            String url = AdApi.getInstance(mContext).getImageUrl(mAdData);
            if(!StringUtil.isNullOrEmpty(url)) {
                webView.setData(Utils.getGifHtml(mContext, url, false), new CustomerWebView.OnWebViewClickListener() {
                    @Override
                    public void onClick() {
                        handlerClick(false, -1, -1, -1, -1);
                    }
                });
            }

            // The web view is added even with an empty URL, as a blank area of that height.
            mContainerLayout.addView(webView, params);
        } else if(style_code.equals("IMG")) {   // 图片
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String url = AdApi.getInstance(mContext).getImageUrl(mAdData);

            // Unlike the other branches, the image loader here also receives the computed width
            // and height.
            Utils.setImageUrl(mContext, url, imageView, true, _width, _height);

            mContainerLayout.addView(imageView, params);
        } else if(style_code.equals("H5")) {    // H5

            CustomerWebView webView = new CustomerWebView(mContext);
            webView.setData(mAdData);

            mContainerLayout.addView(webView, params);
        }

    }

}
