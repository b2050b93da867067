/*
 * Builds sequence numbers from the clock and a shared counter, and forwards error, progress and
 * success results to optional listeners. The notifyMain methods wrap the matching direct notify
 * method in a Runnable posted through BoardSDK's runOnMainThread with zero delay, so listener
 * callbacks run there rather than on the caller's thread. Every method ignores a null listener.
 */
package com.tencent.boardsdk.utils;

import com.tencent.boardsdk.BoardSDK;
import com.tencent.boardsdk.board.IWbCallBack;
import com.tencent.boardsdk.board.IWbProgressCallBack;
import com.tencent.boardsdk.common.log.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public class Utils {

    /**
     * Shared by all callers; incrementAndGet gives concurrent calls distinct values until the int
     * counter wraps.
     */
    static AtomicInteger seqGenerator = new AtomicInteger(0);

    public static long generateSequence() {
        int mask = 0x7FFF; // 低15位掩码
        long ts = System.currentTimeMillis() / 1000;
        int inc = seqGenerator.incrementAndGet();
        if (inc > Integer.MAX_VALUE) {
            seqGenerator.set(0);
        }
        // Seconds are shifted left 15 bits and OR'd with the counter's low 15 bits: ts=1000 and
        // inc=5 give 32768000|5 = 32768005. More than 32768 calls in one second reuse low-bit
        // values, and the mask keeps them in 0..32767 even once the counter turns negative.
        return (ts << 15) | (mask & inc);
    }

    public static void notifyError(IWbCallBack listener, String moduleName, int errCode, String errMsg) {
        if (listener != null) {
            listener.onError(moduleName, errCode, errMsg);
        }
        // The error is logged even when listener is null; the progress-callback overload below
        // does not log.
        Logger.e(moduleName, errMsg);
    }

    public static void notifyError(IWbProgressCallBack listener, String moduleName, int errCode, String errMsg) {
        if (listener != null) {
            listener.onError(moduleName, errCode, errMsg);
        }
    }

    public static void notifyMainError(final IWbCallBack listener, final String moduleName, final int errCode, final String errMsg) {
        if (listener != null) {
            BoardSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The null check already ran on the calling thread, so on this path the error
                    // is only logged when a listener was given.
                    notifyError(listener, moduleName, errCode, errMsg);
                }
            }, 0);
        }
    }

    public static void notifyMainError(final IWbProgressCallBack listener, final String moduleName, final int errCode, final String errMsg) {
        if (listener != null) {
            BoardSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    notifyError(listener, moduleName, errCode, errMsg);
                }
            }, 0);
        }
    }

    public static void notifyMainProgress(final IWbProgressCallBack listener, final int currSize) {
        if (listener != null) {
            BoardSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    notifyProgress(listener, currSize);
                }
            }, 0);
        }
    }

    public static void notifyMainSuccess(final IWbCallBack listener, final Object data) {
        if (listener != null) {
            BoardSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    notifySuccess(listener, data);
                }
            }, 0);
        }
    }

    public static void notifyMainSuccess(final IWbProgressCallBack listener, final Object data) {
        if (listener != null) {
            BoardSDK.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    notifySuccess(listener, data);
                }
            }, 0);
        }
    }

    public static void notifyProgress(IWbProgressCallBack listener, int currSize) {
        if (listener != null) {
            // onPrgress is the callback's own method name; currSize is passed through unchanged.
            listener.onPrgress(currSize);
        }
    }

    public static void notifySuccess(IWbCallBack listener, Object data) {
        if (listener != null) {
            listener.onSuccess(data);
        }
    }

    public static void notifySuccess(IWbProgressCallBack listener, Object data) {
        if (listener != null) {
            listener.onSuccess(data);
        }
    }

}
