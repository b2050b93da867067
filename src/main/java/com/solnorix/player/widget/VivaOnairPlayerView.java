/*
 * Hosts the player screen for one video model and switches between a live view and an on-demand
 * view inside a single container, depending on the model's status. setVivaOnAirVideo fills the
 * title, cover and duration, then startPlay checks the status and the network, shows the loading
 * spinner and builds the matching child view. That child view's listener sends prepare, complete
 * and reload events back here: videoPrepared hides the overlays through the handler, and reload or
 * backToInit returns the screen to a retry or idle layout. Shared state is the single child-view
 * reference plus the collapse, pause, live-ended and cellular-hint flags, and the model must be
 * set before startPlay, backToInit, reload or switchOnAir run.
 */
package com.solnorix.player.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.R;
import com.solnorix.player.model.VivaOnAirVideo;
import com.solnorix.player.utils.VivaPlayerConfigUtil;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CircleImageView;

import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;

/**
 * Wraps the inflated layout as its only direct child and registers itself in VivaPlayerInstance as
 * the current on-air player view.
 */
public class VivaOnairPlayerView extends RelativeLayout {

	private final static String TAG = "VivaOnairPlayerView";

    /**
     * Host callbacks. Most are relayed from the child views' listeners, while onUsingCellularNet
     * comes from startPlay and onGetDemandVideo from stopOnAir.
     */
    public static interface VivaOnairPlayerViewListener {

		/**
		 * 使用非Wifi网络并加载视频（仅触发一次）
		 */
        void onUsingCellularNet();

		/**
		 * 直播结束时触发，获取点播视频
		 */
        void onGetDemandVideo();

		/**
		 * 返回
		 */
        void onBack();

		/**
		 * 当前视频/直播开始播放，隐藏loading时触发
		 */
        void playerStart();

		/**
		 * 按钮切换全屏幕
		 */
        void onZoomIn();

		/**
		 * 按钮切换非全屏幕
		 */
        void onZoomOut();

		/**
		 * 切换到首页
		 */
        void onEnterHome();

		/**
		 * 网络发生改变
		 */
        void onNetChanged(String from);

		/**
		 * 打开弹幕模式
		 */
        void onShotOpen();

		/**
		 * 关闭弹幕模式
		 */
        void onShotClose();

		/**
		 * 滚动至当前位置
		 * @param second 秒
		 */
        void seekTo(int second);

		/**
		 * 开启屏幕
		 */
        void onScreenOn();

		/**
		 * 关闭屏幕
		 */
        void onScreenOff();

		/**
		 * 解锁屏幕
		 */
        void onUserPresent();
    }

    /**
     * May stay null; every call through it is null-checked, so the view works without a host.
     */
    private VivaOnairPlayerViewListener mListener;
	/**
	 * Cleared on detach and restored on attach; startPlay, onNetChanged and the gift branch of
	 * sendShot return early while it is null.
	 */
	private Context mContext;
	/** 高度 */
	private int mHeight;
	
	/** 根布局 */
	private View mRootView;
	/** 视频截图 */
	private ImageView mCoverIv;
	/** 视频开始播放图片 */
	private ImageView mStartIv;
	/** 视频开始播放 */
	private RelativeLayout mStartLayout;
	/** 视频时长 */
	private TextView mDurationTv;
	/** 视频时长布局 */
	private LinearLayout mDurationLayout;
	/** loading */
	private CircleImageView mCircleImageView;
	/** 刷新*/
	private ImageView mReloadIv;
	/** 返回布局 */
	private RelativeLayout mBackLayout;
	/** 返回在顶层的布局 */
	private RelativeLayout mBackTopLayout;
	/** 标题*/
	private TextView mTitleTv;
	
	/** 视频布局 */
	private RelativeLayout mVideoLayout;

	/** 付费布局 */
	private FrameLayout pay_layout;

	/**
	 * Read by almost every method; startPlay and onNetChanged check it for null, but backToInit,
	 * reload and switchOnAir dereference it directly.
	 */
	private VivaOnAirVideo mVivaOnAirVideo;
	/** 直播播放视图 */
	private VivaPlayerOnAirView mOnAirView;
	/** 点播播放视图 */
	private VivaPlayerOnDemandView mOnDemandView;
	
	/** 是否已提示使用流量 */
	private boolean mHasCellularHint = false;
	
	/** 是否收缩状态 */
	private boolean mIsCurlUp = false;
	
	/** 保存刷新按钮上次的显示状态 */
	private int mLastRefreshLayoutVisibility;
	
