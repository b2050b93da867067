/*
 * Binds one TopicItem into a card showing its title, description, a followed mark, a video icon,
 * read styling, an optional author row with a circular portrait and nickname, a rounded cover and
 * a divider line. initView must run before getData, because getData uses the found views and does
 * not null-check most of them. Each image load passes its target width and height through the
 * caller's bundle, and the bundle is cleared afterwards, so the caller gets it back empty.
 * Clicking the author row opens that user through TemplateUtils.invoke, and onDetached removes the
 * listener again.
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

public class Template235View extends BaseTemplateView {

	protected ImageView mIvIcon;
	protected ImageView mIvIsFollow;
	private ImageView mHeadImg;
	private ImageView mRoundImg;
	private RelativeLayout mLayoutInfo;
	private TextView mTvTitle;
	private TextView mTvSubtitle;
	private TextView mTvName;
	private TopicItem mItem = null;
	private View mLine;
	/**
	 * Read once, when the view is constructed, and used to turn the fixed sizes below into pixels.
	 */
	float density = VivaApplication.config.getDensity();
	private int mTempType = 0;
	
	public Template235View(Context context) {
		super(context);
	}

	public Template235View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Template235View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void getData(Object data, Bundle bundle, LayoutInflater mInflater, String mTopicInfoId) {
		if (mContext == null|| data == null||!(data instanceof TopicItem)) {
			return;
		}

		// Attached again on every bind because onDetached clears it when the view is recycled.
		if(mLayoutInfo != null){
			mLayoutInfo.setOnClickListener(this);
		}

		mItem = (TopicItem) data;
		Resources resources = mContext.getResources();
		mTvTitle.setText(mItem.getTitle());
		mTvSubtitle.setText(mItem.getDesc());
		// Any nonzero value shows the mark, not just 1.
		if (mItem.getSubscribed() == 0) {
			mIvIsFollow.setVisibility(View.GONE);
		} else {
			// 1表示已经订阅
			mIvIsFollow.setVisibility(View.VISIBLE);
		}
		// 2表示视频
		if (mItem.getStypeid() == 2) {
			mIvIcon.setVisibility(View.VISIBLE);
		} else {
			mIvIcon.setVisibility(View.GONE);
		}

		TemplateUtils.setIsRead(mTvTitle, mItem.isIsread(), resources);

		// A uid of zero or less hides the author row and skips loading the portrait and nickname,
		// so the hidden views keep whatever an earlier item left in them.
		if (mItem.getUid() <= 0) {
			mLayoutInfo.setVisibility(View.GONE);
		} else {
			mLayoutInfo.setVisibility(View.VISIBLE);
			int headImg = 19;
			// The cast applies to the product, so density keeps its fraction: at
			// density 2.75 this gives 52.
			int headWidth = (int) (density * headImg);
			int headHeight = (int) (density * headImg);
			bundle.putInt("width", headWidth);
			bundle.putInt("height", headHeight);
			GlideUtil.loadCircleImage(mContext,mItem.getPortrait(),mHeadImg,bundle);
			// Cleared so the head size does not stay in the bundle; the cover sizes below are
			// written into the same bundle.
			bundle.clear();
			mTvName.setText(mItem.getNickname());
		}

		// Scaled like the head size: at density 2.75 the cover is sized 294
		// x 390.
		int roundWidth 	= (int) (density * 107);
		int roundHeight = (int) (density * 142);

		bundle.putInt("width",roundWidth);
		bundle.putInt("height",roundHeight);
		GlideUtil.loadRoundImage(mContext, mItem.getImg(), mRoundImg,bundle);
		bundle.clear();
		
		// Items of template 250 show the divider only on the last entry; every other template
		// always shows it.
		if(mItem.getTemplate() == 250){
			//250播客，歌单，切需要判断是否是最后一条，如果是最后一条需要显示分割线
			if(mItem.isLast()){
				mLine.setVisibility(View.VISIBLE);
			}else{
				mLine.setVisibility(View.GONE);
			}
		}else{
			mLine.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCreateAd() {

	}

	@Override
	public void onDetached() {
		//将自身的点击事件置空，以防止模板复用，onclick始终响应的错误
		if(mLayoutInfo != null){
			mLayoutInfo.setOnClickListener(null);
		}

	}

	@Override
	public void initView() {
		mRoundImg = (ImageView) findViewById(R.id.temp_qikan_img);
		mTvTitle = (TextView) findViewById(R.id.temp_tv_qikan_title);
		mTvSubtitle = (TextView) findViewById(R.id.temp_tv_qikan_subtitle);
		mHeadImg = (ImageView) findViewById(R.id.temp_iv_qikan_head_img);
		mTvName = (TextView) findViewById(R.id.temp_tv_qikan_user_name);
		mIvIsFollow = (ImageView) findViewById(R.id.temp_iv_head_follow);
		mIvIcon = (ImageView) findViewById(R.id.temp_ic_qikan_icon);
		mLayoutInfo = (RelativeLayout) findViewById(R.id.temp_rl_qikan);
		mLine = findViewById(R.id.view_235_line);
	}

	@Override
	public int getTemplateType() {
		return 235;
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive before any item has been bound are ignored.
		if (mContext == null|| mItem == null ) {
			return;
		}
		switch (v.getId()) {
		
		case R.id.temp_rl_qikan:
			TemplateUtils.invoke(mContext, mItem.getUid(),  mItem.getUserType());
			break;
		}
	}
	
	@Override
	public AdData getAData() {
		return null;
	}
	
	/**
	 * getData must have bound an item first, because mItem.isLast() is read here; the divider ends
	 * up visible only for the last item.
	 */
	public void setImgMarginTop(){
		if(mRoundImg != null && mLine != null){
			// The cast requires the cover's parent to be a RelativeLayout; all four margins are
			// zeroed.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRoundImg.getLayoutParams();
			lp.setMargins(0, 0 , 0, 0);
			mRoundImg.setLayoutParams(lp);
			mLine.setVisibility(View.GONE);
			if(mItem.isLast()){
				mLine.setVisibility(View.VISIBLE);
			}else{
				mLine.setVisibility(View.GONE);
			}
		}
	}


}
