/*
 * Binds a TopicItem into a feed cell with a title, a cover picture, either a price tag or an
 * author and heat footer, and an optional audio play button. getData fills the views and registers
 * the view with EventBus, and onDetached unregisters it. onEvent then updates the play icon when
 * the app-wide player reports a change. Play state is kept on the item in playStates, where 1
 * means playing and anything else paused, and the item is matched to the playing audio by
 * comparing getUrl with TabHome's current article id. onDetachedFromWindow drops the item and the
 * context; the next getData restores the context from getContext.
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.meta.topic.TopicItem;
import viva.reader.util.StringUtil;

/**
 * 微收藏转发定制模板
 *
 */
public class Template223View extends BaseTemplateView {

	/****************
	 * 微收藏转发定制模板
	 ****************/
	protected TopicItem mItem = null;
	protected RelativeLayout mLayoutBottom; //信息框总体布局

	protected ImageView mHeadImg; // 头像
	protected ImageView mIvIsFollow; // 是否是关注
	protected TextView mTvName; // 作者
	protected TextView mTvHotNum; // 热度数
	protected ImageView mIvHotImg; // 热度图标

	protected RelativeLayout mLayoutInfo; // 作者信息布局

	protected ImageView mRoundImg; // 图例

	protected TextView mTvTitle; // 标题
	/**
	 * Screen density, read once at construction and used to turn the 19 dp avatar size into px.
	 */
	float density = VivaApplication.config.getDensity();
	private View mLine;
	private ImageView musicPlayImg;
	protected TextView mTvPrice;
	protected ImageView mIvCourse;
	public Template223View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Template223View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Template223View(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		musicPlayImg=(ImageView) findViewById(R.id.temp_tv_stxw_music_play_img);
		mRoundImg = (ImageView) findViewById(R.id.temp_stxw_img);

		mTvTitle = (TextView) findViewById(R.id.temp_tv_stxw_title);

		mHeadImg = (ImageView) findViewById(R.id.temp_iv_head_img);
		mIvIsFollow = (ImageView) findViewById(R.id.temp_iv_head_follow);
		mTvName = (TextView) findViewById(R.id.temp_tv_user_name);
		mTvHotNum = (TextView) findViewById(R.id.temp_tv_hot_num);
		mIvHotImg = (ImageView) findViewById(R.id.temp_iv_hot_img);

		mLayoutBottom = (RelativeLayout) findViewById(R.id.temp_stxw_rl_bottom);
		mLayoutInfo = (RelativeLayout) findViewById(R.id.temp_rl_info);
		
		mTvPrice = (TextView) findViewById(R.id.temp_tv_price);
		mIvCourse = (ImageView) findViewById(R.id.temp_iv_course);
		mLine = findViewById(R.id.view_223_line);
	}

	@Override
	public void onDetached() {
		// Matches the register call in getData so the bus no longer delivers events to this view.
		EventBus.getDefault().unregister(this);
		if (mLayoutInfo != null) {
			mLayoutInfo.setOnClickListener(null);
		}		
		if (musicPlayImg != null) {
			musicPlayImg.setOnClickListener(null);
		}
	}

