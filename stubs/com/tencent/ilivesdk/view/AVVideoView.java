// Stand-in for the iLive SDK (com.tencent.ilivesdk.view.AVVideoView): one video slot of an AVRootView, placed by
// its position and size. No video is ever received here, so its listener is never called.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.widget.FrameLayout;

public class AVVideoView extends BaseVideoView {
	private int left;
	private int top;
	private int width;
	private int height;

	public AVVideoView(Context context) {
		super(context);
	}

	public void setDiffDirectionRenderMode(BaseRenderMode mode) {
	}

	public void setPosLeft(int left) {
		this.left = left;
	}

	public void setPosTop(int top) {
		this.top = top;
	}

	public void setPosWidth(int width) {
		this.width = width;
	}

	public void setPosHeight(int height) {
		this.height = height;
	}

	public void setDragable(boolean dragable) {
	}

	public void setMirror(boolean mirror) {
	}

	/** Applies the position and size to the slot's place in the video group. */
	public void autoLayout() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.leftMargin = left;
		params.topMargin = top;
		setLayoutParams(params);
	}

	public void setVideoListener(VideoListener listener) {
	}
}
