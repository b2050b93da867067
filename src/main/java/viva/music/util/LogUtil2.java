/*
 * Writes error-level logs only after setEnabled(true); by default every call does nothing.
 */
package viva.music.util;

import android.util.Log;

public class LogUtil2 {

    private static boolean enabled = false;
    public static void log(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }
}
