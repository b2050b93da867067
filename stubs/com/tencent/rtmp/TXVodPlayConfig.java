// Stand-in for LiteAV (com.tencent.rtmp.TXVodPlayConfig): video-on-demand cache settings (unused: no stream).
package com.tencent.rtmp;

public class TXVodPlayConfig {
	public void setCacheFolderPath(String path) {
	}

	public void setMaxCacheItems(int count) {
	}
}
