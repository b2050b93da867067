/*
 * Plays a splash-screen video ad whose path comes separately through setVideoSource, with only a
 * volume toggle and a tap-anywhere callback. createPlayer sets up a fresh shared player, forces
 * the stored volume flag on and reads the current volume. prepared then shows the volume icon, the
 * Wi-Fi tip and an optional background image, and sizes the video. Taps on the root view go to the
 * OnSurfaceClickListener, and both onViewDestroy and detaching from the window release the shared
 * player, remove the view and clear the volume flag.
 */
package com.solnorix.player.widget;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.api.AdApi;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.ImageUtils;
import com.solnorix.utils.Utils;

import viva.reader.util.StringUtil;

public class VivaOpenAdPlayerView extends VivaPlayerAbstractVideoView {
	private ImageView mVolumeIv;
	private RelativeLayout mVolumeLayout;
	private ImageView mBackGroundIv;
	private TextView mWifiTipsTv;

	private String mVideoSource; // 视频地址
	private AudioManager audioManager;

	/**
	 * With no listener set, taps on the root view are ignored.
	 */
	public void setOnSurfaceClickListener(OnSurfaceClickListener mClickListener) {
		mOnSurfaceClickListener = mClickListener;
	}

	public VivaOpenAdPlayerView(Context context) {
		super(context);
	}

	public VivaOpenAdPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutId() {
		return Utils.getLayoutId(mContext, "ad_open_player_view");
	}

