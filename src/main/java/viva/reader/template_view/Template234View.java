/*
 * Binds one topic item to a text-only card with a title, a hot count, a follow badge and an author
 * row with an avatar. getData runs only while mContext is set and reuses the caller's bundle to
 * size the avatar load. A tap on the author row opens that user through TemplateUtils.invoke, and
 * onDetached unregisters that tap.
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

public class Template234View extends BaseTemplateView{

	private TextView mTvTitle;
	private RelativeLayout mLayoutBottom;
	private ImageView mHeadImg;
	private TextView mTvName;
	private TextView mTvHotNum;
	private ImageView mIvHotImg;
	protected ImageView mIvIsFollow;
	private RelativeLayout mLayoutInfo;
	private TopicItem mItem = null;
	float density = VivaApplication.config.getDensity();
	public Template234View(Context context) {
		super(context);
	}

	public Template234View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Template234View(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	public void initView() {
		mTvTitle = (TextView)findViewById(R.id.temp_tv_cwz_title);
		mHeadImg = (ImageView)findViewById(R.id.temp_iv_head_img);
		mTvName = (TextView)findViewById(R.id.temp_tv_user_name);
		mTvHotNum = (TextView)findViewById(R.id.temp_tv_hot_num);
		mIvHotImg = (ImageView)findViewById(R.id.temp_iv_hot_img);
		mIvIsFollow = (ImageView)findViewById(R.id.temp_iv_head_follow);
		mLayoutBottom = (RelativeLayout)findViewById(R.id.temprl_cwz);
		mLayoutInfo = (RelativeLayout)findViewById(R.id.temp_rl_info);

	}
	
	@Override
	public void onDetached() {
		if (mLayoutInfo != null) {
			mLayoutInfo.setOnClickListener(null);
		}
	}
	
	@Override
	public void getData(Object object, Bundle bundle, LayoutInflater inflater, String classifyICode) {
		// Unlike the three-image card, a null context is not refetched here, so the call does
		// nothing until mContext is set.
		if (mContext == null || object == null || !(object instanceof TopicItem)) {
			return;
		}
		if (mLayoutInfo != null) {
			mLayoutInfo.setOnClickListener(this);
		}
		mItem = (TopicItem) object;

		Resources res = mContext.getResources();

		// The title is set as-is, with no check for an empty or blank value.
		mTvTitle.setText(mItem.getTitle());
		
		TemplateUtils.setHot(mIvHotImg, mTvHotNum, mItem.getHot(), res);
		// The follow badge is hidden only for a subscribed value of 0.
		if(mItem.getSubscribed() == 0){
			mIvIsFollow.setVisibility(View.GONE);
		}else {
			mIvIsFollow.setVisibility(View.VISIBLE);
		}
		TemplateUtils.setIsRead(mTvTitle, mItem.isIsread(), res);
		// A uid of 0 or less hides the author row and skips the avatar load.
		if(mItem.getUid() <=0){
			mLayoutInfo.setVisibility(View.GONE);
		}else{
			mLayoutInfo.setVisibility(View.VISIBLE);
			// The float density is multiplied before casting to int, so the avatar size keeps
			// fractional density.
			int w = (int)(density*19);
			int h = (int)(density*19);
			bundle.putInt("width",w);
			bundle.putInt("height",h);
			GlideUtil.loadCircleImage(
					mContext,
					mItem.getPortrait(),
					mHeadImg, bundle);
			// Cleared after the avatar load so the caller gets the bundle back empty.
			bundle.clear();
			mTvName.setText(mItem.getNickname());
		}
	}
	
	@Override
	public void onClick(View v) {
		if(mContext == null || mItem == null){
			return;
		}
		switch (v.getId()) {
		// Opens the author's page using the uid and user type. Any other view id is ignored.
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
		return 234;
	}
	@Override
	public void onCreateAd() {
		
	}
}
