/*
 * Wrappers around android.util.Log that print only while the static DEBUG flag is set, and that
 * log a null message as the text "null".
 */
package viva.reader.util;

import android.util.Log;

public class VivaLog {
    /**
     * False by default, so nothing is logged until setDebug(true) is called.
     */
    private static boolean DEBUG;

    public static void setDebug(boolean flag) {
        DEBUG = flag;
    }

    public static boolean getDebug() {
        return DEBUG;
    }

    public static void v(String TAG, String msg) {
        if (DEBUG) {
            Log.v(TAG, msg == null ? "null" : msg);
        }
    }

    public static void d(String TAG, String msg) {
        if (DEBUG) {
            Log.d(TAG, msg == null ? "null" : msg);
        }
    }

    public static void d(String TAG, Object msgobj) {
        if (!DEBUG) {
            return;
        }
        // toString runs only in debug mode, so disabled logging costs no string conversion.
        String msg = msgobj == null ? "null" : msgobj.toString();
        Log.d(TAG, msg);
    }

    public static final void i(String TAG, String msg) {
        if (DEBUG) {
            Log.i(TAG, msg == null ? "null" : msg);
        }
    }


    public static void w(String TAG, String msg) {
        if (DEBUG) {
            Log.w(TAG, "" + (msg == null ? "null" : msg));
        }
    }

    public static void w(String TAG, Object msgobj) {
        if (DEBUG) {
            Log.w(TAG, msgobj == null ? "null" : msgobj.toString());
        }
    }

    public static void e(String TAG, String msg) {
        if (DEBUG) {
            Log.e(TAG, msg == null ? "null" : msg);
        }
    }

}
