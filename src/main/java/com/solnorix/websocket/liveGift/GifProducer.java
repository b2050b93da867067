/*
 * Wraps a single message so GiftMQ.produce can block on a pool thread instead of the caller.
 */
package com.solnorix.websocket.liveGift;

import com.solnorix.websocket.model.Message;

public class GifProducer implements Runnable {
    private Message message;
    private GiftMQ giftMQ;

    public GifProducer(Message message, GiftMQ giftMQ) {
        this.message = message;
        this.giftMQ = giftMQ;
    }

    @Override
    public void run() {
        try {
            // Interrupted while waiting for queue space, the message is not retried.
            giftMQ.produce(message);
        } catch (InterruptedException e) {
            System.out.println("Producer Interrupted");
        }
    }
}
