// Stand-in for LiteAV (com.tencent.ugc.TXVideoEditConstants): the short-video editor's parameter and result types.
package com.tencent.ugc;

import android.widget.FrameLayout;

public class TXVideoEditConstants {
	public static final class TXPreviewParam {
		public FrameLayout videoView;
		public int renderMode;
	}

	public static final class TXRect {
		public float x;
		public float y;
		public float width;
	}

	public static final class TXThumbnail {
		public int count;
		public int width;
		public int height;
	}

	public static final class TXGenerateResult {
		public int retCode;
		public String descMsg;
	}

	/**
	 * Duration and size only; LiteAV's adds cover, frame rate and bitrate.
	 */
	public static final class TXVideoInfo {
		public long duration;
		public int width;
		public int height;
	}
}
