/*
 * Callback that receives a single loaded AdData.
 */
package com.solnorix.listeners;

import com.solnorix.model.AdData;

public interface OnGetDataListener {
    public void onGetData(AdData adData);
}
