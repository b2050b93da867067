/*
 * Gathers the device and app facts sent with an ad request into one JSON string. The caller builds
 * it with the ad view's custom value, checks isNetworkActive before anything else, then calls
 * setAdSlotAccountKey and only after that getReqInfosString. If the keys are never set they stay
 * null, and org.json's put drops a null value, so account_key and adslot_key are left out of the
 * JSON.
 */
package com.bravator.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad request: the account and ad slot keys with the facts of the device and app that the ad
 * service is told (system, model, screen, network, app package and version).
 */
public class AdRequest {

	private final Context mContext;
	private final String mCustomValue;
	private String mAccountKey;
	private String mAdSlotKey;

	public AdRequest(Context context, String customValue) {
		mContext = context;
		mCustomValue = customValue;
	}

	public boolean isNetworkActive() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Either a missing ConnectivityManager or no active network counts as having no network,
		// so the request is never sent.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void setAdSlotAccountKey(String accountKey, String adSlotKey) {
		mAccountKey = accountKey;
		mAdSlotKey = adSlotKey;
	}

	public String getReqInfosString() {
		JSONObject json = new JSONObject();
		try {
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			json.put("account_key", mAccountKey);
			json.put("adslot_key", mAdSlotKey);
			json.put("os", "android");
			json.put("os_version", Build.VERSION.RELEASE);
			json.put("model", Build.MODEL);
			// Width and height in pixels as one string, for example "1080x1920".
			json.put("screen", dm.widthPixels + "x" + dm.heightPixels);
			json.put("density", dm.density);
			// When no network is active the key is still sent, with an empty string as its value.
			json.put("net", info == null ? "" : info.getTypeName());
			json.put("package", mContext.getPackageName());
			// Any failure here ends the try, either this package lookup or a density put on a
			// non-finite value. Keys already put are kept, but the ones after it are skipped. For
			// example, if getPackageInfo throws, neither app_version nor custom is sent.
			json.put("app_version", mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
			if (mCustomValue != null) {
				json.put("custom", mCustomValue);
			}
		} catch (JSONException | android.content.pm.PackageManager.NameNotFoundException e) {
			// the facts gathered so far are sent
		}
		return json.toString();
	}
}
