// Stand-in for LiteAV (com.tencent.rtmp.TXLivePusher): camera preview and live push. The LiteAV engine is native
// and can't run here: it accepts its view and settings, shows and sends nothing, never pushes, and answers
// startPusher with a "disconnected" event to the app's listener (main thread).
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {
	private ITXLivePushListener listener;

	public TXLivePusher(Context context) {
	}

	public void setConfig(TXLivePushConfig config) {
	}

	public void setPushListener(ITXLivePushListener listener) {
		this.listener = listener;
	}

	public void startCameraPreview(TXCloudVideoView view) {
	}

	public void stopCameraPreview(boolean clearLastFrame) {
	}

	public int startPusher(String url) {
		final ITXLivePushListener target = listener;
		if (target != null) {
			NoStream.post(new Runnable() {
				@Override
				public void run() {
					target.onPushEvent(TXLiveConstants.PUSH_ERR_NET_DISCONNECT, NoStream.event("no stream"));
				}
			});
		}
		return 0;
	}

	public void stopPusher() {
	}

	public void pausePusher() {
	}

	public void resumePusher() {
	}

	public boolean isPushing() {
		return false;
	}

	public void switchCamera() {
	}

	public boolean turnOnFlashLight(boolean on) {
		return false;
	}

	public int getMaxZoom() {
		return 0;
	}

	public boolean setZoom(int value) {
		return false;
	}

	public boolean setBeautyFilter(int style, int beauty, int whiteness, int ruddiness) {
		return false;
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
