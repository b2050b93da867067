/*
 * Full-screen player for a single ad video. The static forward call closes any running player,
 * passes the ad and a start position through the intent, and stores the share listener in
 * AdManager; onCreate reads them back, draws a cover image and starts playback. startPlay builds a
 * fresh VivaAdPlayerView, publishes it in VivaPlayerInstance and reacts to its callbacks by
 * showing the player, offering a reload, or closing. Lifecycle and home-key events are forwarded
 * to VivaPlayerInstance, and close finishes the activity, tears down the player and resets the
 * volume a moment later.
 */
package com.solnorix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnorix.api.AdApi;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.player.widget.VivaAdPlayerView;
import com.solnorix.player.widget.VivaPlayerAbstractVideoView;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CircleImageView;

/**
 * 视频播放
 */
public class MediaPlayActivity extends BaseActivity {
	
	/**
	 * Extra keys shared by forward, which writes them, and onCreate, which reads them back.
	 */
	private static final String INTENT_ADDATA = "INTENT_ADDATA";
	private static final String INTENT_POSITION = "INTENT_POSITION";
	
	private RelativeLayout mBackLayout;
	private RelativeLayout mPlayLayout;
	private RelativeLayout mCoverLayout;
	
	private ImageView mStartIv;
	private ImageView mReloadIv;
	private CircleImageView mCircleImageView;
	
	private AdData mAdData = null;
	/**
	 * Start position taken from the intent; only a value above zero triggers a seek once the
	 * player is prepared.
	 */
	private int mCurrentPosition = 0;
	
	private VivaAdPlayerView mAdPlayerView;
	private OnShareListener mOnShareListener;
	
	private View mRootView;
	
	/**
	 * Returns silently when context or data is null. The listener travels through AdManager rather
	 * than the intent, so it is stored before startActivity and initData picks it up later.
	 */
	public static void forward(Context context, AdData data, OnShareListener listener, int position)  {
		if (context == null || data == null) return;
		
		// An earlier player view still registered in VivaPlayerInstance is closed before the new
		// screen opens.
		if (VivaPlayerInstance.mCurrentPlayerView != null) {
			VivaPlayerInstance.mCurrentPlayerView.close();
		}

		Intent intent = new Intent(context, MediaPlayActivity.class);
		intent.putExtra(INTENT_ADDATA, data);
		intent.putExtra(INTENT_POSITION, position);
		AdManager.getInstance(context).setCurretMediaShareListener(listener);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// A home press arrives as ACTION_CLOSE_SYSTEM_DIALOGS; the receiver is unregistered again
		// in onDestroy.
		registerReceiver(mHomeKeyEventReceiver, intentFilter);
		
		mAdData = (AdData) getIntent().getSerializableExtra(INTENT_ADDATA);
		mCurrentPosition = getIntent().getIntExtra(INTENT_POSITION, 0);
		
		// initViews must run first, because initData and startPlay use the views it looks up.
		initViews();
		initData();
		
	}
	
