/*
 * Shows a large ad image with a title and alias line. The constructor inflates the layout, picks
 * text colours for night or day mode and adds the layout as a child. setData sizes a new image
 * view to the screen width minus side margins while keeping the ad's aspect ratio, loads the image
 * URL from AdApi into it and fills the texts. Repeated setData calls swap the image view rather
 * than stacking them.
 */
package com.solnorix.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.api.AdApi;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.Utils;

import viva.reader.util.StringUtil;

/**
 * 广告大图
 */
public class CustomerBigImgView extends RelativeLayout {

	private Context mContext;
	private View mRootView;
	private RelativeLayout mImageLayout;
	private TextView mNameTv;
	private TextView mCustomerAliasTv;
	private CustomerSmileImageView mSmileImageView;
	private ImageView mImageSdv;
	private int mHeight;

	public CustomerBigImgView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public CustomerBigImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		mRootView = View.inflate(mContext, Utils.getLayoutId(mContext, "ad_layout_big_img"), null);
		mImageLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_image"));
		mNameTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_name"));
		mCustomerAliasTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_custom_alias"));
		mSmileImageView = (CustomerSmileImageView) mRootView.findViewById(Utils.getId(mContext, "iv_smile"));

		if (AdManager.getInstance(mContext).isNightMode()) {
			mNameTv.setTextColor(Color.parseColor("#ffffff"));
			mCustomerAliasTv.setTextColor(Color.parseColor("#5e5e5e"));
		} else {
			mNameTv.setTextColor(Color.parseColor("#333333"));
			mCustomerAliasTv.setTextColor(Color.parseColor("#999999"));
		}

		addView(mRootView);
	}

	public void setData(AdData adData) {
		// A null ad or one without content changes nothing, so whatever the previous call drew
		// stays on screen.
		if (adData == null) {
			return;
		}
		if (adData.content == null) {
			return;
		}

		// Missing or non-positive dimensions fall back to 690 by 300, a height-to-width ratio of
		// about 0.43.
		double width = adData.width <= 0 ? 690 : adData.width;
		double height = adData.height <= 0 ? 300 : adData.height;

		// Screen width less 15 dp on each side.
		int screenWidth = AppConfigUtils.getScreenWidth() - Utils.dip2px(mContext, 15) * 2;

		// Height follows the ad's ratio; with 1000 px of width and a 690×300 ad, 1000 × 300/690 ≈
		// 434.78, which is truncated to 434.
		mHeight = (int) (screenWidth * (height / width));
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(screenWidth, mHeight);
		ImageView imageSdv = new ImageView(mContext);
		imageSdv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// A new ImageView is added on every call; the one from the previous call is removed first.
		if (mImageSdv != null) {
			mImageLayout.removeView(mImageSdv);
		}
		mImageSdv = imageSdv;
		mImageLayout.addView(imageSdv, imageParams);

		mSmileImageView.setAdData(adData);

		String logoUrl = AdApi.getInstance(mContext).getImageUrl(adData);
		// Passes the computed slot size along with the URL, unlike the icon views, which pass -1
		// for both.
		Utils.setImageUrl(mContext, logoUrl, imageSdv, true, screenWidth, mHeight);

		mNameTv.setText(StringUtil.getRealOrEmpty(adData.content.title));
		mCustomerAliasTv.setText(StringUtil.getRealOrEmpty(adData.customAlias));
	}
}
