/*
 * Holds the screen metrics that AdManager sets once, in static fields that are zero until set, and
 * reads network and user-agent facts from the system on each call. getNet sorts the active
 * connection into Wi-Fi or a mobile generation by its subtype. isNetworkConnectedByMobile checks
 * for a connected mobile link only. getUa falls back when the WebView user agent cannot be read.
 */
package com.solnorix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

/**
 * Device facts the ad SDK keeps or asks for: the screen size (set once by AdManager), the current
 * network type and the user agent.
 */
public class AppConfigUtils {

	private static int sScreenWidth;
	private static int sScreenHeight;
	private static float sScreenSize;

	public static int getScreenWidth() {
		return sScreenWidth;
	}

	public static void setScreenWidth(int width) {
		sScreenWidth = width;
	}

	public static int getScreenHeight() {
		return sScreenHeight;
	}

	public static void setScreenHeight(int height) {
		sScreenHeight = height;
	}

	/** Screen diagonal in inches. */
	public static void setScreenSize(float inches) {
		sScreenSize = inches;
	}

	/** "WIFI", "2G", "3G", "4G" or "CELLAR" (other mobile), "" without a connection. */
	public static String getNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// An active network that is not connected also counts as no connection.
		if (info == null || !info.isConnected()) {
			return "";
		}
		// Wi-Fi is tested first because the subtype below describes mobile links.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return AppInfo.NET_TYPE_WIFI;
		}
		// Every connected network other than Wi-Fi reaches this switch. Any subtype not listed,
		// such as NETWORK_TYPE_UNKNOWN or a newer generation, gets the other-mobile value.
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return AppInfo.NET_TYPE_2G;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return AppInfo.NET_TYPE_3G;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return AppInfo.NET_TYPE_4G;
			default:
				return AppInfo.NET_TYPE_CELLAR;
		}
	}

	public static boolean isNetworkConnectedByMobile(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// This is false on Wi-Fi and false without a connection, so it is true only for a
		// connected mobile link.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static String getUa(Context context) {
		try {
			return WebSettings.getDefaultUserAgent(context);
		} catch (RuntimeException e) {
			// If WebView's default user agent throws, the JVM's http.agent property is used
			// instead, or an empty string when that is unset.
			return System.getProperty("http.agent", "");
		}
	}
}
