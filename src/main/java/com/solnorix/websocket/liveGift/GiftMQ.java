/*
 * Two bounded queues, left and right, each receive every produced message, so both sides of the
 * display see the same gift stream. produce blocks until both accept the message, and consume
 * blocks on the queue chosen by slot type. clear empties and drops both queues, after which
 * produce adds nothing and consume returns null.
 */
package com.solnorix.websocket.liveGift;

import com.solnorix.websocket.model.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 礼物MQ队列
 */

public class GiftMQ  {

    public static final int GET_LEFT_TOP_GIFT_BEAN=0;
    public static final int GET_LEFT_BOTTOM_GIFT_BEAN=1;

    public static final int GET_RIGHT_GIFT_BEAN=2;

    BlockingQueue<Message> rightGifMQ = new LinkedBlockingQueue<>(100);
    BlockingQueue<Message> leftGifMQ = new LinkedBlockingQueue<>(100);

    public void produce (Message m) throws InterruptedException {
        if(rightGifMQ!=null)
        rightGifMQ.put(m);
        if(leftGifMQ!=null)
        leftGifMQ.put(m);
    }

    public Message consume (int type) throws InterruptedException {
        // Both left slot types share the left queue, so each message reaches only one of them.
        switch (type){
            case GET_LEFT_BOTTOM_GIFT_BEAN:
            case GET_LEFT_TOP_GIFT_BEAN:
                if(leftGifMQ!=null)
                return leftGifMQ.take();
                break;
            case GET_RIGHT_GIFT_BEAN:
                if(rightGifMQ!=null)
                return rightGifMQ.take();
                break;
        }

        return null;
    }

    public void clear(){
        if(rightGifMQ!=null){
            rightGifMQ.clear();
            rightGifMQ=null;
        }
        if(leftGifMQ!=null){
            leftGifMQ.clear();
            leftGifMQ=null;
        }
    }
}
