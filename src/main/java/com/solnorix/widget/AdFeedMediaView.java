/*
 * Feed item for a video ad: it shows a title, an alias and a cover with a start button, and swaps
 * in an AdPlayerView when asked. Pressing start checks the network first: with no network a toast
 * appears, with a non-"WIFI" network a dialog asks for confirmation, and otherwise the player is
 * added at once. Only one player exists at a time, because addPlayerView does nothing while one is
 * present and removeMediaView destroys it, clears the container and shows the cover again.
 * setAdData needs to run before the player is added, since the player takes adData at
 * construction.
 */
package com.solnorix.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.listeners.MediaListener;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.view.AdFeedView;
import com.solnorix.view.AdPlayerView;

/**
 * 视频播放器视图
 *
 */
public class AdFeedMediaView extends FrameLayout {
	
	private View rootView;
	/**
	 * 播放基本信息
	 */
	private RelativeLayout nameLayout, aliasLayout;
	/**
	 * 播放视频栏
	 */
	private RelativeLayout playerLayout;
	/**
	 * 播放前封面(初始化状态视图)
	 */
	private CustomerPlayerInitStateView initStateView;
	
	/**
	 * 播放器
	 */
	private AdPlayerView playerView;
	
	Context context;
	
	private AdData adData;
	
	private OnShareListener shareListener;
	
	MediaListener mediaListener;

	/**
	 * Told only about zoom clicks from the player's bottom bar, through onZoomOut.
	 */
	private AdFeedView.OnBizPlayerViewZoomListener bizZoomListener;
	
	public AdFeedMediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	public AdFeedMediaView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	/**
	 * The text colours follow AdManager's night mode once, at construction; a later mode change
	 * does not recolour them.
	 */
	private void initViews() {
		rootView = LayoutInflater.from(context).inflate(Utils.getLayoutId(context, "ad_layout_player"), null);
		addView(rootView);
		initStateView = (CustomerPlayerInitStateView) rootView.findViewById(Utils.getId(context, "layout_init_state"));
		initStateView.setPlayerInitStateListener(new CustomerPlayerInitStateView.PlayerInitStateListener() {
			@Override
			public void onStart() {
				checkNetworkAndPlay();
			}
		});
		nameLayout = (RelativeLayout) rootView.findViewById(Utils.getId(context, "layout_name"));
		aliasLayout = (RelativeLayout) rootView.findViewById(Utils.getId(context, "layout_alias"));
		playerLayout = (RelativeLayout) rootView.findViewById(Utils.getId(context, "layout_player"));
		TextView nameView = (TextView) nameLayout.findViewById(Utils.getId(context, "tv_name"));
		TextView aliasView = (TextView) aliasLayout.findViewById(Utils.getId(context, "tv_custom_alias"));
		if (AdManager.getInstance(context).isNightMode()) {
			nameView.setTextColor(Color.parseColor("#ffffff"));
			aliasView.setTextColor(Color.parseColor("#5e5e5e"));
		} else {
			nameView.setTextColor(Color.parseColor("#333333"));
			aliasView.setTextColor(Color.parseColor("#999999"));
		}
	}
	
