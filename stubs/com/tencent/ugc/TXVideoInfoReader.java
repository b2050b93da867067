// Stand-in for LiteAV (com.tencent.ugc.TXVideoInfoReader): reads a video file's details and frames. The decoder is
// native and can't run here: it reads the videos the recorder and editer stand-ins wrote (see Engine), whose length
// is the one they were given; their frames are plain placeholder pictures. Any other file can't be read (null, and
// no frames).
package com.tencent.ugc;

import android.graphics.Bitmap;

public class TXVideoInfoReader {
	private static TXVideoInfoReader instance;
	private Runnable sampling;

	private TXVideoInfoReader() {
	}

	public static synchronized TXVideoInfoReader getInstance() {
		if (instance == null) {
			instance = new TXVideoInfoReader();
		}
		return instance;
	}

	public TXVideoEditConstants.TXVideoInfo getVideoFileInfo(String path) {
		long duration = Engine.duration(path);
		if (duration < 0) {
			return null;
		}
		TXVideoEditConstants.TXVideoInfo info = new TXVideoEditConstants.TXVideoInfo();
		info.duration = duration;
		info.width = Engine.WIDTH;
		info.height = Engine.HEIGHT;
		return info;
	}

	public Bitmap getSampleImage(long timeMs, String path) {
		return Engine.duration(path) < 0 ? null : Engine.frame();
	}

	/** Reports the count of frames, one each tick, on the main thread. */
	public void getSampleImages(final int count, String path, final OnSampleProgrocess listener) {
		cancel();
		if (Engine.duration(path) < 0 || listener == null) {
			return;
		}
		sampling = new Runnable() {
			int index;

			@Override
			public void run() {
				listener.sampleProcess(index, Engine.frame());
				if (++index < count) {
					Engine.main().postDelayed(this, Engine.TICK);
				} else {
					sampling = null;
				}
			}
		};
		Engine.main().postDelayed(sampling, Engine.TICK);
	}

	public void cancel() {
		if (sampling != null) {
			Engine.main().removeCallbacks(sampling);
			sampling = null;
		}
	}

	public interface OnSampleProgrocess {
		void sampleProcess(int index, Bitmap bitmap);
	}
}
