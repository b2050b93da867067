// Stand-in for LiteAV (com.tencent.ugc.TXRecordCommon): the short-video recorder's settings, result and listener.
package com.tencent.ugc;

import android.os.Bundle;

public class TXRecordCommon {
	public static final class TXUGCSimpleConfig {
		public int videoQuality;
		public int minDuration;
		public int maxDuration;
		public boolean isFront;
		public boolean needEdit;
	}

	public static final class TXRecordResult {
		public int retCode;
		public String descMsg;
		public String videoPath;
		public String coverPath;
	}

	public interface ITXVideoRecordListener {
		void onRecordEvent(int event, Bundle param);

		void onRecordProgress(long milliseconds);

		void onRecordComplete(TXRecordResult result);
	}
}
