// Stand-in for LiteAV (com.tencent.rtmp.TXLivePushConfig): live pusher settings (kept, unused: nothing is pushed).
package com.tencent.rtmp;

import android.graphics.Bitmap;

/**
 * Every setter here has an empty body and stores nothing, unlike LiteAV, where these settings
 * configure the pusher.
 */
public class TXLivePushConfig {
	public void setAutoAdjustBitrate(boolean auto) {
	}

	public void setVideoBitrate(int kbps) {
	}

	public void setVideoEncodeGop(int seconds) {
	}

	public void setHardwareAcceleration(int mode) {
	}

	public void setFrontCamera(boolean front) {
	}

	public void setTouchFocus(boolean touchFocus) {
	}

	public void setHomeOrientation(int orientation) {
	}

	public void setBeautyFilter(int beauty, int whiteness, int ruddiness) {
	}

	public void setCustomModeType(int type) {
	}

	public void setPauseFlag(int flag) {
	}

	public void setPauseImg(Bitmap bitmap) {
	}

	public void setPauseImg(int durationSeconds, int fps) {
	}

	public void enableAEC(boolean enable) {
	}
}
