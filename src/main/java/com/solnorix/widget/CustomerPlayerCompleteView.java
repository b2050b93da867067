/*
 * Completion overlay that shows the ad's cover with a replay button and a detail button. Both
 * clicks go to one PlayerCompleteListener, as onStart and onViewDetail. setAdData asks
 * AdResourceManager for the cover URL and loads it into the cover image through Utils.setImageUrl.
 */
package com.solnorix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnorix.model.AdData;
import com.solnorix.utils.Utils;

/**
 * 视频播放完成页面视图
 *
 */
public class CustomerPlayerCompleteView extends RelativeLayout {
	
	private View rootView;
	private ImageView coverView;
	private ImageView refreshView, detailView;
	
	PlayerCompleteListener listener;
	
	private Context context;
	
	public CustomerPlayerCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public CustomerPlayerCompleteView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		// Inflated with no parent and attached as this view's only child at the end of initViews.
		rootView = LayoutInflater.from(context).inflate(Utils.getLayoutId(context, "ad_layout_player_complete_view"), null);
		coverView = (ImageView) rootView.findViewById(Utils.getId(context, "sdv_cover"));
		refreshView = (ImageView) rootView.findViewById(Utils.getId(context, "iv_refresh"));
		detailView = (ImageView) rootView.findViewById(Utils.getId(context, "iv_view_detail"));
		refreshView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, both buttons do nothing.
				if (listener != null)
					listener.onStart();
			}
		});
		detailView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onViewDetail();
			}
		});
		addView(rootView);
	}
	
	/** Set ad data. **/
	public void setAdData(AdData adData) {
    	// 获取封面地址
		com.solnorix.resource.AdResourceManager resourceManager = com.solnorix.resource.AdResourceManager.getInstance(context);
    	// The URL comes from AdResourceManager, so this view does not need to know how the cover
    	// is located.
    	String coverUrl = resourceManager.getCoverUrl(adData);
    	Utils.setImageUrl(context, coverUrl, coverView);
	}
	
	/** 设置监听事件.
	 * @param listener. **/
	public void setPlayerCompleteListener(PlayerCompleteListener listener) {
		this.listener = listener;
	}
	
	/** 播放视图完成层信息显示回调事件接口. **/
	public interface PlayerCompleteListener {
		public void onStart();
		public void onViewDetail();
	}
}
