/*
 * Shows a corner-badge ad by inflating ad_layout_icon and, when content exists and style_code is
 * "IMG", loading the ad image into its icon_layout view.
 */
package com.solnorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solnorix.R;
import com.solnorix.api.AdApi;
import com.solnorix.utils.Utils;

/**
 * @描述: 角标广告栏显示
 */

public class AdIconView extends AdView {

    private ImageView imageView;

    public AdIconView(Context context) {
        super(context);
    }

    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getContentLayout() {
        return Utils.getLayoutId(mContext, "ad_layout_icon");
    }

    @Override
    public void create() {
        super.create();

        // The view is looked up before the content check, so imageView is assigned even when
        // nothing gets loaded.
        imageView = (ImageView) mRootView.findViewById(R.id.icon_layout);

        if(mAdData.content == null) {
            return;
        }

        String style_code = mAdData.style_code;
        // A missing style_code matches no style and shows nothing.
        if("IMG".equals(style_code)) {
            String url = AdApi.getInstance(mContext).getImageUrl(mAdData);
            Utils.setImageUrl(mContext, url, imageView, null, true);
        }

    }

    @Override
    public void stop() {
        super.stop();
    }
}
