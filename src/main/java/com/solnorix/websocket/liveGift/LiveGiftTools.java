/*
 * Lazily created singleton that feeds incoming gift messages into a GiftMQ and pulls them back out
 * for display, running every producer and consumer as a task on a cached thread pool. addGif
 * enqueues one message, while getLeftGifNext and getRightGifNext each request exactly one message
 * for a slot and deliver it through ShowGifListener on the pool thread. Another message for a slot
 * needs another get call. onDestroy shuts the pool down, clears the queues and resets the
 * singleton, and that instance then ignores further calls.
 */
package com.solnorix.websocket.liveGift;

import android.content.Context;

import com.solnorix.websocket.model.Message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LiveGiftTools {
    private static LiveGiftTools sInstance;
    private GiftMQ giftMQ;
    private Context context;
    private ExecutorService fixedThreadPool;
    private ShowGifListener showGifListener;
    private boolean isDestroy=false;


    /**
     * Not synchronized; the Context from the first call is kept until onDestroy clears the
     * instance, and later contexts are ignored.
     */
    public static LiveGiftTools getInstance (Context context) {
        if (sInstance == null)
            sInstance = new LiveGiftTools(context);
        return sInstance;
    }

    private LiveGiftTools (Context context) {
        isDestroy=false;
        this.context = context;
        // Each blocked producer or consumer gets its own thread, so waiting tasks never starve
        // the ones that would release them.
        fixedThreadPool = Executors.newCachedThreadPool();
        initGifShow();
    }

    private void initGifShow () {
                giftMQ = new GiftMQ();
    }

    /**
     * Types other than the two left constants are ignored; each submitted consumer holds a pool
     * thread until a message arrives.
     */
    public void getLeftGifNext(int type) {
        if(isDestroy)
        {return;}
        switch (type){
            case GiftMQ.GET_LEFT_TOP_GIFT_BEAN:

                GiftConsumer consumerLeftTop = new GiftConsumer(giftMQ,type);
                consumerLeftTop.setGifCallBack(new GifCallBack() {
                    @Override
                    public void executeGif(Message messageBean, int type) {
                        if(showGifListener!=null)
                        showGifListener.showGif(messageBean,type);
                    }
                });
                fixedThreadPool.submit(consumerLeftTop);
                break;
            case GiftMQ.GET_LEFT_BOTTOM_GIFT_BEAN:

                GiftConsumer consumerLeftBottom = new GiftConsumer(giftMQ,type);
                consumerLeftBottom.setGifCallBack(new GifCallBack() {
                    @Override
                    public void executeGif(Message messageBean, int type) {
                        if(showGifListener!=null)
                        showGifListener.showGif(messageBean,type);
                    }
                });
                fixedThreadPool.submit(consumerLeftBottom);
                break;
        }

    }

    public void getRightGifNext () {
        if(isDestroy)
        {return;}
        GiftConsumer consumer = new GiftConsumer(giftMQ,GiftMQ.GET_RIGHT_GIFT_BEAN);
        consumer.setGifCallBack(new GifCallBack() {
            @Override
            public void executeGif(Message messageBean, int type) {
                if(showGifListener!=null)
                showGifListener.showGif(messageBean,type);
            }
        });
        fixedThreadPool.submit(consumer);
    }

    /**
     * Submitted rather than run inline because put blocks while either queue is full.
     */
    public void addGif (Message message) {
        if(isDestroy)
        {return;}
        GifProducer producer = new GifProducer( message,giftMQ);
        fixedThreadPool.submit(producer);
    }

    public ShowGifListener getShowGifListener () {
        return showGifListener;
    }

    public void setShowGifListener (ShowGifListener showGifListener) {
        this.showGifListener = showGifListener;
    }

    public void onDestroy () {
        isDestroy=true;
        if(fixedThreadPool!=null){
            // shutdownNow interrupts consumers blocked in take and producers blocked in put.
            fixedThreadPool.shutdownNow();
            fixedThreadPool=null;
        }
        if(giftMQ!=null)
        giftMQ.clear();
        // Clearing the singleton lets the next getInstance build a fresh instance with new queues.
        sInstance=null;
        showGifListener=null;
    }

    public interface ShowGifListener {
        void showGif(Message message,int type);
    }

}
