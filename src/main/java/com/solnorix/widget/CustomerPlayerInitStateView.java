/*
 * Pre-play cover that shows a start button over a cover image sized from the screen width. The
 * constructor makes the cover the screen width minus 15 dp on each side, with its height at a
 * fixed fraction of that width. resetImageView switches to the full screen width and a larger
 * fraction, and replaces the cover image. getInitStateHeight returns whichever height was computed
 * last, and AdFeedMediaView uses it to size the player.
 */
package com.solnorix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnorix.model.AdData;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.Utils;

/**
 * 触屏播放前资源信息视图及操作(控制)
 *
 */
public class CustomerPlayerInitStateView extends RelativeLayout {
	
	private View rootView;
	
	private RelativeLayout coverLayout;
	private ImageView coverImage;
	
	PlayerInitStateListener listener;
	
	private int initStateHeight;
	
	private Context context;
	
	public CustomerPlayerInitStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	public CustomerPlayerInitStateView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		rootView = LayoutInflater.from(context).inflate(Utils.getLayoutId(context, "ad_layout_player_init_state"), null);
		coverLayout = (RelativeLayout) rootView.findViewById(Utils.getId(context, "layout_cover"));
		// A start click goes to the listener, if one is set.
		rootView.findViewById(Utils.getId(context, "iv_start")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onStart();
			}
		});
		// With a 1080 px screen and dip2px(15) returning 45, the width is 1080 - 90 = 990, and the
		// height is (int)(990 * 0.390625) = 386.
		int playerWidthDefault = AppConfigUtils.getScreenWidth() - (Utils.dip2px(context, 15.0f) * 2);
		initStateHeight = (int) (playerWidthDefault * 0.390625);
		coverImage = new ImageView(context);
		coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(playerWidthDefault, initStateHeight);
		coverLayout.addView(coverImage, llp);
		addView(rootView);
	}
	
	/** 获取播放视图的高度.
	 * @return One integer. **/
	public int getInitStateHeight() {
		return initStateHeight;
	}
	
	/** 刷新ImageView.
	 *  防止多次添加coverImageView产生错乱. **/
	public void resetImageView() {
		int playerWidthDefault = AppConfigUtils.getScreenWidth();
		// At full width, a 1080 px screen gives (int)(1080 * 0.609375) = 658 px of height, which
		// replaces the value set by the constructor.
		initStateHeight = (int) (playerWidthDefault * 0.609375);
		coverImage = new ImageView(context);
		coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(playerWidthDefault, initStateHeight);
		coverLayout.removeAllViews();
		coverLayout.addView(coverImage, llp);
	}
	
	/** 设置初始化视图信息.
	 * @param data. **/
	public void setAdData(AdData data) {
    	// 获取封面地址
		com.solnorix.resource.AdResourceManager resourceManager = com.solnorix.resource.AdResourceManager.getInstance(context);
    	String coverUrl = resourceManager.getCoverUrl(data);
    	// The cover loads into whichever image is current at the time, so a resetImageView
    	// afterwards leaves the new image empty until setAdData runs again.
    	Utils.setImageUrl(context, coverUrl, coverImage);
	}
	
	/** 设置事件监听.
	 * @param listener. **/
	public void setPlayerInitStateListener(PlayerInitStateListener listener) {
		this.listener = listener;
	}
	
	/** 播放视图初始状态信息显示回调事件接口. **/
	public interface PlayerInitStateListener {
		public void onStart();
	}
	
}