	/** 检查网络状态，蜂窝网络下先确认再播放. **/
	private void checkNetworkAndPlay() {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			Toast.makeText(context, "当前没有网络，请检查您的网络设置", Toast.LENGTH_SHORT).show();
		} else {
			String net = AppConfigUtils.getNet(context);
			// Any network name that is non-empty and not exactly "WIFI" counts as cellular; a null
			// or empty name plays without asking.
			if (!StringUtils.getInstance().isNullOrEmpty(net) && !net.equals("WIFI")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("正在使用蜂窝网络，流量费用请咨询当地运营商");
				builder.setPositiveButton("继续欣赏", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						addPlayerView();
					}
				});
				builder.setNegativeButton("放弃欣赏", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// Because the dialog cannot be cancelled, it ends only through one of its two
				// buttons.
				builder.setCancelable(false);
				// If show fails, the failure is only logged and nothing plays.
				try {
					builder.create().show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				addPlayerView();
			}
		}
	}
	
	final void addPlayerView() {
		// This guard keeps repeated starts, for example from scrollStartPlay and the start button,
		// from stacking players.
		if (playerView == null) {
			playerLayout.removeAllViews();
			// adData is captured at this point; a later setAdData does not reach a player that is
			// already running.
			playerView = new AdPlayerView(context, adData);
			playerView.setIsFeed(true);
			playerView.setZoomState(false);
			// A close from the player (its close button or an error) removes the player here
			// through removeMediaView; only completion and zoom are passed outward.
			playerView.setMediaListener(new MediaListener() {
				@Override
				public void onClose() {
					// 关闭数据
					removeMediaView();
				}
				@Override
				public void onComplete() {
					if (mediaListener != null)
						mediaListener.onComplete();
				}
				@Override
				public void onError() {}
				@Override
				public void onPause() {}
				@Override
				public void onStart() {}
				@Override
				public void onZoomChanged() {
					if (bizZoomListener != null)
						bizZoomListener.onZoomOut();
				}
			});
			playerView.setShareListener(shareListener);
			// The height is the cover height plus 50 dp: with a cover of 386 px and dip2px
			// returning 150, the player gets 536 px.
			RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, 
					initStateView.getInitStateHeight() + Utils.dip2px(context, 50.0f));
			playerLayout.addView(playerView, llp);
			initStateView.setVisibility(View.INVISIBLE);
		}
	}
	
	/** 获取栏目数据.
	 * @return Data. **/
	public AdData getAdData() {
		return adData;
	}
	
	/** 获取播放进度.
	 * @return Current position. **/
	public int getCurrentPosition() {
		// Valid only while a player exists, since playerView is null before addPlayerView and
		// after removeMediaView.
		return playerView.getPosition();
	}
	
	/** Hide all media view. **/
	public void removeMediaView() {
		try {
			// When this is reached from the player's onClose, destroy has already run, so the
			// second destroy call only sets the flag again.
			if (playerView != null) {
				// 恢复初始化状态视图
				if (initStateView != null)
					initStateView.setVisibility(View.VISIBLE);
				// 生命周期-播放器销毁
				playerView.destroy();
				playerLayout.removeAllViews();
				playerView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 设置栏目数据.
	 * @param data. **/
	public void setAdData(AdData data) {
		this.adData = data;
		// The title and alias are replaced only by non-empty values, so earlier text stays when
		// the new data lacks them.
		initStateView.setAdData(data);
		TextView nameView = (TextView) nameLayout.findViewById(Utils.getId(context, "tv_name"));
		TextView aliasView = (TextView) aliasLayout.findViewById(Utils.getId(context, "tv_custom_alias"));
		if (adData != null && adData.content != null && !StringUtils.getInstance().isNullOrEmpty(adData.content.title)) {
			nameView.setText(adData.content.title);
		}
		if (adData != null && !StringUtils.getInstance().isNullOrEmpty(adData.customAlias)) {
			aliasView.setText(adData.customAlias);
		}
	}
	
	/** 播放器生命周期监听.
	 * @param listener. **/
	public void setMediaListener(MediaListener listener) {
		this.mediaListener = listener;
	}
	
	/** Closes the player and shows the cover again. **/
	public void close() {
		removeMediaView();
	}

	/** Starts the player as the view scrolls into sight (the caller checks for Wi-Fi). **/
	public void scrollStartPlay() {
		// Unlike the start button, this path skips the network check and the dialog.
		addPlayerView();
	}

	/** Told when the player goes full screen. **/
	public void setBizZoomListener(AdFeedView.OnBizPlayerViewZoomListener listener) {
		this.bizZoomListener = listener;
	}

	/** 播放器分享事件监听.
	 * @param listener. **/
	public void setShareListener(OnShareListener listener) {
		this.shareListener = listener;
	}
	
}
