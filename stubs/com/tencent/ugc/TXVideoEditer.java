// Stand-in for LiteAV (com.tencent.ugc.TXVideoEditer): short-video cutting, preview and output. The decoder and
// renderer are native and can't run here: the preview shows no picture. It opens a video the recorder stand-in
// wrote (any other file is an unsupported format); preview, processing and generating run on the clock, report
// their progress and complete, and generating writes the cut's video to the output path the app gave (see Engine).
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

public class TXVideoEditer {
	private static final int UNSUPPORTED_FORMAT = -100003;
	/** How long processing or generating takes here, in ms. */
	private static final int WORK = 1000;

	private long duration = -1;
	private long cutStart;
	private long cutEnd;
	private int thumbnails;
	private TXThumbnailListener thumbnailListener;
	private TXVideoGenerateListener generateListener;
	private TXVideoProcessListener processListener;
	private TXVideoPreviewListener previewListener;
	/** The running preview: its range, and where it was at previewStart (uptime ms); -1 while it stands. */
	private long previewFrom;
	private long previewTo;
	private long previewStart = -1;
	private Runnable work;
	private final Runnable preview = new Runnable() {
		@Override
		public void run() {
			long at = previewFrom + SystemClock.uptimeMillis() - previewStart;
			if (previewListener != null) {
				previewListener.onPreviewProgress((int) Math.min(at, previewTo));
			}
			if (at >= previewTo) {
				previewStart = -1;
				if (previewListener != null) {
					previewListener.onPreviewFinished();
				}
			} else {
				Engine.main().postDelayed(this, Engine.TICK);
			}
		}
	};

	public TXVideoEditer(Context context) {
	}

	public int setVideoPath(String path) {
		duration = Engine.duration(path);
		cutStart = 0;
		cutEnd = duration;
		return duration < 0 ? UNSUPPORTED_FORMAT : 0;
	}

	public void initWithPreview(TXVideoEditConstants.TXPreviewParam param) {
	}

	public void setTXVideoPreviewListener(TXVideoPreviewListener listener) {
		previewListener = listener;
	}

	public void startPlayFromTime(long startMs, long endMs) {
		stopPlay();
		previewFrom = Math.max(0, startMs);
		previewTo = Math.min(endMs, duration);
		resume(previewFrom);
	}

	/**
	 * Here this only stops the preview; LiteAV also shows the frame at that time.
	 */
	public void previewAtTime(long timeMs) {
		stopPlay();
	}

	public void pausePlay() {
		if (previewStart >= 0) {
			previewFrom += SystemClock.uptimeMillis() - previewStart;
			stopPlay();
		}
	}

	public void resumePlay() {
		if (previewStart < 0 && previewFrom < previewTo) {
			resume(previewFrom);
		}
	}

	public void stopPlay() {
		Engine.main().removeCallbacks(preview);
		previewStart = -1;
	}

	private void resume(long from) {
		previewFrom = from;
		previewStart = SystemClock.uptimeMillis();
		Engine.main().postDelayed(preview, Engine.TICK);
	}

	public void setCutFromTime(long startMs, long endMs) {
		cutStart = Math.max(0, startMs);
		cutEnd = Math.min(endMs, duration);
	}

	/**
	 * Ignored here, so the written cut has no bitrate or tail watermark; LiteAV applies both to
	 * the generated video.
	 */
	public void setVideoBitrate(int kbps) {
	}

	public void setTailWaterMark(Bitmap bitmap, TXVideoEditConstants.TXRect rect, int durationSeconds) {
	}

	public void setThumbnail(TXVideoEditConstants.TXThumbnail thumbnail) {
		thumbnails = thumbnail.count;
	}

	public void setThumbnailListener(TXThumbnailListener listener) {
		thumbnailListener = listener;
	}

	public void setVideoGenerateListener(TXVideoGenerateListener listener) {
		generateListener = listener;
	}

	public void setVideoProcessListener(TXVideoProcessListener listener) {
		processListener = listener;
	}

	/** Prepares the video for editing: its thumbnails (plain pictures), the progress, then completion. */
	public void processVideo() {
		for (int i = 0; i < thumbnails && thumbnailListener != null; i++) {
			thumbnailListener.onThumbnail(i, duration * i / thumbnails, Engine.frame());
		}
		run(new Step() {
			@Override
			public void progress(float done) {
				if (processListener != null) {
					processListener.onProcessProgress(done);
				}
			}

			@Override
			public void complete() {
				if (processListener != null) {
					processListener.onProcessComplete(result(duration >= 0, "video not opened"));
				}
			}
		});
	}

	/** Writes the cut of the video to the output path, with the progress, then completion. */
	public void generateVideo(int compressedLevel, final String outputPath) {
		final long length = cutEnd - cutStart;
		run(new Step() {
			@Override
			public void progress(float done) {
				if (generateListener != null) {
					generateListener.onGenerateProgress(done);
				}
			}

			@Override
			public void complete() {
				boolean written = duration >= 0 && length > 0 && Engine.writeVideo(outputPath, length);
				if (generateListener != null) {
					generateListener.onGenerateComplete(result(written, "video not written"));
				}
			}
		});
	}

	private interface Step {
		void progress(float done);

		void complete();
	}

	/** Runs a step on the clock: its progress each tick, then its completion. */
	private void run(final Step step) {
		cancel();
		final long start = SystemClock.uptimeMillis();
		work = new Runnable() {
			@Override
			public void run() {
				float done = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) WORK);
				step.progress(done);
				if (done < 1f) {
					Engine.main().postDelayed(this, Engine.TICK);
				} else {
					work = null;
					step.complete();
				}
			}
		};
		Engine.main().postDelayed(work, Engine.TICK);
	}

	private static TXVideoEditConstants.TXGenerateResult result(boolean ok, String failure) {
		TXVideoEditConstants.TXGenerateResult result = new TXVideoEditConstants.TXGenerateResult();
		result.retCode = ok ? 0 : -1;
		result.descMsg = ok ? "" : failure;
		return result;
	}

	public void cancel() {
		if (work != null) {
			Engine.main().removeCallbacks(work);
			work = null;
		}
	}

	public void release() {
		cancel();
		stopPlay();
	}

	public interface TXVideoPreviewListener {
		void onPreviewProgress(int timeMs);

		void onPreviewFinished();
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
