/*
 * Binds one topic item to a card that shows a title, three equal square images, a hot count, a
 * follow badge and an author row. initView sizes the three images once from the screen width.
 * getData fills the views and loads the images through the shared bundle. A tap on the author row
 * opens that user through TemplateUtils.invoke.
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

public class Template233View extends BaseTemplateView {
	
	protected ImageView mRoundImgOne;
	protected ImageView mRoundImgTwo;
	protected ImageView mRoundImgThree;
	protected TextView mTvTitle;
	protected RelativeLayout mLayoutBottom;
	protected ImageView mHeadImg;
	protected TextView mTvName;
	private RelativeLayout mLayoutInfo;
	protected TextView mTvHotNum;
	protected ImageView mIvHotImg;
	protected ImageView mIvIsFollow;
	private TopicItem mItem = null;
	/**
	 * Read once when the view is created and used to turn the 19-unit avatar size into pixels.
	 */
	float density = VivaApplication.config.getDensity();

	int imgW = 0,imgH = 0;

	public Template233View(Context context) {
		super(context);
	}

	public Template233View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Template233View(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void initView() {
		mRoundImgOne = (ImageView)findViewById(R.id.temp_santu_img_one);
		mRoundImgTwo = (ImageView)findViewById(R.id.temp_santu_img_two);
		mRoundImgThree = (ImageView)findViewById(R.id.temp_santu_img_three);
		mTvTitle = (TextView)findViewById(R.id.temp_tv_santu_title);
		mHeadImg = (ImageView)findViewById(R.id.temp_iv_head_img);
		mIvIsFollow = (ImageView)findViewById(R.id.temp_iv_head_follow);
		mTvName = (TextView)findViewById(R.id.temp_tv_user_name);
		mTvHotNum = (TextView)findViewById(R.id.temp_tv_hot_num);
		mIvHotImg = (ImageView)findViewById(R.id.temp_iv_hot_img);
		mLayoutBottom = (RelativeLayout)findViewById(R.id.temp_rl_santu_bottom);
		mLayoutInfo = (RelativeLayout)findViewById(R.id.temp_rl_info);
		// The screen width minus the margin is split into three equal squares. With a 1080 px
		// screen and a margin of 90, each image is (1080-90)/3 = 330 px.
		imgW = (VivaApplication.config.getWidth()-TemplateUtils.getTempMargin(46))/3 ;
		imgH = imgW;
		setImgWh(mRoundImgOne,imgW,imgH);
		setImgWh(mRoundImgTwo,imgW,imgH);
		setImgWh(mRoundImgThree,imgW,imgH);
	}
	
	@Override
	public void onDetached() {
		// Removes the listeners set in getData, so a detached card no longer reacts to taps.
		if (mLayoutInfo != null) {
			mLayoutInfo.setOnClickListener(null);
		}
		this.setOnClickListener(null);
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// getData fetches the context again from getContext, so a view reattached after this still
		// binds.
		mContext = null;
	}
	@Override
	public void getData(Object object, Bundle bundle, LayoutInflater inflater, String classifyICode) {
		if (object == null || !(object instanceof TopicItem)) {
			return;
		}
		// Restores the context that onDetachedFromWindow cleared, and gives up only if the view
		// has none at all.
		if (mContext == null) {
			mContext = getContext();
		}
		if (mContext == null) {
			return;
		}
		if (mLayoutInfo != null) {
			mLayoutInfo.setOnClickListener(this);
		}
		mItem = (TopicItem) object;

		Resources res = mContext.getResources();

		// A title made only of whitespace hides the title view instead of showing a blank line.
		if(mItem.getTitle().trim().isEmpty()){
			mTvTitle.setVisibility(View.GONE);
		}else{
			mTvTitle.setVisibility(View.VISIBLE);
			mTvTitle.setText(mItem.getTitle());
		}
		
		TemplateUtils.setHot(mIvHotImg, mTvHotNum, mItem.getHot(), res);
		// The follow badge shows for any subscribed value other than 0.
		if(mItem.getSubscribed() == 0){
			mIvIsFollow.setVisibility(View.GONE);
		}else {
			mIvIsFollow.setVisibility(View.VISIBLE);
		}
		TemplateUtils.setIsRead(mTvTitle, mItem.isIsread(), res);
		// A uid of 0 or less hides the whole author row, so no avatar or name is loaded.
		if(mItem.getUid() <=0){
			mLayoutInfo.setVisibility(View.GONE);
		}else{
			mLayoutInfo.setVisibility(View.VISIBLE);
			// The float density is multiplied before the cast to int, so on a 2.75 density
			// screen the avatar is 52 pixels.
			int w = (int)(density*19);
			int h = (int)(density*19);
			bundle.putInt("width",w);
			bundle.putInt("height",h);
			GlideUtil.loadCircleImage(
					mContext,
					mItem.getPortrait(),
					mHeadImg, bundle);
			// Cleared so the avatar size does not carry over into the image loads below.
			bundle.clear();
			mTvName.setText(mItem.getNickname());
		}
	
		// All three images use the same square size. The bundle is cleared once after the third
		// load.
		bundle.putInt("width", imgW);
		bundle.putInt("height",imgH);
			GlideUtil.loadRoundImage(mContext, mItem.getImg(), mRoundImgOne, bundle);
			GlideUtil.loadRoundImage(mContext, mItem.getImage02(), mRoundImgTwo, bundle);
			GlideUtil.loadRoundImage(mContext, mItem.getImage03(), mRoundImgThree, bundle);
		bundle.clear();
	}
	
	protected void setImgWh(ImageView iv,int w,int h){
		// The cast requires each image's parent to be a RelativeLayout, otherwise it throws
		// ClassCastException.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		lp.width = w;
		lp.height = h;
		iv.setLayoutParams(lp);
	}
	
	@Override
	public void onClick(View v) {
		if(mContext == null || mItem == null){
			return;
		}
		switch (v.getId()) {
		// Only the author row has this view registered as its listener in getData. Any other id
		// falls through and does nothing.
		case R.id.temp_rl_info:
			TemplateUtils.invoke(mContext, mItem.getUid(), mItem.getUserType());
			break;
		
		default:
			break;
		}
	}
	@Override
	public AdData getAData() {
		return null;
	}

	@Override
	public int getTemplateType() {

		return 233;
	}

	@Override
	public void onCreateAd() {
		
	}
}
