// Stand-in for LiteAV (com.tencent.rtmp.ITXLivePushListener): live pusher events.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {
	void onPushEvent(int event, Bundle param);

	void onNetStatus(Bundle status);
}
