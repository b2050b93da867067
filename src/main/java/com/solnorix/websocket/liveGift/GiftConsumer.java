/*
 * One-shot task: blocks for the next message of its slot type, then passes it to the callback.
 */
package com.solnorix.websocket.liveGift;

public class GiftConsumer implements Runnable{
    private GifCallBack gifCallBack;
    private int type=-1;
    private GiftMQ giftMQ;

    public GiftConsumer(GiftMQ giftMQ,int type) {
        this.giftMQ = giftMQ;
        this.type=type;
    }

    @Override
    public void run () {

        try {
            // Without a callback, or with type -1, the queue is left untouched.
            if(gifCallBack!=null&&type!=-1){
                // An unrecognised type gets null from consume, which is passed on as the message.
                gifCallBack.executeGif(giftMQ.consume(type),type);
            }
        } catch (InterruptedException e) {
            System.out.println("Consumer Interrupted");
        }
    }

    public GifCallBack getGifCallBack () {
        return gifCallBack;
    }

    public void setGifCallBack (GifCallBack gifCallBack) {
        this.gifCallBack = gifCallBack;
    }
}
