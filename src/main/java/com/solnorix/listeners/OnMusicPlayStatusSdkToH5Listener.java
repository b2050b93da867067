/*
 * Callback that takes a single string flag for the first-play state.
 */
package com.solnorix.listeners;

public interface OnMusicPlayStatusSdkToH5Listener {
    void sdkToH5Data(String isFirstPlay);
}
