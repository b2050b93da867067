/*
 * Reports whether the active network is connected. A missing ConnectivityManager or no active
 * network both give false, so callers show their no-network toast.
 */
package viva.music.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil2 {


    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);


        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();

        if (info == null) {
            return false;
        }
        return info.isConnected();

    }


}
