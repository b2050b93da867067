// Stand-in for the iLive SDK (com.tencent.ilivesdk.view.VideoListener): video arriving in a slot.
package com.tencent.ilivesdk.view;

public interface VideoListener {
	void onFirstFrameRecved(int width, int height, int angle, String identifier);

	void onHasVideo(String identifier, int srcType);

	void onNoVideo(String identifier, int srcType);
}
