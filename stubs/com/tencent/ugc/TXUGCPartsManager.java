// Stand-in for LiteAV (com.tencent.ugc.TXUGCPartsManager): the parts of a take, each a file the recorder
// stand-in wrote (see Engine), with its length.
package com.tencent.ugc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TXUGCPartsManager {
	private final List<String> paths = new ArrayList<String>();
	private final List<Long> durations = new ArrayList<Long>();

	synchronized void add(String path, long durationMs) {
		paths.add(path);
		durations.add(durationMs);
	}

	public synchronized void deleteLastPart() {
		if (!paths.isEmpty()) {
			new File(paths.remove(paths.size() - 1)).delete();
			durations.remove(durations.size() - 1);
		}
	}

	public synchronized void deleteAllParts() {
		while (!paths.isEmpty()) {
			deleteLastPart();
		}
	}

	/** The length of all parts, in ms. */
	public synchronized int getDuration() {
		long total = 0;
		for (long d : durations) {
			total += d;
		}
		return (int) total;
	}

	public synchronized List<String> getPartsPathList() {
		return new ArrayList<String>(paths);
	}
}
