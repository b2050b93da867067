// Part of the LiteAV stand-in (com.tencent.rtmp): a video played with no picture, as the decoder and renderer are
// native and can't run here. The file is fetched (a URL) or read (a local path) off the main thread; a file that
// can't be had ends in "disconnected" or "file not found". Otherwise it plays on the clock for its length (the one
// a video of the short-video stand-in holds, or a short fixed length): the begin event, the first picture's event
// (though none is drawn), progress events, then the end event, each on the main thread; a seek moves it to the place
// chosen.
package com.tencent.rtmp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

final class Playback {
	static final int FIXED_LENGTH = 5000;
	private static final int TICK = 500;
	private static final String LENGTH = "duration_ms=";

	interface Events {
		void event(int event, Bundle param);
	}

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Events events;
	/** Counts the starts, so that what an earlier start fetched is dropped. */
	private int started;
	private long duration;
	/** Where the video stands while paused, or stood at resumed (uptime ms) while it plays. */
	private long position;
	private long resumed = -1;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long at = Math.min(duration, position + SystemClock.uptimeMillis() - resumed);
			Bundle param = new Bundle();
			param.putInt("EVT_PLAY_PROGRESS", (int) (at / 1000));
			param.putInt("EVT_PLAY_DURATION", (int) (duration / 1000));
			param.putInt("EVT_PLAY_PROGRESS_MS", (int) at);
			param.putInt("EVT_PLAY_DURATION_MS", (int) duration);
			events.event(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, param);
			if (at >= duration) {
				stop();
				events.event(TXLiveConstants.PLAY_EVT_PLAY_END, NoStream.event("end"));
			} else {
				main.postDelayed(this, TICK);
			}
		}
	};

	Playback(Events events) {
		this.events = events;
	}

	void start(final String source) {
		stop();
		final int start = ++started;
		new Thread(new Runnable() {
			@Override
			public void run() {
				int failure = 0;
				long length = FIXED_LENGTH;
				try {
					String text = new String(read(source), StandardCharsets.ISO_8859_1);
					int at = text.indexOf(LENGTH);
					if (at >= 0) {
						length = Long.parseLong(text.substring(at + LENGTH.length()).split("\\s", 2)[0]);
					}
				} catch (FileNotFoundException e) {
					failure = TXLiveConstants.PLAY_ERR_FILE_NOT_FOUND;
				} catch (IOException | RuntimeException e) {
					failure = TXLiveConstants.PLAY_ERR_NET_DISCONNECT;
				}
				final int result = failure;
				final long found = length;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (start != started) {
							return;
						}
						if (result != 0) {
							events.event(result, NoStream.event("no stream"));
							return;
						}
						duration = found;
						position = 0;
						events.event(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, NoStream.event("begin"));
						events.event(TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME, NoStream.event("first frame"));
						resume();
					}
				});
			}
		}, "stand-in player").start();
	}

	private static byte[] read(String source) throws IOException {
		if (source == null) {
			throw new IOException("no source");
		}
		InputStream in;
		if (source.startsWith("http://") || source.startsWith("https://")) {
			HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new FileNotFoundException(source);
			}
			in = connection.getInputStream();
		} else {
			in = new FileInputStream(source.replaceFirst("^file://", ""));
		}
		try (InputStream stream = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; out.size() < 65536 && (n = stream.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

	void pause() {
		if (resumed >= 0) {
			position = Math.min(duration, position + SystemClock.uptimeMillis() - resumed);
			main.removeCallbacks(tick);
			resumed = -1;
		}
	}

	void resume() {
		if (resumed < 0 && position < duration) {
			resumed = SystemClock.uptimeMillis();
			main.postDelayed(tick, TICK);
		}
	}

	/** Moves the video to the place (ms): it plays on from there, or stands there while paused. */
	void seek(long at) {
		position = Math.max(0, Math.min(duration, at));
		if (resumed >= 0) {
			resumed = SystemClock.uptimeMillis();
		}
	}

	/** Stops playing and drops what a start still fetches. */
	void stop() {
		started++;
		main.removeCallbacks(tick);
		resumed = -1;
		position = duration;
	}

	boolean isPlaying() {
		return resumed >= 0;
	}

	/** The length, in seconds, once known. */
	float duration() {
		return duration / 1000f;
	}
}
