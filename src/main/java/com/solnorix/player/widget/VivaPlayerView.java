/*
 * Hosts one video item and runs its playback sequence: an optional opening ad clip, the main film,
 * then an optional closing ad clip, each shown by a child view placed in the video layout.
 * startPlay picks the sequence from the ad lists and builds the first part; each child's callbacks
 * then tear that part down and build the next one through initVideoView or initClipVideoView, or
 * call close and report onComplete to the host listener. mCurrentClipType, the two stored ads and
 * the playing flags are the state every step reads. combinePlayerView and startMiddleRefresh carry
 * that state to another instance so playback can move between views. Decoding goes through the
 * static VivaPlayerInstance, which is released before each new start.
 */
package com.solnorix.player.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.api.AdApi;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.player.model.VivaVideo;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import viva.reader.util.AndroidUtil;
import viva.reader.util.StringUtil;
import viva.reader.util.VivaLog;

public class VivaPlayerView extends RelativeLayout {

	private static final String TAG = "VivaPlayerView";

	/**
	 * Used for resource lookups, toasts and image loading, and cast to Activity to set the
	 * keep-screen-on window flag.
	 */
	private Context mContext;
	/**
	 * Set by startPlay to element 0 of the opening-ad and closing-ad lists, or handed over by
	 * setEndAdData. Neither is cleared by close or by a later startPlay that finds no ad.
	 */
	private AdData mFirstAdData, mEndAdData;
	/**
	 * Item being shown; null until setVivaVideo or startPlayNext supplies one. startPlay treats
	 * null like an item whose activity is 0, so ads are still looked up.
	 */
	private VivaVideo mVivaVideo;

	// 视频封面
	private ImageView mCoverIv;
	// 视频开始播放按钮
	private ImageView mStartIv;
	// 底部显示视频时长的布局
	private LinearLayout mDurationLayout;
	private TextView mDurationTv;
	// 加载进度
	private CircleImageView mCircleImageView;
	// 重试
	private ImageView mReloadIv;
	// 根布局的view
	private View mRootView;

	// 广告中和中插两个刷新的布局
	private RelativeLayout mRefreshInMiddleLayout;
	/**
	 * Spinner inside the between-segments overlay, started when one segment ends and stopped by
	 * the next segment's onPrepared.
	 */
	private CircleImageView mMiddleCircleImageView;
	/**
	 * Back bar over the between-segments overlay; it is made visible only in full screen, so the
	 * user can leave full screen while the next segment loads.
	 */
	private RelativeLayout mRefreshBackLayout;

	/**
	 * Host callbacks. Clip share forwarding is wired only if this is already set when a clip view
	 * is built.
	 */
	private PlayerViewListener mListener;
	private RelativeLayout mVideoLayout;
	/**
	 * At most one child sits in mVideoLayout at a time, because both builders call removeAllViews
	 * before adding their own view.
	 */
	private VivaPlayerFilmVideoView mVivaPlayerFilmVideoView = null;
	private VivaPlayerClipVideoView mVivaPlayerClipVideoView = null;

	// 是否在播放clip
	private boolean mIsPlayingClip = false;
	// 正在播放视频
	private boolean mIsPlayingVideo = false;
	// 正在播放第一条clip
	private boolean mIsPlayingFirstClip = false;

	// 是否已播放到剧集的下一集
	private boolean isNext = false;
	// 当前的clip模式：0片头，1片尾，2无，3仅clip，4片头和片尾
	private int mCurrentClipType = 2;

	// 当前的播放模式：0小屏，1全屏
	private int mCurrentScreenMode = 0;
	/**
	 * Resume position used only when a child is built in continue mode. It is divided by 1000 with
	 * integer division before VivaPlayerInstance.seek, so 12500 seeks to 12 and the remainder is
	 * dropped.
	 */
	private int mPosition = 0;
	/**
	 * Passed to each new film view's constructor; only the two-argument constructor sets it, so
	 * the other constructors leave it false.
	 */
	private boolean mIsFeed = false;
	/**
	 * Container for host-supplied views added by setPayView.
	 */
	private FrameLayout pay_layout;
	// 当前视频高度
	private int mHeight;

	// 是否为正片单页轮播模式
	private boolean isGradeView;
	// 剧集列表
	private ArrayList<VivaVideo> arrayList;
	// 当前播放项
	private int index;

	/**
	 * Constructor for feed use; mIsFeed is forwarded to every film view built later.
	 */
	public VivaPlayerView(Context context, boolean isFeed) {
		super(context);
		mContext = context;
		mIsFeed = isFeed;
		initViews();
	}

	public VivaPlayerView(Context context) {
		super(context);
		mContext = context;
		initViews();
	}

