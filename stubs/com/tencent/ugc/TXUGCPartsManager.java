// Stand-in for LiteAV (com.tencent.ugc.TXUGCPartsManager): the recorded parts of a take. Nothing is ever
// recorded here, so there are none.
package com.tencent.ugc;

import java.util.ArrayList;
import java.util.List;

public class TXUGCPartsManager {
	public void deleteLastPart() {
	}

	public void deleteAllParts() {
	}

	public int getDuration() {
		return 0;
	}

	public List<String> getPartsPathList() {
		return new ArrayList<String>();
	}
}
