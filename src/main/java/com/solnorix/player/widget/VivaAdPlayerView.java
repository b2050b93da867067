/*
 * Plays an in-feed video ad in a player view driven by the shared VivaPlayerInstance, with a
 * countdown, skip, mute toggle, detail link and zoom controls. setAdData resolves the media URL,
 * decides whether the detail button shows and starts playback, while createPlayer sets up the
 * shared player and reads the current music volume. Progress callbacks reach updateProgress, which
 * refreshes the countdown and fires time-keyed play tracking URLs from the ad data. Mute, unmute
 * and replay reports go through the same trackingEvents path, and each URL is sent as its own
 * background GET.
 */
package com.solnorix.player.widget;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.api.AdApi;
import com.solnorix.constant.TrackingEvents;
import com.solnorix.constant.XunFeiVideoEvents;
import com.solnorix.http.CustomeHttpClient;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerPlayerStateView;

import java.util.ArrayList;

import viva.reader.util.StringUtil;
import viva.reader.util.ThreadUtil;

public class VivaAdPlayerView extends VivaPlayerAbstractVideoView {

	private ImageView mZoomIv;  			// 放大/缩小
	private RelativeLayout mZoomLayout; 	// 放大/缩小布局
	private RelativeLayout mBackLayout; 	// 返回按钮布局
	private TextView mCountDownTv;  		// 倒计时
	private TextView mSkipTv;				// 跳过广告
	private ImageView mDividerIv;			// 跳过和倒计时按钮之间的分割线

	private RelativeLayout mViewDetailLayout;   // 查看详情
	private RelativeLayout mVolumeLayout;
	private ImageView mVolumeIv;			// 音量大小
	private AudioManager mAudioManager;

	private String mVideoSource;   // 视频地址
	
	/**
	 * Last progress position in milliseconds handed to trackingEvents; starting at -1 means the
	 * first update is always forwarded.
	 */
	private int oldProgress = -1;

	public VivaAdPlayerView(Context context) {
		super(context);
	}

	public VivaAdPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutId() {
		return Utils.getLayoutId(mContext, "ad_player_view");
	}