	@Override
	protected void initViews() {

		mRootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnSurfaceClickListener != null) {
					mOnSurfaceClickListener.onClick();
				}
			}
		});

		mVolumeIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_volume"));

		mVolumeLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_volume"));

		mBackGroundIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_background_picture"));

		mWifiTipsTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_wifi_tip"));

		mVolumeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Raised before the volume changes so the next onVolumnChanged leaves mLastVolumn
				// alone; the icon flips to off when the volume was non-zero and to on when it was
				// zero.
				VivaPlayerInstance.mManual = true;

				int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				// 存储音量设置标示
				VivaPlayerInstance.setCurrentVolumn(mContext, volume != 0 ? true : false);
				if (volume != 0) {
					mVolumeIv.setBackgroundResource(Utils.getDrawableId(mContext, "ad_open_volumn_off"));
				} else {
					mVolumeIv.setBackgroundResource(Utils.getDrawableId(mContext, "ad_open_volumn_on"));
				}
			}
		});
	}

	@Override
	public void setAdData(AdData adData) {
		// Only stores the ad data, which onVideoSizeChanged and prepared read later; playback
		// starts in setVideoSource.
		mAdData = adData;
	}

	public void setVideoSource(String path) {
		mVideoSource = path;
		VivaPlayerInstance.startPlay(mVideoSource, getPlayType(mVideoSource, 3));
	}

	@Override
	public void setVideoHeight(int height) {
		mHeight = 0;
	}

	@Override
	protected void createPlayer() {
		// Clearing the pending 1006 and 1007 messages before posting them again keeps repeated
		// calls from queueing duplicates.
		mVideoHandler.removeMessages(1006);
		mVideoHandler.removeMessages(1007);
		mVideoHandler.sendEmptyMessageDelayed(1006, 3000L);
		mVideoHandler.sendEmptyMessageDelayed(1007, 20000L);

		AdManager.getInstance(mContext).playReport(mAdData);
		VivaPlayerInstance.getNewInstance(mContext);
		VivaPlayerInstance.setPlayerView(mPlayerView);
		VivaPlayerInstance.setPlayListener(this);

		mCurrentRenderMode = 1;
		mCurrentRenderRotation = 0;
		VivaPlayerInstance.setRenderRotation(mCurrentRenderRotation);
		VivaPlayerInstance.setRenderMode(mCurrentRenderMode);
		VivaPlayerInstance.setConfig(mPlayConfig);

		// mManual is raised before the volume flag is set on, so the resulting volume callback
		// does not overwrite mLastVolumn.
		VivaPlayerInstance.mManual = true;
		VivaPlayerInstance.setCurrentVolumn(mContext, true);

		// audioManager is assigned only here, yet onViewResume, onVolumnChanged and the volume
		// click read it, so createPlayer must run first.
		audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		setVolumeIv(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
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
		setVolumeIv(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Override
	public void onViewDestroy() {
		VivaPlayerInstance.release();
		removeFromSuperView();

		// Cleared after release so the stored volume flag does not stay on once the splash ad is
		// gone.
		VivaPlayerInstance.setCurrentVolumn(mContext, false);
	}

	@Override
	public void onNetChanged() {
	}

	@Override
	public void onVideoSizeChanged() {
		int videoHeight = VivaPlayerInstance.getVideoHeight();
		int videoWidth = VivaPlayerInstance.getVideoWidth();

		int screenWidth = AppConfigUtils.getScreenWidth();
		int screenHeight = AppConfigUtils.getScreenHeight();

		// A zero dimension means the size is not available; returning here also avoids dividing by
		// zero below.
		if (videoHeight == 0 || videoWidth == 0) {
			return;
		}

		if (mPlayerView != null) {
			int layoutHeight;
			// The "full" theme fits the video inside the screen using the smaller scale: 1920x1080
			// on a 1080x1920 screen gives 0.5625 against about 1.78, so the view is 1080x607.
			// Other themes fill the screen width, so 640x360 on a 1080-wide screen gives
			// 1080*360/640 = 607.
			if (mAdData.splash_theme != null && mAdData.splash_theme.equals("full")) {
				float scaleWidth = (float) screenWidth / (float) videoWidth;
				float scaleHeight = (float) screenHeight / (float) videoHeight;
				if (scaleWidth < scaleHeight) {
					screenWidth = (int) (videoWidth * scaleWidth);
					layoutHeight = (int) (videoHeight * scaleWidth);
				} else {
					screenWidth = (int) (videoWidth * scaleHeight);
					layoutHeight = (int) (videoHeight * scaleHeight);
				}
			} else {
				layoutHeight = screenWidth * videoHeight / videoWidth;
			}
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, layoutHeight);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			mPlayerView.setLayoutParams(layoutParams);
		}
	}

	@Override
	protected void hiddenController() {

	}

	@Override
	protected void prepared() {
		super.prepared();

		mVolumeIv.setVisibility(View.VISIBLE);
		mWifiTipsTv.setVisibility(View.VISIBLE);

		// The background image is shown only for a non-empty image URL and is loaded through
		// ImageUtils with mHandler.
		String imageUrl = AdApi.getInstance(mContext).getImageUrl(mAdData);
		if (StringUtil.isNullOrEmpty(imageUrl)) {
			mBackGroundIv.setVisibility(View.GONE);
		} else {
			mBackGroundIv.setVisibility(View.VISIBLE);
			ImageUtils.show(mContext, imageUrl, mHandler, mBackGroundIv);
		}

		// Sizing also runs here, so the view is laid out once playback is prepared rather than
		// only on a later size-change callback.
		onVideoSizeChanged();
	}

	@Override
	public void netStatus(Bundle bundle) {
	}

	@Override
	public void playEvent(int event, Bundle bundle) {
	}

	@Override
	protected void updateProgress(int position, int duration) {
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching repeats the destroy steps, so the player is released even if onViewDestroy was
		// never called.
		VivaPlayerInstance.release();
		removeFromSuperView();

		VivaPlayerInstance.setCurrentVolumn(mContext, false);
	}

	public interface OnSurfaceClickListener {
		void onClick();
	}

	private VivaOpenAdPlayerView.OnSurfaceClickListener mOnSurfaceClickListener;

	@Override
	public void onVolumnChanged() {
		int volumn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		setVolumeIv(volumn);
		// mLastVolumn records only changes not flagged as manual; the reset makes the flag cover a
		// single callback.
		if (!VivaPlayerInstance.mManual) { // 非手动调解
			VivaPlayerInstance.mLastVolumn = volumn;
		}
		VivaPlayerInstance.mManual = false; // 重置
	}

	private void setVolumeIv(int volume) {
		if (volume == 0) {
			mVolumeIv.setBackgroundResource(Utils.getDrawableId(mContext, "ad_open_volumn_off"));
		} else {
			mVolumeIv.setBackgroundResource(Utils.getDrawableId(mContext, "ad_open_volumn_on"));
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
