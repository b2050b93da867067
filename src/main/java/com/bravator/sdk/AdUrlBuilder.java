package com.bravator.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Addresses and pictures of the ad SDK: request urls carry the request info as query parameters;
 * the browser's pictures are read from the app's assets.
 */
public class AdUrlBuilder {

	/** Address of the ad service; not known to this build, so ad requests have nowhere to go. */
	public static String baseUrl = "";

	/**
	 * E.g. base "/ad" with {"os":"android","net":"WIFI"} gives "/ad?os=android&net=WIFI"; a base
	 * that already has '?' gets '&' before the first key.
	 */
	public static String buildUrl(String base, JSONObject params) {
		StringBuilder sb = new StringBuilder(base == null ? "" : base);
		Iterator<String> keys = params.keys();
		boolean first = sb.indexOf("?") < 0;
		while (keys.hasNext()) {
			String key = keys.next();
			sb.append(first ? '?' : '&');
			first = false;
			// Keys and values are form-encoded, so a space becomes '+'.
			sb.append(encode(key)).append('=').append(encode(params.optString(key)));
		}
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			// UTF-8 is always supported by Java, so the fallback is not reached in practice.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/** The asset picture of that name, or null when the app does not ship it. */
	public static Bitmap loadImage(Activity activity, String name) {
		// The stream is closed whether decoding succeeds or not; undecodable data also gives null.
		try (InputStream in = activity.getAssets().open(name)) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}
}