	@Override
	protected void initViews() {
		mPlayerStateView = (CustomerPlayerStateView) mRootView.findViewById(Utils.getId(mContext, "layout_buffer"));
		mPlayerStateView.setProgressResource(Utils.getDrawableId(mContext, "player_new_loading"));
		mPlayerStateView.setState(0);
		
		mBackLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_back"));
		mBackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back returns to mode 0, which hides this button, then asks the listener to zoom
				// in, the same call the zoom button makes from mode 1.
				setScreenMode(0);
				if (mListener != null) {
					mListener.onZoomIn();
				}
			}
		});
		
		mCountDownTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_count_down"));
		mDividerIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_divider"));
		mSkipTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_skip"));
		mSkipTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skip does not stop playback here; it only asks the listener to tear the ad down.
				if (mListener != null) {
					mListener.onDestroy();
				}
			}
		});

		mVolumeLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_volume"));
		mVolumeIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_volume"));
		mVolumeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Raised before the volume changes so the onVolumnChanged callback that follows
				// leaves mLastVolumn alone and then clears the flag.
				VivaPlayerInstance.mManual = true;
				
				int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				// 存储音量设置标示
				VivaPlayerInstance.setCurrentVolumn(mContext, volume != 0 ? true : false);
				// A non-zero volume means the user is muting, so the mute URLs are reported and
				// the off icon shown; at zero the unmute URLs and on icon are used.
				if (volume != 0) {
					trackingEvents(0, false, true, false);
					mVolumeIv.setBackgroundResource(Utils.getDrawableId(mContext, "player_volume_off_selector"));
				} else {
					trackingEvents(0, false, false, true);
					mVolumeIv.setBackgroundResource(Utils.getDrawableId(mContext, "player_volume_selector"));
				}
			}
		});

		mViewDetailLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_view_detail"));
		mViewDetailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handlerClick(true, -1, -1, -1, -1);
			}
		});

		mZoomLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_zoom"));
		mZoomIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_zoom"));
		mZoomLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {  
					// In mode 1 setScreenMode shows the back button and the zoom-in icon, so the
					// button zooms in from there and zooms out in any other mode.
					if (mCurrentMode == 1) {
						mListener.onZoomIn();
					} else {
						mListener.onZoomOut();
					}
				}
			}
		});

		mRootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the view's normal touch handling
				// still runs.
				return false;
			}
		});

	}

	@Override
	public void setAdData(AdData adData) {
		mAdData = adData;
		
		mVideoSource = AdApi.getInstance(mContext).getMediaUrl(mContext, mAdData);
		// The detail button is shown only when AdManager reports success; INVISIBLE rather than
		// GONE keeps its space in the layout.
		boolean isSuccess = AdManager.getInstance(mContext).forwardAdDetailWithoutAction(mContext, mAdData, false);
		if (isSuccess) {
			mViewDetailLayout.setVisibility(View.VISIBLE);
		} else {
			mViewDetailLayout.setVisibility(View.INVISIBLE);
		}
		
		VivaPlayerInstance.startPlay(mVideoSource, getPlayType(mVideoSource, 3));
	}

	@Override
	public void setVideoHeight(int height) {
		mHeight = 0;
	}
	
	@Override
	protected void updateProgress(int position, int duration) {
		try {
			int play_time = position / 1000;
			int play_duration = duration / 1000;
			// Positions are compared in milliseconds but events are matched in whole seconds, so
			// several updates in one second each call trackingEvents; a play event still fires
			// once because it is removed after reporting.
			if (oldProgress != position) {
				trackingEvents(play_time, false, false, false);
				oldProgress = position;
			}
			
			// Remaining whole seconds: position 12400 and duration 15000 give 12 and 15, so "3秒"
			// is shown. Above 60 seconds the text comes from Utils.secToTime.
			int time = play_duration - play_time;
			mDividerIv.setVisibility(View.VISIBLE);
			mCountDownTv.setVisibility(View.VISIBLE);
			
			if (time > 60 * 60) {
				String hour = Utils.secToTime(time);
				mCountDownTv.setText(hour);
			} else if (time > 60) {
				String min = Utils.secToTime(time);
				mCountDownTv.setText(min);
			} else if (time == 0) {
				mCountDownTv.setText(1 + "秒");
			} else {
				mCountDownTv.setText(time + "秒");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only one kind is reported per call, checked as replay, then mute, then unmute; with all
	 * three false the current second is matched against the play events.
	 */
	public void trackingEvents(int play_time, boolean isReplay, boolean isMute, boolean isUnMute) {
		if (mAdData != null && mAdData.trackingEvents != null) {
			TrackingEvents mTrackingEvents = mAdData.trackingEvents;
			if (isReplay) {
				report(mTrackingEvents.replay);
			} else if (isMute) {
				report(mTrackingEvents.mute);
			} else if (isUnMute) {
				report(mTrackingEvents.unmute);
			} else {
				ArrayList<XunFeiVideoEvents> mPlay = mTrackingEvents.play;
				if (mPlay != null && mPlay.size() > 0) {
					for (XunFeiVideoEvents mVideoEvents : mPlay) {
						if (mVideoEvents != null) {
							// An event with time 5 reports its URLs on the first update where
							// position/1000 is 5 and is then removed from the ad data's list. The
							// break after remove is required, since continuing the for-each over
							// the modified ArrayList would throw ConcurrentModificationException.
							if (play_time == mVideoEvents.time) {
								report(mVideoEvents.action);
								mPlay.remove(mVideoEvents);
								break;
							}
						}
					}
				}
			}
		}
	}
	
	private void report(ArrayList<String> urls) {
		if (urls != null) {
			for (final String url : urls) {
				// Each URL gets its own background task; a failed request is printed and does not
				// affect the others.
				ThreadUtil.startUnImportTask(new Runnable() {
					
					@Override
					public void run() {
						try {
							CustomeHttpClient.sendHttpRequestByHttpClientGet(mContext, url, null, "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	@Override
	protected void createPlayer() {
		// Pending 1006 and 1007 messages are cleared before being posted again at 3 and 20
		// seconds, so calling createPlayer again restarts both timers instead of queueing
		// duplicates.
		mVideoHandler.removeMessages(1006);
		mVideoHandler.removeMessages(1007);
		mVideoHandler.sendEmptyMessageDelayed(1006, 3000L);
		mVideoHandler.sendEmptyMessageDelayed(1007, 20000L);

		AdManager.getInstance(mContext).playReport(mAdData);
		// With mIsContinue the existing shared player is reused; otherwise a fresh instance is
		// created before this view binds its surface and listener.
		if (mIsContinue) {
			VivaPlayerInstance.getInstance(mContext);   // 继续播放
		} else {
			VivaPlayerInstance.getNewInstance(mContext);
		}
		VivaPlayerInstance.setPlayerView(mPlayerView);
		VivaPlayerInstance.setPlayListener(this);

		mCurrentRenderMode = 1;
		mCurrentRenderRotation = 0;
		VivaPlayerInstance.setRenderRotation(mCurrentRenderRotation);
		VivaPlayerInstance.setRenderMode(mCurrentRenderMode);
		VivaPlayerInstance.setConfig(mPlayConfig);

		// mAudioManager is assigned only here, yet the volume click and onViewResume read it, so
		// createPlayer must run before either.
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		setVolumeIv(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	public void setScreenMode(int mode) {
		mCurrentMode = mode;
		if (mode == 1) {
			mBackLayout.setVisibility(View.VISIBLE);
			mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_in"));
		} else {
			mBackLayout.setVisibility(View.INVISIBLE);
			mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_out"));
		}
	}

	@Override
	protected void hiddenController() {

	}

	@Override
	public void playEvent(int event, Bundle bundle) {
	}

	@Override
	public void netStatus(Bundle bundle) {
	}

	@Override
	public void onViewPause() {
		mPlayerIsPause = true;
		VivaPlayerInstance.pause();
	}

	@Override
	public void onViewResume() {
		mPlayerIsPause = false;
		mIsEnterHome = false;
		VivaPlayerInstance.resume();
		setVolumeIv(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Override
	public void onViewDestroy() {
		VivaPlayerInstance.release();
		removeFromSuperView();
	}

	@Override
	public void onNetChanged() {
		// Losing the network shows a toast and ends the ad through the listener's onComplete;
		// exceptions from that callback are caught and printed.
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();

			if (mListener != null) {
				try {
					mListener.onComplete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// If the network is up but no type is recorded, the no-network toast is shown;
			// otherwise only the exact string "WIFI" selects the Wi-Fi message and any other value
			// counts as mobile data.
			String net = AppConfigUtils.getNet(mContext);
			if (StringUtil.isNullOrEmpty(net)) {
				Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
			} else {
				if (net.equals("WIFI")) {
					Toast.makeText(mContext, "已切换至WIFI网络", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, "已切换至移动数据网络", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onVideoSizeChanged() {
	}

	@Override
	public void onVolumnChanged() {
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		final int volumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		setVolumeIv(volumn);
		// mLastVolumn records only changes not flagged as manual; the flag is reset afterwards so
		// it covers a single callback.
		if (!VivaPlayerInstance.mManual) {  // 非手动调解
			VivaPlayerInstance.mLastVolumn = volumn;
		}
		VivaPlayerInstance.mManual = false; // 重置
	}

	private void setVolumeIv(int volume) {
		if (volume == 0) {
			mVolumeIv.setBackgroundResource(Utils.getDrawableId(mContext, "player_volume_off_selector"));
		} else {
			mVolumeIv.setBackgroundResource(Utils.getDrawableId(mContext, "player_volume_selector"));
		}
	}

	@Override
	public void reload() {
		if (mListener != null) {
			this.mListener.onReload();
		}
	}

	@Override
	public void setControlViewVisibility(int visibility) {
	}

}
