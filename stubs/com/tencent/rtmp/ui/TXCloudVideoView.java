// Stand-in for LiteAV (com.tencent.rtmp.ui.TXCloudVideoView): the view live and recorded video is drawn in. The
// LiteAV engine is native (ARM only) and can't run here, so nothing is ever drawn in it; it is a plain frame.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
	public TXCloudVideoView(Context context) {
		super(context);
	}

	public TXCloudVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void removeVideoView() {
	}

	public void disableLog(boolean disable) {
	}

	public void setLogText(Bundle status, Bundle event, int eventId) {
	}

	public void enableHardwareDecode(boolean enable) {
	}
}
