/*
 * Binds one TopicItem into a banner card: a status badge, a rounded image as wide as the screen
 * minus the template margin at a fixed aspect ratio, and an optional title with an overlay view
 * sized to match the image. Template239View uses it as a list row and calls setMargin on each new
 * row to tighten the outer spacing and hide the divider. initView must run before getData, because
 * getData uses the found views without null checks.
 */
package viva.reader.template_view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.model.AdData;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.glideutil.GlideUtil;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.StringUtil;

public class Template237View extends BaseTemplateView {
	private ImageView mRoundImg;
	private TextView mTvTitle;
	private View mLine;
	RelativeLayout mLayout;
	private ImageView mIvAdFinish;
	private View mViewMc;

	public Template237View(Context context) {
		super(context);
	}

	public Template237View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Template237View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void getData(Object data, Bundle bundle, LayoutInflater mInflater,
			String mTopicInfoId) {

		if (mContext == null || data == null || !(data instanceof TopicItem)) {
			return;
		}
		TopicItem item = (TopicItem) data;
		
		// Statuses 3, 2 and 1 each select their own badge drawable; any other value hides the
		// badge.
		if(item.getStatus() == 3){
			mIvAdFinish.setImageResource(R.drawable.activity_expire);
			mIvAdFinish.setVisibility(View.VISIBLE);
		}else if(item.getStatus() == 2){
			mIvAdFinish.setImageResource(R.drawable.beginning);
			mIvAdFinish.setVisibility(View.VISIBLE);
		}else if(item.getStatus() == 1){
			mIvAdFinish.setImageResource(R.drawable.trailer);
			mIvAdFinish.setVisibility(View.VISIBLE);
		}else{
			mIvAdFinish.setVisibility(View.GONE);
		}

		int defaultMargin = TemplateUtils.getTempMargin();
		int roundWidth = VivaApplication.config.getWidth() - defaultMargin;
		int roundHeight = 0;

		// Keeps a 994:508 aspect ratio, and integer division truncates the result: a width of 1000
		// gives 508000 / 994 = 511.
		roundHeight = roundWidth * 508 / 994;
		
		bundle.putInt("width",roundWidth);
		bundle.putInt("height",roundHeight);
		// The image gets fresh layout params that carry only the size, replacing any rules or
		// margins it had before.
		setWh(mRoundImg, roundWidth, roundHeight);
		GlideUtil.loadRoundImage(mContext,item.getImg(),mRoundImg,bundle);
		bundle.clear();
		// A title that is empty after trimming hides both the title and the overlay.
		if (StringUtil.isEmpty(item.getTitle().trim())) {
			mTvTitle.setVisibility(View.GONE);
			mViewMc.setVisibility(View.GONE);
		} else {
			// The overlay gets the same size as the image so that it covers it exactly.
			setWh(mViewMc, roundWidth, roundHeight);
			mTvTitle.setVisibility(View.VISIBLE);
			mViewMc.setVisibility(View.VISIBLE);
			mTvTitle.setText(item.getTitle());
		}
		
	}
	


	/**
	 * Replaces the view's layout params with new RelativeLayout params of exactly w by h.
	 */
	void setWh(View view,int w,int h){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		view.setLayoutParams(lp);
		
	}
	
	@Override
	public void onCreateAd() {
	}

	@Override
	public void onDetached() {

	}

	@Override
	public void initView() {
		mRoundImg = (ImageView) findViewById(R.id.temp_iv_hd_img);
		mIvAdFinish = (ImageView) findViewById(R.id.temp_iw_ad_finish);
		mViewMc = (View) findViewById(R.id.temp_view_ad_mc);
		mTvTitle = (TextView) findViewById(R.id.temp_tv_hd_title);
		mLayout = (RelativeLayout) findViewById(R.id.temp_rl_ad);
		mLine = findViewById(R.id.view_237_line);
	}

	/**
	 * The side margins come from TemplateUtils.getTempMargin(14.0f), the top margin is 3.5 ×
	 * density and the bottom padding is 10.5 × density; at density 3 these are 10 and 31 pixels,
	 * since the cast drops 31.5 to 31. mLayout's params must be RelativeLayout params.
	 */
	public void setMargin() {
		if (mLayout != null && mLine != null) {
			int defaultMargin = TemplateUtils.getTempMargin(14.0f);
			double mDensity = VivaApplication.config.getDensity();
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLayout
					.getLayoutParams();
			lp.setMargins(defaultMargin, (int) (3.5 * mDensity), defaultMargin, 0);
			mLayout.setLayoutParams(lp);

			setPadding(0, 0, 0, (int)(10.5*mDensity));
			mLine.setVisibility(View.GONE);
		}
	}

	@Override
	public int getTemplateType() {
		return 237;
	}
	
	@Override
	public AdData getAData() {
		return null;
	}

}
