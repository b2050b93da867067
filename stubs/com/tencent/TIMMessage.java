// Stand-in for the old Tencent IM SDK (com.tencent.TIMMessage): an IM message built locally. The IM service
// can't be had here, so a message's timestamp is the local time it was made (seconds), not a server's.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
	private final List<TIMElem> elements = new ArrayList<TIMElem>();
	private final long timestamp = System.currentTimeMillis() / 1000;
	private TIMMessageOfflinePushSettings offlinePushSettings;

	/** 0 when added. */
	public int addElement(TIMElem elem) {
		elements.add(elem);
		return 0;
	}

	public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
		offlinePushSettings = settings;
	}

	public long timestamp() {
		return timestamp;
	}
}
