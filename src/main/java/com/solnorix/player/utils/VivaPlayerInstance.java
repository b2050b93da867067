/*
 * Process-wide static facade around one shared TXLivePlayer from the Tencent live SDK, plus the
 * player views stored in its public static fields. Callers obtain the player with getInstance or
 * getNewInstance, configure it through setConfig, setPlayerView, setPlayListener and the render
 * setters, then drive it with startPlay, pause, resume, seek and stopPlay. Most of those wrappers
 * do nothing while the player is null, and they print SDK exceptions rather than rethrow them.
 * Network, volume, screen and home events are forwarded to the registered views. release clears
 * both the player and mPlayerView, and a later getInstance then builds a fresh player.
 */
package com.solnorix.player.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.solnorix.player.widget.VivaOnairPlayerView;
import com.solnorix.player.widget.VivaPlayerAbstractVideoView;
import com.solnorix.player.widget.VivaPlayerView;

public class VivaPlayerInstance {

    /**
     * The player is null before the first getInstance or getNewInstance call and again after
     * release, which is exactly what isRelease reports.
     */
    private static TXLivePlayer mLivePlayer;

    /**
     * Muting saves the current music-stream volume in mLastVolumn and then sets the stream to 0;
     * unmuting restores the saved value. If the saved value is 0, unmuting uses a third of the
     * stream maximum instead, so a maximum of 15 restores to 5. Muting twice in a row saves 0 the
     * second time, which sends the next unmute to that fallback. A null context does nothing.
     */
    public static void setCurrentVolumn(Context context ,boolean mute) {
        if(context==null){
            return;
        }
        try {
            AudioManager am = (AudioManager)context.getSystemService(context.AUDIO_SERVICE);
            if(mute){
                mLastVolumn =am.getStreamVolume(am.STREAM_MUSIC);
                am.setStreamVolume(am.STREAM_MUSIC,0,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

            }else{
                if(mLastVolumn==0){
                    mLastVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/3;

                }
                am.setStreamVolume(am.STREAM_MUSIC, mLastVolumn, AudioManager.FLAG_ALLOW_RINGER_MODES);

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * The player is created once, with the first caller's context, and later calls return the same
     * object whatever context they pass.
     */
    public static TXLivePlayer getInstance(Context context) {
        if (mLivePlayer == null) {
            mLivePlayer = new TXLivePlayer(context);
            int version = Build.VERSION.SDK_INT;
        }

        return mLivePlayer;
    }



    /**
     * 在线互动居间播放器，先停止原来的
     */
    public static TXLivePlayer getNewInstance(Context context) {
        // An existing player is rewound to 0 and stopped so the caller gets it back in a stopped
        // state; otherwise a new one is created. Either way the single shared field is returned.
        if (mLivePlayer != null) {
            try {
                mLivePlayer.seek(0);
                mLivePlayer.stopPlay(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            mLivePlayer = new TXLivePlayer(context);
        }
        int version = Build.VERSION.SDK_INT;
        return mLivePlayer;
    }


    /**
     * After starting, mPlayerView resubscribes its shot socket at the position last stored by
     * setCurrentPosition and enables shots. This part runs even when there is no player.
     */
    public static void startPlay(String url ,int playtype) {
        if(mLivePlayer != null) {
            try {
                mLivePlayer.startPlay(url, playtype);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(mPlayerView != null) {
            mPlayerView.subscribeShotSocket(getCurrentPosition());
            mPlayerView.setShotEnable(true);
        }
    }

    public static void subscribeShotSocket(){
        if(mPlayerView != null) {
            mPlayerView.subscribeShotSocket(getCurrentPosition());
            mPlayerView.setShotEnable(true);
        }
    }

    public static void stopPlay(boolean b) {
        if(mLivePlayer != null) {
            try {
                mLivePlayer.stopPlay(b);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void resume() {

        if(mLivePlayer != null) {
            try {
                mLivePlayer.resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(mPlayerView != null) {
            mPlayerView.subscribeShotSocket(getCurrentPosition());
            mPlayerView.setShotEnable(true);
        }
    }
    /**
     * These public flags are shared with other classes; within this class only release touches
     * mIsManualPause, resetting it to false.
     */
    public static boolean mIsManualPause = false;
    public static boolean mManual = false;
    public static void pause() {
        if(mLivePlayer != null) {
            try {
                mLivePlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(mPlayerView != null) {
            mPlayerView .setShotEnable(false);
        }
    }

    public static void enableHardwareDecode(boolean b) {
        if(mLivePlayer != null) {
            try {
                mLivePlayer.enableHardwareDecode(b);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isPlaying() {
        if(mLivePlayer != null) {
            try {
                return mLivePlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The shot socket is resubscribed at progress multiplied by 1000, so seek(12) subscribes it at
     * 12000.
     */
    public static void seek(int progress) {
        if(mLivePlayer != null) {
            try {
                mLivePlayer.seek(progress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(mPlayerView != null) {
            mPlayerView.subscribeShotSocket(progress * 1000);
        }
    }

	public static void onViewPause() {
		if(mPlayerView != null){
			mPlayerView.onViewPause();
		}
	}

	public static void onViewResume() {
		if(mPlayerView != null){
			mPlayerView.onViewResume();
		}
	}

	public static void onViewDestroy() {

		if(mPlayerView != null){

			mPlayerView.onViewDestroy();
		}
	}

	private static long mLastNetChangedTime = 0L;
	/**
	 * An event less than 1000 ms after the last accepted one is dropped. An accepted event goes to
	 * both mPlayerView and mOnAirPlayerView, each in its own try, so a failure in one still lets
	 * the other run.
	 */
	public static void onNetChanged() {
		if((System.currentTimeMillis() - mLastNetChangedTime) < 1000){
			return;
		}
		mLastNetChangedTime = System.currentTimeMillis();

		if(mPlayerView != null){
			try {
				mPlayerView.onNetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(mOnAirPlayerView != null){
			try {
				mOnAirPlayerView.onNetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	public static boolean isShareControl = false;
	public static int volumnChangeSize = 0;
	/**
	 * A single try covers all three views, so an exception from one of them skips the views after
	 * it.
	 */
	public static void onVolumnChanged() {

		try {
			if(mPlayerView != null){
				mPlayerView.onVolumnChanged();
			}

			if(mLastPlayerView != null){
				mLastPlayerView.onVolumnChanged();
			}

			if(mCurrentPlayerView != null){
				mCurrentPlayerView.onVolumnChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onEnterHome() {

		if(mPlayerView != null) {
			try {
				mPlayerView.onEnterHome();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public static void onScreenOn() {
		if(mPlayerView != null) {
			try {
				mPlayerView.onScreenOn();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	public static void onScreenOff() {

		if(mPlayerView != null) {
			try {
				mPlayerView.onScreenOff();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void onUserPresent() {

		if(mPlayerView != null) {
			try {
				mPlayerView.onUserPresent();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Sends mPlayerView the same onEnterHome call as onEnterHome above.
	 */
	public static void onBackInit(){
		if(mPlayerView != null){
			try{
				mPlayerView.onEnterHome();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	public static boolean isBizMediaPlaying() {
		return mIsBizMediaPlay;
	}
	
	public static void setBizMediaPlaying(boolean bizPlaying) {
		mIsBizMediaPlay = bizPlaying;
	}
	
	private static boolean mIsBizMediaPlay = false;

	public static boolean isRelease(){
		if(mLivePlayer == null){
			return true;
		}
			return false;
	}

	/**
	 * Views are registered by assigning these public fields directly, and the lifecycle, shot and
	 * size forwards in this class reach only the views stored here and in mOnAirPlayerView.
	 */
	public static VivaPlayerAbstractVideoView mPlayerView;
	public static VivaPlayerAbstractVideoView mLastPlayerView;
	public static VivaPlayerView mCurrentPlayerView;

	public static void setBarrageHost(String host) {
		if(mPlayerView != null){
			mPlayerView.setBarrageHost(host);;
		}
	}

	public static VivaOnairPlayerView mOnAirPlayerView;

    public static void curlup(final boolean b) {
		if(mOnAirPlayerView != null){
			mOnAirPlayerView.curlUp(b);;
		}
    }

	public static void curlDown(boolean b) {
		if(mOnAirPlayerView != null){
			mOnAirPlayerView.curlDown(b);;
		}
	}

	private static int mCurrentPosition;
	public static int getCurrentPosition() {
		return mCurrentPosition;
	}
	
	public static void setCurrentPosition(int position){
		mCurrentPosition = position;
	}

	private static int mVideoHeight;
	private static int mVideoWidth;
	public static int getVideoHeight() {
		return mVideoHeight;
	}
	public static int getVideoWidth() {
		return mVideoWidth;
	}
	/**
	 * mPlayerView is notified only when the width or height differs from the stored values, and
	 * both are stored afterwards. For example, repeated 1280x720 reports after the first trigger
	 * no further callbacks. Both values start at 0.
	 */
	public static void setVideoSize(int videoWidth, int videoHeightt) {
		if(mVideoHeight != videoHeightt || mVideoWidth != videoWidth){
			if(mPlayerView != null){
				mPlayerView.onVideoSizeChanged();
			}
		}
		mVideoHeight = videoHeightt;
		mVideoWidth = videoWidth;
	}

	public static void setConfig(TXLivePlayConfig playConfig) {
    	if(mLivePlayer != null){
    		try {
				mLivePlayer.setConfig(playConfig);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }

	public static void setMute(boolean isMute) {
		if(mLivePlayer != null){
    		try {
				mLivePlayer.setMute(isMute);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
	}

	/**
	 * The parameter shadows the static mPlayerView field, so this only binds the SDK render view
	 * to the player. The registered player view is left unchanged, and a null player or view is
	 * ignored.
	 */
	public static void setPlayerView(TXCloudVideoView mPlayerView) {
		if(mLivePlayer != null && mPlayerView != null){
			try {
				mLivePlayer.setPlayerView(mPlayerView);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
	}

	public static void setPlayListener(ITXLivePlayListener listener) {
		if(mLivePlayer != null && listener != null){
    		try {
				mLivePlayer.setPlayListener(listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
	}

	public static void setRenderMode(int mCurrentRenderMode) {
		if(mLivePlayer != null){
    		try {
				mLivePlayer.setRenderMode(mCurrentRenderMode);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
	}

	public static void setRenderRotation(int mCurrentRenderRotation) {
		if(mLivePlayer != null){
    		try {
				mLivePlayer.setRenderRotation(mCurrentRenderRotation);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
	}

	/**
	 * The player is paused, its listener is detached before stopPlay runs, and only then is the
	 * field cleared. These calls are not wrapped in try as the other wrappers are.
	 * mLastPlayerView, mCurrentPlayerView and mOnAirPlayerView keep their values.
	 */
	public static void release() {
		mIsManualPause = false;
		if(mLivePlayer != null){
			mLivePlayer.pause();
			mLivePlayer.setPlayListener(null);
			mLivePlayer.stopPlay(true);
			mLivePlayer = null;
		}
		
		if(mPlayerView != null){
			mPlayerView.destroyPlayView();
			mPlayerView = null;
		}
		
		mCurrentPosition = 0 ;
	}
	
	/**
	 * Stops the player and detaches its listener but keeps the instance, so isRelease stays false
	 * and getInstance returns the same player.
	 */
	public static void reloadStatus(){
		if(mLivePlayer != null){
			mLivePlayer.setPlayListener(null);
			mLivePlayer.stopPlay(true);
		}
		
	}

    /**
     * Holds the volume saved by setCurrentVolumn when muting; 0 makes the next unmute use a third
     * of the maximum.
     */
    public static int mLastVolumn= 0;

}