	private void initViews() {
		
		// Layout and view ids are looked up by name at run time through Utils.
		mRootView = LayoutInflater.from(this).inflate(Utils.getLayoutId(this, "ad_activity_mediaplayer"), null);
		setContentView(mRootView);
		
		mBackLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(this, "layout_back"));
		mPlayLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(this, "layout_player"));
		mCoverLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(this, "layout_cover"));
		
		mStartIv = (ImageView) mRootView.findViewById(Utils.getId(this, "iv_start"));
		mReloadIv = (ImageView) mRootView.findViewById(Utils.getId(this, "iv_refresh"));
		mCircleImageView = (CircleImageView) mRootView.findViewById(Utils.getId(this, "iv_progress"));
		mCircleImageView.setResource(Utils.getDrawableId(this, "player_new_loading"));
		
		mStartIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Start and reload only act while the player layout is hidden, which is before
				// onPrepared or after onReload, so taps during playback do nothing.
				if (mPlayLayout.getVisibility() != View.VISIBLE) {
					startPlay();
				}
			}
		});
		mReloadIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayLayout.getVisibility() != View.VISIBLE) {
					startPlay();
				}
			}
		});
		mBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
	}
	
	private void initData() {
		
		mOnShareListener = AdManager.getInstance(this).getCurrentMediaShareListener();
		// The player stays invisible until onPrepared, which leaves the cover image and the
		// loading spinner on screen.
		mPlayLayout.setVisibility(View.INVISIBLE);
		int width = AppConfigUtils.getScreenWidth();
		// The cover box is a fixed multiple of the screen width wide and exactly one screen width
		// tall; the int cast below drops the fractional pixels.
		double coverWidth = width * 1.641025641025641;
		
		ImageView coverIv = new ImageView(this);
		coverIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams bitmapParams = new RelativeLayout.LayoutParams((int) coverWidth,
				width);
		bitmapParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mCoverLayout.removeAllViews();
		mCoverLayout.addView(coverIv, bitmapParams);
		// mAdData must be non-null here, since its type field is read directly; getImageUrl can
		// return null when the ad has no content.
		Utils.setImageUrl(this, AdApi.getInstance(this).getImageUrl(mAdData), coverIv, mAdData.type, false);
		
		startPlay();
	}
	
	private void startPlay() {
		
		// Resets the controls to the loading state: both buttons hidden, and the spinner shown and
		// animating.
		mReloadIv.setVisibility(View.INVISIBLE);
		mStartIv.setVisibility(View.INVISIBLE);
		mCircleImageView.setVisibility(View.VISIBLE);
		mCircleImageView.start();
		
		// Any player view left from an earlier attempt is dropped before a new one is built.
		mPlayLayout.removeAllViews();
		
		mAdPlayerView = new VivaAdPlayerView(MediaPlayActivity.this);
		// Publishing the view in VivaPlayerInstance lets the static calls in the listener, the
		// home-key receiver and the lifecycle methods reach it.
		VivaPlayerInstance.mPlayerView = mAdPlayerView;
		
		mAdPlayerView.create();
		mAdPlayerView.setAdData(mAdData);
		mAdPlayerView.setScreenMode(1);
		mAdPlayerView.setShareListener(mOnShareListener);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mPlayLayout.addView(mAdPlayerView, params);
		
		mAdPlayerView.setListener(new VivaPlayerAbstractVideoView.VivaPlayerAbstractVideoListener() {

			// The home, zoom-in, destroy and completion callbacks all end the screen through
			// close.
			@Override
			public void onEnterHome() {
				close();
			}

			@Override
			public void onPrepared() {
				mStartIv.setVisibility(View.INVISIBLE);
				mReloadIv.setVisibility(View.INVISIBLE);
				mCircleImageView.setVisibility(View.INVISIBLE);
				mCircleImageView.stop();
				mPlayLayout.setVisibility(View.VISIBLE);
				if (mCurrentPosition > 0) {
					// The stored position is divided by 1000 with integer division before seeking,
					// so 2500 becomes 2, and any value from 1 to 999 seeks to 0.
					VivaPlayerInstance.seek(mCurrentPosition/1000);
				}				
			}

			@Override
			public void onZoomIn() {
				close();
			}

			@Override
			public void onZoomOut() {
				
			}

			@Override
			public void onScreenOff() {
				
			}

			@Override
			public void onScreenOn() {
				
			}

			@Override
			public void onUserPresent() {
				
			}

			@Override
			public void onSeekTo(int time) {
				
			}

			@Override
			public void onDestroy() {
				close();
			}

			@Override
			public void onComplete() {
				close();
			}

			@Override
			public void onReload() {
				
				// On reload the shared player is released and its view removed, and only the
				// reload button stays visible; tapping it calls startPlay, which builds a new
				// player.
				VivaPlayerInstance.release();
				
				mStartIv.setVisibility(View.INVISIBLE);
				mCircleImageView.setVisibility(View.INVISIBLE);
				mCircleImageView.stop();
				mReloadIv.setVisibility(View.VISIBLE);
				
				mPlayLayout.setVisibility(View.INVISIBLE);
				mPlayLayout.removeAllViews();
			}

			@Override
			public void onRemoveFromSuperView() {
				
			}

			@Override
			public void onNetChanged(String netType) {
				
			}
		});
	}
	
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		// Only the home-key reason is acted on; the recent-apps reason is matched but does
		// nothing.
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					VivaPlayerInstance.onEnterHome();
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					
				}
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// Back tears down the player as well as finishing the activity.
		close();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		VivaPlayerInstance.onViewResume();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// close also runs here when the system destroys the activity on its own, so the player is
		// torn down on that path too.
		close();
		unregisterReceiver(mHomeKeyEventReceiver);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		VivaPlayerInstance.onViewPause();
	}
	
	/**
	 * finish only schedules the exit, so the teardown below still runs during this call.
	 */
	private void close() {
		finish();
		// Exceptions from the teardown are logged and swallowed, so the volume reset is still
		// posted.
		try {
			VivaPlayerInstance.onViewDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Calls setCurrentVolumn about 100 ms later on the looper of the calling thread.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				VivaPlayerInstance.setCurrentVolumn(MediaPlayActivity.this, false);
			}
		}, 100);
	}
	
}
