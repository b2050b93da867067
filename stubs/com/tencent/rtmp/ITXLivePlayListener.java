// Stand-in for LiteAV (com.tencent.rtmp.ITXLivePlayListener): live/local player events.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
	void onPlayEvent(int event, Bundle param);

	void onNetStatus(Bundle status);
}
