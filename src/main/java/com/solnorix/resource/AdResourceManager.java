package com.solnorix.resource;

import android.content.Context;

import com.solnorix.model.AdData;

/**
 * Where an ad's resources are found: the cover picture of a media ad is content.coverFile under
 * the ad's basePath (joined as AdApi joins resource paths).
 */
public class AdResourceManager {

	private static AdResourceManager sInstance;

	private AdResourceManager() {
	}

	/**
	 * Synchronized, so two threads cannot each make an instance.
	 */
	public static synchronized AdResourceManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AdResourceManager();
		}
		return sInstance;
	}

	/** The cover url, or null when the ad names no cover file. */
	public String getCoverUrl(AdData data) {
		if (data == null || data.content == null || data.content.coverFile == null || data.content.coverFile.length() == 0) {
			return null;
		}
		// The parts are joined without a separator: "ads/12/" and "cover.jpg" give
		// "ads/12/cover.jpg", so basePath must end with one.
		return data.basePath == null ? data.content.coverFile : data.basePath + data.content.coverFile;
	}
}
