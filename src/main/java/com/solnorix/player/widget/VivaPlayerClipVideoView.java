/*
 * Plays an ad clip with a countdown, a skip/close button, a volume toggle, an ad-detail link and a
 * zoom toggle laid over the video. setAdData or setVideoSource hands a media URL to the shared
 * VivaPlayerInstance, and createPlayer binds that instance to this view, schedules handler
 * messages 1006 and 1007 and syncs the volume icon. Progress callbacks reach updateProgress, which
 * rewrites the countdown and decides whether the skip button can be pressed. mCurrentMode, written
 * by setScreenMode and read by the click handlers and onViewResume, decides whether the back
 * button shows and the system UI is hidden. User actions go out through mListener.
 */
package com.solnorix.player.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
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
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerPlayerStateView;

import viva.reader.util.StringUtil;

public class VivaPlayerClipVideoView extends VivaPlayerAbstractVideoView{

	private RelativeLayout mBackLayout;
	private TextView mCountDownTv;
	private TextView mSkipTv;
	private ImageView mVolumeIv;
	private ImageView mDividerIv;
	private RelativeLayout mViewDetailLayout;
	private ImageView mZoomIv;
	private RelativeLayout mZoomLayout;

	/**
	 * Assigned only in createPlayer, so the volume click and onViewResume depend on createPlayer
	 * having run before them.
	 */
	private AudioManager audioManager;
	
	/**
	 * Holds the last URL passed to VivaPlayerInstance.startPlay, whether given directly or
	 * resolved from the ad.
	 */
	private String mVideoSource;
	
