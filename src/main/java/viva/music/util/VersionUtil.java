package viva.music.util;

import android.os.Build;

/**
 * Platform features the music player depends on.
 */
public class VersionUtil {

	/** AudioFocusRequest exists from Android 8.0 (API 26). */
	public static boolean isAudioFocusRequestSupported() {
		// Check this before using AudioFocusRequest, because older devices do not have the class.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
	}

	/** MediaPlayer.setDataSource(Context, Uri, Map headers) exists from Android 4.0 (API 14). */
	public static boolean isUriDataSourceSupported() {
		// Gate the headers overload of setDataSource on this.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
