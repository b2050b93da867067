/*
 * Passes volume-change broadcasts to the player instance, but only for the music stream.
 */
package com.solnorix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.solnorix.player.utils.VivaPlayerInstance;

public class VolumnChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (null != intent) {
			// A missing stream-type extra reads as 0, the voice-call stream, so such intents are
			// ignored.
			int type = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 0);
			if (AudioManager.STREAM_MUSIC == type) {
				VivaPlayerInstance.onVolumnChanged();
			}
		}
	}

}
