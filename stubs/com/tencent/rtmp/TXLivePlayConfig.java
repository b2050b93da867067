// Stand-in for LiteAV (com.tencent.rtmp.TXLivePlayConfig): live player buffering settings (kept, unused: no stream).
package com.tencent.rtmp;

public class TXLivePlayConfig {
	public void setAutoAdjustCacheTime(boolean auto) {
	}

	public void setMinAutoAdjustCacheTime(float seconds) {
	}

	public void setMaxAutoAdjustCacheTime(float seconds) {
	}

	public void enableAEC(boolean enable) {
	}
}
