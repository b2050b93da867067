/*
 * Shows an app-download ad as an icon, a title and an alias, with a download button. initView
 * inflates the layout, wires the button and sets night or day text colours. setData stores the ad
 * and then fills the icon and texts. A tap on the button passes the stored ad to
 * AdManager.forwardAdDetail, and does nothing until setData has received a non-null ad.
 */
package com.solnorix.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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
 * 下载APP
 */
public class CustomerDownloadAppView extends RelativeLayout {
	private Context mContext;
	private View mRootView;
	private ImageView mIconSdv;
	private TextView mNameTv;
	private TextView mCustomerAliasTv;
	private ImageView mDownloadIv;
	private CustomerSmileImageView mSmileImageView;
	private AdData mAdData;

	public CustomerDownloadAppView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public CustomerDownloadAppView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		// The layout is inflated without a parent and added afterwards, so the view's own
		// RelativeLayout becomes its container.
		mRootView = LayoutInflater.from(mContext).inflate(Utils.getLayoutId(mContext, "ad_layout_download_app"), null);
		mIconSdv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "sdv_icon_down"));
		mNameTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_name"));
		mCustomerAliasTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_custom_alias"));

		mDownloadIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_download"));
		mDownloadIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mAdData != null) {
					// 下载应用
					AdManager.getInstance(mContext).forwardAdDetail(mContext, mAdData, null, true);
				}
			}
		});

		// Colours are fixed at construction, so a change of night mode only affects views built
		// afterwards.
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
		if (adData == null) {
			return;
		}
		// Stored before the content check, so the button acts on this ad even when its content is
		// null and the texts still show the previous ad.
		mAdData = adData;
		if (adData.content == null) {
			return;
		}

		String logoUrl = AdApi.getInstance(mContext).getImageUrl(adData);
		// Loads the icon with -1 for both sizes, as the left-image view does, instead of a
		// computed slot size.
		Utils.setImageUrl(mContext, logoUrl, mIconSdv, false, -1, -1);

		mNameTv.setText(StringUtil.getRealOrEmpty(adData.content.title));
		mCustomerAliasTv.setText(StringUtil.getRealOrEmpty(adData.customAlias));
	}
}