	/** 保存开始布局上次的显示状态 */
	private int mLastStartLayoutVisibility;
	
	/** 标志页面被切换到后台时 视频暂停状态 */
	private boolean mIsPause = false;
	
	/**
	 * Bound to the looper of the constructing thread; what 0 is its only handled message, posted
	 * by videoPrepared, so the overlays are hidden after the current callback returns.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			switch (msg.what) {
			// 视频可以播放了
			case 0:
				mCircleImageView.stop();
				// 隐藏控制栏
				mDurationLayout.setVisibility(View.GONE);
				mStartLayout.setVisibility(View.GONE);
				mBackTopLayout.setVisibility(View.GONE);
				mReloadIv.setVisibility(View.GONE);
				
				mCoverIv.clearAnimation();
				mCoverIv.setVisibility(View.GONE);
				
				// Tells the host playback has begun only after the spinner, cover and control
				// overlays are gone.
				if (mListener != null) {
					mListener.playerStart();
				}
				break;
			default:
				break;
			}
        }
    };
    
    /** 直播或回放是否正在重试 */
    private boolean mIsInReload = false;
    
    /** 直播是否已经结束，播放点播视频 */
    private boolean mIsOnairEnd = false;
    
    /** 弹幕是否可用 */
    private boolean mIsShotIvEnable = true;
    
	/**
	 * Both constructors record the context before initViews, because the layout and id lookups
	 * inside it use mContext.
	 */
	public VivaOnairPlayerView(Context context) {
		super(context);
		mContext = context;
		initViews();
	}
	
