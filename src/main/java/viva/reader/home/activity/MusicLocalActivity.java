/*
 * Shows a lock-screen music player above the keyguard for the player that TabHome's music helper
 * exposes. Its previous, play/pause and next buttons drive that player, and EventBus events keep
 * the title, cover and play button in step with changes made elsewhere. If no player is reachable
 * the activity finishes straight away. A left-edge swipe or a Home or recent-apps press closes it,
 * while the Back key is ignored. After an UPDATE_MUSIC_NOTIFY event, the next button press
 * restarts playback from the saved result bean instead of acting as that button.
 */
package viva.reader.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import viva.music.bean.MusicBean;
import viva.music.bean.MusicResultBean;
import viva.music.util.MediaPlayerUtil;
import viva.reader.R;
import viva.reader.app.VivaApplication;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.network.NetworkUtil;
import viva.reader.util.StringUtil;
import viva.reader.widget.ToastUtils;

/**
 * 锁屏模式下的 播放页面
 * 
 *
 */
public class MusicLocalActivity extends SwipeBackActivity implements View.OnClickListener{
	private ImageView bigImg;
	private ImageView music_lock_up,music_lock_play,music_lock_down;
	private TextView music_local_title;
	/**
	 * Taken from TabHome's music helper rather than created here; replaced after a restart in
	 * onClick.
	 */
	private MediaPlayerUtil mediaPlayerUtil;
	private GifImageView music_lock_img;
	protected SwipeBackLayout layout;
	/**
	 * Last bean read in setData, kept so onClick can restart playback after an UPDATE_MUSIC_NOTIFY
	 * event.
	 */
	private MusicResultBean resultBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No enter animation; finish also passes 0, 0, so the page appears and disappears without
		// a transition.
		overridePendingTransition(0, 0);
		super.onCreate(savedInstanceState);
		// These window flags let the page show above the lock screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.activity_music_lockview);
		layout = getSwipeBackLayout();
		layout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		setSwipeBackEnable(true);
		bigImg = (ImageView)findViewById(R.id.music_lock_big_img);
		music_lock_up = (ImageView)findViewById(R.id.music_lock_up);
		music_lock_play = (ImageView)findViewById(R.id.music_lock_play);
		music_lock_down= (ImageView)findViewById(R.id.music_lock_down);
		music_local_title= (TextView)findViewById(R.id.music_local_title);
		music_lock_img = (GifImageView)findViewById(R.id.music_lock_img);
		// The static instance can be null; then mediaPlayerUtil stays null and the page closes
		// below.
		if(TabHome.tabHomeInstance != null){
			mediaPlayerUtil = TabHome.tabHomeInstance.getMusicUtil().getMediaPlayerUtil();
		}
		if(mediaPlayerUtil != null){
			music_lock_up.setOnClickListener(this);
			music_lock_play.setOnClickListener(this);
			music_lock_down.setOnClickListener(this);
			setData();
			try {
				// An IOException here loses only the animated image; the buttons still work.
				GifDrawable gif = new GifDrawable(getResources(), R.drawable.music_lock_img);
				music_lock_img.setImageDrawable(gif);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			finish();
		}
		// Registered even when finish was just called, so the unregister in onDestroy always has a
		// matching registration.
		EventBus.getDefault().register(this); //  初始化EventBus
		if(homeKeyBroadCast != null){
			IntentFilter filter = new IntentFilter();
			// Home and recent-apps presses send ACTION_CLOSE_SYSTEM_DIALOGS with a reason extra,
			// which the receiver below checks.
			filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			registerReceiver(homeKeyBroadCast, filter);
		}
	}
	/**
	 * Redraws from the player: the title is hidden when there is no name, the cover loads as a
	 * round image and the play button follows the current status.
	 */
	private void setData() {
		resultBean = mediaPlayerUtil.getBean();
		MusicBean musicBean = mediaPlayerUtil.getMusicBean();
		if(musicBean !=null && !StringUtil.isEmpty(musicBean.name)){
			music_local_title.setText(musicBean.name);
		}else{
			music_local_title.setVisibility(View.GONE);
		}
		if(musicBean != null){
			float conf = VivaApplication.config.getDensity();
			Bundle bundle = new Bundle();
			// Cover size is 231 density-independent pixels scaled by the screen density; density
			// 3.0 gives 693 px for both width and height.
			int radiu = (int) (231*conf);
			bundle.putInt("width", radiu);
			bundle.putInt("height", radiu);
			GlideUtil.loadRoundImage(this, musicBean.img,bigImg ,R.drawable.default_loading_audio_big,bundle);
		}
		// Status 3 shows the pause drawable and every other status the play drawable; onClick and
		// onEvent use the same rule.
		if(mediaPlayerUtil.getPlayStatus()==3){
			music_lock_play.setBackgroundResource(R.drawable.music_lock_pause_selector);
		}else{
			music_lock_play.setBackgroundResource(R.drawable.music_lock_player_selector);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	public static void invoke(Context context) {
		Intent intent = new Intent(context, MusicLocalActivity.class);
		context.startActivity(intent);
	}
	@Override
	public void onClick(View view) {
		// With no player, or no network, no button does anything; the network case shows a toast
		// first.
		if(mediaPlayerUtil == null){
			return ;
		}
		if (!NetworkUtil.isNetConnected(this)) {
			ToastUtils.instance().showTextToast(R.string.network_not_available);
			return;
		}
		// After UPDATE_MUSIC_NOTIFY, the first press of any button restarts playback from
		// resultBean, picks up the new player and clears the flag, without acting as previous,
		// play or next. If TabHome or resultBean is missing, the flag stays set and the press is
		// swallowed.
		if(isCloseMusicNotifotion){
			if(TabHome.tabHomeInstance != null && resultBean != null){
				AudioPlayDetailsActivity.setMusicPlayTime(resultBean,this);
				TabHome.tabHomeInstance.getMusicUtil().startMusic(this, resultBean);
				mediaPlayerUtil = TabHome.tabHomeInstance.getMusicUtil().getMediaPlayerUtil();
				isCloseMusicNotifotion = false;
			}
			return;
		}
		switch (view.getId()) {
		case R.id.music_lock_up:
			// Previous and next ask for the neighbouring position, so position 5 plays 4 or 6;
			// what happens past either end is left to the player.
			mediaPlayerUtil.play(mediaPlayerUtil.getPosition()-1, 0);
			break;
		case R.id.music_lock_play:
			// Pausing shows the play drawable at once; status -1 plays the current position from
			// the start, any other status resumes, and then the button shows pause.
			if(mediaPlayerUtil.getPlayStatus() == 3){
				music_lock_play.setBackgroundResource(R.drawable.music_lock_player_selector);
				mediaPlayerUtil.pause(false);
			}else{
				if(mediaPlayerUtil.getPlayStatus() == -1)
					mediaPlayerUtil.play(mediaPlayerUtil.getPosition(), 0);
				else
					mediaPlayerUtil.start();
				music_lock_play.setBackgroundResource(R.drawable.music_lock_pause_selector);
			}
			break;
		case R.id.music_lock_down:
			mediaPlayerUtil.play(mediaPlayerUtil.getPosition()+1, 0);
			break;
		default:
			break;
		}
	}
	@Override
	public void finish() {
		super.finish();
		// Clears the GIF from the view as the page closes.
		if(music_lock_img!=null)
			music_lock_img.setImageDrawable(null);
		overridePendingTransition(0, 0);
	}
	
	/**
	 * Set by UPDATE_MUSIC_NOTIFY and consumed by the next button press in onClick.
	 */
	private boolean isCloseMusicNotifotion = false;
	
	@Subscribe
	public void onEvent(final VivaApplicationEvent event) {
		if(event == null){
			return ;
		}
		int eventId = event.getEventId();
		// A data update redraws everything and a status update redraws only the play button; both
		// are skipped without a player.
		if(eventId == VivaEventID.UPDATE_MUSIC_DATA){
			if(mediaPlayerUtil != null){
				setData();
			}
		}else if(eventId == VivaEventID.UPDATE_MUSIC_PLAYSTATUS){
			if(mediaPlayerUtil == null){
				return ;
			}
			if(mediaPlayerUtil.getPlayStatus() == 3){
				music_lock_play.setBackgroundResource(R.drawable.music_lock_pause_selector);
			}else{
				music_lock_play.setBackgroundResource(R.drawable.music_lock_player_selector);
			}
		}else if(eventId == VivaEventID.UPDATE_MUSIC_NOTIFY){
			isCloseMusicNotifotion = true;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this); //  注销EventBus
		// The receiver field is set at construction and never reassigned, so this matches the
		// registration in onCreate.
		if(homeKeyBroadCast!= null)
			unregisterReceiver(homeKeyBroadCast);
	}

	/**
	 * 锁屏状态下 按了home键 则关闭锁屏页面
	 */
	private BroadcastReceiver homeKeyBroadCast = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// A short Home press ("homekey") and a long press or app switch ("recentapps")
				// both close the page; other reasons leave it open.
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					finish();//短按Home键
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					finish();//长按Home键 或者 activity切换键
				}
			}
		}
	};

	/**
	 * Back is swallowed here, so the page closes through swipe, Home or recent apps.
	 */
	@Override
	public void onBackPressed() {

	}
}
