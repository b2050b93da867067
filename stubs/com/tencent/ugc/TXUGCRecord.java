// Stand-in for LiteAV (com.tencent.ugc.TXUGCRecord): camera preview and short-video recording. The engine is
// native and can't run here: it accepts its view and settings, shows no picture, and every start or resume of a
// take answers -4 ("no picture yet"), so nothing is recorded.
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXUGCRecord {
	private static final int NO_PICTURE = -4;
	private static TXUGCRecord instance;

	private final TXUGCPartsManager partsManager = new TXUGCPartsManager();

	private TXUGCRecord() {
	}

	public static synchronized TXUGCRecord getInstance(Context context) {
		if (instance == null) {
			instance = new TXUGCRecord();
		}
		return instance;
	}

	public int startCameraSimplePreview(TXRecordCommon.TXUGCSimpleConfig config, TXCloudVideoView view) {
		return 0;
	}

	public void stopCameraPreview() {
	}

	public int startRecord(String videoPath, String partsFolder, String coverPath) {
		return NO_PICTURE;
	}

	public int stopRecord() {
		return 0;
	}

	public boolean pauseRecord() {
		return false;
	}

	public int resumeRecord() {
		return NO_PICTURE;
	}

	public void release() {
	}

	public boolean switchCamera(boolean front) {
		return false;
	}

	public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
	}

	public void setVideoProcessListener(VideoCustomProcessListener listener) {
	}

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