	@Override
	public void getData(final Object data, final Bundle bundle,
			LayoutInflater mLayoutInflater, String pageType) {
		// A null value also fails the instanceof test and returns here.
		if (!(data instanceof TopicItem))
			return;

		// The context may have been cleared by onDetachedFromWindow; a rebind restores it from the
		// view.
		if (mContext == null) {
			mContext = getContext();
		}
		if (mContext == null)
			return;
		
		// EventBus throws if the same subscriber registers twice, and getData runs on every
		// rebind.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		
		if (mLayoutInfo != null) {
			mLayoutInfo.setOnClickListener(this);
		}

		mItem = (TopicItem) data;

		Resources res = mContext.getResources();
		// The divider line is shown only under the last item.
		if(mItem.isLast()){
			mLine.setVisibility(View.VISIBLE);
		}else{
			mLine.setVisibility(View.GONE);
		}
		if (mItem.getTitle().trim().isEmpty()){
			mTvTitle.setVisibility(View.GONE);
		}else{
			mTvTitle.setVisibility(View.VISIBLE);
			mTvTitle.setText(mItem.getTitle()); // 标题
		}
		
		// A paid course (price above 0 and corner flag 1) is forced to a 3:2 picture by writing
		// into the item itself, so setRoundImg below uses that ratio and the item keeps it on
		// later binds.
		if(mItem.getPriceRMB() > 0 && mItem.getConer() == 1){
			mItem.setImgwidth(3);
			mItem.setImgheight(2);
			mLayoutBottom.setVisibility(View.GONE);
			mTvPrice.setVisibility(View.VISIBLE);
			mIvCourse.setVisibility(View.VISIBLE);
			mTvPrice.setText("￥ "+mItem.getPriceRMB());
		}else{
			mLayoutBottom.setVisibility(View.VISIBLE);
			mTvPrice.setVisibility(View.GONE);
			mIvCourse.setVisibility(View.GONE);
			TemplateUtils.setHot(mIvHotImg, mTvHotNum, mItem.getHot(), res); // 热度
			if (mItem.getSubscribed() == 0) {
				mIvIsFollow.setVisibility(View.GONE);
			} else {
				mIvIsFollow.setVisibility(View.VISIBLE);
			}

			TemplateUtils.setIsRead(mTvTitle, mItem.isIsread(), res); // 是否已读
			// Without a positive uid the author block is hidden, so it cannot be tapped to open a
			// profile.
			if (mItem.getUid() <= 0){
				mLayoutInfo.setVisibility(View.GONE);
			}else{
				mLayoutInfo.setVisibility(View.VISIBLE);
				// The density keeps its fraction when scaling, so at 2.75 the avatar is
				// 52 px.
				int width = (int) (density * 19);
				int height = (int) (density * 19);
				bundle.putInt("width", width);
				bundle.putInt("height", height);
				GlideUtil.loadCircleImage(mContext,  mItem.getPortrait(),
						mHeadImg, bundle);
				bundle.clear();
				
				mTvName.setText(mItem.getNickname()); // 作者
			}
		}

		// Sizes the picture from the item's width and height ratio, which may have just been set
		// to 3:2 above.
		setRoundImg(mItem.getImg(), mItem.getImgwidth(), mItem.getImgheight(),
				bundle); // 图例

		if (!StringUtil.isEmpty(mItem.getAudioUrl())) {//显示音频图标
			// Only the item whose URL equals the currently playing article id can show the playing
			// icon; every other audio item shows paused.
			if (!StringUtil.isEmpty(mItem.getUrl())&&mItem.getUrl().equals(TabHome.tabHomeInstance.getMusicBeanArticleId())) {
				//列表中的这个栏目是正在播放的音频 
				if (TabHome.tabHomeInstance.getMusicPlayStates() == 3) {
					//该音频正在播放
					mItem.playStates = 1;
					musicPlayImg.setBackgroundResource(R.drawable.audio_playing);
				}else{
				 //该音频暂停
					mItem.playStates = 0;
				musicPlayImg.setBackgroundResource(R.drawable.audio_pause);
				}
			}else{
				//列表中的这个栏目不是正在播放的音频  设置为暂停状态
				mItem.playStates = 0;
				musicPlayImg.setBackgroundResource(R.drawable.audio_pause);
			}		
		// A new listener is set on each bind. A tap on an item already marked playing does
		// nothing; otherwise the item's audio is handed to TabHome and the icon is redrawn from
		// playStates.
		musicPlayImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mItem.playStates==1) {
					return;
				}
				TabHome.tabHomeInstance.setmusicData(mItem.getMusicData(),mItem);
				
				setmusicPlayImgStatus();
			}
		});		
			musicPlayImg.setVisibility(View.VISIBLE);
		}else{
			//没有音频
			musicPlayImg.setVisibility(View.GONE);
			// Removing the listener keeps a recycled cell from starting the previous item's audio.
			musicPlayImg.setOnClickListener(null);
		}	
	}


	/**
	 * Maps playStates 1 to the playing drawable and any other value to the paused one; does
	 * nothing before binding or after the item is dropped.
	 */
	private void setmusicPlayImgStatus() {
      	if (mItem!=null && musicPlayImg!=null) {
			if (mItem.playStates==1) {
				musicPlayImg.setBackgroundResource(R.drawable.audio_playing);
			}else{
				musicPlayImg.setBackgroundResource(R.drawable.audio_pause);
			}
		}
	}

	/**
	 * Zero ratio parts fall back to 16:9, e.g. an image width of 1040 px gives a height of 1040 *
	 * 9 / 16 = 585 px. The width is the screen width minus the template margin.
	 */
	protected void setRoundImg(String url, int sw, int sh, Bundle bundle) {
		// 设置圆角图
		int width = VivaApplication.config.getWidth(); // 宽度
		if (sh == 0) {
			sh = 9;
		}
		if (sw == 0) {
			sw = 16;
		}
		int imgWidth = width - TemplateUtils.getTempMargin();
		int imgHeight = (imgWidth * sh) / sw;

		// The cast requires the picture's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRoundImg.getLayoutParams();
		lp.width = imgWidth;
		lp.height = imgHeight;
		mRoundImg.setLayoutParams(lp);

		// With a null bundle the picture is still resized, but no image is loaded.
		if (bundle != null) {
			bundle.putInt("width", imgWidth);
			bundle.putInt("height", imgHeight);
			GlideUtil.loadRoundImage(mContext, url,
					mRoundImg, bundle);
			bundle.clear();
		}
	}

	@Override
	public void onClick(View v) {
		if (mContext == null || mItem == null)
			return;
		// Only the author block leads anywhere; clicks on other views are ignored.
		if (v.getId() == R.id.temp_rl_info) { // 去作者主页
			TemplateUtils.invoke(mContext, mItem.getUid(), mItem.getUserType());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// While the context is null, onClick returns early until getData restores it.
		mContext = null;
		setOnClickListener(null);
		if (mHeadImg != null) {
			mHeadImg.setImageDrawable(null);
		}
		if (mRoundImg != null) {
			mRoundImg.setImageDrawable(null);
		}
		// With the item gone, bus events and clicks are ignored until the next bind.
		mItem = null;
	}

	@Override
	public void onCreateAd() {
	}

	@Override
	public int getTemplateType() {

		return 223;
	}

	@Override
	public AdData getAData() {

		return null;
	}
	
	@Subscribe
	public void onEvent(VivaApplicationEvent event) {
		if(event==null)return;
		
		switch (event.getEventId()) {
		// Only the cell whose URL equals the current article id reacts, and it flips playStates
		// between 1 and 0 instead of asking the player for its state.
		case VivaEventID.UPDATE_MUSIC_PLAYSTATUS: //音频播放状态切换
			if (mItem == null) {
				return ;
			}
			
			  if (TabHome.tabHomeInstance.getMusicBeanArticleId().equals(mItem.getUrl())) {
				if (mItem.playStates == 1) {
					mItem.playStates = 0;
				}else{
					mItem.playStates = 1;
				}
				setmusicPlayImgStatus();
			}
			break;
		// Both events reset the item to paused, whichever item it is.
		case VivaEventID.UPDATE_MUSIC_DATA: //音频结束，恢复暂停状态
		case VivaEventID.UPDATE_MUSIC_NOTIFY:
			if (mItem == null) {
				return ;
			}
			mItem.playStates = 0;
			setmusicPlayImgStatus();
			break;
		}
	}

}
