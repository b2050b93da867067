// Stand-in for the iLive SDK (com.tencent.ilivesdk.view.BaseVideoView): a video slot. The engine can't run here,
// so no video is ever drawn in it.
package com.tencent.ilivesdk.view;

import android.content.Context;
import android.view.View;

public class BaseVideoView extends View {
	public enum BaseRenderMode {
		SCALE_TO_FIT
	}

	public BaseVideoView(Context context) {
		super(context);
	}
}
