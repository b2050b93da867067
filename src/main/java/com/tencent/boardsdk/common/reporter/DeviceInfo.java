/*
 * Supplies device facts for reports: a cached Settings.Secure ANDROID_ID and the Wi-Fi enabled
 * state from WifiManager, both read through the caller's Context.
 */
package com.tencent.boardsdk.common.reporter;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

public class DeviceInfo {
    private static final String TAG = "a";

    private static String deviceId;

    public static String getDeviceId(Context context) {
        // The static cache is refilled only while it is null or empty, so an empty result is
        // queried again on the next call.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.d(TAG, "getDid->did: " + deviceId);
        }
        return deviceId;
    }

    public static boolean isWifiConnected(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }
}
