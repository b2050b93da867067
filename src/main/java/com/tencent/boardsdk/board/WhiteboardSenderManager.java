/*
 * Batches a board's outgoing actions on a dedicated HandlerThread and passes them to
 * WhiteboardManager.sendToRemote. enqueue posts each action to that thread. A MovePointAction is
 * only buffered, while any other action sends the whole buffer at once, moves included. After each
 * flush, flushTask runs every intervalMs and sends the buffered moves; the timer does not start
 * until the first flush. release sends what remains, then stops the thread.
 */
package com.tencent.boardsdk.board;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.boardsdk.board.action.BaseAction;
import com.tencent.boardsdk.board.action.MovePointAction;

import java.util.LinkedList;
import java.util.List;

// 关键事件实时上报、MOVE事件定时上报
class WhiteboardSenderManager {
    private Handler handler;
    private int intervalMs;
    private String operator;
    private String boardId;
    private List<BaseAction> pendingActions = new LinkedList<>();

    /**
     * An empty tick just reposts itself, so the timer keeps a fixed interval.
     */
    private Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            if (pendingActions.size() > 0) {
                flush();
            } else {
                handler.postDelayed(flushTask, intervalMs);
            }
        }
    };

    public WhiteboardSenderManager(String boardId, String operator, int intervalMs, Context context) {
        this.boardId = boardId;
        this.operator = operator;
        this.intervalMs = intervalMs;

        HandlerThread thread = new HandlerThread("WhiteboardSenderManager" + boardId);
        thread.start();

        handler = new Handler(thread.getLooper());
    }

    private void flush() {
        // Cancelling the pending tick before reposting keeps a single timer, and its interval
        // restarts from this send.
        handler.removeCallbacks(flushTask);
        // 发给远程其它设备
        WhiteboardManager.getInstance().sendToRemote(boardId, operator, pendingActions);

        pendingActions.clear();
        handler.postDelayed(flushTask, intervalMs);
    }

    public void release() {
        if (pendingActions.size() > 0) {
            flush();
        }
        handler.removeCallbacksAndMessages(null);

        if (Build.VERSION.SDK_INT > 17) {
            handler.getLooper().quitSafely();
        } else {
            handler.getLooper().quit();
        }
    }

    public void enqueue(final BaseAction action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                pendingActions.add(action);
                if (!MovePointAction.class.isInstance(action)) {
                    flush();
                }
            }
        });
    }
}