	public VivaOnairPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews();
	}
	
	/**
	 * Dropping the context here makes the context-dependent methods no-ops until the view is
	 * attached again.
	 */
	@Override
    protected void onDetachedFromWindow() {
	    super.onDetachedFromWindow();
	    mContext = null;
    }

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mContext = getContext();
	}

	/**
	 * Looks up the layout and every id by resource name through Utils. It then attaches the root
	 * to this view, so the most recently constructed instance replaces the static registration.
	 */
	private void initViews() {
		VivaLog.e("VIVA_SDK--" + TAG, "initViews()");
		VivaPlayerInstance.mOnAirPlayerView = this;
		// Inflating with a null parent ignores the XML root's layout params; addView below applies
		// this RelativeLayout's defaults instead.
		mRootView = LayoutInflater.from(mContext).inflate(Utils.getLayoutId(mContext, "player_onairplayer_view"), null);
		
		mCoverIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_cover"));
		mStartLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_start"));
		mStartIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_start"));
		mDurationTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_video_duration"));
		mDurationLayout = (LinearLayout) mRootView.findViewById(Utils.getId(mContext, "layout_duration"));
		mCircleImageView = (CircleImageView) mRootView.findViewById(Utils.getId(mContext, "iv_progress"));
		pay_layout = (FrameLayout) mRootView.findViewById(Utils.getId(mContext, "pay_layout"));
		mCircleImageView.setResource(Utils.getDrawableId(mContext, "player_new_loading"));
		mReloadIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_refresh"));
		mStartLayout.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				// startPlay shows the start layout with the start icon hidden while loading, so
				// this check ignores taps on the layout during loading.
				if (mStartIv.getVisibility() == VISIBLE) {
					startPlay();
				}
            }
		});
		mReloadIv.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				// Retrying goes through the same startPlay checks as a first start, including the
				// network and cellular checks.
				if (mReloadIv.getVisibility() == VISIBLE) {
					startPlay();
				}
            }
		});
		
		
		mBackTopLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_back_top"));
		mBackLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_back"));
		mBackLayout.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				if (mListener != null) {
					mListener.onBack();
				}
            }
		});
		mTitleTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_video_title"));
		
		mVideoLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_video"));
	    addView(mRootView);
	}

	// 监听按钮，点击集合
	// ############################################################################
	// ############################################################################
	// ############################################################################
	/**
	 * 播放
	 */
	public void startPlay() {
		// Order matters: the model and context checks, then INITED handling, then the network
		// checks, then the cellular hint, and only after all of these the view is built.
		VivaLog.e("VIVA_SDK--" + TAG, "startPlay()");
		if (mVivaOnAirVideo == null || StringUtil.isNullOrEmpty(mVivaOnAirVideo.videoStatus)) {
			return;
		}

		if (mContext == null) {
			return;
		}

		// Cleared on every attempt; reload is the only place that sets it to true.
		mIsInReload = false;
		final String videoStatus = mVivaOnAirVideo.videoStatus;
		// 备播计划状态
		if (videoStatus.equals("INITED")) {
			if (VivaPlayerInstance.mPlayerView != null) {
				VivaPlayerInstance.mPlayerView.removeFromSuperView();
			}
			VivaPlayerInstance.release();
			mStartIv.setVisibility(View.GONE);
			mDurationLayout.setVisibility(View.GONE);
			mReloadIv.setVisibility(View.GONE);
			mStartLayout.setVisibility(View.GONE);
			mVideoLayout.setVisibility(View.INVISIBLE);
			mCoverIv.setVisibility(View.VISIBLE);
			mBackTopLayout.setVisibility(View.VISIBLE);
			return;
		}

		// Two separate checks: the connectivity state and the configured net type string; either
		// failing shows the same toast and aborts.
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}

		String netType = AppConfigUtils.getNet(mContext);
		if (StringUtil.isNullOrEmpty(netType)) {
			Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}

		// With a listener, the first non-WIFI attempt only notifies the host and returns; a second
		// call finds the flag set, shows the data-network toast and falls through to play. Without
		// a listener the toast shows on every call.
		if (!netType.equals("WIFI")) {
			if (!mHasCellularHint && mListener != null) {
				mHasCellularHint = true;
				mListener.onUsingCellularNet();
				return;
			} else {
				Toast.makeText(mContext, "正在使用数据网络", Toast.LENGTH_SHORT).show();
			}
		}
		// Detaches the shared player view from any previous parent before a new child view is
		// created.
		if (VivaPlayerInstance.mPlayerView != null) {
			VivaPlayerInstance.mPlayerView.removeFromSuperView();
		}
		mStartIv.setVisibility(View.GONE);
		mDurationLayout.setVisibility(View.GONE);
		mReloadIv.setVisibility(View.GONE);
		mCoverIv.setVisibility(View.VISIBLE);
		mBackTopLayout.setVisibility(View.VISIBLE);
		// The start layout stays visible to hold the spinner while its icon is gone, which the
		// click guard in initViews relies on.
		mStartLayout.setVisibility(View.VISIBLE);
		
		mCircleImageView.setVisibility(View.VISIBLE);
		mCircleImageView.start();
		
		mVideoLayout.setVisibility(View.VISIBLE);
		
		// Only STARTED selects the live view; every other status, STOPPED included, plays the
		// recorded URL in the on-demand view.
		if (videoStatus.equals("STARTED")) {
			/** 直播 */
			initOnAirView();
		} else {
			/** 点播 */
			initOnDemandVideoView();
		}
	}

	/** 设置付费计时 */
	public void setShowPayTime(){
		// Forwards to whichever child view exists; without one the call does nothing.
		if (mOnAirView != null) {
			mOnAirView.setIsPay();
		}

		if (mOnDemandView != null) {
			mOnDemandView.setIsPay();
		}
	}

	/**
	 * 视频加载成功，由直播或点播监听的{@link VivaPlayerAbstractVideoView.VivaPlayerAbstractVideoListener#onPrepared()}触发
	 */
	private void videoPrepared() {
		VivaLog.e("VIVA_SDK--" + TAG, "videoPrepared()");
		// The message is queued, so the container becomes visible immediately while the overlays
		// are hidden on the handler's turn.
		mHandler.sendEmptyMessage(0);
		mVideoLayout.setVisibility(View.VISIBLE);
		// 聊天触发收起或页面不可见时，暂停视频
		if (mIsCurlUp || mIsPause) {
			if (VivaPlayerInstance.isPlaying()) {
				VivaPlayerInstance.onViewPause();
			}
		}
	}

	/**
	 * 用于直播停止或播放完成后回到初始页面
	 */
	public void backToInit() {
		// Needs mVivaOnAirVideo to be set; it restores the idle layout with the start icon and
		// cover visible and the spinner gone.
		VivaPlayerInstance.reloadStatus();
		mStartLayout.setVisibility(View.VISIBLE);
		mVideoLayout.setVisibility(View.INVISIBLE);
		mCoverIv.setVisibility(View.VISIBLE);
		mBackTopLayout.setVisibility(View.VISIBLE);
		mStartIv.setVisibility(View.VISIBLE);
		mCircleImageView.setVisibility(View.GONE);

		// The duration source depends on the room type: ONAIR uses videoDuration, while ALI and
		// TENCENT both use aliVideoDuration; otherwise the label is hidden.
		if (mVivaOnAirVideo.liveRoomType==VivaPlayerConfigUtil.ROOM_TYPE_ONAIR &&!StringUtil.isNullOrEmpty(mVivaOnAirVideo.videoDuration)) {
			mDurationLayout.setVisibility(View.VISIBLE);
			mDurationTv.setText(mVivaOnAirVideo.videoDuration);
		} else if (mVivaOnAirVideo.liveRoomType==VivaPlayerConfigUtil.ROOM_TYPE_ALI && !StringUtil.isNullOrEmpty(mVivaOnAirVideo.aliVideoDuration)) {
			mDurationLayout.setVisibility(View.VISIBLE);
			mDurationTv.setText(mVivaOnAirVideo.aliVideoDuration);
		}else if (mVivaOnAirVideo.liveRoomType==VivaPlayerConfigUtil.ROOM_TYPE_TENCENT && !StringUtil.isNullOrEmpty(mVivaOnAirVideo.aliVideoDuration)) {
			mDurationLayout.setVisibility(View.VISIBLE);
			mDurationTv.setText(mVivaOnAirVideo.aliVideoDuration);
		} else {
			mDurationLayout.setVisibility(View.GONE);
		}
		mReloadIv.setVisibility(View.GONE);
		// Only the references are dropped; the old child view keeps its listener and stays in
		// mVideoLayout until the next init or its onDestroy empties the container.
		mOnAirView = null;
		mOnDemandView = null;
	}

	/**
	 * 重新加载，由直播或点播监听的onComplete()、onReload()回调触发
	 */
	private void reload() {
		// 直播已结束时不重试
		if (mIsOnairEnd) {
			mIsOnairEnd = false;
			return;
		}

		// Clearing messages and listeners stops the discarded view from firing further callbacks
		// into this one.
		if (mOnDemandView != null) {
			mOnDemandView.removeAllMessages();
			mOnDemandView.setListener(null);
		}

		if (mOnAirView != null) {
			mOnAirView.removeAllMessages();
			mOnAirView.setListener(null);
		}
		mIsInReload = true;
		mOnAirView = null;
		mOnDemandView = null;

		// While collapsed, every control is made INVISIBLE, which keeps its space, and the retry
		// icon stays hidden as well.
		if (mIsCurlUp) {
			mStartLayout.setVisibility(View.INVISIBLE);
			mVideoLayout.setVisibility(View.INVISIBLE);
			mCoverIv.setVisibility(View.VISIBLE);
			mBackTopLayout.setVisibility(View.VISIBLE);
			mStartIv.setVisibility(View.INVISIBLE);
			mDurationLayout.setVisibility(View.INVISIBLE);
			
			//此处置为gone
			mCircleImageView.setVisibility(View.GONE);
			mReloadIv.setVisibility(View.INVISIBLE);
		} else {
			mStartLayout.setVisibility(View.INVISIBLE);
			mVideoLayout.setVisibility(View.INVISIBLE);
			mCoverIv.setVisibility(View.VISIBLE);
			mBackTopLayout.setVisibility(View.VISIBLE);
			mStartIv.setVisibility(View.VISIBLE);
			mCircleImageView.setVisibility(View.GONE);
			mReloadIv.setVisibility(View.VISIBLE);
			if (mVivaOnAirVideo.liveRoomType==VivaPlayerConfigUtil.ROOM_TYPE_ONAIR && !StringUtil.isNullOrEmpty(mVivaOnAirVideo.videoDuration)) {
				mDurationLayout.setVisibility(View.VISIBLE);
			} else {
				mDurationLayout.setVisibility(View.GONE);
			}
			if (mVivaOnAirVideo.liveRoomType==VivaPlayerConfigUtil.ROOM_TYPE_ALI && !StringUtil.isNullOrEmpty(mVivaOnAirVideo.aliVideoDuration)) {
				mDurationLayout.setVisibility(View.VISIBLE);
			} else if (mVivaOnAirVideo.liveRoomType==VivaPlayerConfigUtil.ROOM_TYPE_TENCENT && !StringUtil.isNullOrEmpty(mVivaOnAirVideo.aliVideoDuration)) {
				mDurationLayout.setVisibility(View.VISIBLE);
			} else {
				mDurationLayout.setVisibility(View.GONE);
			}
		}
		VivaPlayerInstance.reloadStatus();
	}

	// 初始化视频控制
	// ############################################################################
	// ############################################################################
	// ############################################################################
	/**
	 * 初始化直播界面
	 */
	private void initOnAirView() {
		// 回收点播控件
		if (mOnDemandView != null) {
			mOnDemandView.removeAllMessages();
			mOnDemandView = null;
		}
		
		//回收直播控件
		if (mOnAirView != null) {
			mOnAirView.removeAllMessages();
			mOnAirView = null;
		}
		
		VivaLog.e("VIVA_SDK--" + TAG, "initOnAirView()_初始化直播");
		mVideoLayout.removeAllViews();
		// Uses mContext, which startPlay has already checked for null, so detachment cannot reach
		// this point through startPlay.
		mOnAirView = new VivaPlayerOnAirView(mContext);
		mOnAirView.create();
		mVideoLayout.addView(mOnAirView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Passes the stored shot flag so a view built after setShotEnable starts in the same
		// state.
		mOnAirView.setShowShot(mVivaOnAirVideo, mIsShotIvEnable);

		// The live view plays aliLiveRtmpUrl, which switchOnAir() also updates with the new URL.
		mOnAirView.setVideoSource(mVivaOnAirVideo.aliLiveRtmpUrl);
		// A missing title becomes an empty string rather than null.
		mOnAirView.setVideoTitle(StringUtil.isNullOrEmpty(mVivaOnAirVideo.videoTitle) ? "" : mVivaOnAirVideo.videoTitle);
		mOnAirView.setVideoHeight(mVivaOnAirVideo.videoPHeight);
		
		// Relays back and shot toggles from the player's own controls to the host.
		mOnAirView.setOnAirPlayerListener(new VivaPlayerOnAirBaseView.OnAirPlayerListener() {
			@Override
			public void onBack() {
				if (mListener != null) {
					mListener.onBack();
				}
			}

			@Override
            public void onShotOpen() {
				if (mListener != null) {
					mListener.onShotOpen();
				}
            }

			@Override
            public void onShotClose() {
				if (mListener != null) {
					mListener.onShotClose();
				}
            }
		});

		// Both completion and reload route to reload, so a live stream that stops or fails shows
		// the retry layout, unless stopOnAir flagged its end.
		mOnAirView.setListener(new VivaPlayerAbstractVideoView.VivaPlayerAbstractVideoListener() {

			@Override
			public void onPrepared() {
				VivaLog.e("VIVA_SDK--" + TAG, "mOnAirView_onPrepared()");
				videoPrepared();
			}

			@Override
			public void onZoomIn() {
				if (mListener != null) {
					mListener.onZoomIn();
				}
			}

			// Releases the shared player and empties the container while keeping the mOnAirView
			// reference.
			@Override
            public void onDestroy() {
				VivaPlayerInstance.release();
				mVideoLayout.removeAllViews();
            }

			
			@Override
			public void onZoomOut() {
				if (mListener != null) {
					mListener.onZoomOut();
				}
			}
			@Override
            public void onComplete() {
				reload();
            }
			@Override
            public void onReload() {
				reload();
            }

			public void onEnterHome() {
			if (mListener != null) {
					mListener.onEnterHome();
				}
            }
			
			// The live view does not relay removal or seek events.
			@Override
            public void onRemoveFromSuperView() {
            }
			
			@Override
            public void onSeekTo(int second) {
            }
			
			 @Override
		    public void onNetChanged(String from) {
		        if (mListener != null) {
					mListener.onNetChanged(from);
				}
		    }

			@Override
			public void onScreenOn() {
				if (mListener != null) {
					mListener.onScreenOn();
				}
			}

			@Override
			public void onScreenOff() {
				if (mListener != null) {
					mListener.onScreenOff();
				}
			}

			@Override
			public void onUserPresent() {
				if (mListener != null) {
					mListener.onUserPresent();
				}
			}

		});
	}

	/**
	 * 直播关闭
	 */
	public void stopOnAir() {
		// The flag is set before anything else so that reload, if triggered by the stream ending,
		// does nothing. zoomIn must run before backToInit, which nulls the child references zoomIn
		// uses.
		mIsOnairEnd = true;
		zoomIn();
		backToInit();
		if (mListener != null) {
			// The host is then asked to supply the on-demand video for the ended broadcast.
			mListener.onGetDemandVideo();
		}
	}
	
	/**
	 * 初始化点播界面
	 */
	private void initOnDemandVideoView() {
		// 回收点播控件
		if (mOnDemandView != null) {
			mOnDemandView.removeAllMessages();
			mOnDemandView = null;
		}
		
		//回收直播控件
		if (mOnAirView != null) {
			mOnAirView.removeAllMessages();
			mOnAirView = null;
		}
		mVideoLayout.removeAllViews();
		mOnDemandView = new VivaPlayerOnDemandView(mContext);
		mOnDemandView.create();
		mVideoLayout.addView(mOnDemandView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
		mOnDemandView.setShowShot(mVivaOnAirVideo, mIsShotIvEnable);
		
		mOnDemandView.setVideoHeight(mVivaOnAirVideo.videoPHeight);
		mOnDemandView.setVideoTitle(StringUtil.isNullOrEmpty(mVivaOnAirVideo.videoTitle) ? "" : mVivaOnAirVideo.videoTitle);
		mOnDemandView.setVideoSource(mVivaOnAirVideo.aliRecordUrl);

		mOnDemandView.setOnAirPlayerListener(new VivaPlayerOnAirBaseView.OnAirPlayerListener() {
			@Override
			public void onBack() {
				if (mListener != null) {
					mListener.onBack();
				}
			}

			@Override
            public void onShotOpen() {
				if (mListener != null) {
					mListener.onShotOpen();
				}
            }

			@Override
            public void onShotClose() {
				if (mListener != null) {
					mListener.onShotClose();
				}
            }
		});


		mOnDemandView.setListener(new VivaPlayerAbstractVideoView.VivaPlayerAbstractVideoListener() {

			@Override
			public void onPrepared() {
				VivaLog.e("VIVA_SDK--" + TAG, "mOnDemandView_onPrepared()");
				videoPrepared();
			}

			@Override
			public void onZoomIn() {
				if (mListener != null) {
					mListener.onZoomIn();
				}
			}

			@Override
            public void onDestroy() {
				VivaPlayerInstance.release();
				mVideoLayout.removeAllViews();
            }

			@Override
			public void onZoomOut() {
				if (mListener != null) {
					mListener.onZoomOut();
				}
			}

			// Unlike the live view, a finished recording returns to the idle layout with the start
			// icon instead of the retry layout.
			@Override
            public void onComplete() {
				zoomIn();
				backToInit();
            }
			@Override
            public void onReload() {
				reload();
            }

			public void onEnterHome() {
				if (mListener != null) {
					mListener.onEnterHome();
				}
            }
			
			@Override
            public void onRemoveFromSuperView() {
            }
			
			// Seek positions in seconds are relayed to the host only from the on-demand view.
			@Override
            public void onSeekTo(int second) {
				if (mListener != null) {
					mListener.seekTo(second);
				}
            }

			@Override
			public void onNetChanged(String from) {
				if (mListener != null) {
					mListener.onNetChanged(from);
				}
			}

			@Override
			public void onScreenOn() {
				if (mListener != null) {
					mListener.onScreenOn();
				}
			}

			@Override
			public void onScreenOff() {
				if (mListener != null) {
					mListener.onScreenOff();
				}
			}

			@Override
			public void onUserPresent() {
				if (mListener != null) {
					mListener.onUserPresent();
				}
			}

		});
	}

	/**
	 * Each call adds another child to the pay overlay; removePayView removes all of them at once
	 * and hides it.
	 */
	public void setPayView(View view){
		if(pay_layout != null){
			pay_layout.addView(view);
			pay_layout.setVisibility(View.VISIBLE);
		}
	}

	public void removePayView(){
		if(pay_layout!=null){
			pay_layout.removeAllViews();
			pay_layout.setVisibility(View.GONE);
		}
	}
	
	// 属性设置
	// ############################################################################
	// ############################################################################
	// ############################################################################
	public void setListener(VivaOnairPlayerViewListener listener) {
		this.mListener = listener;
	}

	public void setHeight(int mHeight) {
		this.mHeight = mHeight;
	}
	
	/**
	 * 设置视频播放源信息（基础）
	 * @param mVivaOnAirVideo
	 */
	public void setVivaOnAirVideo(VivaOnAirVideo mVivaOnAirVideo) {
		// The model is stored even when null; a null model returns before touching the UI, so the
		// previous title and cover remain.
		this.mVivaOnAirVideo = mVivaOnAirVideo;
		
		if (mVivaOnAirVideo == null) {
			return;
		}
		// 标题
		if (!StringUtil.isNullOrEmpty(mVivaOnAirVideo.videoTitle)) {
			// An empty title leaves the previous text in place.
			mTitleTv.setText(mVivaOnAirVideo.videoTitle);
		}

		// 视频封面
		if (!StringUtil.isNullOrEmpty(mVivaOnAirVideo.videoCoverUrl)) {
			mCoverIv.setVisibility(View.VISIBLE);
			Utils.setImageUrl(mContext, mVivaOnAirVideo.videoCoverUrl, mCoverIv, "player", false);
		} else {
			mCoverIv.setVisibility(View.INVISIBLE);
		}

		// These three independent checks can only show the duration; none of them hides it, so a
		// model without a matching duration keeps the earlier visibility.
		if (mVivaOnAirVideo.liveRoomType==VivaPlayerConfigUtil.ROOM_TYPE_ONAIR &&!StringUtil.isNullOrEmpty(mVivaOnAirVideo.videoDuration)) {
			mDurationLayout.setVisibility(View.VISIBLE);
			mDurationTv.setText(mVivaOnAirVideo.videoDuration);
		}
		if (mVivaOnAirVideo.liveRoomType==VivaPlayerConfigUtil.ROOM_TYPE_ALI &&!StringUtil.isNullOrEmpty(mVivaOnAirVideo.aliVideoDuration)) {
			mDurationLayout.setVisibility(View.VISIBLE);
			mDurationTv.setText(mVivaOnAirVideo.aliVideoDuration);
		}
		if (mVivaOnAirVideo.liveRoomType==VivaPlayerConfigUtil.ROOM_TYPE_TENCENT &&!StringUtil.isNullOrEmpty(mVivaOnAirVideo.aliVideoDuration)) {
			mDurationLayout.setVisibility(View.VISIBLE);
			mDurationTv.setText(mVivaOnAirVideo.aliVideoDuration);
		}

		// For a stopped video the start button is offered only when videoSource is present.
		if ("STOPPED".equals(mVivaOnAirVideo.videoStatus)) {
			if (!StringUtil.isNullOrEmpty(mVivaOnAirVideo.videoSource)) {
				mStartLayout.setVisibility(View.VISIBLE);
			} else {
				mStartLayout.setVisibility(View.GONE);
			}
		}
	}

	// 播放器事件
	// ############################################################################
	// ############################################################################
	// ############################################################################
	/**
	 * 动态控制全屏
	 */
	public void zoomIn() {
		// Forwards to the child view; with none it does nothing, which is why stopOnAir calls this
		// before backToInit.
		if (mOnDemandView != null) {
			mOnDemandView.zoomIn();
		}
		if (mOnAirView != null) {
			mOnAirView.zoomIn();
		}
	}
	
	/**
	 * 发送弹幕
	 */
	public void sendShot(com.solnorix.websocket.model.Message message, boolean isBigShot) {
		// Shots go only to the live view. Gifts are sent with type 1, using the localized default
		// hint and the gift name, or an empty name when none is given.
		if (mOnAirView != null) {
				if (message.messageGift) {
					String itemName = "";
					if (!StringUtil.isEmpty(message.messageGiftName)) {
						itemName = message.messageGiftName;
					} 
					if (mContext == null) {
						return;
					}
					mOnAirView.sendShot(1, mContext.getString(R.string.live_gift_default_hint_1), isBigShot, itemName);
				} else {
					// Text shots are sent as type 0 with CR and LF removed, for example
					// "hi\nthere" becomes "hithere".
					String messageStr = message.content.replaceAll("\\r|\\n", "");
					mOnAirView.sendShot(0, messageStr, isBigShot, "");
				}
		}
	}

	/**
	 * 设置屏幕模式
	 */
	public void setScreenMode(int mode) {
		if (mOnAirView != null) {
			mOnAirView.setScreenMode(mode);
		}
		if (mOnDemandView != null) {
			mOnDemandView.setScreenMode(mode);
		}
	}
	
	/**
	 * When no child view exists, the start and reload visibilities are saved before they are
	 * hidden, so curlDown can restore them; the spinner is stopped too.
	 */
	public void curlUp(boolean isScreenMode) {
		VivaLog.e("VIVA_SDK--" + TAG, "curlUp()_收起暂停");
		mIsCurlUp = true;
		try {
			if (mOnAirView == null && mOnDemandView == null) {
				// 停止时需要保存相关UI状态，以免在appear功能中，导致UI组件抖动
				  mLastRefreshLayoutVisibility = mReloadIv.getVisibility();
				  mLastStartLayoutVisibility = mStartLayout.getVisibility();
				  
				  mStartLayout.setVisibility(View.INVISIBLE);
				  mReloadIv.setVisibility(View.INVISIBLE);
				if (mCircleImageView != null) {
					mCircleImageView.stop();
				}
			}

			// 隐藏开始与刷新按钮
			if (mStartLayout != null) {
				mStartLayout.setVisibility(View.INVISIBLE);
			}
			if (mReloadIv != null) {
				mReloadIv.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mOnDemandView != null) {
			mOnDemandView.curlUp(isScreenMode);
		}
		if (mOnAirView != null) {
			mOnAirView.curlUp(isScreenMode);
		}
	}
	
	public void curlDown(boolean isScreenMode) {
		VivaLog.e("VIVA_SDK--" + TAG, "curlDown()_展开播放");
		mIsCurlUp = false;
		// 播放恢复状态
		// 开始按钮需要重新显示
		if (mLastStartLayoutVisibility == View.VISIBLE) {
			if (mVideoLayout.getVisibility() != View.VISIBLE) {
				mStartLayout.setVisibility(View.VISIBLE);
				mStartIv.setVisibility(View.VISIBLE);
			}
		}

		// 刷新按钮需要重新显示
		if (mLastRefreshLayoutVisibility == View.VISIBLE) {
			if (mVideoLayout.getVisibility() != View.VISIBLE) {
				mReloadIv.setVisibility(View.VISIBLE);
			}
		}

		if (mOnDemandView != null) {
			mOnDemandView.curlDown(isScreenMode);
		}
		if (mOnAirView != null) {
			mOnAirView.curlDown(isScreenMode);
		}
	}
	
	/**
	 * Only sets the flag checked by videoPrepared; it does not pause the player.
	 */
	public void pause() {
		VivaLog.e("VIVA_SDK--" + TAG, "pause()_暂停");
		mIsPause = true;
	}
	
	public void resume() {
		VivaLog.e("VIVA_SDK--" + TAG, "resume()_重新播放");
		mIsPause = false;
	}
	
	/**
	 * 网络切换
	 */
	public void onNetChanged() {
		// Network changes are ignored while collapsed.
		if (mIsCurlUp) {
			return;
		}

		// 仅限于直播开始，且当前没有播放视图
		if (mOnAirView == null && mOnDemandView == null) {
			if (mVivaOnAirVideo == null || StringUtil.isNullOrEmpty(mVivaOnAirVideo.videoStatus)) {
				return;
			}

			if (!mVivaOnAirVideo.videoStatus.equals("STARTED")) {
				return;
			}
			
			if (mContext == null) {
				return;
			}
			// 无网络时不重新加载
			if (StringUtil.isNullOrEmpty(AppConfigUtils.getNet(mContext))) {
				return;
			}
			startPlay();
		}
	}
	
	/**
	 * 设置弹幕是否可用
	 * @param isEnable
	 */
	public void setShotEnable(boolean isEnable) {
		// Stored for views built later and pushed to any view that exists now.
		mIsShotIvEnable = isEnable;
		if (mOnAirView != null) {
			mOnAirView.setShotIvEnable(isEnable);
		}
		
		if (mOnDemandView != null) {
			mOnDemandView.setShotIvEnable(isEnable);
		}
	}

	/**
	 * 获取当前播放进度
	 **/
	public long getCurrentPositon() {
		// Only the on-demand view reports a position; live or idle returns 0.
		if (mOnDemandView!=null){
			return mOnDemandView.getCurrentPosition();
		}
		return 0;
	}

	/**
	 * 切换直播源
	 * @param videoUrl
	 */
	public void switchOnAir(String videoUrl,int liveRoomType){

		// An empty URL is ignored and the model stays unchanged.
		if (StringUtil.isNullOrEmpty(videoUrl)){
			return;
		}

		// Changing the room type also changes which duration backToInit and reload display.
		mVivaOnAirVideo.liveRoomType=liveRoomType;

		// ALI and TENCENT keep the URL in aliLiveHlsUrl, and ONAIR keeps it in videoSource.
		if (liveRoomType==VivaPlayerConfigUtil.ROOM_TYPE_ALI){
			mVivaOnAirVideo.aliLiveHlsUrl=videoUrl;
		}

		if (liveRoomType==VivaPlayerConfigUtil.ROOM_TYPE_TENCENT){
			mVivaOnAirVideo.aliLiveHlsUrl=videoUrl;
		}
		
		if (liveRoomType==VivaPlayerConfigUtil.ROOM_TYPE_ONAIR){
			mVivaOnAirVideo.videoSource=videoUrl;
		}
		mVivaOnAirVideo.aliLiveRtmpUrl=videoUrl;

		// A live view that exists is switched in place; otherwise the updated model takes effect
		// at the next start.
		if (mOnAirView != null) {
			mOnAirView.switchOnAir(videoUrl);
		}
	}
}
