package com.bravator.media.player.view;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bravator.media.player.PlayerTypes.PlayerProperties;

/**
 * Player of an ad's audio or video: plays the url given with setPlayData, with the platform's
 * media controls, and tells its listener when playback ends or fails. In full-screen style a close
 * button over the player tells the view listener.
 */
public class VideoPlayerView extends VideoView {

	private String mUrl;
	private OnPlayerListener mPlayerListener;

	public VideoPlayerView(Activity activity) {
		super(activity);
		// The listener is read at each event, so it may be set after construction or changed
		// later.
		setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mPlayerListener != null) {
					mPlayerListener.onComplete();
				}
			}
		});
		setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (mPlayerListener != null) {
					mPlayerListener.onError();
				}
				// Marks the error as handled, so VideoView shows no error dialog of its own.
				return true;
			}
		});
	}

	public void setPlayData(PlayerProperties properties, String url) {
		mUrl = url;
	}

	public void setPlayerListener(OnPlayerListener listener) {
		mPlayerListener = listener;
	}

	/** Adds the media controls and, in full-screen style, a close button to the container. */
	public void setupView(RelativeLayout container, PlayerProperties properties, final OnViewListener listener) {
		MediaController controller = new MediaController(getContext());
		controller.setAnchorView(this);
		setMediaController(controller);
		// Without properties the player gets only the media controls.
		if (properties != null && properties.isFullScreen()) {
			TextView close = new TextView(getContext());
			close.setText("关闭");
			close.setTextColor(Color.WHITE);
			// 12 dp in pixels, e.g. 24 px at density 2.
			int pad = (int) (12 * getResources().getDisplayMetrics().density);
			close.setPadding(pad, pad, pad, pad);
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClose();
					}
				}
			});
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// With both rules the close button sits in the container's top right corner.
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			container.addView(close, params);
		}
	}

	public void playVideo() {
		// Without a url set, nothing is loaded or started.
		if (mUrl != null) {
			setVideoURI(Uri.parse(mUrl));
			start();
		}
	}

	/** Plays a sound: the same player, with nothing to show but its controls. */
	public void playAudio() {
		// Audio has no picture, so the black background fills the player's area.
		setBackgroundColor(Color.BLACK);
		playVideo();
	}

	public interface OnPlayerListener {
		void onComplete();

		void onError();
	}

	public interface OnViewListener {
		void onClose();
	}
}
