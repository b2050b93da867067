/*
 * Shows an ad as an icon with a title and alias text beside it. The constructor inflates the
 * layout, finds child views by resource name and sets the text colours for night or day mode
 * before adding the layout as a child. setData hands the ad to the smile image view, loads the
 * icon from the URL AdApi gives for the ad, and fills both texts through
 * StringUtil.getRealOrEmpty.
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
import com.solnorix.utils.Utils;

import viva.reader.util.StringUtil;

/**
 * 左边图片，右边文字
 */
public class CustomerLeftImgRightText extends RelativeLayout {

	private Context mContext;
	private View mRootView;
	private ImageView mIconSdv;
	private TextView mNameTv;
	private TextView mCustomerAliasTv;
	private CustomerSmileImageView mSmileImageView;

	public CustomerLeftImgRightText(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public CustomerLeftImgRightText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		mRootView = View.inflate(mContext, Utils.getLayoutId(mContext, "ad_layout_left_img_right_text"), null);
		mIconSdv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "sdv_icon"));
		mNameTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_name"));
		mCustomerAliasTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_custom_alias"));
		mSmileImageView = (CustomerSmileImageView) mRootView.findViewById(Utils.getId(mContext, "iv_smile"));
		// Colours are chosen once here, so switching night mode later does not recolour an
		// existing view.
		if (AdManager.getInstance(mContext).isNightMode()){
			mNameTv.setTextColor(Color.parseColor("#ffffff"));
			mCustomerAliasTv.setTextColor(Color.parseColor("#5e5e5e"));
		} else {
			mNameTv.setTextColor(Color.parseColor("#333333"));
			mCustomerAliasTv.setTextColor(Color.parseColor("#999999"));
		}

		addView(mRootView);
	}

	public void setData(AdData adData) {
		// A null ad, or one with no content, leaves every child untouched, including the smile
		// view.
		if (adData == null) {
			return;
		}

		if (adData.content == null) {
			return;
		}

		mSmileImageView.setAdData(adData);

		String logoUrl = AdApi.getInstance(mContext).getImageUrl(adData);
		Utils.setImageUrl(mContext, logoUrl, mIconSdv, false, -1, -1);

		mNameTv.setText(StringUtil.getRealOrEmpty(adData.content.title));
		mCustomerAliasTv.setText(StringUtil.getRealOrEmpty(adData.customAlias));
	}
}
