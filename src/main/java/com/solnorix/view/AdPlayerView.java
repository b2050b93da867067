/*
 * Plays an ad's video on a SurfaceView, under a buffering layer, a close button and a bottom
 * control bar. Each surfaceCreated builds a new MediaPlayer and starts async preparation from the
 * ad's url, or from basePath plus fileName. When the player is prepared, the handler hides the
 * buffering layer and seeks to the saved position, and the seek-complete callback starts playback
 * unless the view is paused or destroyed. A Timer posts a message every 500 ms, and the handler
 * then refreshes the time labels and seek bar and records the position. The player callbacks, the
 * bottom-bar clicks and the handler all share the paused and destroyed flags, and destroy tears
 * down the timer, the player and the AdManager registration.
 */
package com.solnorix.view;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.solnorix.listeners.MediaListener;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CircleImageView;
import com.solnorix.widget.CustomerPlayerBottomPopupView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own MediaPlayer and SurfaceHolder listener, so every player and surface callback
 * arrives on this instance and reads the same flags.
 */
public class AdPlayerView extends FrameLayout implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

	private Dialog dialog = null;
	
	/**主布局view**/
	private View rootView;
	/**播放视图**/
	private SurfaceView surfaceView;
	/**返回按钮**/
	private ImageView closeButton;
	/**播放视图缓冲布局**/
	private RelativeLayout bufferLayout;
	/**缓冲加载动画**/
	private CircleImageView loadingView;
	/**播放器视频控制区（底边栏）**/
	CustomerPlayerBottomPopupView bottomPopup;
	/**视频跳转时间轴**/
	SeekBar seekBar;
	/**底边栏布局**/
	LinearLayout bottomContent;
	
	/**播放器实例**/
	MediaPlayer mediaPlayer;
	/**播放器配置参数**/
	SurfaceHolder surfaceHolder;
	
	/**计时器**/
	private Timer timer = new Timer();
	/**视频播放位置偏移量**/
	private int position = 0;
	
	/**是否暂停**/
	boolean paused = false, destroyed = false, feed = false;
	
	/** ad data. **/
	AdData adData;
	
	Context context;
	/** 分享按钮点击回调事件 . **/
	OnShareListener shareListener;
	/**播放器生命周期回调事件**/
	MediaListener mediaListener;

	/**
	 * Both constructors store the context and ad data before initView, because initView registers
	 * this view with AdManager and setVideoSource later reads adData.
	 */
	public AdPlayerView(Context context, AttributeSet attrs, AdData data) {
		super(context, attrs);
		this.context = context;
		this.adData = data;
		initView();
	}
	
	public AdPlayerView(Context context, AdData data) {
		super(context);
		this.context = context;
		this.adData = data;
		initView();
	}
	
	private void initView() {
		// 将播放器实例放入SDK统一管理
		AdManager.getInstance(context).setCurrentAdPlayerView(this);
		// 填充界面元素
		rootView = LayoutInflater.from(context).inflate(Utils.getLayoutId(context, "ad_layout_player_view"), null);
		// 设置底部操作栏
		findBottomViews();
		// 设置播放视图
		findSurfaceViews();
		// 设置缓冲图层
		findBufferViews();
		// Returning true consumes every touch on the player, so touches do not pass to views
		// underneath.
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// The layout was inflated with no parent, so it is attached here as this view's only
		// child.
		addView(rootView);
	}
	
	/**
	 * Runs on every surfaceCreated, so a fresh MediaPlayer is built each time the surface comes
	 * back. The earlier instance is released before it is replaced. Any failure is only
	 * logged, which leaves mediaPlayer possibly unprepared.
	 */
	final void prepareMediaPlayer(SurfaceHolder holder) {
		try {
			// A recreated surface leads back here, and the previous instance is released before it
			// is replaced.
			if (mediaPlayer != null)
				mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
			// The player draws onto the holder handed to surfaceCreated, which is why preparation
			// waits for that callback.
			mediaPlayer.setDisplay(holder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// onError and onPrepared only post handler messages (4004 and 4005), while
			// onCompletion and onBufferingUpdate update widgets directly.
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			// 设置数据源
			setVideoSource();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void findBottomViews() {
		bottomContent = (LinearLayout) rootView.findViewById(Utils.getId(context, "layout_bottom_content"));
		bottomPopup = (CustomerPlayerBottomPopupView) rootView.findViewById(Utils.getId(context, "layout_bottom"));
		bottomPopup.setPlayerBottomListener(new CustomerPlayerBottomPopupView.PlayerBottomListener() {
			@Override
			public void onPauseOrStartPlayer() {
				doPauseOrStartPlayer(!paused);
			}
			@Override
			public void onSeekTo(int progress) {
				// 转换成绝对位置
				int position = (Integer) (progress * (mediaPlayer.getDuration() / 100));
				mediaPlayer.seekTo(position);
			}
			@Override
			public void onViewDetail() {
				// Opening the detail pauses playback first, then hands the ad data to the share
				// listener.
				doPauseOrStartPlayer(true);
				if (shareListener != null) {
					shareListener.onShare(adData);
				}
			}
			@Override
			public void onZoomChanged() {
				if (mediaListener != null) {
					mediaListener.onZoomChanged();
				}
			}
		});
		// Kept so that onBufferingUpdate can set the secondary progress directly.
		seekBar = bottomPopup.getSeekBar();
	}
	
	/**
	 * Also starts the 500 ms progress timer right away, before any player exists; updateProgress
	 * returns early while mediaPlayer is null.
	 */
	private void findSurfaceViews() {
		// 获取surface组件.
		surfaceView = (SurfaceView) rootView.findViewById(Utils.getId(context, "sv_player"));
		// 获取关闭按钮
		closeButton = (ImageView) rootView.findViewById(Utils.getId(context, "iv_player_close"));
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is a non-forced close, so close ignores it while the buffering layer is
				// still visible.
				close(false);
			}
		});
		// 设置一些配置参数
		surfaceHolder = surfaceView.getHolder();
		// Because of this registration, surfaceCreated, not initView, creates the MediaPlayer.
		surfaceHolder.addCallback(this);
		// 开启计时线程
		timer.schedule(progressTask, 0, 500);// 500 ms
	}

	private void findBufferViews() {
		// 缓冲布局
		bufferLayout = (RelativeLayout) rootView.findViewById(Utils.getId(context, "layout_buffer"));
		// 加载布局
		loadingView = (CircleImageView) rootView.findViewById(Utils.getId(context, "civ_loading"));
		// The spinner starts at creation and keeps running until startPlayback stops it.
		loadingView.setResource(Utils.getDrawableId(context, "ad_icon_player_loading"));
		// 启动加载动画
		if (loadingView != null) {		
			loadingView.start();
		}
		// 设置缓冲图层触控事件
		bufferLayout.setOnTouchListener(new OnTouchListener() {
			// The buffering layer swallows touches, so controls beneath it cannot be used while
			// loading.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	
	/**
	 * Picks content.url when it is non-empty; otherwise basePath and content.fileName are joined
	 * with no separator added, so "/cache/" and "a.mp4" give "/cache/a.mp4". With neither
	 * available, no source is set and the player never prepares.
	 */
	private void setVideoSource() {
		// 初始化资源管理实例
		com.solnorix.resource.AdResourceManager.getInstance(context);
		String videoUrl = null;
		Context context = AdPlayerView.this.context;
		AdData adData = AdPlayerView.this.adData;
		if (adData != null && adData.content != null) {
			if (!StringUtils.getInstance().isNullOrEmpty(adData.content.url)) {
				videoUrl = adData.content.url;
			} else if (!StringUtils.getInstance().isNullOrEmpty(adData.content.fileName) && !StringUtils.getInstance().isNullOrEmpty(adData.basePath)) {
				videoUrl = adData.basePath + adData.content.fileName;
			}
		}
		try {
			// 设置数据源
			if (!StringUtils.getInstance().isNullOrEmpty(videoUrl) && !StringUtils.getInstance().isNullOrEmpty(videoUrl)) {
				// reset puts the player back in the idle state that setDataSource requires;
				// prepareAsync returns at once, and onPrepared reports when the player is ready.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(videoUrl);
				mediaPlayer.prepareAsync();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	final void startPlayback() {
		int videoWidth = mediaPlayer.getVideoWidth();
		int videoHeight = mediaPlayer.getVideoHeight();
		// A zero width or height means no video size is known, so this call neither reveals the
		// controls nor starts playback.
		if (videoHeight == 0 || videoWidth == 0) {
			return;
		}
		if (bufferLayout != null) 
			bufferLayout.setVisibility(View.INVISIBLE);
		if (loadingView != null)
			loadingView.stop();
		if (closeButton != null)
			closeButton.setVisibility(View.VISIBLE);
		if (bottomContent != null)
			bottomContent.setVisibility(View.VISIBLE);
		// Starting is deferred until the seek completes, so playback begins at the saved position;
		// the flags are checked again because pause or destroy can happen while the seek is
		// pending.
		mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				if (!destroyed && !paused)
					mp.start();
			}
		});
		// 自动从现在停止的位置开始播放
		mediaPlayer.seekTo(position);
	}
	
	final void updateProgress() {
		if (mediaPlayer == null)
			return;
		try {
			// Times are in milliseconds: a current time of 65000 becomes secToTime(65) for the
			// label, while the seek bar gets the raw milliseconds, with its max set to the
			// duration.
			int currentTime = mediaPlayer.getCurrentPosition();
			int totalTime = mediaPlayer.getDuration();
			bottomPopup.setCurrentTime(Utils.secToTime(currentTime / 1000));
			bottomPopup.setTotalTime(Utils.secToTime(totalTime / 1000));
			bottomPopup.setSeekBarMax(totalTime);
			bottomPopup.setSeekBarProgress(currentTime);
			// The stored position is what startPlayback seeks to when a new surface brings a new
			// player, and it is what getPosition returns.
			position = mediaPlayer.getCurrentPosition();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			
		}
	}
	
	TimerTask progressTask = new TimerTask() {
		@Override
		public void run() {
			// Runs on the timer's own thread, so it only posts message 4002 and leaves the widget
			// updates to the handler.
			handler.sendEmptyMessage(4002);
		}
	};
	
	final boolean isBufferVisible() {
		// The buffering layer stays visible from creation until startPlayback hides it, so this
		// tells whether playback has begun.
		if (bufferLayout.getVisibility() == View.VISIBLE)
			return true;
		else 
			return false;
	}
	
	public void close(boolean force) {
		try {
			// Without force, a close is ignored while the view is still buffering; the error path
			// (4004) passes true.
			if (force || !isBufferVisible()) {
				destroy();
				if (mediaListener != null)
					mediaListener.onClose();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 4002 refreshes progress; 4003 starts the player if it is not playing and tells the
			// listener; 4004 resets the player and force-closes; 4005 runs startPlayback.
			switch (msg.what) {
			case 4002:
				updateProgress();
				break ;
			case 4003:
				// The isPlaying check stops repeated 4003 messages, such as those from
				// onBufferingUpdate, from calling start and onStart again.
				if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
					mediaPlayer.start();
					if (mediaListener != null)
						mediaListener.onStart();
				}
				break ;
			case 4004:
				if (mediaPlayer != null)
					mediaPlayer.reset();
				close(true);
				break ;
			case 4005:
				startPlayback();
				break ;
			default:
				break ;
			}
		}
	};

	/**
	 * Sets destroyed first, so a pending prepare or seek callback will not start playback. The
	 * timer, the player and the AdManager registration are torn down only while a player exists,
	 * so a second call changes nothing beyond the flag.
	 */
	public void destroy() {
		// 生命周期-播放器销毁.
		destroyed = true;
		if (mediaPlayer != null) {
			try {
				timer.cancel();
				timer = null;
				progressTask.cancel();
				progressTask = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			AdManager.getInstance(context).setCurrentAdPlayerView(null);
		}
	}
	
	/**
	 * doPause true always pauses. doPause false toggles: a playing player is paused, and an idle
	 * one is resumed through message 4003, but only when the network is available. The bottom bar
	 * passes !paused, so a click follows the paused flag.
	 */
	public void doPauseOrStartPlayer(boolean doPause) {
		if (mediaPlayer != null) {
			if (doPause) {
				paused = doPause;// true
				try {
					mediaPlayer.pause();
					if (mediaListener != null) mediaListener.onPause();
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
				// Passing false for isPlay shows the start icon.
				bottomPopup.updatePlayIvState(!doPause, false);
			} else {
				if (mediaPlayer.isPlaying()) {
					// 播放器播放的过程中暂停
					try {
						mediaPlayer.pause();
						if (mediaListener != null) mediaListener.onPause();
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					}
					// paused follows the player's real state after the pause call, in case the
					// pause did not take effect.
					paused = mediaPlayer.isPlaying() ? false : true;
					bottomPopup.updatePlayIvState(mediaPlayer.isPlaying(), false);
				} else {
					// With no network, a toast is shown and paused is left unchanged.
					if (!NetworkUtils.isNetworkAvailable(context)) {
						Toast.makeText(context, "当前没有网络，请检查您的网络设置", Toast.LENGTH_SHORT).show();
						return ;
					}
					paused = false;
					// Shows the start icon; the 4003 handler starts the player without changing
					// the icon.
					bottomPopup.updatePlayIvState(false, false);
					handler.sendEmptyMessage(4003);
				}
			}
		}
	}
	
	/** 获取栏目数据.
	 * @return Data. **/
	public AdData getAdData() {
		return adData;
	}
	
	/** 获取当前视频位置.
	 * @return Position. **/
	public int getPosition() {
		return position;
	}
	
	/** Net changed. **/
	public void netChanged() {
		// A non-empty network name other than exactly "WIFI" only produces the cellular toast.
		// Otherwise, when a player exists and there is no network, playback that has already
		// started is paused, the bottom bar is shown and the no-network toast appears.
		String net = AppConfigUtils.getNet(context);
		if (!StringUtils.getInstance().isNullOrEmpty(net) && !net.equals("WIFI")) {
			Toast toast = Toast.makeText(context, "正在使用蜂窝网络", Toast.LENGTH_SHORT);
			toast.show();
		} else {
			if (mediaPlayer == null)
				return ;
			if (!NetworkUtils.isNetworkAvailable(context) && (dialog == null || !dialog.isShowing())) {
				if (!isBufferVisible()) {
					doPauseOrStartPlayer(true);
					if (bottomContent != null)
						bottomContent.setVisibility(View.VISIBLE);
				}				
				Toast toast = Toast.makeText(context, "当前没有网络，请检查您的网络设置", Toast.LENGTH_SHORT);
				toast.show();
			}
		}		
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer player, int percent) {
		seekBar.setSecondaryProgress(percent);
		// 播放进度追上缓冲进度时显示加载状态
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			int duration = mediaPlayer.getDuration();
			int currentPos = mediaPlayer.getCurrentPosition();
			// Gives the played share as a whole percent: 30000 of 120000 ms is 25. Below the
			// buffered percent, the pause icon shows; at or beyond it, the spinner shows and 4003
			// is posted, which does nothing while the player still reports playing.
			int playedPercent = (int) (((double) currentPos / duration) * 100);
			if (playedPercent < percent || bottomPopup == null) {
				try {
					bottomPopup.updatePlayIvState(true, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {	
				try {
					bottomPopup.updatePlayIvState(false, true);
					handler.sendEmptyMessage(4003);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Shows the start icon and pushes a final progress update before notifying the listener.
		bottomPopup.updatePlayIvState(false, false);
		updateProgress();
		if (mediaListener != null)
			mediaListener.onComplete();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// 播放器出错时关闭播放器
		boolean isError = false;
		if (mediaPlayer != null) {
			// Returning true marks the error as handled, so MediaPlayer does not go on to call
			// onCompletion; the reset and forced close run later through 4004.
			handler.sendEmptyMessage(4004);
			isError = true;
		}
		return isError;
	}
	
	@Override
	public void onPrepared(MediaPlayer player) {
		// 仅在未销毁时开始播放
		if (!destroyed) {
			// If the surface was destroyed during preparation, playback is skipped; the next
			// surfaceCreated prepares a fresh player.
			handler.sendEmptyMessage(4005);
		}
	}
	
	/** 设置底边栏显示或隐藏.
	 * @param visibility. **/
	public void setBottomLayoutVisibility(int visibility) {
		if (bottomContent != null)
			bottomContent.setVisibility(visibility);
	}
	
	/** Set is feed. **/
	public void setIsFeed(boolean isFeed) {
		this.feed = isFeed;
	}
	
	/** 设置播放器生命周期事件监听.
	 * @param listener. **/
	public void setMediaListener(MediaListener listener) {
		this.mediaListener = listener;
	}
	
	/** 设置当前播放位置.
	 * @param p. **/
	public void setPosition(int p) {
		this.position = p;
	}
	
	/** 设置分享按钮的点击回调事件.
	 * @param listener. **/
	public void setShareListener(OnShareListener listener) {
		this.shareListener = listener;
	}
	
	/** 设置全屏按钮显示或不显示.
	 * @param visibility. **/
	public void setZoomLayoutVisibility(int visibility) {
		if (bottomPopup != null)
			bottomPopup.setZoomLayoutVisibility(visibility);
	}
	
	/** 设置全屏按钮图标.
	 * @param isZoom. **/
	public void setZoomState(boolean isZoom) {
		bottomPopup.setZoomState(isZoom);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// 生命周期-播放器创建.
		destroyed = false;
		// Each surface creation clears destroyed and builds a new player, and startPlayback later
		// seeks to the stored position, so playback resumes where it was.
		this.surfaceHolder = holder;
		prepareMediaPlayer(holder);
	}

	/**
	 * Only the flag is set here; the player is released by destroy or by the next
	 * prepareMediaPlayer.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 生命周期-播放器销毁
		destroyed = true;
	}
	
}
