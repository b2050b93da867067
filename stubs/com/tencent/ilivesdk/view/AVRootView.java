// Stand-in for the iLive SDK (com.tencent.ilivesdk.view.AVRootView): the layout holding the video slots of a live
// classroom. It has a video group with ten empty slots (created, and reported to the listener, once the view has
// its size); the engine can't run here, so no user's video is ever in a slot.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AVRootView extends FrameLayout {
	private static final int SLOTS = 10;

	private final FrameLayout videoGroup;
	private final AVVideoView[] slots = new AVVideoView[SLOTS];
	private onSubViewCreatedListener subCreatedListener;

	public AVRootView(Context context) {
		this(context, null);
	}

	public AVRootView(Context context, AttributeSet attrs) {
		super(context, attrs);
		videoGroup = new FrameLayout(context);
		addView(videoGroup, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (slots[0] != null || w == 0) {
			return;
		}
		for (int i = 0; i < SLOTS; i++) {
			slots[i] = new AVVideoView(getContext());
			videoGroup.addView(slots[i], new LayoutParams(0, 0));
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (subCreatedListener != null) {
					subCreatedListener.onSubViewCreated();
				}
			}
		});
	}

	public void setGravity(int gravity) {
	}

	public void setSubMarginX(int margin) {
	}

	public void setSubMarginY(int margin) {
	}

	public void setSubPadding(int padding) {
	}

	public void setRoleDt(int role) {
	}

	public FrameLayout getVideoGroup() {
		return videoGroup;
	}

	public void setSubCreatedListener(onSubViewCreatedListener listener) {
		subCreatedListener = listener;
	}

	public AVVideoView getViewByIndex(int index) {
		return index >= 0 && index < SLOTS ? slots[index] : null;
	}

	/** The slot showing that user's video; no user's video is ever shown here, so -1. */
	public int findUserViewIndex(String identifier, int srcType) {
		return -1;
	}

	/** False: no user's video is shown here. */
	public boolean closeUserView(String identifier, int srcType, boolean autoLayout) {
		return false;
	}

	public void setLocalFullScreen(boolean fullScreen) {
	}

	/** Exchanges the places of two slots. */
	public void swapVideoView(int first, int second) {
		AVVideoView a = slots[first];
		AVVideoView b = slots[second];
		android.view.ViewGroup.LayoutParams params = a.getLayoutParams();
		a.setLayoutParams(b.getLayoutParams());
		b.setLayoutParams(params);
		slots[first] = b;
		slots[second] = a;
	}

	public interface onSubViewCreatedListener {
		void onSubViewCreated();
	}
}
