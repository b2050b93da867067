/*
 * Receives each dequeued message along with the slot type requested.
 */
package com.solnorix.websocket.liveGift;

import com.solnorix.websocket.model.Message;

public interface GifCallBack {
    void executeGif(Message message, int showType);

}
