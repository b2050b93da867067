/*
 * Callback that receives ad lists keyed by string.
 */
package com.solnorix.listeners;

import com.solnorix.model.AdData;

import java.util.HashMap;
import java.util.List;

public interface OnGetSpecialDataListener {
	public void onGetData(HashMap<String, List<AdData>> specialAdData);
}
