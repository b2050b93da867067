// Stand-in for LiteAV (com.tencent.ugc.TXVideoEditer): short-video cutting, preview and output. The engine is
// native and can't run here: it accepts its settings and views, previews nothing, opens no video (setVideoPath
// answers -1), and processing or generating fails, reported to the app's listeners on the main thread.
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;

public class TXVideoEditer {
	private TXVideoGenerateListener generateListener;
	private TXVideoProcessListener processListener;

	public TXVideoEditer(Context context) {
	}

	public int setVideoPath(String path) {
		return NoEngine.CODE;
	}

	public void initWithPreview(TXVideoEditConstants.TXPreviewParam param) {
	}

	public void startPlayFromTime(long startMs, long endMs) {
	}

	public void previewAtTime(long timeMs) {
	}

	public void pausePlay() {
	}

	public void resumePlay() {
	}

	public void stopPlay() {
	}

	public void setCutFromTime(long startMs, long endMs) {
	}

	public void setVideoBitrate(int kbps) {
	}

	public void setTailWaterMark(Bitmap bitmap, TXVideoEditConstants.TXRect rect, int durationSeconds) {
	}

	public void setThumbnail(TXVideoEditConstants.TXThumbnail thumbnail) {
	}

	public void setThumbnailListener(TXThumbnailListener listener) {
	}

	public void setVideoGenerateListener(TXVideoGenerateListener listener) {
		generateListener = listener;
	}

	public void setVideoProcessListener(TXVideoProcessListener listener) {
		processListener = listener;
	}

	public void processVideo() {
		final TXVideoProcessListener target = processListener;
		if (target != null) {
			NoEngine.post(new Runnable() {
				@Override
				public void run() {
					target.onProcessComplete(NoEngine.failed());
				}
			});
		}
	}

	public void generateVideo(int compressedLevel, String outputPath) {
		final TXVideoGenerateListener target = generateListener;
		if (target != null) {
			NoEngine.post(new Runnable() {
				@Override
				public void run() {
					target.onGenerateComplete(NoEngine.failed());
				}
			});
		}
	}

	public void cancel() {
	}

	public void release() {
	}

	public interface TXThumbnailListener {
		void onThumbnail(int index, long timeMs, Bitmap bitmap);
	}

	public interface TXVideoGenerateListener {
		void onGenerateProgress(float progress);

		void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result);
	}

	public interface TXVideoProcessListener {
		void onProcessProgress(float progress);

		void onProcessComplete(TXVideoEditConstants.TXGenerateResult result);
	}
}
