// Stand-in for LiteAV (com.tencent.rtmp.TXVodPlayer): video-on-demand player. The LiteAV engine is native and
// can't run here: it accepts its view and settings, plays nothing (no duration, no size), and answers startPlay
// with a "disconnected" event to the app's listener (main thread).
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {
	private ITXVodPlayListener listener;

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
		final ITXVodPlayListener target = listener;
		if (target != null) {
			NoStream.post(new Runnable() {
				@Override
				public void run() {
					target.onPlayEvent(TXVodPlayer.this, TXLiveConstants.PLAY_ERR_NET_DISCONNECT,
							NoStream.event("no stream"));
				}
			});
		}
		return 0;
	}

	public int startPlay(TXPlayerAuthBuilder authBuilder) {
		return startPlay((String) null);
	}

	public int stopPlay(boolean clearLastFrame) {
		return 0;
	}

	public void pause() {
	}

	public void resume() {
	}

	public boolean isPlaying() {
		return false;
	}

	public float getDuration() {
		return 0;
	}

	public int getWidth() {
		return 0;
	}

	public int getHeight() {
		return 0;
	}
}
