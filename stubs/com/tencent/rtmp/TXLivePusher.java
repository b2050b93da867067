// Stand-in for LiteAV (com.tencent.rtmp.TXLivePusher): camera preview and live push. The LiteAV engine is native
// and can't run here: it accepts its view and settings, the push (pushing from startPusher to stopPusher), the
// beauty filter and the flash light, shows and sends nothing, and reports no event.
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {
	private boolean pushing;

	public TXLivePusher(Context context) {
	}

	public void setConfig(TXLivePushConfig config) {
	}

	public void setPushListener(ITXLivePushListener listener) {
	}

	public void startCameraPreview(TXCloudVideoView view) {
	}

	public void stopCameraPreview(boolean clearLastFrame) {
	}

	public int startPusher(String url) {
		pushing = true;
		return 0;
	}

	public void stopPusher() {
		pushing = false;
	}

	public void pausePusher() {
	}

	public void resumePusher() {
	}

	public boolean isPushing() {
		return pushing;
	}

	public void switchCamera() {
	}

	public boolean turnOnFlashLight(boolean on) {
		return true;
	}

	/**
	 * No camera here, so always 0; LiteAV returns the camera's maximum zoom.
	 */
	public int getMaxZoom() {
		return 0;
	}

	public boolean setZoom(int value) {
		return false;
	}

	public boolean setBeautyFilter(int style, int beauty, int whiteness, int ruddiness) {
		return true;
	}

	public void setVideoQuality(int quality, boolean adjustBitrate, boolean adjustResolution) {
	}

	public void setRenderRotation(int rotation) {
	}

	public void stopScreenCapture() {
	}

	public boolean pauseBGM() {
		return false;
	}

	public boolean resumeBGM() {
		return false;
	}

	public boolean stopBGM() {
		return false;
	}
}
