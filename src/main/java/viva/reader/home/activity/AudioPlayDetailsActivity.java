/*
 * Shows a player owned by the home tab instead of creating one. It reads the track list, current
 * track, status and position from that player, and sends it play, pause, seek and skip commands.
 * The screen is updated in two ways: EventBus events for track and status changes, and a
 * once-a-second poll of the position while the activity is resumed. If the home tab or its player
 * is missing, the activity finishes as soon as it is created.
 */
package viva.reader.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

import viva.music.bean.MusicBean;
import viva.music.bean.MusicResultBean;
import viva.music.util.MediaPlayerUtil;
import viva.music.util.VivaMusicSharePreferencesUtil;
import viva.reader.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.event.VivaApplicationEvent;
import viva.reader.event.VivaEventID;
import viva.reader.glideutil.GlideUtil;
import viva.reader.home.TabHome;
import viva.reader.home.adapter.AudioDetailsListAdapter;
import viva.reader.util.DateUtil;

/**
 * Details of the audio list now playing (type 0): cover, name, progress, previous / play / next,
 * and the tracks of the list, a tap on one playing it. The player is the home tab's.
 */
public class AudioPlayDetailsActivity extends BaseFragmentActivity implements View.OnClickListener {
	private MediaPlayerUtil mediaPlayerUtil;
	private TextView titleView, currentView, durationView, playView;
	private ImageView coverView;
	private SeekBar seekBar;
	private AudioDetailsListAdapter adapter;
	/**
	 * This is the adapter's own list; setData refills it in place so the adapter keeps the same
	 * reference.
	 */
	private ArrayList<MusicBean> tracks = new ArrayList<>();
	/**
	 * True while the user drags the seek bar. During that time showProgress leaves the bar alone,
	 * so a poll does not pull the thumb back under the finger.
	 */
	private boolean tracking;
	private final Handler handler = new Handler();
	/**
	 * Reposts itself every second. onResume starts it and onPause removes it, so the poll runs
	 * only while the screen is in front.
	 */
	private final Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			showProgress();
			handler.postDelayed(this, 1000);
		}
	};

	public static Intent getIntent(Activity activity) {
		return new Intent(activity, AudioPlayDetailsActivity.class);
	}

	public static void invoke(Activity activity) {
		activity.startActivity(getIntent(activity));
	}

	/**
	 * Gives every track of the list the play position saved for it, so each resumes where it
	 * was left.
	 */
	public static void setMusicPlayTime(MusicResultBean resultBean, Activity activity) {
		if (resultBean == null || resultBean.beanArrayList == null) {
			return;
		}
		for (int i = 0; i < resultBean.beanArrayList.size(); i++) {
			MusicBean bean = resultBean.beanArrayList.get(i);
			if (bean != null) {
				// Saved positions are keyed by list id and index, so a track's position belongs to
				// its place in the list: index 2 reads the entry stored for that list id and 2.
				bean.currentPosition = VivaMusicSharePreferencesUtil.getMusicPlayTime(activity, resultBean.id, i);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (TabHome.tabHomeInstance != null) {
			mediaPlayerUtil = TabHome.tabHomeInstance.getMusicUtil().getMediaPlayerUtil();
		}
		// Finishing here comes before setContentView and the EventBus registration, so no views
		// are bound and nothing is registered.
		if (mediaPlayerUtil == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_audio_play_details);
		titleView = (TextView) findViewById(R.id.audio_details_title);
		coverView = (ImageView) findViewById(R.id.audio_details_cover);
		currentView = (TextView) findViewById(R.id.audio_details_current);
		durationView = (TextView) findViewById(R.id.audio_details_duration);
		playView = (TextView) findViewById(R.id.audio_details_play);
		seekBar = (SeekBar) findViewById(R.id.audio_details_seek);
		findViewById(R.id.audio_details_back).setOnClickListener(this);
		findViewById(R.id.audio_details_previous).setOnClickListener(this);
		findViewById(R.id.audio_details_next).setOnClickListener(this);
		playView.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				tracking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				tracking = false;
				// The seek happens only when the finger is lifted. The bar's maximum was set to
				// the player's duration, so its progress is already a position the player uses.
				mediaPlayerUtil.seekToPosition(bar.getProgress());
			}
		});
		ListView listView = (ListView) findViewById(R.id.audio_details_list);
		adapter = new AudioDetailsListAdapter(this, tracks);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on the track already selected toggles play and pause; a tap on any other
				// track asks the player to play that index.
				if (position == mediaPlayerUtil.getPosition()) {
					togglePlay();
				} else {
					mediaPlayerUtil.play(position, 0);
				}
			}
		});
		EventBus.getDefault().register(this);
		// Fills the screen once on opening; later changes arrive through onEvent.
		setData();
	}

	private void setData() {
		MusicBean musicBean = mediaPlayerUtil.getMusicBean();
		if (musicBean != null) {
			titleView.setText(musicBean.name);
			GlideUtil.loadImage(this, musicBean.img, 1.0f, R.drawable.default_loading_audio_big, coverView);
		}
		tracks.clear();
		// If the player has no list, the track list stays empty.
		if (mediaPlayerUtil.getUrls() != null) {
			tracks.addAll(mediaPlayerUtil.getUrls());
		}
		adapter.notifyDataSetChanged();
		showPlayStatus();
		showProgress();
	}

	private void showPlayStatus() {
		// Status 3 is playing.
		playView.setText(mediaPlayerUtil.getPlayStatus() == 3 ? "暂停" : "播放");
		adapter.notifyDataSetChanged();
	}

	private void showProgress() {
		int duration = mediaPlayerUtil.getDuration();
		int current = mediaPlayerUtil.getCurrentPosition();
		// While the duration is 0 or less, the bar keeps its old range, but the labels still
		// update. For example, a duration of 185000 and a position of 61000 give a bar maximum of
		// 185000 and labels from 61 and 185.
		if (duration > 0 && !tracking) {
			seekBar.setMax(duration);
			seekBar.setProgress(current);
		}
		currentView.setText(DateUtil.getPlayTime(current / 1000));
		durationView.setText(DateUtil.getPlayTime(duration > 0 ? duration / 1000 : 0));
	}

	private void togglePlay() {
		if (mediaPlayerUtil.getPlayStatus() == 3) {
			mediaPlayerUtil.pause(false);
		} else if (mediaPlayerUtil.getPlayStatus() == -1) {
			// -1: stopped, played again from the current track.
			mediaPlayerUtil.play(mediaPlayerUtil.getPosition(), 0);
		} else {
			mediaPlayerUtil.start();
		}
		showPlayStatus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.audio_details_back:
				finish();
				break;
			case R.id.audio_details_previous:
				// Steps one index back from the current track; the index is passed on without
				// checking its range.
				mediaPlayerUtil.play(mediaPlayerUtil.getPosition() - 1, 0);
				break;
			case R.id.audio_details_play:
				togglePlay();
				break;
			case R.id.audio_details_next:
				mediaPlayerUtil.play(mediaPlayerUtil.getPosition() + 1, 0);
				break;
		}
	}

	@Subscribe
	public void onEvent(VivaApplicationEvent event) {
		if (event == null) {
			return;
		}
		// 10044: another track, 10045: play state changed.
		if (event.getEventId() == VivaEventID.UPDATE_MUSIC_DATA) {
			// A new track reloads the title, cover and list; a status change only redraws the
			// button and the list.
			setData();
		} else if (event.getEventId() == VivaEventID.UPDATE_MUSIC_PLAYSTATUS) {
			showPlayStatus();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayerUtil != null) {
			// post rather than postDelayed, so the first refresh happens at once instead of after
			// a second.
			handler.post(progressRunnable);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Without this the runnable would keep posting itself after the screen leaves the front.
		handler.removeCallbacks(progressRunnable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check is needed because onCreate can finish before registering, when there is no
		// player.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
}
