// Stand-in for LiteAV (com.tencent.ugc.TXVideoInfoReader): reads a video file's details and frames. The engine
// is native and can't run here: no file's details or frames can be read (null, and no frames reported).
package com.tencent.ugc;

import android.graphics.Bitmap;

public class TXVideoInfoReader {
	private static TXVideoInfoReader instance;

	private TXVideoInfoReader() {
	}

	public static synchronized TXVideoInfoReader getInstance() {
		if (instance == null) {
			instance = new TXVideoInfoReader();
		}
		return instance;
	}

	public TXVideoEditConstants.TXVideoInfo getVideoFileInfo(String path) {
		return null;
	}

	public Bitmap getSampleImage(long timeMs, String path) {
		return null;
	}

	public void getSampleImages(int count, String path, OnSampleProgrocess listener) {
	}

	public void cancel() {
	}

	public interface OnSampleProgrocess {
		void sampleProcess(int index, Bitmap bitmap);
	}
}
