// Stand-in for LiteAV (com.tencent.rtmp.TXVodPlayer): video-on-demand player. The LiteAV engine is native and
// can't run here: it accepts its view and settings and shows no picture (no size); a start plays the video once on
// the clock (see Playback): the begin and first-picture events, progress up to its length and the end event reach
// the app's listener, and pause, resume and stop work.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {
	private ITXVodPlayListener listener;
	private final Playback playback = new Playback(new Playback.Events() {
		@Override
		public void event(int event, Bundle param) {
			if (listener != null) {
				listener.onPlayEvent(TXVodPlayer.this, event, param);
			}
		}
	});

	public TXVodPlayer(Context context) {
	}

	public void setPlayerView(TXCloudVideoView view) {
	}

	public void setVodListener(ITXVodPlayListener listener) {
		this.listener = listener;
	}

	public void setConfig(TXVodPlayConfig config) {
	}

	public void setRenderMode(int mode) {
	}

	public void setAutoPlay(boolean autoPlay) {
	}

	public void setLoop(boolean loop) {
	}

	/** False: no decoder here. */
	public boolean enableHardwareDecode(boolean enable) {
		return false;
	}

	public int startPlay(String url) {
		playback.start(url);
		return 0;
	}

	/** A video given by its cloud file id: no address here, so it ends as disconnected. */
	public int startPlay(TXPlayerAuthBuilder authBuilder) {
		return startPlay((String) null);
	}

	public int stopPlay(boolean clearLastFrame) {
		playback.stop();
		return 0;
	}

	public void pause() {
		playback.pause();
	}

	public void resume() {
		playback.resume();
	}

	public boolean isPlaying() {
		return playback.isPlaying();
	}

	public float getDuration() {
		return playback.duration();
	}

	public int getWidth() {
		return 0;
	}

	public int getHeight() {
		return 0;
	}
}
