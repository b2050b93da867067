/*
 * Tells the player instance and the video cache that the network changed, then asks the current
 * web socket, if one exists, to reconnect.
 */
package com.solnorix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solnorix.manager.VideoCacheManager;
import com.solnorix.player.utils.VivaPlayerInstance;
import com.solnorix.websocket.manager.WebSocketManager;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		VivaPlayerInstance.onNetChanged();
		VideoCacheManager.onNetChanged();
		if(null != WebSocketManager.getWebSocket()){
			WebSocketManager.getWebSocket().reconnect();
		}
	}

}
