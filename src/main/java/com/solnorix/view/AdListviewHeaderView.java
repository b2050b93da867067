/*
 * Shows an ad as a list header: an optional subscript label plus one content view whose kind
 * follows style_code. "GIF" ads, and IMG ads with adFrom 1, load the image URL as GIF HTML in a
 * web view. "H5" hands the whole ad to a web view, and other IMG ads use a centre-cropped image.
 * Each content view gets the full width and a height in 640x360 proportion.
 */
package com.solnorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.api.AdApi;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerWebView;

import viva.reader.util.StringUtil;

public class AdListviewHeaderView extends AdView {


    private LinearLayout content_layout;
    private TextView textView;

    public AdListviewHeaderView(Context context) {
        super(context);
    }

    public AdListviewHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getContentLayout() {
        return Utils.getLayoutId(mContext, "ad_layout_listview_header");
    }

    @Override
    public void create() {
        super.create();

        content_layout = (LinearLayout) mRootView.findViewById(Utils.getId(mContext, "content_layout"));
        textView = (TextView) mRootView.findViewById(Utils.getId(mContext, "ad_listview_header_text"));

        // Without content nothing is added, and the subscript label keeps its inflated state.
        if(mAdData.content == null) {
            return;
        }

        // 角标文字
        if(!StringUtil.isEmpty(mAdData.subscript)) {
            textView.setText(mAdData.subscript);
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

        // style_code may be null and is then left unhandled; "GIF", "H5" and "IMG" are the only handled
        // values.
        String style_code = mAdData.style_code;

        // 根据屏幕大小设置高度,固定比例是640x360

        int _width = AppConfigUtils.getScreenWidth();
        // Multiplying before dividing keeps integer precision: a 1080 px screen gives 1080 * 360 /
        // 640 = 607 (607.5 truncated).
        int height = _width * 360/640;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.MATCH_PARENT, height);
        if("GIF".equals(style_code)) {  // GIF

            CustomerWebView webView = new CustomerWebView(mContext);

            // The web view is added even when the URL is empty, which leaves a blank area of
            // header height.
            content_layout.addView(webView, params);

            String url = AdApi.getInstance(mContext).getImageUrl(mAdData);
            if(!StringUtil.isNullOrEmpty(url)) {
                // Taps are reported, then go to the custom listener when set; otherwise the default
                // click handling runs.
                webView.setData(Utils.getGifHtml(mContext, url, false), new CustomerWebView.OnWebViewClickListener() {
                    @Override
                    public void onClick() {
                        handlerClick(false, -1, -1, -1, -1);
                    }
                });
            }

        } else if("H5".equals(style_code)) {  // H5

            CustomerWebView webView = new CustomerWebView(mContext);
            // For H5 the web view receives the whole ad object rather than a URL.
            webView.setData(mAdData);

            content_layout.addView(webView, params);
        } else if("IMG".equals(style_code)) {

            // With adFrom 1 even a static image is shown through the GIF HTML page in a web view,
            // with the same tap handling as GIF.
            if(mAdData.adFrom == 1) { // 用网页展示

                CustomerWebView webView = new CustomerWebView(mContext);

                content_layout.addView(webView, params);

                String url = AdApi.getInstance(mContext).getImageUrl(mAdData);
                if(!StringUtil.isNullOrEmpty(url)) {
                    webView.setData(Utils.getGifHtml(mContext, url, false), new CustomerWebView.OnWebViewClickListener() {
                        @Override
                        public void onClick() {
                            handlerClick(false, -1, -1, -1, -1);
                        }
                    });
                }
            } else {    // 其他情况都是普通图片
                ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String url = AdApi.getInstance(mContext).getImageUrl(mAdData);
                // Unlike the web view branches, no handlerClick call is wired to this image here.
                Utils.setImageUrl(mContext, url, imageView, false, -1, -1);

                content_layout.addView(imageView, params);
            }


        }
    }
}