	public VivaPlayerClipVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VivaPlayerClipVideoView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return Utils.getLayoutId(mContext, "player_clip_video_view");
	}

	@Override
	protected void initViews() {

		mPlayerStateView = (CustomerPlayerStateView) mRootView.findViewById(Utils.getId(mContext, "layout_buffer"));
		mPlayerStateView.setProgressResource(Utils.getDrawableId(mContext, "player_new_loading"));
		mPlayerStateView.setState(0);
		mBackLayout = (RelativeLayout)mRootView.findViewById(Utils.getId(mContext, "layout_back"));
		// Leaving full screen through the back button forces mode 0 and reports onZoomIn, the same
		// outcome as the zoom toggle when it leaves full screen.
		mBackLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setScreenMode(0);
				if (mListener != null) {
					mListener.onZoomIn();
				}
			}
		});
		mCountDownTv = (TextView)mRootView.findViewById(Utils.getId(mContext, "tv_count_down"));
		mSkipTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_skip"));
		mDividerIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_divider"));
		RelativeLayout voluem = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_volume"));
		mVolumeIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_volume"));
		voluem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Marks the coming volume change as user-made; onVolumnChanged reads this flag to
				// skip storing mLastVolumn, then clears it.
				VivaPlayerInstance.mManual = true;
				int value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				// value is the volume before the toggle: a nonzero reading passes true and zero
				// passes false.
				if (value != 0) {
					VivaPlayerInstance.setCurrentVolumn(mContext,true);
				} else {
					VivaPlayerInstance.setCurrentVolumn(mContext,false);
				}
				
				int resource;
				// The icon is chosen from the reading taken before the toggle, so a nonzero volume
				// shows the off icon, the reverse of the mapping in setVolumeIv.
				if (value != 0) {
					resource = Utils.getDrawableId(mContext, "player_volume_off_selector");
				} else {
					resource = Utils.getDrawableId(mContext, "player_volume_selector");
				}
				mVolumeIv.setBackgroundResource(resource);
			}
		});
		mViewDetailLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_view_detail"));
		mViewDetailLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handlerClick(true,-1,-1,-1,-1);
			}
		});
		mZoomLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_zoom"));
		mZoomIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_zoom"));
		mZoomLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the mode: from 1 it goes to 0 and reports onZoomIn; from 0 it goes to 1
				// and reports onZoomOut, because mCurrentMode is read again after setScreenMode
				// has changed it.
				int mode = 1;
				if (mCurrentMode == 1) {
					mode = 0;
				}
				setScreenMode(mode);
				if (mListener != null) {
					if (mCurrentMode == 1) {
						mListener.onZoomOut();
					} else {
						mListener.onZoomIn();
					}
				}
			}
		});
		// Returning false leaves every touch unconsumed, so it still reaches child views and other
		// handlers.
		mRootView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}
	
	@Override
	public void setControlViewVisibility(int visibility) {
		// The back button is touched only when showing in full screen; hiding calls leave its
		// visibility as it was.
		if (mCurrentMode == 1 && visibility == View.VISIBLE) {
			mBackLayout.setVisibility(visibility);
		}
		mCountDownTv.setVisibility(visibility);
		mSkipTv.setVisibility(visibility);
		mDividerIv.setVisibility(visibility);
		mVolumeIv.setVisibility(visibility);
		mViewDetailLayout.setVisibility(visibility);
		mZoomLayout.setVisibility(visibility);
		// When showing, the detail button is overridden by forwardAdDetailWithoutAction: visible
		// on true, invisible on false.
		if (visibility == View.VISIBLE) {
			if (AdManager.getInstance(mContext).forwardAdDetailWithoutAction(mContext, mAdData,false)) {
				mViewDetailLayout.setVisibility(View.VISIBLE);
			} else {
				mViewDetailLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void setVideoSource(String source) { 
		this.mVideoSource = source;
		VivaPlayerInstance.startPlay(mVideoSource, getPlayType(mVideoSource,3));
	}
	
	@Override
	public void setAdData(AdData adData) {
		this.mAdData = adData;
		// The URL is resolved from the ad, and mAdData is kept for playReport in createPlayer and
		// for the detail-button checks.
		mVideoSource = AdApi.getInstance(mContext).getMediaUrl(mContext, mAdData);
		VivaPlayerInstance.startPlay(mVideoSource, getPlayType(mVideoSource,3));
	}
	
	public void reInitView () {
		if (AdManager.getInstance(mContext).forwardAdDetailWithoutAction(mContext, mAdData,false)) {
			mViewDetailLayout.setVisibility(View.VISIBLE);
		} else {
			mViewDetailLayout.setVisibility(View.INVISIBLE);
		}
		setControlViewVisibility(INVISIBLE);
	}
	

	public void setClipType(int type,boolean canSkip){
		// Types 0, and 4 with canSkip, get the skip label; types 1 and 3, and 4 without canSkip,
		// get the close label; any other type leaves the text unchanged.
		if (type == 0) {
			setSkipText("跳过");
		} else if (type == 1) {
			setSkipText("关闭");
		} else if (type == 4) {
			if (canSkip) {
				setSkipText("跳过");
			} else {
				setSkipText("关闭");
			}
		} else if (type == 3) {
			setSkipText("关闭");
		}
	}
	
	@Override
	protected void updateProgress(int progress, int duration) {
		try {
			// Integer division truncates to whole seconds: duration 15000 and progress 3000 ms
			// give 15 and 3, so the countdown shows 12 and the skip button is disabled; at
			// progress 5000 it turns enabled.
			progress /= 1000;
			duration /= 1000;
			int count = duration - progress;

			// A zero or negative remainder, such as at the very end or with a zero duration, still
			// shows 1.
			count = count > 0 ? count : 1;
			setCountDownText(count + "秒");
			
			//开屏广告中，可跳过要在倒计时启动后5秒才能跳过
			if (duration > 5 && progress < 5 && count > 5) {
				enableSkipText(false);
			} else {
				enableSkipText(true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
		}
	}

	@Override
	protected void createPlayer() {
		// Removing pending copies first means repeated createPlayer calls leave one pending 1006
		// and one pending 1007, at 3 s and 20 s.
		mVideoHandler.removeMessages(1006);
		mVideoHandler.removeMessages(1007);
		mVideoHandler.sendEmptyMessageDelayed(1006, 3000);
		mVideoHandler.sendEmptyMessageDelayed(1007, 20000);
		
		// Play is reported each time createPlayer runs, before the player instance is obtained.
		AdManager.getInstance(mContext).playReport(mAdData);
		
		// mIsContinue reuses the existing player instance; otherwise a new one is created.
		if (mIsContinue) {
			VivaPlayerInstance.getInstance(mContext);
		} else {
			VivaPlayerInstance.getNewInstance(mContext);
		}
		VivaPlayerInstance.setPlayerView(mPlayerView);
		VivaPlayerInstance.setPlayListener(this);

		// Render mode 1 and rotation 0 are reset on each call, then pushed to the instance
		// together with mPlayConfig.
		mCurrentRenderMode = 1;
		mCurrentRenderRotation = 0;
		VivaPlayerInstance.setRenderRotation(mCurrentRenderRotation);
		VivaPlayerInstance.setRenderMode(mCurrentRenderMode);
		VivaPlayerInstance.setConfig(mPlayConfig);
		audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		setVolumeIv(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	private void setSkipText(String text) {
		mSkipTv.setText(text);
	}
	
	private void enableSkipText(boolean enabled) {
		// A disabled TextView gets no clicks, so the listener set on an earlier enable does not
		// fire while disabled; each enable installs a fresh listener.
		mSkipTv.setEnabled(enabled);
		if (enabled) {
			mSkipTv.setTextColor(Color.parseColor("#ffffff"));
			mSkipTv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						// Skipping ends the clip through the listener's onDestroy.
						mListener.onDestroy();
					}
				}
			});
		} else {
			mSkipTv.setTextColor(Color.parseColor("#7fffffff"));
		}
	}

	private void setCountDownText(String text) {
		mCountDownTv.setText(text);
	}

	// mode 为 1 时全屏，显示返回按钮
	public void setScreenMode(int mode){
		mCurrentMode = mode;
		if (mode == 1) {
			mBackLayout.setVisibility(VISIBLE);
			mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_in"));
		} else {
			mBackLayout.setVisibility(GONE);
			mZoomIv.setImageResource(Utils.getDrawableId(mContext, "player_zoom_out"));
		}
	}
	
	@Override
	protected void hiddenController() {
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
		// The stream volume is read again so the icon matches any change made while paused.
		int value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		setVolumeIv(value);
		
		// In full screen the system UI is hidden again, but only when the context is an Activity.
		if (mCurrentMode == 1) {
			if (mContext instanceof Activity) {
				Utils.hideSystemUI(((Activity)mContext).getWindow());
			}
		}
	}
	
	@Override
	public void onViewDestroy() {
		VivaPlayerInstance.release();
	}


	@Override
	public void netStatus(Bundle bundle) {
	}
	
	@Override
	public void onVideoSizeChanged() {
	}
	
	@Override
	public void onNetChanged() {
		// Connectivity is checked before the stored net type; an empty type gets the same
		// no-network toast.
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		} 
		String net = AppConfigUtils.getNet(mContext);
		if (StringUtil.isNullOrEmpty(net)) {
			Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		} else if (net.equals("WIFI")) {
			Toast.makeText(mContext, "已切换至WIFI网络", Toast.LENGTH_SHORT).show();
			return;
		} else {
			Toast.makeText(mContext, "已切换至移动数据网络", Toast.LENGTH_SHORT).show();
			return;
		} 
	}

	@Override
	public void playEvent(int event, Bundle param) {
	}
	
	@Override
	public void onVolumnChanged() {
		// Uses its own AudioManager lookup rather than the audioManager field.
		AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);  
		int value = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		setVolumeIv(value);
		// Only volume changes not flagged by the volume click are stored as mLastVolumn.
		if (!VivaPlayerInstance.mManual) {
			VivaPlayerInstance.mLastVolumn = value;
		}
		VivaPlayerInstance.mManual = false;
	}
	
	private void setVolumeIv(int value) {
		int resource;
		if (value == 0) {
			resource = Utils.getDrawableId(mContext, "player_volume_off_selector");
		} else {
			resource = Utils.getDrawableId(mContext, "player_volume_selector");
		}
		mVolumeIv.setBackgroundResource(resource);
	}

	@Override
	public void reload() {
		if (mListener != null) {
			mListener.onReload();
		}
	}

}
