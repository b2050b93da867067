// Stand-in for LiteAV (com.tencent.ugc.TXUGCRecord): camera preview and short-video recording. The camera and
// encoder are a device and native code that can't run here: the preview shows no picture, but a take runs on the
// clock as the app drives it. It starts once the preview is on, reports its length through onRecordProgress while
// it runs, pauses and resumes (each run a part in the parts manager), stops by itself at the preview's maximum, and
// stopping completes through onRecordComplete with the video and cover the app named, each written (see Engine).
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;

import java.io.File;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXUGCRecord {
	private static final int NO_PICTURE = -4;
	private static final int BUSY = -1;
	private static final int NO_PATH = -2;
	private static TXUGCRecord instance;

	private final TXUGCPartsManager partsManager = new TXUGCPartsManager();
	private TXRecordCommon.ITXVideoRecordListener listener;
	private boolean previewing;
	private int maxDuration;
	private String videoPath;
	private String coverPath;
	private String partsFolder;
	/** When the running part began (uptime ms), or -1 while no part runs. */
	private long partStart = -1;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long recorded = partsManager.getDuration() + SystemClock.uptimeMillis() - partStart;
			if (listener != null) {
				listener.onRecordProgress(Math.min(recorded, maxDuration));
			}
			if (recorded >= maxDuration) {
				stopRecord();
			} else {
				Engine.main().postDelayed(this, Engine.TICK);
			}
		}
	};

	private TXUGCRecord() {
	}

	public static synchronized TXUGCRecord getInstance(Context context) {
		if (instance == null) {
			instance = new TXUGCRecord();
		}
		return instance;
	}

	public int startCameraSimplePreview(TXRecordCommon.TXUGCSimpleConfig config, TXCloudVideoView view) {
		previewing = true;
		maxDuration = config.maxDuration > 0 ? config.maxDuration : Integer.MAX_VALUE;
		return 0;
	}

	public void stopCameraPreview() {
		pauseRecord();
		previewing = false;
	}

	/** Begins a take's first or next part; the parts already kept stay part of the take. */
	public int startRecord(String videoPath, String partsFolder, String coverPath) {
		if (!previewing) {
			return NO_PICTURE;
		}
		if (partStart >= 0) {
			return BUSY;
		}
		if (videoPath == null || videoPath.isEmpty()) {
			return NO_PATH;
		}
		this.videoPath = videoPath;
		this.partsFolder = partsFolder;
		this.coverPath = coverPath;
		beginPart();
		return 0;
	}

	/** Ends the take: what runs becomes a part, and the parts' video and its cover are written. */
	public int stopRecord() {
		pauseRecord();
		if (videoPath == null) {
			return BUSY;
		}
		long length = partsManager.getDuration();
		final TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
		result.videoPath = videoPath;
		result.coverPath = coverPath;
		if (length <= 0 || !Engine.writeVideo(videoPath, length) || (coverPath != null && !Engine.writeFrame(coverPath))) {
			result.retCode = BUSY;
			result.descMsg = length <= 0 ? "nothing recorded" : "video file not written";
		} else {
			result.descMsg = "";
		}
		videoPath = null;
		Engine.main().post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRecordComplete(result);
				}
			}
		});
		return 0;
	}

	public boolean pauseRecord() {
		if (partStart < 0) {
			return false;
		}
		Engine.main().removeCallbacks(tick);
		long length = SystemClock.uptimeMillis() - partStart;
		String part = new File(partsFolder == null ? new File(videoPath).getParent() : partsFolder,
				"part" + partsManager.getPartsPathList().size() + "_" + partStart + ".mp4").getPath();
		Engine.writeVideo(part, length);
		partsManager.add(part, length);
		partStart = -1;
		return true;
	}

	public int resumeRecord() {
		if (!previewing) {
			return NO_PICTURE;
		}
		if (partStart >= 0 || videoPath == null) {
			return BUSY;
		}
		beginPart();
		return 0;
	}

	private void beginPart() {
		partStart = SystemClock.uptimeMillis();
		Engine.main().postDelayed(tick, Engine.TICK);
	}

	public void release() {
		Engine.main().removeCallbacks(tick);
		partStart = -1;
		videoPath = null;
		previewing = false;
	}

	public boolean switchCamera(boolean front) {
		return false;
	}

	public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
		this.listener = listener;
	}

	public void setVideoProcessListener(VideoCustomProcessListener listener) {
	}

	/**
	 * Speed, ratio, orientation and beauty settings are ignored here; LiteAV applies them to the
	 * picture recorded.
	 */
	public void setRecordSpeed(int speed) {
	}

	public void setAspectRatio(int ratio) {
	}

	public void setHomeOrientation(int orientation) {
	}

	public void setRenderRotation(int rotation) {
	}

	public void setBeautyDepth(int style, int beauty, int whiteness, int ruddiness) {
	}

	public void setFilter(Bitmap filter) {
	}

	public void setMotionTmpl(String path) {
	}

	public void setGreenScreenFile(String path, boolean loop) {
	}

	public void setEyeScaleLevel(float level) {
	}

	public void setFaceScaleLevel(float level) {
	}

	public void setFaceVLevel(int level) {
	}

	public void setFaceShortLevel(int level) {
	}

	public void setChinLevel(int level) {
	}

	public void setNoseSlimLevel(int level) {
	}

	public boolean pauseBGM() {
		return false;
	}

	public boolean stopBGM() {
		return false;
	}

	public TXUGCPartsManager getPartsManager() {
		return partsManager;
	}

	public interface VideoCustomProcessListener {
	}
}
