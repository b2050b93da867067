// Stand-in for LiteAV (com.tencent.rtmp.TXLivePlayer): live and local video player. The LiteAV engine is native
// and can't run here: it accepts its view and settings and shows no picture. A live stream (rtmp, live flv) answers
// startPlay with a "disconnected" event to the app's listener (main thread); a video file (on-demand flv, hls, mp4,
// or a local video) plays on the clock (see Playback), and seek moves it.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
	public static final int PLAY_TYPE_LOCAL_VIDEO = 6;
	/** The on-demand types, flv (2), hls (3) and mp4 (4), as the app's getPlayType gives them. */
	private static final int VOD_FIRST = 2, VOD_LAST = 4;

	private ITXLivePlayListener listener;
	private final Playback local = new Playback(new Playback.Events() {
		@Override
		public void event(int event, Bundle param) {
			if (listener != null) {
				listener.onPlayEvent(event, param);
			}
		}
	});

	public TXLivePlayer(Context context) {
	}

	public void setPlayerView(TXCloudVideoView view) {
	}

	public void setPlayListener(ITXLivePlayListener listener) {
		this.listener = listener;
	}

	public void setConfig(TXLivePlayConfig config) {
	}

	public void setRenderMode(int mode) {
	}

	public void setRenderRotation(int rotation) {
	}

	/** False: no decoder here. */
	public boolean enableHardwareDecode(boolean enable) {
		return false;
	}

	/**
	 * Always 0 here; the SDK returns a negative code for an unusable url or type.
	 */
	public int startPlay(String url, int playType) {
		if (playType == PLAY_TYPE_LOCAL_VIDEO || (playType >= VOD_FIRST && playType <= VOD_LAST)) {
			local.start(url);
			return 0;
		}
		final ITXLivePlayListener target = listener;
		if (target != null) {
			NoStream.post(new Runnable() {
				@Override
				public void run() {
					target.onPlayEvent(TXLiveConstants.PLAY_ERR_NET_DISCONNECT, NoStream.event("no stream"));
				}
			});
		}
		return 0;
	}

	public int stopPlay(boolean clearLastFrame) {
		local.stop();
		return 0;
	}

	public void pause() {
		local.pause();
	}

	public void resume() {
		local.resume();
	}

	public int seek(int seconds) {
		local.seek(seconds * 1000L);
		return 0;
	}

	public boolean isPlaying() {
		return local.isPlaying();
	}

	public void setMute(boolean mute) {
	}
}
