/*
 * Binds a TopicItem into a feed cell with a title, heat, follow mark, author avatar and name, and
 * a square rounded picture. getData reuses the caller's bundle as the size hint for each GlideUtil
 * load and fills it through setWh, which clears the bundle and stores sizes scaled by density.
 * Tapping the author block opens the author's page through TemplateUtils.invoke. onDetached
 * removes that listener, and onDetachedFromWindow drops the context, which the next getData
 * restores from getContext.
 */
package viva.reader.template_view;

import android.content.Context;
import android.content.res.Resources;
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

/**
 * 油头微图定制模板
 *
 */
public class Template224View extends BaseTemplateView {

	/****************
	 * 油头微图定制模板
	 ****************/

	protected TopicItem mItem = null;
	protected RelativeLayout mLayoutBottom; // 信息框总体布局
	
	protected ImageView mHeadImg; // 头像
	protected ImageView mIvIsFollow; // 是否是关注
	protected TextView mTvName; // 作者
	protected TextView mTvHotNum; // 热度数
	protected ImageView mIvHotImg; // 热度图标

	protected RelativeLayout mLayoutInfo; // 作者信息布局

	protected ImageView mRoundImg; // 图例

	protected TextView mTvTitle; // 标题
	/**
	 * Screen density, read once at construction; setWh multiplies dp sizes by it.
	 */
	float density = VivaApplication.config.getDensity();

	private View mLine;
	protected TextView mTvAd;
	protected TextView mTvAdIn;
	protected ImageView mIvDownload;

	
	public Template224View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Template224View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Template224View(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		mRoundImg = (ImageView) findViewById(R.id.temp_youtu_img);

		mTvAd = (TextView) findViewById(R.id.temp_tv_ad);
		mTvAdIn = (TextView) findViewById(R.id.temp_tv_ad_in);

		mTvTitle = (TextView) findViewById(R.id.temp_tv_youtu_title);

		mIvDownload = (ImageView) findViewById(R.id.temp_youtu_download);

		mHeadImg = (ImageView) findViewById(R.id.temp_iv_head_img);
		mIvIsFollow = (ImageView) findViewById(R.id.temp_iv_head_follow);
		mTvName = (TextView) findViewById(R.id.temp_tv_user_name);
		mTvHotNum = (TextView) findViewById(R.id.temp_tv_hot_num);
		mIvHotImg = (ImageView) findViewById(R.id.temp_iv_hot_img);

		mLayoutBottom = (RelativeLayout) findViewById(R.id.temp_rl_youtu);
		mLayoutInfo = (RelativeLayout) findViewById(R.id.temp_rl_info);
		mLine = findViewById(R.id.view_224_line);
	}

	@Override
	public void onDetached() {
		if (mLayoutInfo != null) {
			mLayoutInfo.setOnClickListener(null);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Only the context is cleared here; onClick returns early until a rebind restores it.
		mContext = null;
	}

	@Override
	public void getData(final Object data, final Bundle bundle,
			LayoutInflater mLayoutInflater, String pageType) {
		if (data == null || !(data instanceof TopicItem))
			return;

		if (mContext == null) {
			mContext = getContext();
		}
		if (mContext == null)
			return;

		if (mLayoutInfo != null) {
			// The listener is attached again on every bind, because onDetached removes it.
			mLayoutInfo.setOnClickListener(this);
		}		

		mItem = (TopicItem) data;

		Resources res = mContext.getResources();

		// setIsRead below receives the same title view together with the item's read flag.
		mTvTitle.setText(mItem.getTitle()); // 标题
		TemplateUtils.setHot(mIvHotImg, mTvHotNum, mItem.getHot(), res); // 热度
		if (mItem.getSubscribed() == 0) {
			mIvIsFollow.setVisibility(View.GONE);
		} else {
			mIvIsFollow.setVisibility(View.VISIBLE);
		}

		TemplateUtils.setIsRead(mTvTitle, mItem.isIsread(), res); // 是否已读
		// Without a positive uid the author block is hidden, so no profile can be opened from it.
		if (mItem.getUid() <= 0){
			mLayoutInfo.setVisibility(View.GONE);
		}else{
			mLayoutInfo.setVisibility(View.VISIBLE);
			// The size is in dp, scaled by the screen density; this call clears the bundle
			// first, so nothing from the avatar size remains.
			setWh(bundle,19,19);
			GlideUtil.loadCircleImage(mContext,
					mItem.getPortrait(), mHeadImg, bundle);
			mTvName.setText(mItem.getNickname()); // 作者
		}
		
		//设置图例宽高
		setWh(bundle,115,115);

		GlideUtil.loadRoundImage(mContext,  mItem.getImg(),
				mRoundImg, bundle);
		// Leaves the caller's bundle empty for the next user.
		bundle.clear();
	}
	
	//设置长宽
	void setWh(Bundle bundle,int w,int h){
		 bundle.clear();
		 int width= (int) (density * w);
		 int height = (int) (density * h);
		 bundle.putInt("width", width);
		 bundle.putInt("height", height);
	}

	@Override
	public void onClick(View v) {
		if (mContext == null || mItem == null)
			return;
		if (v.getId() == R.id.temp_rl_info) { // 去作者主页
			TemplateUtils.invoke(mContext, mItem.getUid(), mItem.getUserType());
		} 
	}

	@Override
	public void onCreateAd() {
	}

	@Override
	public int getTemplateType() {

		return 224;
	}

	@Override
	public AdData getAData() {

		return null;
	}

}
