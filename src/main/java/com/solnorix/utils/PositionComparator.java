package com.solnorix.utils;

import com.solnorix.model.AdData;

import java.util.Comparator;

/**
 * Orders ads by their position, lowest first.
 */
public class PositionComparator implements Comparator<AdData> {
	@Override
	public int compare(AdData a, AdData b) {
		// Integer.compare avoids the overflow that subtracting positions could cause.
		return Integer.compare(a.position, b.position);
	}
}