	/**
	 * Layout-inflation constructor; the attributes are passed to the superclass only, and mIsFeed
	 * stays false.
	 */
	public VivaPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews();
	}

	/**
	 * Views and drawables are found by resource name through Utils, so the strings here must match
	 * the layout and drawable names. The layout is inflated without a parent and then added as
	 * this view's child.
	 */
	private void initViews() {
		mRootView = LayoutInflater.from(mContext).inflate(Utils.getLayoutId(mContext, "player_layout_view"), null);
		mCoverIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_cover"));
		mStartIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_start"));
		mDurationLayout = (LinearLayout) mRootView.findViewById(Utils.getId(mContext, "layout_duration"));
		mDurationTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_video_duration"));
		mCircleImageView = (CircleImageView) mRootView.findViewById(Utils.getId(mContext, "iv_progress"));
		mCircleImageView.setResource(Utils.getDrawableId(mContext, "player_new_loading"));
		mReloadIv = (ImageView) mRootView.findViewById(Utils.getId(mContext, "iv_refresh"));
		mRefreshInMiddleLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_refresh_middle"));
		mMiddleCircleImageView = (CircleImageView) mRootView.findViewById(Utils.getId(mContext, "civ_middle_refresh"));
		mMiddleCircleImageView.setResource(Utils.getDrawableId(mContext, "player_new_loading"));
		mRefreshBackLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_back"));
		pay_layout = (FrameLayout) mRootView.findViewById(Utils.getId(mContext, "pay_layout"));
		// Acts only in full screen (mode 1): it hides itself and asks the host to leave full
		// screen. mCurrentScreenMode is not changed here.
		mRefreshBackLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null && mCurrentScreenMode == 1) {
					// 中间插播 -> 退出全屏
					mRefreshBackLayout.setVisibility(View.INVISIBLE);
					mListener.onZoomIn();
				}
			}
		});

		// The start and reload buttons both restart the full sequence through startPlay; the
		// visibility check ignores clicks that arrive while the button is hidden.
		mStartIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mStartIv.getVisibility() == View.VISIBLE) {
					startPlay();
				}
			}
		});

		mReloadIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mReloadIv.getVisibility() == View.VISIBLE) {
					startPlay();
				}
			}
		});

		mVideoLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_video"));
		addView(mRootView);
	}

	/**
	 * Each call appends another view, so views pile up until removePayView empties the container
	 * and hides it.
	 */
	public void setPayView(View view) {
		if (pay_layout != null) {
			pay_layout.addView(view);
			pay_layout.setVisibility(View.VISIBLE);
		}
	}

	public void removePayView() {
		if (pay_layout != null) {
			pay_layout.removeAllViews();
			pay_layout.setVisibility(View.GONE);
		}
	}

	public void setPosition(int value) {
		this.mPosition = value;
	}

	public void setVideoHeight(int height) {
		mHeight = height;
	}

	/**
	 * A null item is ignored and the previous one kept. With no cover URL the cover is hidden but
	 * keeps its space. The duration label prefers the preformatted sVideoDuration and otherwise
	 * formats the numeric videoDuration through AndroidUtil.
	 */
	public void setVivaVideo(VivaVideo vivaVideo) {
		if (vivaVideo == null) {
			return;
		}
		this.mVivaVideo = vivaVideo;
		if (!StringUtil.isNullOrEmpty(this.mVivaVideo.videoCoverUrl)) {
			mCoverIv.setVisibility(View.VISIBLE);
			Utils.setImageUrl(mContext, this.mVivaVideo.videoCoverUrl, mCoverIv, "player", false);
		} else {
			mCoverIv.setVisibility(View.INVISIBLE);
		}
		if (!StringUtil.isEmpty(this.mVivaVideo.sVideoDuration)) {
			mDurationTv.setText(this.mVivaVideo.sVideoDuration);
		} else {
			mDurationTv.setText(AndroidUtil.parserTimeLongToHMS(this.mVivaVideo.videoDuration));
		}
	}

	/**
	 * 设置Clip的大小模式
	 */
	public void setScreenMode(int mode) {
		// Only the back bar follows the mode here; the current child views are not told, unlike in
		// zoomIn. A child receives the mode when it is built.
		mCurrentScreenMode = mode;
		if (mCurrentScreenMode == 1) {
			// 全屏时显示顶部的back按钮
			mRefreshBackLayout.setVisibility(View.VISIBLE);
		} else {
			mRefreshBackLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * No effect while no film view exists, for example during an ad clip.
	 */
	public void showPlayFilmVideoViewControllerView() {
		if (mVivaPlayerFilmVideoView != null) {
			mVivaPlayerFilmVideoView.setControllerViewVisibility(View.VISIBLE);
		}
	}

	/**
	 * 通过List<VivaVideo> 放入
	 * 
	 * @param data
	 * @param index
	 * */
	public void setVivaListVideo(ArrayList<VivaVideo> data, int index) {
		// The list is kept by reference, not copied, and turns on single-page carousel mode.
		// Playback starts at once from the given index; a null list leaves everything unchanged.
		if (data != null) {
			arrayList = data;
			isGradeView = true;
			this.index = index;
			startPlayNext(true);
		}
	}

	/**
	 * 播放剧集的下一集
	 * 
	 * @param isFirst
	 *            是否是首集
	 * */
	public void startPlayNext(boolean isFirst) {
		// index points at the next item to play. For example, setVivaListVideo(list of 3, 0) plays
		// item 0 and leaves index 1 with isNext false; startPlayNext(false) then plays item 1,
		// leaves index 2 and sets isNext true. When index reaches 3, a toast is shown instead.
		// isNext is assigned after startPlay, so it still holds its old value while startPlay
		// runs.
		if (arrayList != null && arrayList.size() > index) {
			setVivaVideo(arrayList.get(index));
			index++;
			startPlay();
			isNext = !isFirst;
		} else {
			Toast.makeText(mContext, "没有更多了", Toast.LENGTH_SHORT).show();
		}
	}

	public void startPlay() {
		// Offline, nothing changes: the cover and start button stay as they were.
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		// Whatever view currently owns the static player, possibly a child of another
		// VivaPlayerView, is detached before the player is released, so only this view's sequence
		// keeps the decoder.
		if (VivaPlayerInstance.mPlayerView != null)
			VivaPlayerInstance.mPlayerView.removeFromSuperView();
		VivaPlayerInstance.release();
		// If the context is not an Activity, the cast throws; the exception is caught and playback
		// goes on without the keep-screen-on flag.
		try {
			((Activity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mListener != null) {
			mListener.onPlay(mVivaVideo);
		}
		// The loading spinner appears over the cover. The cover stays visible until the first
		// child's onPrepared hides it.
		mRefreshInMiddleLayout.setVisibility(View.GONE);
		mStartIv.setVisibility(View.GONE);
		mReloadIv.setVisibility(View.GONE);
		mCircleImageView.setVisibility(View.VISIBLE);
		mCircleImageView.start();
		mVideoLayout.setVisibility(View.VISIBLE);

		// Ads are looked up only when the item is null or its activity is 0. Otherwise
		// mCurrentClipType and the stored ads keep the values left by an earlier call or by
		// setCurrentClipType.
		if (mVivaVideo == null || mVivaVideo.activity == 0) {
			List<AdData> fList = AdManager.getInstance(mContext).getFVideoData();
			List<AdData> eList = AdManager.getInstance(mContext).getEVideoData();
			boolean isFirstClip = false, isEndClip = false;
			// 判断是否获取到广告视频
			if (fList != null && fList.size() > 0 && fList.get(0) != null && !StringUtil.isNullOrEmpty(AdApi.getInstance(mContext).getMediaUrl(mContext, fList.get(0)))) {
				isFirstClip = true;
			}
			if (eList != null && eList.size() > 0 && eList.get(0) != null && !StringUtil.isNullOrEmpty(AdApi.getInstance(mContext).getMediaUrl(mContext, eList.get(0)))) {
				isEndClip = true;
			}
			// 是否播放插播广告
			if (isFirstClip && isEndClip) {
				VivaLog.e("VIVA_SDK----" + TAG, "CLIP_TYPE_BOTH");
				mCurrentClipType = 4;
				mFirstAdData = fList.get(0);
				mEndAdData = eList.get(0);
			} else if (isFirstClip) {
				VivaLog.e("VIVA_SDK----" + TAG, "CLIP_TYPE_FIRST");
				mCurrentClipType = 0;
				mFirstAdData = fList.get(0);
			} else if (isEndClip) {
				VivaLog.e("VIVA_SDK----" + TAG, "CLIP_TYPE_END");
				mCurrentClipType = 1;
				mEndAdData = eList.get(0);
			}
			// When the first element exists but has no media URL yet, a remote fetch is requested
			// with a null callback. Its result is not awaited, so this start continues without
			// that clip.
			if (!isFirstClip) {
				// 调用在线广告
				if (fList != null && fList.size() > 0 && fList.get(0) != null) {
					AdManager.getInstance(mContext).getRemoteAdData(mContext, fList.get(0), null);
				}
			}
			if (!isEndClip) {
				// 调用在线广告
				if (eList != null && eList.size() > 0 && eList.get(0) != null) {
					AdManager.getInstance(mContext).getRemoteAdData(mContext, eList.get(0), null);
				}
			}
		}
		// Types 1 and 2, and any value other than 0, 3 or 4, go straight to the film. Types 0, 3
		// and 4 start with the opening clip from position 0.
		if (mCurrentClipType != 0 && mCurrentClipType != 3 && mCurrentClipType != 4) {
			VivaLog.e("VIVA_SDK----" + TAG, "loadMiddle");
			initVideoView(false);
		} else {
			if (mFirstAdData != null) {
				try {
					VivaLog.e("VIVA_SDK----" + TAG, "loadClipType");
					VivaPlayerInstance.setCurrentPosition(0);
					initClipVideoView(mFirstAdData, false, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setShowPayTime() {
		if (mVivaPlayerFilmVideoView != null)
			mVivaPlayerFilmVideoView.setIsPay();
	}

	/**
	 * isget true means continuing playback taken over from another view (see combinePlayerView).
	 * The overlays are hidden at once, the video flag is set before any callback fires, and the
	 * shared player is resumed at the end instead of starting from the beginning.
	 */
	public void initVideoView(boolean isget) {
		mVideoLayout.removeAllViews();
		VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_isget()=" + isget);
		mVivaPlayerFilmVideoView = new VivaPlayerFilmVideoView(mContext, mIsFeed);
		mVivaPlayerFilmVideoView.setVideoHeight(mHeight);
		// 是否为正片单页轮播模式 + 设置正片单页轮播数据
		mVivaPlayerFilmVideoView.setGradeView(isGradeView);
		// Tells the film view whether this is the last carousel item. With 4 items and the fourth
		// playing, indexOf gives 3 and size - 1 is 3, so the flag is true. indexOf compares with
		// equals and returns -1 for an item not in the list, which makes it false.
		if (arrayList != null && isGradeView) {
			mVivaPlayerFilmVideoView.setVivaVideo(mVivaVideo, arrayList.size() - 1 == arrayList.indexOf(mVivaVideo));
		} else {
			mVivaPlayerFilmVideoView.setVivaVideo(mVivaVideo, true);
		}
		mVivaPlayerFilmVideoView.setPauseShareListener(new VivaPlayerFilmVideoView.OnPauseAdShareListener() {

			@Override
			public void onShare(AdData adData) {
				if (mListener != null) {
					mListener.onPauseShare(adData);
				}
			}
		});

		if (isget) {
			mVivaPlayerFilmVideoView.setIsContinue(true);
			mCircleImageView.stop();
			mCircleImageView.setVisibility(View.GONE);
			mCoverIv.clearAnimation();
			mCoverIv.setVisibility(View.GONE);
			mStartIv.setVisibility(View.GONE);
			mReloadIv.setVisibility(View.GONE);
			mDurationLayout.setVisibility(View.GONE);
			mRefreshInMiddleLayout.setVisibility(View.INVISIBLE);
			mMiddleCircleImageView.stop();
			mVideoLayout.setVisibility(View.VISIBLE);
			mIsPlayingClip = false;
			mIsPlayingVideo = true;
		} else {
			mVivaPlayerFilmVideoView.setIsContinue(false);
		}
		mVivaPlayerFilmVideoView.create();
		mVivaPlayerFilmVideoView.setScreenMode(mCurrentScreenMode);
		mVideoLayout.addView(mVivaPlayerFilmVideoView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (mVivaVideo != null && !StringUtil.isNullOrEmpty(mVivaVideo.videoTitle)) {
			// The title is shown with the keyTitle part coloured red through
			// AndroidUtil.setKeyRed.
			mVivaPlayerFilmVideoView.setVideoTitle(AndroidUtil.setKeyRed(mVivaVideo.videoTitle, mVivaVideo.keyTitle, Color.parseColor("#e63831")));
		}
		if (mVivaVideo != null && !StringUtil.isNullOrEmpty(mVivaVideo.videoSource)) {
			mVivaPlayerFilmVideoView.setVideoSource(mVivaVideo.videoSource);
		}
		mVivaPlayerFilmVideoView.setListener(new VivaPlayerAbstractVideoView.VivaPlayerAbstractVideoListener() {
			@Override
			public void onRemoveFromSuperView() {

			}

			// The film view's screen-on, screen-off and user-present events all reach the host as
			// onEnterHome, whereas the clip view forwards each under its own name.
			@Override
			public void onScreenOn() {
				if (mListener != null) {
					mListener.onEnterHome();
				}
			}

			@Override
			public void onScreenOff() {
				if (mListener != null) {
					mListener.onEnterHome();
				}
			}

			@Override
			public void onUserPresent() {
				if (mListener != null) {
					mListener.onEnterHome();
				}
			}

			@Override
			public void onPrepared() {
				try {
					VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onPrepared()=");
					mCircleImageView.stop();
					mCircleImageView.setVisibility(View.GONE);
					mCoverIv.clearAnimation();
					mCoverIv.setVisibility(View.GONE);
					mStartIv.setVisibility(View.GONE);
					mReloadIv.setVisibility(View.GONE);
					mRefreshInMiddleLayout.setVisibility(View.INVISIBLE);
					mMiddleCircleImageView.stop();
					mDurationLayout.setVisibility(View.GONE);
					mVideoLayout.setVisibility(View.VISIBLE);
					mIsPlayingClip = false;
					mIsPlayingVideo = true;
					// The seek happens only in continue mode; a fresh film plays from its start.
					if (mVivaPlayerFilmVideoView.getIsContinue()) {
						VivaPlayerInstance.seek(mPosition / 1000);
					}
				} catch (Exception e) {
					VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onPrepared()=exception");
					e.printStackTrace();
				}
			}

			// Both zoom callbacks keep mCurrentScreenMode in step with the child, so the next
			// segment is built in the same mode.
			@Override
			public void onZoomIn() {
				mCurrentScreenMode = 0;
				if (mListener != null) {
					mListener.onZoomIn();
				}
			}

			@Override
			public void onZoomOut() {
				mCurrentScreenMode = 1;
				if (mListener != null) {
					mListener.onZoomOut();
				}
			}

			@Override
			public void onNetChanged(String netWorkInfo) {
			}

			// Same branching as onComplete below, minus the carousel early exit. Types 2 and 0
			// have nothing after the film and finish. Types 1 and 4 destroy the film view, show
			// the between-segments spinner and build the closing clip with isFirstClip false, so
			// that clip's end finishes the sequence.
			@Override
			public void onDestroy() {
				VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onDestroy()");
				// 有片尾广告时接着播放片尾，否则结束
				switch (mCurrentClipType) {
				case 2:
					VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onDestroy()___CLIP_TYPE_NONE");
					close();
					if (mListener != null)
						mListener.onComplete();
					break;
				case 0:
					VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onDestroy()___CLIP_TYPE_FIRST");
					close();
					if (mListener != null)
						mListener.onComplete();
					break;
				case 1:
				case 4:
					VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onDestroy()___CLIP_TYPE_BOTH1");
					mVideoLayout.removeAllViews();
					if (mVivaPlayerFilmVideoView != null) {
						mVivaPlayerFilmVideoView.removeAllMessages();
						mVivaPlayerFilmVideoView.destroy();
						mVivaPlayerFilmVideoView = null;
					}
					VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onDestroy()___CLIP_TYPE_BOTH2");
					mIsPlayingClip = false;
					mIsPlayingVideo = false;
					if (mEndAdData != null) {
						try {
							mRefreshInMiddleLayout.setVisibility(View.VISIBLE);
							if (mCurrentScreenMode == 1) {
								mRefreshBackLayout.setVisibility(View.VISIBLE);
							} else {
								mRefreshBackLayout.setVisibility(View.INVISIBLE);
							}
							mMiddleCircleImageView.start();
							initClipVideoView(mEndAdData, false, false);
						} catch (Exception e) {
							VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onDestroy()___exception");
							e.printStackTrace();
						}
					}
					break;
				}
			}

			// In carousel mode at full screen, the end of the film only reveals the cover. Nothing
			// is closed or reported, so the sequence stops here until another call such as
			// startPlayNext. Otherwise the clip type decides between finishing and playing the
			// closing clip, as in onDestroy.
			@Override
			public void onComplete() {
				// 正片单页轮播模式且全屏时只显示封面
				if (isGradeView && mCurrentScreenMode == 1) {
					// 显示封面
					mCoverIv.setVisibility(View.VISIBLE);
					return;
				}
				VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onComplete()");
				// 有片尾广告时接着播放片尾，否则结束
				switch (mCurrentClipType) {
				case 2:
					VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onComplete()__CLIP_TYPE_NONE");
					close();
					if (mListener != null)
						mListener.onComplete();
					break;
				case 0:
					VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onComplete()__CLIP_TYPE_FIRST");
					close();
					if (mListener != null)
						mListener.onComplete();
					break;
				case 1:
				case 4:
					VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onComplete()__CLIP_TYPE_BOTH1");
					mVideoLayout.removeAllViews();
					if (mVivaPlayerFilmVideoView != null) {
						mVivaPlayerFilmVideoView.removeAllMessages();
						mVivaPlayerFilmVideoView.destroy();
						mVivaPlayerFilmVideoView = null;
					}
					VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onComplete()__CLIP_TYPE_BOTH1");
					mIsPlayingClip = false;
					mIsPlayingVideo = false;
					if (mEndAdData != null) {
						try {
							mRefreshInMiddleLayout.setVisibility(View.VISIBLE);
							if (mCurrentScreenMode == 1) {
								mRefreshBackLayout.setVisibility(View.VISIBLE);
							} else {
								mRefreshBackLayout.setVisibility(View.INVISIBLE);
							}
							mMiddleCircleImageView.start();
							VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onComplete()__CLIP_TYPE_BOTH3");
							initClipVideoView(mEndAdData, false, false);
						} catch (Exception e) {
							e.printStackTrace();
							VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onComplete()__exception");
						}
					}
					break;
				}
			}

			// Drops both children and shows the cover, duration and reload button. Pressing reload
			// calls startPlay, which rebuilds the whole sequence, opening clip included, rather
			// than resuming the film.
			@Override
			public void onReload() {
				VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_onReload()");
				mIsPlayingClip = false;
				mIsPlayingVideo = false;
				if (mVivaPlayerFilmVideoView != null) {
					mVivaPlayerFilmVideoView.removeAllMessages();
					mVideoLayout.removeView(mVivaPlayerFilmVideoView);
					mVivaPlayerFilmVideoView = null;
				}
				if (mVivaPlayerClipVideoView != null) {
					mVivaPlayerClipVideoView.removeAllMessages();
					mVivaPlayerClipVideoView.destroy();
					mVideoLayout.removeView(mVivaPlayerClipVideoView);
					mVivaPlayerClipVideoView = null;
				}
				mStartIv.setVisibility(View.GONE);
				mDurationLayout.setVisibility(View.VISIBLE);
				mCircleImageView.setVisibility(View.GONE);
				mReloadIv.setVisibility(View.VISIBLE);
				mStartIv.setVisibility(View.GONE);
				mCoverIv.setVisibility(View.VISIBLE);
				mRefreshInMiddleLayout.setVisibility(View.INVISIBLE);
				mMiddleCircleImageView.stop();
			}

			// The host is told first, then this view returns to its idle state, and finally the
			// static player is released, a step that close alone does not take.
			@Override
			public void onEnterHome() {
				if (mListener != null) {
					mListener.onEnterHome();
				}
				close();
				VivaPlayerInstance.release();
			}

			// Seek progress is forwarded only from the film; the clip view's onSeekTo below
			// ignores it.
			@Override
			public void onSeekTo(int progress) {
				if (mListener != null) {
					mListener.seekTo(progress);
				}
			}
		});
		VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_isget=" + false);
		// Resuming comes after the listener is attached, so the continued film's callbacks reach
		// this view.
		if (isget) {
			VivaLog.e("VIVA_SDK----" + TAG, "initVideoView_isget=" + true + "_start");
			VivaPlayerInstance.resume();
		}
	}

	/**
	 * isFirstClip is stored in mIsPlayingFirstClip so that, in type 4, the clip's end can tell
	 * whether the film or the finish comes next. isGetCurrentData has the same continue-mode
	 * meaning as isget in initVideoView. Exceptions reach the caller, and every caller here
	 * catches them or declares them.
	 */
	private void initClipVideoView(final AdData adData, boolean isGetCurrentData, boolean isFirstClip) throws Exception {
		VivaLog.e("VIVA_SDK----" + TAG, "initClipVideoView()_isGet=" + isGetCurrentData + ",isFirstClip=" + isFirstClip);
		mIsPlayingFirstClip = isFirstClip;
		mVivaPlayerClipVideoView = new VivaPlayerClipVideoView(mContext);
		mVivaPlayerClipVideoView.setVideoHeight(mHeight);
		// A listener attached after this point never receives share events from this clip view.
		if (mListener != null) {
			mVivaPlayerClipVideoView.setShareListener(new OnShareListener() {
				@Override
				public void onShare(AdData adData) {
					mListener.onClipShare(adData);
				}

				@Override
				public void onJumpApp(Context context, AdData data) {

				}
			});
		}
		if (isGetCurrentData) {
			mCircleImageView.stop();
			mCircleImageView.setVisibility(View.GONE);
			mCoverIv.clearAnimation();
			mCoverIv.setVisibility(View.GONE);
			mStartIv.setVisibility(View.GONE);
			mReloadIv.setVisibility(View.GONE);
			mDurationLayout.setVisibility(View.GONE);
			mVideoLayout.setVisibility(View.VISIBLE);
			mRefreshInMiddleLayout.setVisibility(View.INVISIBLE);
			mMiddleCircleImageView.stop();
			mIsPlayingClip = true;
			mIsPlayingVideo = false;
			mVivaPlayerClipVideoView.setIsContinue(true);
		} else {
			mVivaPlayerClipVideoView.setIsContinue(false);
		}
		mVivaPlayerClipVideoView.setAdData(adData);
		mVivaPlayerClipVideoView.create();
		mVivaPlayerClipVideoView.reInitView();
		mVivaPlayerClipVideoView.setScreenMode(mCurrentScreenMode);
		mVideoLayout.removeAllViews();
		mVideoLayout.addView(mVivaPlayerClipVideoView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The media URL is fetched again at build time through the same AdApi lookup that
		// startPlay used to decide whether the ad qualifies.
		String videoUrl = AdApi.getInstance(mContext).getMediaUrl(mContext, adData);

		mVivaPlayerClipVideoView.setVideoSource(videoUrl);
		mVivaPlayerClipVideoView.setClipType(mCurrentClipType, isFirstClip);
		mVivaPlayerClipVideoView.setListener(null);
		mVivaPlayerClipVideoView.setListener(new VivaPlayerAbstractVideoView.VivaPlayerAbstractVideoListener() {
			// Lock-screen events are passed to the host under their own names, unlike the film
			// view's.
			@Override
			public void onScreenOn() {
				// 把锁屏广播传出去
				if (mListener != null)
					mListener.onScreenOn();
			}

			@Override
			public void onScreenOff() {
				if (mListener != null)
					mListener.onScreenOff();
			}

			@Override
			public void onUserPresent() {
				if (mListener != null)
					mListener.onUserPresent();
			}

			@Override
			public void onRemoveFromSuperView() {
			}

			// Marks the clip as playing and hides every overlay; in continue mode it seeks to
			// mPosition / 1000 as the film does.
			@Override
			public void onPrepared() {
				VivaLog.e("VIVA_SDK----" + TAG, "initClipVideoView()_onprepared()");
				try {
					mCircleImageView.stop();
					mCircleImageView.setVisibility(View.GONE);
					mCoverIv.clearAnimation();
					mCoverIv.setVisibility(View.GONE);
					mStartIv.setVisibility(View.GONE);
					mReloadIv.setVisibility(View.GONE);
					mVideoLayout.setVisibility(View.VISIBLE);
					mDurationLayout.setVisibility(View.GONE);
					mRefreshInMiddleLayout.setVisibility(View.INVISIBLE);
					mMiddleCircleImageView.stop();
					mIsPlayingClip = true;
					mIsPlayingVideo = false;
					if (mVivaPlayerClipVideoView.getIsContinue()) {
						VivaPlayerInstance.seek(mPosition / 1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onZoomIn() {
				mCurrentScreenMode = 0;
				if (mListener != null) {
					mListener.onZoomIn();
				}
			}

			@Override
			public void onZoomOut() {
				mCurrentScreenMode = 1;
				if (mListener != null) {
					mListener.onZoomOut();
				}
			}

			@Override
			public void onNetChanged(String netWorkInfo) {
			}

			// Type 0 builds the film next. Type 4 builds the film after the opening clip and
			// finishes after the closing one. Types 1 and 3 finish with close and onComplete. For
			// type 2 no branch matches, so nothing happens.
			@Override
			public void onDestroy() {
				VivaLog.e("VIVA_SDK----" + TAG, "initClipVideoView()_onDestroy()");
				switch (mCurrentClipType) {
				case 0:
					mVideoLayout.removeAllViews();
					if (mVivaPlayerClipVideoView != null) {
						mVivaPlayerClipVideoView.removeAllMessages();
						mVivaPlayerClipVideoView.destroy();
						mVivaPlayerClipVideoView = null;
					}
					VivaLog.e("VIVA_SDK----" + TAG, "initClipVideoView()_CLIP_TYPE_FIRST_onDestroy()");
					mRefreshInMiddleLayout.setVisibility(View.VISIBLE);
					if (mCurrentScreenMode == 1) {
						mRefreshBackLayout.setVisibility(View.VISIBLE);
					} else {
						mRefreshBackLayout.setVisibility(View.INVISIBLE);
					}
					mMiddleCircleImageView.start();
					mIsPlayingClip = false;
					mIsPlayingVideo = false;
					initVideoView(false);
					break;
				case 1:
					VivaLog.e("VIVA_SDK----" + TAG, "initClipVideoView()_CLIP_TYPE_END_onDestroy()");
					close();
					if (mListener != null)
						mListener.onComplete();
					break;
				case 4:
					VivaLog.e("VIVA_SDK----" + TAG, "initClipVideoView()_CLIP_TYPE_BOTH_onDestroy()");
					if (mIsPlayingFirstClip) {
						mVideoLayout.removeAllViews();
						if (mVivaPlayerClipVideoView != null) {
							mVivaPlayerClipVideoView.removeAllMessages();
							mVivaPlayerClipVideoView.destroy();
							mVivaPlayerClipVideoView = null;
						}
						mRefreshInMiddleLayout.setVisibility(View.VISIBLE);
						if (mCurrentScreenMode == 1) {
							mRefreshBackLayout.setVisibility(View.VISIBLE);
						} else {
							mRefreshBackLayout.setVisibility(View.INVISIBLE);
						}
						mMiddleCircleImageView.start();
						mIsPlayingClip = false;
						mIsPlayingVideo = false;
						initVideoView(false);
					} else {
						close();
						if (mListener != null)
							mListener.onComplete();
					}
					break;
				case 3:
					VivaLog.e("VIVA_SDK----" + TAG, "initClipVideoView()_CLIP_TYPE_ONLY_onDestroy()");
					close();
					if (mListener != null)
						mListener.onComplete();
					break;
				}
			}

			// Uses the same type table as onDestroy, so a clip that ends normally and one that is
			// destroyed lead to the same next step.
			@Override
			public void onComplete() {
				switch (mCurrentClipType) {
				case 0:
					mVideoLayout.removeAllViews();
					if (mVivaPlayerClipVideoView != null) {
						mVivaPlayerClipVideoView.removeAllMessages();
						mVivaPlayerClipVideoView.destroy();
						mVivaPlayerClipVideoView = null;
					}
					mRefreshInMiddleLayout.setVisibility(View.VISIBLE);
					if (mCurrentScreenMode == 1) {
						mRefreshBackLayout.setVisibility(View.VISIBLE);
					} else {
						mRefreshBackLayout.setVisibility(View.INVISIBLE);
					}
					mMiddleCircleImageView.start();
					mIsPlayingClip = false;
					mIsPlayingVideo = false;
					initVideoView(false);
					break;
				case 1:
					close();
					if (mListener != null)
						mListener.onComplete();
					break;
				case 4:
					if (mIsPlayingFirstClip) {
						mVideoLayout.removeAllViews();
						if (mVivaPlayerClipVideoView != null) {
							mVivaPlayerClipVideoView.removeAllMessages();
							mVivaPlayerClipVideoView.destroy();
							mVivaPlayerClipVideoView = null;
						}
						mRefreshInMiddleLayout.setVisibility(View.VISIBLE);
						if (mCurrentScreenMode == 1) {
							mRefreshBackLayout.setVisibility(View.VISIBLE);
						} else {
							mRefreshBackLayout.setVisibility(View.INVISIBLE);
						}
						mMiddleCircleImageView.start();
						mIsPlayingClip = false;
						mIsPlayingVideo = false;
						initVideoView(false);
					} else {
						close();
						if (mListener != null)
							mListener.onComplete();
					}
					break;
				case 3:
					close();
					if (mListener != null)
						mListener.onComplete();
					break;
				}
			}

			// Unlike the film's onReload, this also destroys the film view before removing it;
			// both end in the same idle-with-reload state.
			@Override
			public void onReload() {
				mIsPlayingClip = false;
				mIsPlayingVideo = false;
				if (mVivaPlayerFilmVideoView != null) {
					mVivaPlayerFilmVideoView.removeAllMessages();
					mVivaPlayerFilmVideoView.destroy();
					mVideoLayout.removeView(mVivaPlayerFilmVideoView);
					mVivaPlayerFilmVideoView = null;
				}
				if (mVivaPlayerClipVideoView != null) {
					mVivaPlayerClipVideoView.removeAllMessages();
					mVivaPlayerClipVideoView.destroy();
					mVideoLayout.removeView(mVivaPlayerClipVideoView);
					mVivaPlayerClipVideoView = null;
				}
				mStartIv.setVisibility(View.GONE);
				mCircleImageView.setVisibility(View.GONE);
				mReloadIv.setVisibility(View.VISIBLE);
				mStartIv.setVisibility(View.GONE);
				mCoverIv.setVisibility(View.VISIBLE);
				mDurationLayout.setVisibility(View.VISIBLE);
				mRefreshInMiddleLayout.setVisibility(View.INVISIBLE);
				mMiddleCircleImageView.stop();
			}

			@Override
			public void onEnterHome() {
				if (mListener != null) {
					mListener.onEnterHome();
				}
				close();
				VivaPlayerInstance.release();
			}

			// Seeks inside an ad clip are not forwarded to the host.
			@Override
			public void onSeekTo(int progress) {

			}
		});
	}

	/**
	 * 退出全屏
	 */
	public void zoomIn() {
		// Unlike setScreenMode, this pushes mode 0 into whichever child exists and notifies the
		// host before hiding the back bar.
		mCurrentScreenMode = 0;

		if (mVivaPlayerFilmVideoView != null)
			mVivaPlayerFilmVideoView.setScreenMode(mCurrentScreenMode);
		if (mVivaPlayerClipVideoView != null)
			mVivaPlayerClipVideoView.setScreenMode(mCurrentScreenMode);
		if (mListener != null) {
			mListener.onZoomIn();
		}

		if (mRefreshBackLayout != null) {
			mRefreshBackLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 进入主页
	 */
	public void remove() {
		// Only notifies the host; playback itself is left untouched.
		if (mListener != null) {
			mListener.onEnterHome();
		}
	}

	/**
	 * 关闭播放
	 */
	public void close() {
		// Returns to the idle state with the cover, the duration and a visible start button.
		// mCurrentClipType, the stored ads, the carousel list and index are kept, so startPlay or
		// startPlayNext can run again. The static player is not released here. Any exception is
		// caught and printed, which leaves the state partly reset.
		try {
			isNext = false;
			mIsPlayingClip = false;
			mIsPlayingVideo = false;
			if (mVivaPlayerFilmVideoView != null) {
				mVivaPlayerFilmVideoView.removeAllMessages();
				mVivaPlayerFilmVideoView.destroy();
				mVivaPlayerFilmVideoView = null;
			}
			if (mVivaPlayerClipVideoView != null) {
				mVivaPlayerClipVideoView.removeAllMessages();
				mVivaPlayerClipVideoView.destroy();
				mVivaPlayerClipVideoView = null;
			}
			mVideoLayout.removeAllViews();
			mVideoLayout.setVisibility(View.GONE);
			mStartIv.setVisibility(View.VISIBLE);
			mDurationLayout.setVisibility(View.VISIBLE);
			mCircleImageView.setVisibility(View.GONE);
			mReloadIv.setVisibility(View.GONE);
			mStartIv.setVisibility(View.VISIBLE);
			mCoverIv.setVisibility(View.VISIBLE);
			mRefreshInMiddleLayout.setVisibility(View.INVISIBLE);
			mCurrentScreenMode = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set this before startPlay so clip views built during the sequence get the share forwarding.
	 */
	public void setListener(PlayerViewListener listener) {
		this.mListener = listener;
	}

	public void setCurrentClipType(int mCurrentClipType) {
		this.mCurrentClipType = mCurrentClipType;
	}

	public int getCurrentClipType() {
		return mCurrentClipType;
	}

	public AdData getFirstAdData() {
		return mFirstAdData;
	}

	public AdData getEndAdData() {
		return mEndAdData;
	}

	/**
	 * 按另一个播放器的clip模式从中插处继续播放
	 */
	public void startMiddleRefresh(VivaPlayerView playerView) {
		// Resumes at the between-segments point (see isInMiddle) using another view's clip type,
		// which is copied even when the network check then fails. Type 0 means the opening clip is
		// done, so the film is built; type 1 with an end ad builds the closing clip. Any other
		// type only shows the spinner overlay.
		mCurrentClipType = playerView.getCurrentClipType();
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "暂无网络，请稍后再试", Toast.LENGTH_SHORT).show();
			return;
		}
		if (VivaPlayerInstance.mPlayerView != null)
			VivaPlayerInstance.mPlayerView.removeFromSuperView();
		VivaPlayerInstance.release();
		try {
			((Activity) mContext).getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (mListener != null) {
			mListener.onPlay(mVivaVideo);
		}

		mStartIv.setVisibility(View.GONE);
		mCircleImageView.stop();
		mCircleImageView.setVisibility(View.GONE);
		mDurationLayout.setVisibility(View.GONE);
		mReloadIv.setVisibility(View.GONE);
		mStartIv.setVisibility(View.GONE);
		mRefreshInMiddleLayout.setVisibility(View.VISIBLE);
		mMiddleCircleImageView.start();

		mVideoLayout.setVisibility(View.VISIBLE);
		if (mCurrentClipType == 0) {
			initVideoView(false);
		} else if (mCurrentClipType == 1 && mEndAdData != null) {
			try {
				initClipVideoView(mEndAdData, false, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Moves playback onto playerView. The target gets this view's clip type and ads, and the
	 * segment rebuilt in continue mode is chosen by the target's own playing flags, not this
	 * view's. Returns false for a null target or a target playing neither; an exception from
	 * initClipVideoView is passed on to the caller.
	 */
	public boolean combinePlayerView(VivaPlayerView playerView) throws Exception {
		VivaLog.e("VIVA_SDK--" + TAG, "combinePlayerView()");
		if (playerView == null) {
			VivaLog.e("VIVA_SDK--" + TAG, "combinePlayerView()_playerView==null");
			return false;
		}
		playerView.setCurrentClipType(mCurrentClipType);
		VivaLog.e("VIVA_SDK--" + TAG, "combinePlayerView()_mCurrentClipType=" + mCurrentClipType);
		if (playerView.ismIsPlayingVideo()) {
			VivaLog.e("VIVA_SDK--" + TAG, "combinePlayerView()_mIsPlayingVideo=" + mIsPlayingVideo);
			playerView.initVideoView(true);
			// The end ad is handed over only for types with a closing clip, so the film's
			// completion on the target can start that clip.
			if (mCurrentClipType == 1 || mCurrentClipType == 4)
				playerView.setEndAdData(mEndAdData);
			return true;
		} else if (playerView.ismIsPlayingClip()) {
			VivaLog.e("VIVA_SDK--" + TAG, "combinePlayerView()_mIsPlayingClip=" + mIsPlayingClip);
			// For example, with type 0 and a clip playing, the target rebuilds the opening clip
			// from this view's mFirstAdData with isFirstClip true, so its end leads on to the
			// film. With type 2 no clip is rebuilt, but the method still returns true.
			if (mCurrentClipType == 3 || mCurrentClipType == 0) {
				VivaLog.e("VIVA_SDK--" + TAG, "combinePlayerView()_CLIP_TYPE_ONLY_CLIP_TYPE_FIRST");
				playerView.initClipVideoView(mFirstAdData, true, true);
			}
			if (mCurrentClipType == 1) {
				VivaLog.e("VIVA_SDK--" + TAG, "combinePlayerView()_CLIP_TYPE_END");
				playerView.initClipVideoView(mEndAdData, true, false);
			}
			if (mCurrentClipType == 4) {
				// In mode 4 the target's first-clip flag decides: while the first clip plays it is
				// rebuilt and the end ad handed over; otherwise the end clip continues.
				if (playerView.ismIsPlayingFirstClip()) {
					VivaLog.e("VIVA_SDK--" + TAG, "combinePlayerView()_CLIP_TYPE_BOTH_mIsPlayingFirstClip1=" + mIsPlayingFirstClip);
					playerView.initClipVideoView(mFirstAdData, true, true);
					playerView.setEndAdData(mEndAdData);
				} else {
					VivaLog.e("VIVA_SDK--" + TAG, "combinePlayerView()_CLIP_TYPE_BOTH_mIsPlayingFirstClip2=" + mIsPlayingFirstClip);
					playerView.initClipVideoView(mEndAdData, true, false);
				}
			}
			// The controls are shown on whichever child the target now holds.
			playerView.setControlViewVisibility(View.VISIBLE);
			return true;
		}
		VivaLog.e("VIVA_SDK--" + TAG, "combinePlayerView()_false");
		return false;
	}

	/**
	 * Applies to whichever child views exist; with neither present, it does nothing.
	 */
	public void setControlViewVisibility(int visibility) {
		if (mVivaPlayerClipVideoView != null)
			mVivaPlayerClipVideoView.setControlViewVisibility(visibility);
		if (mVivaPlayerFilmVideoView != null)
			mVivaPlayerFilmVideoView.setControlViewVisibility(visibility);
	}

	public void setEndAdData(AdData adData) {
		mEndAdData = adData;
	}

	/**
	 * True only in the gap between segments, for example after the opening clip ends and before
	 * the film's onPrepared fires; close and onReload hide the overlay, so it is false then.
	 */
	public boolean isInMiddle() {
		return !mIsPlayingClip && !mIsPlayingVideo && mRefreshInMiddleLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Volume changes are passed to whichever children exist.
	 */
	public void onVolumnChanged() {
		if (mVivaPlayerClipVideoView != null)
			mVivaPlayerClipVideoView.onVolumnChanged();
		if (mVivaPlayerFilmVideoView != null)
			mVivaPlayerFilmVideoView.onVolumnChanged();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The clip view's listener is cut so its later callbacks cannot reach this detached view;
		// the film view is left alone. arrayList.clear empties the list the host passed in, since
		// it was stored by reference. After this, carousel mode is off, and a reattached view
		// needs setVivaListVideo again.
		super.onDetachedFromWindow();
		if (mVivaPlayerClipVideoView != null) {
			mVivaPlayerClipVideoView.setListener(null);
			mVivaPlayerClipVideoView = null;
		}
		if (arrayList != null) {
			arrayList.clear();
		}
		isGradeView = false;
		isNext = false;
	}

	/**
	 * 横屏 -> 竖屏时结束剧集的播放
	 * 
	 * @param newConfig
	 *            Configuration
	 * */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Returning to portrait ends playback only in carousel mode, and only once the view has
		// moved past the first item or the current item reports getSerial. Landscape does nothing.
		super.onConfigurationChanged(newConfig);
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			if (isGradeView && (isNext || (mVivaVideo!=null&&mVivaVideo.getSerial()))) {
				close();
				if (mListener != null)
					mListener.onComplete();
				// close already resets isNext; it is cleared again after onComplete in case the
				// host's callback set it.
				isNext = false;
			}
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			break;
		}
	}

	/**
	 * These flags are what combinePlayerView reads on the target view, and isInMiddle reads on
	 * this one; the setters let a host adjust them by hand.
	 */
	public boolean ismIsPlayingClip() {
		return mIsPlayingClip;
	}

	public boolean ismIsPlayingVideo() {
		return mIsPlayingVideo;
	}

	public boolean ismIsPlayingFirstClip() {
		return mIsPlayingFirstClip;
	}

	public void setmIsPlayingClip(boolean mIsPlayingClip) {
		this.mIsPlayingClip = mIsPlayingClip;
	}

	public void setmIsPlayingVideo(boolean mIsPlayingVideo) {
		this.mIsPlayingVideo = mIsPlayingVideo;
	}

	public void setmIsPlayingFirstClip(boolean mIsPlayingFirstClip) {
		this.mIsPlayingFirstClip = mIsPlayingFirstClip;
	}

	/**
	 * Host callbacks. onEnterHome also arrives for the film view's lock-screen events, and
	 * onComplete follows every close that ends a sequence.
	 */
	public interface PlayerViewListener {
		public void onComplete();

		public void onClipShare(AdData adData);

		public void onPauseShare(AdData adData);

		public void seekTo(int progress);

		public void onPlay(VivaVideo vivaVideo);

		public void onScreenOn();

		public void onUserPresent();

		public void onScreenOff();

		public void onZoomIn();

		public void onZoomOut();

		public void onEnterHome();
	}
}
